package bravoro.sbrc;

import android.os.Parcel;
import android.os.Parcelable;

import bravoro.sbrc.ui.menu.MenuAction;

/**
 * What the right edge menu offers: {@link #id} 0 hides it, 2 shows the definition (resolution)
 * choice, any other value the normal menu. A chosen definition is reported to {@link #callback}.
 */
public class RightMenu implements Parcelable {

    public final int id;
    /** The definition shown as selected; null for none */
    public final MenuAction selectedResolution;
    /** How many definitions are offered: 1, 3 or 5 */
    public final int resolutionTypes;
    public final IRightMenuCallback callback;

    public RightMenu(int id, MenuAction selectedResolution, int resolutionTypes,
            IRightMenuCallback callback) {
        this.id = id;
        this.selectedResolution = selectedResolution;
        this.resolutionTypes = resolutionTypes;
        this.callback = callback;
    }

    /**
     * The normal menu, with no definition choice.
     */
    public static RightMenu standard() {
        return new RightMenu(1, null, 0, null);
    }

    public static final Parcelable.Creator<RightMenu> CREATOR =
            new Parcelable.Creator<RightMenu>() {
        @Override
        public RightMenu createFromParcel(Parcel in) {
            final int id = in.readInt();
            final int selected = in.readInt();
            final int resolutionTypes = in.readInt();
            return new RightMenu(id, selected < 0 ? null : MenuAction.values()[selected],
                    resolutionTypes, IRightMenuCallback.Stub.asInterface(in.readStrongBinder()));
        }

        @Override
        public RightMenu[] newArray(int size) {
            return new RightMenu[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(selectedResolution == null ? -1 : selectedResolution.ordinal());
        dest.writeInt(resolutionTypes);
        dest.writeStrongBinder(callback == null ? null : callback.asBinder());
    }
}
