/*
 * A TextView for a single word that can widen its footprint by adding extra left or right layout
 * margin, either at once or animated by ExpandAnimator, and remove it again with collapse.
 * addedLeft and addedRight record how much margin the view itself has applied, so collapse and
 * getCleanFullWidth can take exactly that back out. targetLeft and targetRight hold the wanted
 * extra. The view can also upper- or lower-case its first letter while capitalizable is set.
 */
package com.melvivik.tell.components;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

public class FlowWordView extends TextView {

    private ExpandAnimator animator = new ExpandAnimator();

    private boolean capitalizable = true,
            isSpecialChar,
            hasNext,
            handleExpandRight,
            expanded;
    private Locale locale = Locale.US;

    /**
     * addedLeft and addedRight are margin already applied by this view; targetLeft and targetRight
     * are the margin that expand or collapse asks for.
     */
    private int addedRight = 0,
            targetRight = 0,
            addedLeft = 0,
            targetLeft = 0;

    public FlowWordView(Context context) {
        super(context);
        init();
    }

    public FlowWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Requires a non-empty string, because substring(0, 1) on an empty one throws
     * StringIndexOutOfBoundsException.
     */
    public static String capitalize(String s, Locale locale) {
        return s.substring(0, 1).toUpperCase(locale) + s.substring(1);
    }

    public static String uncapitalize(String s, Locale locale) {
        return s.substring(0, 1).toLowerCase(locale) + s.substring(1);
    }

    private void init() {
    }

    public void capitalize() {
        if (capitalizable) {
            String s = getText().toString();
            setText(capitalize(s, locale));
        }
    }

    public void collapse(boolean animation) {
        if (expanded) {
            targetRight = 0;
            targetLeft = 0;
            // Cancelling a running ValueAnimator also fires onAnimationEnd, which folds the
            // partial margin into addedRight and addedLeft, so the subtraction below starts from
            // what is actually applied.
            animator.cancel();
            if (animation) {
                animator.start();
            } else {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
                // For example, addedRight 12 on a right margin of 16 returns that margin to 4.
                params.rightMargin -= addedRight;
                params.leftMargin -= addedLeft;
                setLayoutParams(params);
                addedRight = 0;
                addedLeft = 0;
            }
            expanded = false;
        }
    }

    public void expand(boolean leftRight, int targetMargin, boolean animation) {
        if (leftRight) {
            //if there is no next char, expand to left
            if ((isSpecialChar) && (!hasNext)) {
                expand(false, targetMargin, animation);
                return;
            }
            targetRight = targetMargin;
        } else {
            targetLeft = targetMargin;
        }

        // As in collapse, cancelling first settles any partial animation into addedLeft and
        // addedRight before new deltas are computed.
        animator.cancel();
        if (animation) {
            animator.start();
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            // Only the difference from what is already applied is added: with addedRight 4,
            // targetRight 12 and a right margin of 10, the margin becomes 18 and addedRight 12.
            // The other side is reapplied from its own unchanged target.
            params.rightMargin += targetRight - addedRight;
            params.leftMargin += targetLeft - addedLeft;
            setLayoutParams(params);
            addedRight = targetRight;
            addedLeft = targetLeft;
        }
        expanded = true;
    }

    public int getCleanFullWidth() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        // Subtracts both the settled added margins and any in-flight animation amount, giving the
        // width plus the view's own base margins.
        return getWidth()
                + params.leftMargin - addedLeft - animator.currLeft + params.rightMargin - addedRight - animator.currRight;
    }

    public Boolean getExpandDirection() {
        // Returns true when only the right side has a target, false when only the left side has
        // one, and null when both or neither do.
        if ((targetRight == 0) || (targetLeft == 0)) {
            if (targetRight != 0) {
                return true;
            } else {
                return targetLeft != 0 ? false : null;
            }
        }
        return null;
    }

    public int getTargetFullWidth() {
        return getCleanFullWidth() + (targetLeft + targetRight);
    }

    public boolean isAnimating() {
        return animator.isStarted();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isExpanded(boolean left) {
        return (left ? targetRight > 0 : targetLeft > 0);
    }

    public boolean isHandleExpandRight() {
        return handleExpandRight;
    }

    public boolean isSpecialChar() {
        return isSpecialChar;
    }

    public void setCapitalizable(boolean capitalizable) {
        this.capitalizable = capitalizable;
    }

    public void setHandleExpandRight(boolean handleExpandRight) {
        this.handleExpandRight = handleExpandRight;
    }

    public void setHasNext(boolean hasnext) {
        this.hasNext = hasnext;
    }

    public void setIsSpecialChar(boolean isSpecialChar) {
        this.isSpecialChar = isSpecialChar;
    }

    public void setOnAnimationEndListener(AnimationEndListener listener) {
    }

    public void uncapitalize() {
        if (capitalizable) {
            String s = getText().toString();
            setText(uncapitalize(s, locale));
        }
    }

    public static interface AnimationEndListener {
    }

    private class ExpandAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        private ViewGroup.MarginLayoutParams params;
        private int startRight, startLeft;
        private int addRight, addLeft;
        private int currRight, currLeft;

        public ExpandAnimator() {
            addUpdateListener(this);
            addListener(this);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Folds the final animated amount into the added margins; for example, collapsing from
            // addedRight 12 ends with currRight -12, leaving addedRight 0.
            addedRight += currRight;
            addedLeft += currLeft;
            currRight = 0;
            currLeft = 0;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float percentage = (Float) animation.getAnimatedValue();
            // Each margin is its start value plus a fraction of the delta; for example, start 4
            // with delta 8 at 0.5 gives 8 and currRight 4.
            params.rightMargin = startRight + (currRight = (int) (addRight * percentage));
            params.leftMargin = startLeft + (currLeft = (int) (addLeft * percentage));
            FlowWordView.this.setLayoutParams(params);
        }

        @Override
        public void start() {
            // Deltas are fixed from the targets at start time, so targets changed later take
            // effect only on the next start.
            params = (ViewGroup.MarginLayoutParams) FlowWordView.this.getLayoutParams();
            startRight = params.rightMargin;
            startLeft = params.leftMargin;
            addLeft = targetLeft - addedLeft;
            addRight = targetRight - addedRight;
            setFloatValues(0, 1);
            super.start();
        }
    }
}
