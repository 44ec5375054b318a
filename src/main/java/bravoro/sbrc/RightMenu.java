package bravoro.sbrc;

import android.os.Parcel;
import android.os.Parcelable;

public class RightMenu implements Parcelable {

    public static final Parcelable.Creator<RightMenu> CREATOR =
            new Parcelable.Creator<RightMenu>() {
        @Override
        public RightMenu createFromParcel(Parcel in) {
            throw new UnsupportedOperationException("Stub!");
        }

        @Override
        public RightMenu[] newArray(int size) {
            throw new UnsupportedOperationException("Stub!");
        }
    };

    @Override
    public int describeContents() {
        throw new UnsupportedOperationException("Stub!");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        throw new UnsupportedOperationException("Stub!");
    }
}
