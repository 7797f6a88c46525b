// Stand-in for a Play-services parcelable (obfuscated name sj) with 8 fields, ids 2 to 9, two of
// them the nested parcelables sc and sp; written and read by SjCreator through SafeParcelWriter and
// SafeParcelReader.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class sj implements Parcelable {
    public static final SjCreator CREATOR = new SjCreator();

    private final String a;
    private final ArrayList<String> b;
    private final boolean c;
    private final sc d;
    private final boolean e;
    private final sp f;
    private final boolean g;
    private final double h;

    public sj(String a, ArrayList<String> b, boolean c, sc d, boolean e, sp f, boolean g, double h) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
    }

    public String a() {
        return a;
    }

    public List<String> b() {
        return b;
    }

    public boolean c() {
        return c;
    }

    public sc d() {
        return d;
    }

    public boolean e() {
        return e;
    }

    public sp f() {
        return f;
    }

    public boolean g() {
        return g;
    }

    public double h() {
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        SjCreator.writeToParcel(this, parcel, flags);
    }
}
