/*
 * Converts sj objects to and from parcels in SafeParcel's id-tagged layout. writeToParcel emits
 * eight fields with ids 2 to 9 inside an object header. readFromParcel walks the fields by id
 * until the header's end, then builds a new sj. The id pairs each written field with its slot on
 * the read side, so a field's id and type must stay the same on both sides.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

public class SjCreator implements Parcelable.Creator {
    /**
     * Each getter's value is tagged with its id. With false as the last argument, a null string,
     * list or parcelable is left out, so the reader keeps its null default for that id.
     */
    static void writeToParcel(sj value, Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, value.a(), false);
        SafeParcelWriter.writeStringList(parcel, 3, value.b(), false);
        SafeParcelWriter.writeBoolean(parcel, 4, value.c());
        SafeParcelWriter.writeParcelable(parcel, 5, value.d(), flags, false);
        SafeParcelWriter.writeBoolean(parcel, 6, value.e());
        SafeParcelWriter.writeParcelable(parcel, 7, value.f(), flags, false);
        SafeParcelWriter.writeBoolean(parcel, 8, value.g());
        SafeParcelWriter.writeDouble(parcel, 9, value.h());
        // Fills the object's size into the header opened at start, which the reader uses to find
        // the end.
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public sj readFromParcel(Parcel parcel) {
        // These defaults apply to any field absent from the parcel: null for objects, false for
        // booleans and 0.0 for the double.
        boolean field8 = false;
        double field9 = 0.0d;
        // Returns the position where this object's fields end, as recorded in the header.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        sp field7 = null;
        boolean field6 = false;
        sc field5 = null;
        boolean field4 = false;
        ArrayList<String> field3 = null;
        String field2 = null;
        // Fields may arrive in any order, and if an id repeats, the value read last wins.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Ids 4, 6 and 8 are booleans, and id 9 is a double.
            // Unlisted ids go to the default branch.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    field2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    field3 = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 5:
                    field5 = SafeParcelReader.createParcelable(parcel, header, sc.CREATOR);
                    break;
                case 6:
                    field6 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 7:
                    field7 = SafeParcelReader.createParcelable(parcel, header, sp.CREATOR);
                    break;
                case 8:
                    field8 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 9:
                    field9 = SafeParcelReader.readDouble(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Landing exactly on end means the fields consumed the declared size. Landing past it
        // throws ParseException instead of returning a half-read object.
        if (parcel.dataPosition() == end) {
            return new sj(field2, field3, field4, field5, field6, field7, field8, field9);
        }
        throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    }

    /**
     * Returns an array of nulls with the requested length.
     */
    public sj[] newTypedArray(int size) {
        return new sj[size];
    }

    /**
     * The raw Creator methods delegate to the typed ones, so callers going through the Parcelable
     * API receive sj objects.
     */
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newTypedArray(size);
    }
}
