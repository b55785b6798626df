package app.animation;

import android.animation.TypeEvaluator;
import android.util.Property;

/**
 * A view that a circular reveal can be played on. It keeps the reveal's current center and radius
 * and is told when the reveal starts and ends.
 */
public interface Revealable {

    RevealInfo getRevealInfo();

    void setRevealInfo(RevealInfo revealInfo);

    void onRevealStart();

    void onRevealEnd();

    /**
     * The center and radius of a circular reveal.
     */
    final class RevealInfo {
        public final float centerX;
        public final float centerY;
        public final float radius;

        public RevealInfo(final float centerX, final float centerY, final float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }
    }

    /**
     * The revealInfo property of a {@link Revealable}, for animators.
     */
    final class RevealProperties extends Property<Revealable, RevealInfo> {
        public static final Property<Revealable, RevealInfo> REVEAL_INFO = new RevealProperties("revealInfo");

        private RevealProperties(final String name) {
            super(RevealInfo.class, name);
        }

        @Override
        public RevealInfo get(final Revealable revealable) {
            return revealable.getRevealInfo();
        }

        @Override
        public void set(final Revealable revealable, final RevealInfo revealInfo) {
            revealable.setRevealInfo(revealInfo);
        }
    }

    /**
     * Moves center and radius in a straight line from the start to the end info.
     */
    final class RevealInfoEvaluator implements TypeEvaluator<RevealInfo> {
        public static final TypeEvaluator<RevealInfo> REVEAL_INFO_EVALUATOR = new RevealInfoEvaluator();

        private RevealInfoEvaluator() {
        }

        @Override
        public RevealInfo evaluate(final float fraction, final RevealInfo startValue, final RevealInfo endValue) {
            return new RevealInfo(
                    startValue.centerX + fraction * (endValue.centerX - startValue.centerX),
                    startValue.centerY + fraction * (endValue.centerY - startValue.centerY),
                    startValue.radius + fraction * (endValue.radius - startValue.radius));
        }
    }
}
