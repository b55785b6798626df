package transition;

import android.view.View;

/**
 * API 23 adds the framework's transition visibility (hidden until 29), which changes visibility
 * without the callbacks setVisibility sends.
 */
class ViewUtilsApi23 extends ViewUtilsApi22 {

    @Override
    public void setTransitionVisibility(View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }
}
