/*
 * Abstract base whose one static method collects every subclass's extensions into one array.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the audio file types the music picker lists.
 */
public abstract class AudioType {

    /**
     * The extensions of every audio type: aac, m4a, mp3 and wav. Built here on each call rather
     * than in a static initializer, which would run this class's initialization into its
     * subclasses'.
     */
    public static String[] getSupportedExtensions() {
        List<String> extensions = new ArrayList<String>();
        // The list keeps each type's order and does not drop duplicates.
        extensions.addAll(Arrays.asList(AacAudioType.createExtensions().getExtensions()));
        extensions.addAll(Arrays.asList(Mp3AudioType.createExtensions().getExtensions()));
        extensions.addAll(Arrays.asList(WavAudioType.createExtensions().getExtensions()));
        // Sizing the array to the list makes toArray fill that array and return it.
        return extensions.toArray(new String[extensions.size()]);
    }
}
