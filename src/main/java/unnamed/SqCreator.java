/*
 * Reads and writes sq as a SafeParcel object of three ints with ids 2, 3 and 4. A field absent
 * from the parcel reads as 0.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class SqCreator implements Parcelable.Creator {
    static void writeToParcel(sq value, Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Ints are always written, since a primitive has no null to omit.
        SafeParcelWriter.writeInt(parcel, 2, value.a());
        SafeParcelWriter.writeInt(parcel, 3, value.b());
        SafeParcelWriter.writeInt(parcel, 4, value.c());
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public sq readFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int field4 = 0;
        int field3 = 0;
        int field2 = 0;
        // Loops until the header's end, and ids other than 2 to 4 are skipped by their encoded
        // size, so extra fields don't derail the loop.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    field2 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    field3 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Succeeds only if the last field ended exactly at end; otherwise ParseException is
        // thrown.
        if (parcel.dataPosition() == end) {
            return new sq(field2, field3, field4);
        }
        throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    }

    public sq[] newTypedArray(int size) {
        return new sq[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    /**
     * Delegates to newTypedArray, so the array's runtime type is sq[].
     */
    @Override
    public Object[] newArray(int size) {
        return newTypedArray(size);
    }
}
