package app.version;

import runtime.BuildInfo;

public final class VersionProvider {

    public static String getLibraryVersion() {
        try {
            return BuildInfo.CURRENT.toString();
        } catch (NoClassDefFoundError error) {
            return null;
        }
    }
}
