/*
 * Holds four interaction types, a grid size of rows by columns and an orientation flag, and
 * travels through a Parcel as seven bytes in a fixed order.
 */
package bravoro.sbrc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * 客户端交互类型
 */
@SDKExported
public final class UserInterfaceMode implements Parcelable {
    /**
     * 客户端交互类型
     */
    @SDKExported
    public enum InteractionType {
        kStandard((byte) 0x0),
        kJoystick((byte) 0x1),
        kJoystickGamepad((byte) 0x2),
        kArrowKeys((byte) 0x3);

        public final byte value;

        InteractionType(byte value) {
            this.value = value;
        }

        /**
         * Turns a wire byte back into a type; any byte other than 0 to 3 gives null.
         */
        public static final InteractionType valueOf(byte tvInput) {
            switch (tvInput) {
            case 0x0: return kStandard;
            case 0x1: return kJoystick;
            case 0x2: return kJoystickGamepad;
            case 0x3: return kArrowKeys;
            default: return null;
            }
        }
    }

    public final InteractionType[] interactionTypes;
    public final byte rows;
    public final byte columns;
    public final boolean isLandscape;

    public UserInterfaceMode(InteractionType[] interactionTypes, int rows, int columns,
                             boolean isLandscape) {
        // The grid must hold 1 to 4 cells: 2 by 2 passes, while 1 by 5 and 0 by 3 throw.
        if (!(1 <= rows * columns)) {
            throw new IllegalArgumentException("Unsatisfied constraint: 1 <= rows * columns");
        } else if (!(rows * columns <= 4)) {
            throw new IllegalArgumentException("Unsatisfied constraint: rows * columns <= 4");
        }
        // copyOf always yields four slots, truncating a longer array or padding a shorter one with
        // null, and the loop turns each null into kStandard. The copy also keeps later changes to
        // the caller's array out.
        this.interactionTypes = Arrays.copyOf(interactionTypes, 4);
        for (int i = 0; i < 4; ++i) {
            if (this.interactionTypes[i] == null) {
                this.interactionTypes[i] = InteractionType.kStandard;
            }
        }
        this.rows = (byte) rows;
        this.columns = (byte) columns;
        this.isLandscape = isLandscape;
    }

    public UserInterfaceMode(byte a, byte b, byte c, byte d, byte rows, byte columns,
                             boolean isLandscape) {
        // Builds from wire bytes without the grid check; an unknown byte stays null here.
        this.interactionTypes = new InteractionType[] {
            InteractionType.valueOf(a), InteractionType.valueOf(b), InteractionType.valueOf(c),
            InteractionType.valueOf(d)
        };
        this.rows = rows;
        this.columns = columns;
        this.isLandscape = isLandscape;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        for (int i = 0; i < 4; ++i) {
            // A null type is written as 0, so after a round trip through a Parcel it reads back as
            // kStandard.
            out.writeByte(interactionTypes[i] == null ? 0x0 : interactionTypes[i].value);
        }
        out.writeByte(rows);
        out.writeByte(columns);
        out.writeByte(isLandscape ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<UserInterfaceMode> CREATOR =
            new Parcelable.Creator<UserInterfaceMode>() {
        @Override
        public final UserInterfaceMode createFromParcel(Parcel in) {
            // Reads must follow the write order: four types, rows, columns, then the orientation
            // byte, where any nonzero value means landscape.
            final byte a = in.readByte();
            final byte b = in.readByte();
            final byte c = in.readByte();
            final byte d = in.readByte();
            final byte rows = in.readByte();
            final byte columns = in.readByte();
            final boolean isLandscape = in.readByte() != 0;
            return new UserInterfaceMode(a, b, c, d, rows, columns, isLandscape);
        }

        @Override
        public final UserInterfaceMode[] newArray(int size) {
            return new UserInterfaceMode[size];
        }
    };
}
