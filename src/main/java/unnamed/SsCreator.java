/*
 * Moves ss objects in and out of parcels as SafeParcel objects with 31 fields, ids 2 to 32.
 * writeToParcel writes each getter's value under its id inside an object header. readFromParcel
 * reads fields by id up to the header's end and passes all 31 values to the ss constructor in id
 * order. Getters a to z and then A to E map in sequence to ids 2 to 32, and the reader's argument
 * order follows the same sequence. Inserting a field therefore shifts every later position on both
 * sides.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

public class SsCreator implements Parcelable.Creator {
    static void writeToParcel(ss value, Parcel parcel, int flags) {
        // Records where the header begins, so finishObjectHeader can fill in the size once all
        // fields are written.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Id 2 is written as a string list and read back into an ArrayList<String>. Id 3 is an
        // int[].
        SafeParcelWriter.writeStringList(parcel, 2, value.a(), false);
        // A null int array is omitted because writeNull is false, and the reader then leaves id 3
        // as null.
        SafeParcelWriter.writeIntArray(parcel, 3, value.b(), false);
        // Id 4 is the only long. Id 5 is a String. Ids 6 to 32 are ints.
        SafeParcelWriter.writeLong(parcel, 4, value.c());
        // A null string is also omitted, and id 5 then reads back as null.
        SafeParcelWriter.writeString(parcel, 5, value.d(), false);
        // All 27 ints from id 6 onward are always written, so a parcel from this method carries
        // every one of them.
        SafeParcelWriter.writeInt(parcel, 6, value.e());
        SafeParcelWriter.writeInt(parcel, 7, value.f());
        SafeParcelWriter.writeInt(parcel, 8, value.g());
        SafeParcelWriter.writeInt(parcel, 9, value.h());
        SafeParcelWriter.writeInt(parcel, 10, value.i());
        SafeParcelWriter.writeInt(parcel, 11, value.j());
        SafeParcelWriter.writeInt(parcel, 12, value.k());
        SafeParcelWriter.writeInt(parcel, 13, value.l());
        SafeParcelWriter.writeInt(parcel, 14, value.m());
        SafeParcelWriter.writeInt(parcel, 15, value.n());
        SafeParcelWriter.writeInt(parcel, 16, value.o());
        SafeParcelWriter.writeInt(parcel, 17, value.p());
        SafeParcelWriter.writeInt(parcel, 18, value.q());
        SafeParcelWriter.writeInt(parcel, 19, value.r());
        SafeParcelWriter.writeInt(parcel, 20, value.s());
        SafeParcelWriter.writeInt(parcel, 21, value.t());
        SafeParcelWriter.writeInt(parcel, 22, value.u());
        SafeParcelWriter.writeInt(parcel, 23, value.v());
        SafeParcelWriter.writeInt(parcel, 24, value.w());
        SafeParcelWriter.writeInt(parcel, 25, value.x());
        SafeParcelWriter.writeInt(parcel, 26, value.y());
        SafeParcelWriter.writeInt(parcel, 27, value.z());
        SafeParcelWriter.writeInt(parcel, 28, value.A());
        SafeParcelWriter.writeInt(parcel, 29, value.B());
        SafeParcelWriter.writeInt(parcel, 30, value.C());
        SafeParcelWriter.writeInt(parcel, 31, value.D());
        SafeParcelWriter.writeInt(parcel, 32, value.E());
        // Writes the byte count since start into the header, which validateObjectHeader later
        // reads to find the end.
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public ss readFromParcel(Parcel parcel) {
        // Gives the parcel position where this object's fields stop, and the loop below must not
        // pass it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // These defaults apply to any id the parcel lacks: null for the list, array and string,
        // and 0 for the long and every int.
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
        // Fields may come in any order, because each case assigns by id. If an id repeats, the
        // value read last is kept.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    // Reads into a new ArrayList<String>, pairing with the writeStringList call
                    // for id 2.
                    field2 = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 3:
                    field3 = SafeParcelReader.createIntArray(parcel, header);
                    break;
                case 4:
                    // Id 4 must be read as a long, to pair with writeLong on the write side.
                    field4 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 5:
                    field5 = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    field6 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 7:
                    field7 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 8:
                    field8 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 9:
                    field9 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 10:
                    field10 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 11:
                    field11 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 12:
                    field12 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 13:
                    field13 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 14:
                    field14 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 15:
                    field15 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 16:
                    field16 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 17:
                    field17 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 18:
                    field18 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 19:
                    field19 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 20:
                    field20 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 21:
                    field21 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 22:
                    field22 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 23:
                    field23 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 24:
                    field24 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 25:
                    field25 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 26:
                    field26 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 27:
                    field27 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 28:
                    field28 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 29:
                    field29 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 30:
                    field30 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 31:
                    field31 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 32:
                    field32 = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Skips the field by its encoded size, so an unknown id doesn't throw the loop
                    // out of step.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // An exact match with end confirms that the last field stopped at the header's boundary,
        // and any overshoot throws ParseException with end in its message.
        if (parcel.dataPosition() == end) {
            // Values are passed in id order, field2 through field32, and the ss constructor
            // receives them by position, so this order and its parameter list must agree.
            return new ss(field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, field13, field14, field15, field16, field17, field18, field19, field20, field21, field22, field23, field24, field25, field26, field27, field28, field29, field30, field31, field32);
        }
        throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    }

    /**
     * Returns an array of nulls with the given length.
     */
    public ss[] newTypedArray(int size) {
        return new ss[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    /**
     * The raw Creator entry points forward to the typed methods, so the array's runtime type is
     * ss[].
     */
    @Override
    public Object[] newArray(int size) {
        return newTypedArray(size);
    }
}
