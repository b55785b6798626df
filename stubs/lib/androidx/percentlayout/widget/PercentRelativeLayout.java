/*
 * Stand-in for androidx.percentlayout (androidx.percentlayout:percentlayout), which no served
 * repository offers. The app only uses it as a RelativeLayout in one layout and reads no percent
 * attributes, so it lays out as a plain RelativeLayout.
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
