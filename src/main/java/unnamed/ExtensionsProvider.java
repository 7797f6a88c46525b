/*
 * Single-method contract giving an audio type's accepted file extensions.
 */
package unnamed;

/**
 * The file extensions an audio type accepts, lowercase and without a dot.
 */
public interface ExtensionsProvider {
    String[] getExtensions();
}
