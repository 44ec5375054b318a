/*
 * Holds an immutable device UUID, user UUID and nickname that can travel through Binder as a
 * Parcelable. Each UUID is split into its most and least significant longs, and createFromParcel
 * reads back the same four longs followed by the string that writeToParcel writes.
 */
package bravoro.sbrc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

@SDKExported
public class Identity implements Parcelable {

    public final UUID deviceId;
    public final UUID userId;
    public final String nickname;

    public Identity(UUID deviceId, UUID userId, String nickname) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.nickname = nickname;
    }

    /**
     * Builds the identity from the raw most/least significant bits of both UUIDs.
     */
    public Identity(long deviceIdMostBits, long deviceIdLeastBits,
            long userIdMostBits, long userIdLeastBits, String nickname) {
        // Field order here (device bits, then user bits) matches the order of longs in the parcel
        // and in the callback's connect arguments.
        this(new UUID(deviceIdMostBits, deviceIdLeastBits),
                new UUID(userIdMostBits, userIdLeastBits), nickname);
    }

    @Override
    public String toString() {
        return "Identity[deviceId=" + deviceId + ", userId=" + userId + ", nickname=" + nickname
                + "]";
    }

    public static final Parcelable.Creator<Identity> CREATOR = new Parcelable.Creator<Identity>() {
        public Identity createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four readLong calls consume device
            // bits and then user bits in the order they were written.
            return new Identity(in.readLong(), in.readLong(),
                    in.readLong(), in.readLong(),
                    in.readString());
        }

        public Identity[] newArray(int size) {
            return new Identity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both UUIDs are dereferenced here, so a null deviceId or userId throws
        // NullPointerException. A null nickname is written as a null string.
        dest.writeLong(deviceId.getMostSignificantBits());
        dest.writeLong(deviceId.getLeastSignificantBits());
        dest.writeLong(userId.getMostSignificantBits());
        dest.writeLong(userId.getLeastSignificantBits());
        dest.writeString(nickname);
    }
}
