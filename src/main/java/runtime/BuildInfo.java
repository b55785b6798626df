package runtime;

import android.os.Build;

/**
 * The build of the Android runtime the app runs on.
 */
public final class BuildInfo {
    public static final BuildInfo CURRENT = new BuildInfo(Build.VERSION.RELEASE);

    private final String release;

    private BuildInfo(String release) {
        this.release = release;
    }

    @Override
    public String toString() {
        return release;
    }
}
