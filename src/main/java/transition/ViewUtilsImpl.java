/*
 * Package-private set of View operations for transitions: layout suppression on and off,
 * transition alpha and visibility, setting all four bounds in one call, and matrix conversion
 * between view and global coordinates.
 */
package transition;

import android.graphics.Matrix;
import android.view.View;

interface ViewUtilsImpl {

    void suppressLayout(View view);

    void unsuppressLayout(View view);

    float getTransitionAlpha(View view);

    void setLeftTopRightBottom(View view, int left, int top, int right, int bottom);

    void setTransitionAlpha(View view, float alpha);

    void setTransitionVisibility(View view, int visibility);

    void transformMatrixToGlobal(View view, Matrix matrix);

    void transformMatrixToLocal(View view, Matrix matrix);
}
