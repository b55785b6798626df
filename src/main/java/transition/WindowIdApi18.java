package transition;

import android.view.View;
import android.view.WindowId;

import java.util.Objects;

/**
 * The identity of the window a view is attached to; two are equal when the window is the same.
 */
class WindowIdApi18 implements WindowIdImpl {

    private final WindowId windowId;

    WindowIdApi18(View view) {
        this.windowId = view.getWindowId();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WindowIdApi18 && Objects.equals(((WindowIdApi18) o).windowId, windowId);
    }

    @Override
    public int hashCode() {
        return windowId == null ? 0 : windowId.hashCode();
    }
}
