/*
 * Defines an audio type with two static tables of int codes, filled once at class load, and an
 * extensions provider that reports "aac" and "m4a".
 */
package unnamed;

public class AacAudioType extends AudioType {
    /**
     * Holds 14 codes in ascending order.
     */
    public static final int[] aacBrands;
    /**
     * Holds 7 codes, each of which also appears in aacBrands, though not in ascending order.
     */
    public static final int[] m4aBrands;

    static {
        int[] iArr = new int[14];
        iArr[0] = 1684631142;
        iArr[1] = 1751411826;
        iArr[2] = 1835296868;
        iArr[3] = 1835297121;
        iArr[4] = 1835626086;
        iArr[5] = 1836019574;
        iArr[6] = 1836476516;
        iArr[7] = 1936549988;
        iArr[8] = 1937007212;
        iArr[9] = 1937011556;
        iArr[10] = 1937011578;
        iArr[11] = 1937011827;
        iArr[12] = 1953196132;
        iArr[13] = 1953653099;
        aacBrands = iArr;
        iArr = new int[7];
        iArr[0] = 1684631142;
        iArr[1] = 1751411826;
        iArr[2] = 1835296868;
        iArr[3] = 1836476516;
        iArr[4] = 1936549988;
        iArr[5] = 1953196132;
        iArr[6] = 1937011556;
        m4aBrands = iArr;
    }

    /**
     * Each call returns a new provider, and getExtensions builds a new array per call, so changing
     * a returned array does not affect later results.
     */
    public static ExtensionsProvider createExtensions() {
        return new ExtensionsProvider() {
            @Override
            public String[] getExtensions() {
                return new String[]{"aac", "m4a"};
            }
        };
    }
}
