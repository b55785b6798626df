package transition;

import android.view.View;

/**
 * API 22 adds the framework's one-call bounds setter (hidden until 29).
 */
class ViewUtilsApi22 extends ViewUtilsBase {

    @Override
    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }
}
