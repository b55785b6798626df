/*
 * Wraps the overlay of the given view, fetched once when constructed.
 */
package transition;

import android.view.View;
import android.view.ViewOverlay;

/**
 * The view's own overlay.
 */
class ViewOverlayApi14 implements ViewOverlayImpl {

    private final ViewOverlay viewOverlay;

    ViewOverlayApi14(View view) {
        this.viewOverlay = view.getOverlay();
    }
}
