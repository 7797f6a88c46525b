/*
 * Defines the mp3 audio type: static lookup tables of bitrates and sample rates, filled once at
 * class load, and an extensions provider that reports "mp3".
 */
package unnamed;

public class Mp3AudioType extends AudioType {
    /**
     * Has sixteen entries, so any index from 0 to 15 is in range. Indices 0 and 15 keep the
     * default 0, and indices 1 to 14 rise from 32 to 320.
     */
    private static int[] bitratesMpeg1;
    /**
     * Uses the same layout as bitratesMpeg1, with indices 1 to 14 rising from 8 to 160.
     */
    private static int[] bitratesMpeg2;
    private static int[] sampleRatesMpeg1;
    /**
     * Each value is half the sampleRatesMpeg1 entry at the same index, e.g. index 0 gives 22050
     * against 44100. Index 3 of both tables stays 0.
     */
    private static int[] sampleRatesMpeg2;

    static {
        int[] iArr = new int[16];
        iArr[1] = 32;
        iArr[2] = 40;
        iArr[3] = 48;
        iArr[4] = 56;
        iArr[5] = 64;
        iArr[6] = 80;
        iArr[7] = 96;
        iArr[8] = 112;
        iArr[9] = 128;
        iArr[10] = 160;
        iArr[11] = 192;
        iArr[12] = 224;
        iArr[13] = 256;
        iArr[14] = 320;
        bitratesMpeg1 = iArr;
        iArr = new int[16];
        iArr[1] = 8;
        iArr[2] = 16;
        iArr[3] = 24;
        iArr[4] = 32;
        iArr[5] = 40;
        iArr[6] = 48;
        iArr[7] = 56;
        iArr[8] = 64;
        iArr[9] = 80;
        iArr[10] = 96;
        iArr[11] = 112;
        iArr[12] = 128;
        iArr[13] = 144;
        iArr[14] = 160;
        bitratesMpeg2 = iArr;
        iArr = new int[4];
        iArr[0] = 44100;
        iArr[1] = 48000;
        iArr[2] = 32000;
        sampleRatesMpeg1 = iArr;
        iArr = new int[4];
        iArr[0] = 22050;
        iArr[1] = 24000;
        iArr[2] = 16000;
        sampleRatesMpeg2 = iArr;
    }

    public static ExtensionsProvider createExtensions() {
        return new ExtensionsProvider() {
            @Override
            public String[] getExtensions() {
                return new String[]{"mp3"};
            }
        };
    }
}
