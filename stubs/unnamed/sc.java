// Stand-in for a Play-services parcelable (obfuscated name sc), nested in sj and sent by
// CastConnectionController. Its real fields are unknown; it carries one string through a parcel.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class sc implements Parcelable {
    public static final Parcelable.Creator<sc> CREATOR = new Parcelable.Creator<sc>() {
        @Override
        public sc createFromParcel(Parcel parcel) {
            return new sc(parcel.readString());
        }

        @Override
        public sc[] newArray(int size) {
            return new sc[size];
        }
    };

    private final String a;

    public sc(String a) {
        this.a = a;
    }

    public String a() {
        return a;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(a);
    }
}
