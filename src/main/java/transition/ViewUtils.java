/*
 * Picks one platform helper by SDK level when the class loads, then forwards each static view
 * operation to it: layout suppression, transition alpha, frame bounds, transition visibility and
 * matrix transforms. It also exposes Property objects so animators can drive transition alpha and
 * clip bounds, plus factories for overlay and window-identity wrappers.
 */
package transition;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import androidx.core.view.ViewCompat;

class ViewUtils {

    private static ViewUtilsImpl IMPL;
    static final Property<View, Rect> CLIP_BOUNDS;
    static final Property<View, Float> TRANSLATION_ALPHA;

    static {
        // Checked from the highest level down so the newest matching helper wins; for example, SDK
        // 26 fails the first test and gets ViewUtilsApi23.
        if (Build.VERSION.SDK_INT >= 29) {
            IMPL = new ViewUtilsApi29();
        } else if (Build.VERSION.SDK_INT >= 23) {
            IMPL = new ViewUtilsApi23();
        } else if (Build.VERSION.SDK_INT >= 22) {
            IMPL = new ViewUtilsApi22();
        } else {
            IMPL = new ViewUtilsBase();
        }
        // Goes through the static methods, so animating this property uses the same helper as
        // direct calls.
        TRANSLATION_ALPHA = new Property<View, Float>(Float.class, "translationAlpha") {
            @Override
            public Float get(View view) {
                return ViewUtils.getTransitionAlpha(view);
            }

            @Override
            public void set(View view, Float alpha) {
                ViewUtils.setTransitionAlpha(view, alpha);
            }
        };
        // Clip bounds bypass the helper and use ViewCompat on every SDK level.
        CLIP_BOUNDS = new Property<View, Rect>(Rect.class, "clipBounds") {
            @Override
            public Rect get(View view) {
                return ViewCompat.getClipBounds(view);
            }

            @Override
            public void set(View view, Rect clipBounds) {
                ViewCompat.setClipBounds(view, clipBounds);
            }
        };
    }

    static void suppressLayout(View view) {
        IMPL.suppressLayout(view);
    }

    static void unsuppressLayout(View view) {
        IMPL.unsuppressLayout(view);
    }

    static float getTransitionAlpha(View view) {
        return IMPL.getTransitionAlpha(view);
    }

    static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        IMPL.setLeftTopRightBottom(view, left, top, right, bottom);
    }

    static void setTransitionAlpha(View view, float alpha) {
        IMPL.setTransitionAlpha(view, alpha);
    }

    static void setTransitionVisibility(View view, int visibility) {
        IMPL.setTransitionVisibility(view, visibility);
    }

    static void transformMatrixToGlobal(View view, Matrix matrix) {
        IMPL.transformMatrixToGlobal(view, matrix);
    }

    static void transformMatrixToLocal(View view, Matrix matrix) {
        IMPL.transformMatrixToLocal(view, matrix);
    }

    /**
     * Both factories return the same wrapper type whatever the SDK level, unlike the helper chosen
     * above.
     */
    static ViewOverlayImpl createViewOverlay(View view) {
        return new ViewOverlayApi14(view);
    }

    static WindowIdImpl createWindowIdentity(View view) {
        return new WindowIdApi18(view);
    }
}
