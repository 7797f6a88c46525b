// Stand-in for a Play-services parcelable (obfuscated name sq) with three int fields, ids 2 to 4,
// written and read by SqCreator through SafeParcelWriter and
// SafeParcelReader.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class sq implements Parcelable {
    public static final SqCreator CREATOR = new SqCreator();

    private final int a;
    private final int b;
    private final int c;

    public sq(int a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public int a() {
        return a;
    }

    public int b() {
        return b;
    }

    public int c() {
        return c;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        SqCreator.writeToParcel(this, parcel, flags);
    }
}
