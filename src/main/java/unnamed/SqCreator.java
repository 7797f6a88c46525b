package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Untyped Parcelable.Creator for sq. The field ids 2 to 4 in writeToParcel must match the cases in
 * readFromParcel.
 */
public class SqCreator implements Parcelable.Creator {
    static void writeToParcel(sq value, Parcel parcel, int flags) {
        int start = vg.a(parcel);
        // Id 2 carries value.a(), id 3 carries value.b() and id 4 carries value.c(). The reader
        // passes them to the constructor in that id order.
        vg.a(parcel, 2, value.a());
        vg.a(parcel, 3, value.b());
        vg.a(parcel, 4, value.c());
        vg.a(parcel, start);
    }

    public sq readFromParcel(Parcel parcel) {
        int end = vf.b(parcel);
        // An id that is absent from the parcel leaves its field at 0.
        int field4 = 0;
        int field3 = 0;
        int field2 = 0;
        while (parcel.dataPosition() < end) {
            int header = vf.a(parcel);
            switch (vf.a(header)) {
                case 2:
                    field2 = vf.d(parcel, header);
                    break;
                case 3:
                    field3 = vf.d(parcel, header);
                    break;
                case 4:
                    field4 = vf.d(parcel, header);
                    break;
                default:
                    vf.b(parcel, header);
                    break;
            }
        }
        // After the loop the position is at or past end. Any position other than exactly end means
        // the last field ran past the declared size, and the method throws instead of returning.
        if (parcel.dataPosition() == end) {
            return new sq(field2, field3, field4);
        }
        throw new vf.a("Overread allowed size end=" + end, parcel);
    }

    public sq[] newTypedArray(int size) {
        return new sq[size];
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
