/*
 * Describes a text-input event that is either an update carrying new text and a cursor position,
 * or a confirming action with no text. Instances come only from the two factories. The parcel form
 * is a one-byte tag, followed by the string and the cursor int for updates only.
 */
package bravoro.sbrc;

import android.os.Parcel;
import android.os.Parcelable;

public final class InputTextInfo implements Parcelable {
    public final String newText;

    public final int cursorPosition;

    /**
     * If true, the event is an updating text event. If false, the event is an
     * action event.
     **/
    public final boolean isUpdateText;

    private InputTextInfo(final String newText, final int cursorPosition, boolean isUpdateText) {
        this.newText = newText;
        this.cursorPosition = cursorPosition;
        this.isUpdateText = isUpdateText;
    }

    public static InputTextInfo updated(final String newText, final int cursorPosition) {
        return new InputTextInfo(newText, cursorPosition, true);
    }

    public static InputTextInfo confirmed() {
        // The null text and cursor 0 are never written, since tag 0 stands alone on the wire.
        return new InputTextInfo(null, 0, false);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // Tag 1 marks an update and is followed by newText and cursorPosition; tag 0 is written
        // alone.
        if (isUpdateText) {
            dest.writeByte((byte)1);
            dest.writeString(newText);
            dest.writeInt(cursorPosition);
        } else {
            dest.writeByte((byte)0);
        }
    }

    @Override
    public final String toString() {
        return "InputTextInfo [newText=" + newText + ", cursorPosition=" + cursorPosition
                + ", isUpdateText=" + isUpdateText + "]";
    }

    public static final Parcelable.Creator<InputTextInfo> CREATOR =
            new Parcelable.Creator<InputTextInfo>() {
                public InputTextInfo createFromParcel(final Parcel in) {
                    byte typeID = in.readByte();
                    switch (typeID) {
                        case 0:
                            // A confirmation rebuilt from a parcel gets the same null text and
                            // cursor 0 as the factory gives it.
                            return InputTextInfo.confirmed();
                        default:
                            // Any non-zero tag is read as an update, so tag values other than 1
                            // are accepted as well. For example, tag 1 followed by "ab" and 2
                            // yields updated("ab", 2).
                            return InputTextInfo.updated(in.readString(), in.readInt());
                    }
                }

                public InputTextInfo[] newArray(final int size) {
                    return new InputTextInfo[size];
                }
            };
}
