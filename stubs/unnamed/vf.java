// Stand-in for the Play-services parcel reader (obfuscated name vf): reads the fields vg writes
// (header word: id in the low 16 bits, size in the high 16, or 0xFFFF there and the size in the
// next int; object header id 0x4F45). Sizes are checked against the parcel and against what each
// type needs; a bad one is refused with the unchecked exception vf.a.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class vf {
    private static final int OBJECT_HEADER = 0x4F45;

    /** Reads a field header. */
    public static int a(Parcel parcel) {
        return parcel.readInt();
    }

    /** The field id of a header. */
    public static int a(int header) {
        return header & 0xFFFF;
    }

    /** Reads an object header and returns the position where the object ends. */
    public static int b(Parcel parcel) {
        int header = a(parcel);
        int size = size(parcel, header);
        if (a(header) != OBJECT_HEADER) {
            throw new a("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        }
        return parcel.dataPosition() + size;
    }

    /** Skips a field, such as one with an unknown id. */
    public static void b(Parcel parcel, int header) {
        int size = size(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static boolean c(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        return parcel.readInt() != 0;
    }

    public static int d(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        return parcel.readInt();
    }

    public static long f(Parcel parcel, int header) {
        checkSize(parcel, header, 8);
        return parcel.readLong();
    }

    public static double j(Parcel parcel, int header) {
        checkSize(parcel, header, 8);
        return parcel.readDouble();
    }

    public static String l(Parcel parcel, int header) {
        int end = fieldEnd(parcel, header);
        if (end == parcel.dataPosition()) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(end);
        return value;
    }

    public static int[] q(Parcel parcel, int header) {
        int end = fieldEnd(parcel, header);
        if (end == parcel.dataPosition()) {
            return null;
        }
        int[] value = parcel.createIntArray();
        parcel.setDataPosition(end);
        return value;
    }

    public static ArrayList<String> u(Parcel parcel, int header) {
        int end = fieldEnd(parcel, header);
        if (end == parcel.dataPosition()) {
            return null;
        }
        ArrayList<String> value = parcel.createStringArrayList();
        parcel.setDataPosition(end);
        return value;
    }

    public static <T> T a(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int end = fieldEnd(parcel, header);
        if (end == parcel.dataPosition()) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(end);
        return value;
    }

    /** Reads the payload size of a field and refuses one that runs past the parcel. */
    private static int size(Parcel parcel, int header) {
        int size = (header & 0xFFFF0000) == 0xFFFF0000 ? parcel.readInt() : header >>> 16;
        int end = parcel.dataPosition() + size;
        if (size < 0 || end > parcel.dataSize()) {
            throw new a("Size read is invalid start=" + parcel.dataPosition() + " end=" + end, parcel);
        }
        return size;
    }

    private static int fieldEnd(Parcel parcel, int header) {
        int size = size(parcel, header);
        return parcel.dataPosition() + size;
    }

    private static void checkSize(Parcel parcel, int header, int expected) {
        int size = size(parcel, header);
        if (size != expected) {
            throw new a("Expected size " + expected + " got " + size, parcel);
        }
    }

    /** A parcel that does not hold what its headers say. */
    public static class a extends RuntimeException {
        public a(String message, Parcel parcel) {
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }
}
