package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Factory class for creating Reveal animations. Reveal animations use a combination of custom property animators and
 * circular reveal animators in tandem.
 */
public final class RevealAnimators {

    /**
     * Creates a reveal animator that drives properties in a {@link Revealable} object.
     *
     * @param revealable The {@link Revealable} to drive animations for.
     * @param centerX    The new center X position for the circular reveal animation.
     * @param centerY    The new center Y position for the circular reveal animation.
     * @param radius     The new radius for the circular reveal animation.
     * @return A new {@link Animator} set with reveal info properties playing with view reveal properties.
     */
    public static Animator createRevealAnimator(
            final Revealable revealable,
            final float centerX,
            final float centerY,
            final float radius) {
        // Animates the revealInfo property in the object.
        final Animator revealInfoAnimator =
                ObjectAnimator.ofObject(
                        revealable,
                        Revealable.RevealProperties.REVEAL_INFO,
                        Revealable.RevealInfoEvaluator.REVEAL_INFO_EVALUATOR,
                        new Revealable.RevealInfo(centerX, centerY, radius));

        final Revealable.RevealInfo startRevealInfo = revealable.getRevealInfo();
        if (startRevealInfo == null) {
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        }

        final float startRadius = startRevealInfo.radius;
        /* Animates the radius value used in drawing the circular reveal. We use the same radius defined in the
         * revealInfo property.*/
        final Animator circularRevealAnimator =
                ViewAnimationUtils.createCircularReveal(
                        (View) revealable, (int) centerX, (int) centerY, startRadius, radius);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(revealInfoAnimator, circularRevealAnimator);
        return animatorSet;
    }

    /**
     * Creates an {@link Animator.AnimatorListener} that manages reveal callbacks.
     *
     * @param revealable The revealable that we're hooking the listener to.
     * @return A new {@link Animator.AnimatorListener} that dispatches reveal callbacks.
     */
    public static Animator.AnimatorListener createRevealListener(final Revealable revealable) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                revealable.onRevealEnd();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                revealable.onRevealStart();
            }
        };
    }
}
