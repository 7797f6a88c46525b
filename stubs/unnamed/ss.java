// Stand-in for a Play-services parcelable (obfuscated name ss) with 31 fields, ids 2 to 32,
// written and read by SsCreator through SafeParcelWriter and
// SafeParcelReader.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ss implements Parcelable {
    public static final SsCreator CREATOR = new SsCreator();

    private final ArrayList<String> a;
    private final int[] b;
    private final long c;
    private final String d;
    private final int e;
    private final int f;
    private final int g;
    private final int h;
    private final int i;
    private final int j;
    private final int k;
    private final int l;
    private final int m;
    private final int n;
    private final int o;
    private final int p;
    private final int q;
    private final int r;
    private final int s;
    private final int t;
    private final int u;
    private final int v;
    private final int w;
    private final int x;
    private final int y;
    private final int z;
    private final int A;
    private final int B;
    private final int C;
    private final int D;
    private final int E;

    public ss(ArrayList<String> a, int[] b, long c, String d, int e, int f, int g, int h, int i, int j, int k, int l, int m, int n, int o, int p, int q, int r, int s, int t, int u, int v, int w, int x, int y, int z, int A, int B, int C, int D, int E) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
        this.k = k;
        this.l = l;
        this.m = m;
        this.n = n;
        this.o = o;
        this.p = p;
        this.q = q;
        this.r = r;
        this.s = s;
        this.t = t;
        this.u = u;
        this.v = v;
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
        this.A = A;
        this.B = B;
        this.C = C;
        this.D = D;
        this.E = E;
    }

    public List<String> a() {
        return a;
    }

    public int[] b() {
        return b;
    }

    public long c() {
        return c;
    }

    public String d() {
        return d;
    }

    public int e() {
        return e;
    }

    public int f() {
        return f;
    }

    public int g() {
        return g;
    }

    public int h() {
        return h;
    }

    public int i() {
        return i;
    }

    public int j() {
        return j;
    }

    public int k() {
        return k;
    }

    public int l() {
        return l;
    }

    public int m() {
        return m;
    }

    public int n() {
        return n;
    }

    public int o() {
        return o;
    }

    public int p() {
        return p;
    }

    public int q() {
        return q;
    }

    public int r() {
        return r;
    }

    public int s() {
        return s;
    }

    public int t() {
        return t;
    }

    public int u() {
        return u;
    }

    public int v() {
        return v;
    }

    public int w() {
        return w;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int z() {
        return z;
    }

    public int A() {
        return A;
    }

    public int B() {
        return B;
    }

    public int C() {
        return C;
    }

    public int D() {
        return D;
    }

    public int E() {
        return E;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        SsCreator.writeToParcel(this, parcel, flags);
    }
}
