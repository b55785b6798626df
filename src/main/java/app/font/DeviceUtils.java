/*
 * Static helpers that estimate the physical screen diagonal in inches, call a display large when
 * it is over 8 inches, and report whether the package manager lists a Chromium ARC system feature.
 */
package app.font;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceUtils {

    public static double getScreenSizeInInches(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Pixels divided by dots per inch on each axis gives inches, for example 1080 px at 420
        // dpi is about 2.57 in. The diagonal below then follows from Pythagoras.
        double widthInches = (double) width / dm.xdpi;
        double heightInches = (double) height / dm.ydpi;

        double diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);

        return diagonalInches;
    }

    public static boolean isLargeDisplay(Context context) {
        double screenSizeInInches = getScreenSizeInInches(context);
        // The comparison is strict, so exactly 8.0 inches does not count as large.
        if (screenSizeInInches > 8) {
            return true;
        }

        return false;
    }

    public static boolean isOnChrome(Context context){
        return context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

}
