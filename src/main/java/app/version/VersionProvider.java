/*
 * Returns the bundled Kotlin runtime version string, or null when Kotlin classes are absent at
 * runtime.
 */
package app.version;

import kotlin.KotlinVersion;

public final class VersionProvider {

    public static String getLibraryVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError error) {
            return null;
        }
    }
}
