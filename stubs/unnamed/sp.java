// Stand-in for a Play-services parcelable (obfuscated name sp), nested in sj. Its real fields are
// unknown; it carries one int through a parcel.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class sp implements Parcelable {
    public static final Parcelable.Creator<sp> CREATOR = new Parcelable.Creator<sp>() {
        @Override
        public sp createFromParcel(Parcel parcel) {
            return new sp(parcel.readInt());
        }

        @Override
        public sp[] newArray(int size) {
            return new sp[size];
        }
    };

    private final int a;

    public sp(int a) {
        this.a = a;
    }

    public int a() {
        return a;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(a);
    }
}
