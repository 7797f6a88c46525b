/*
 * Reports the single extension "wav" through a new provider, and a new array, on each call.
 */
package unnamed;

public class WavAudioType extends AudioType {

    public static ExtensionsProvider createExtensions() {
        return new ExtensionsProvider() {
            @Override
            public String[] getExtensions() {
                return new String[]{"wav"};
            }
        };
    }
}
