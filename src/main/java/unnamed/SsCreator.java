package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Untyped Parcelable.Creator for ss, with field ids 2 to 32. Each id is written once in
 * writeToParcel, read in one case of the switch and placed in the constructor's argument list by
 * id order.
 */
public class SsCreator implements Parcelable.Creator {
    static void writeToParcel(ss value, Parcel parcel, int flags) {
        int start = vg.a(parcel);
        // Id 2 is written with vg.b and read with vf.u into an ArrayList<String>. Id 3 is read
        // with vf.q into an int[].
        vg.b(parcel, 2, value.a(), false);
        vg.a(parcel, 3, value.b(), false);
        // Id 4 is the only long and is read with vf.f. Id 5 is a String read with vf.l. Ids 6 to
        // 32 are ints read with vf.d.
        vg.a(parcel, 4, value.c());
        vg.a(parcel, 5, value.d(), false);
        vg.a(parcel, 6, value.e());
        vg.a(parcel, 7, value.f());
        vg.a(parcel, 8, value.g());
        vg.a(parcel, 9, value.h());
        vg.a(parcel, 10, value.i());
        vg.a(parcel, 11, value.j());
        vg.a(parcel, 12, value.k());
        vg.a(parcel, 13, value.l());
        vg.a(parcel, 14, value.m());
        vg.a(parcel, 15, value.n());
        vg.a(parcel, 16, value.o());
        vg.a(parcel, 17, value.p());
        vg.a(parcel, 18, value.q());
        vg.a(parcel, 19, value.r());
        vg.a(parcel, 20, value.s());
        vg.a(parcel, 21, value.t());
        vg.a(parcel, 22, value.u());
        vg.a(parcel, 23, value.v());
        vg.a(parcel, 24, value.w());
        vg.a(parcel, 25, value.x());
        vg.a(parcel, 26, value.y());
        vg.a(parcel, 27, value.z());
        vg.a(parcel, 28, value.A());
        vg.a(parcel, 29, value.B());
        vg.a(parcel, 30, value.C());
        vg.a(parcel, 31, value.D());
        vg.a(parcel, 32, value.E());
        vg.a(parcel, start);
    }

    public ss readFromParcel(Parcel parcel) {
        int end = vf.b(parcel);
        // Fields whose id never appears keep these defaults: null for the list, the array and the
        // string, and 0 for the numbers.
        ArrayList<String> field2 = null;
        int[] field3 = null;
        long field4 = 0;
        String field5 = null;
        int field6 = 0;
        int field7 = 0;
        int field8 = 0;
        int field9 = 0;
        int field10 = 0;
        int field11 = 0;
        int field12 = 0;
        int field13 = 0;
        int field14 = 0;
        int field15 = 0;
        int field16 = 0;
        int field17 = 0;
        int field18 = 0;
        int field19 = 0;
        int field20 = 0;
        int field21 = 0;
        int field22 = 0;
        int field23 = 0;
        int field24 = 0;
        int field25 = 0;
        int field26 = 0;
        int field27 = 0;
        int field28 = 0;
        int field29 = 0;
        int field30 = 0;
        int field31 = 0;
        int field32 = 0;
        while (parcel.dataPosition() < end) {
            int header = vf.a(parcel);
            // Reads dispatch on the id rather than on position, so the order of fields in the
            // parcel does not affect the result. If a new field is written but has no case here,
            // it goes to the default branch and the constructor gets its default.
            switch (vf.a(header)) {
                case 2:
                    field2 = vf.u(parcel, header);
                    break;
                case 3:
                    field3 = vf.q(parcel, header);
                    break;
                case 4:
                    field4 = vf.f(parcel, header);
                    break;
                case 5:
                    field5 = vf.l(parcel, header);
                    break;
                case 6:
                    field6 = vf.d(parcel, header);
                    break;
                case 7:
                    field7 = vf.d(parcel, header);
                    break;
                case 8:
                    field8 = vf.d(parcel, header);
                    break;
                case 9:
                    field9 = vf.d(parcel, header);
                    break;
                case 10:
                    field10 = vf.d(parcel, header);
                    break;
                case 11:
                    field11 = vf.d(parcel, header);
                    break;
                case 12:
                    field12 = vf.d(parcel, header);
                    break;
                case 13:
                    field13 = vf.d(parcel, header);
                    break;
                case 14:
                    field14 = vf.d(parcel, header);
                    break;
                case 15:
                    field15 = vf.d(parcel, header);
                    break;
                case 16:
                    field16 = vf.d(parcel, header);
                    break;
                case 17:
                    field17 = vf.d(parcel, header);
                    break;
                case 18:
                    field18 = vf.d(parcel, header);
                    break;
                case 19:
                    field19 = vf.d(parcel, header);
                    break;
                case 20:
                    field20 = vf.d(parcel, header);
                    break;
                case 21:
                    field21 = vf.d(parcel, header);
                    break;
                case 22:
                    field22 = vf.d(parcel, header);
                    break;
                case 23:
                    field23 = vf.d(parcel, header);
                    break;
                case 24:
                    field24 = vf.d(parcel, header);
                    break;
                case 25:
                    field25 = vf.d(parcel, header);
                    break;
                case 26:
                    field26 = vf.d(parcel, header);
                    break;
                case 27:
                    field27 = vf.d(parcel, header);
                    break;
                case 28:
                    field28 = vf.d(parcel, header);
                    break;
                case 29:
                    field29 = vf.d(parcel, header);
                    break;
                case 30:
                    field30 = vf.d(parcel, header);
                    break;
                case 31:
                    field31 = vf.d(parcel, header);
                    break;
                case 32:
                    field32 = vf.d(parcel, header);
                    break;
                default:
                    vf.b(parcel, header);
                    break;
            }
        }
        // The position must land exactly on end. Reading past the declared size throws instead of
        // building an ss from misaligned data.
        if (parcel.dataPosition() == end) {
            return new ss(field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, field13, field14, field15, field16, field17, field18, field19, field20, field21, field22, field23, field24, field25, field26, field27, field28, field29, field30, field31, field32);
        }
        throw new vf.a("Overread allowed size end=" + end, parcel);
    }

    public ss[] newTypedArray(int size) {
        return new ss[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newTypedArray(size);
    }
}
