package transition;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

/**
 * API 21 and up. Transition alpha, the matrix transforms and layout suppression are framework
 * methods that exist, hidden, from API 21 (public from 29); bounds and visibility go through the
 * public setters.
 */
class ViewUtilsBase implements ViewUtilsImpl {

    @Override
    public void suppressLayout(View view) {
        // Only a ViewGroup lays out children.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).suppressLayout(true);
        }
    }

    @Override
    public void unsuppressLayout(View view) {
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).suppressLayout(false);
        }
    }

    @Override
    public float getTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }

    @Override
    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeft(left);
        view.setTop(top);
        view.setRight(right);
        view.setBottom(bottom);
    }

    @Override
    public void setTransitionAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    @Override
    public void setTransitionVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    @Override
    public void transformMatrixToGlobal(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public void transformMatrixToLocal(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }
}
