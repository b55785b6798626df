/*
 * Applies a typeface, looked up by name in the shared FontManager, to a TextView.
 */
package app.font;

import android.widget.TextView;

public class FontUtils {
    public static void setFont(TextView tv, String fontName){
        FontManager fm = FontManager.getInstance();
        tv.setTypeface(fm.get(fontName));
    }
}
