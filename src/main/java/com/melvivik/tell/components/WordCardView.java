package com.melvivik.tell.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.font.FontManager;
import app.font.SoundPlayer;

import com.melvivik.tell.R;

/**
 * A selectable card that displays a single word.
 */
public class WordCardView extends RelativeLayout {
    private static final int SELECTED_COLOR = Color.rgb(0,153,204);

    @BindView(R.id.card_background)
    ImageView cardBackground;

    @BindView(R.id.card_text)
    TextView cardText;

    private ColorDrawable[] colorDrawable = new ColorDrawable[2];

    private Bitmap highlightedBitmap;

    private boolean selectable;

    private TransitionDrawable transitionDrawable;

    private Animation zoomInOutAnimation;

    private int lastWidth = 0;
    private int lastHeight = 0;


    public WordCardView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Builds the glow shown behind a selected card. It is a white rectangle slightly smaller than
     * the text, offset by border, with a blurred halo around it. Both views must already be laid
     * out, and the text view must be more than 2 px wide and tall, because Bitmap.createBitmap
     * rejects a width or height of zero or less.
     */
    private Bitmap createHighlightedBitmap() {

        int w = cardText.getWidth() - 2;
        int h = cardText.getHeight() - 2;

        int bw = cardBackground.getWidth();
        int bh = cardBackground.getHeight();
        // Half the vertical gap between the background and the shrunken text, used as both the
        // draw offset and the blur radius. Example: a 120 px background and 100 px text give h =
        // 98 and border = 11. The same value is used horizontally.
        int border = (bh - h) / 2;

        // This is our mask. We use white since the alpha will be extracted when blur is applied
        Bitmap rawMask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        rawMask.eraseColor(Color.WHITE);

        // Get the alpha channel only. Our blur uses the alpha channel
        Bitmap mask = rawMask.extractAlpha();
        Bitmap alternative = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(alternative);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);

        // Blur the mask
        paint.setMaskFilter(new BlurMaskFilter(border, BlurMaskFilter.Blur.OUTER));
        // OUTER keeps only the halo outside the rectangle; the solid center is drawn next,
        // unblurred.
        canvas.drawBitmap(mask, border, border, paint);

        // Draw the opaque mask in the center so it looks nice
        canvas.drawBitmap(rawMask, border, border, null);
        // Only the result is kept; the two intermediate bitmaps are recycled after their last
        // draw.
        rawMask.recycle();
        mask.recycle();

        return alternative;
    }

    private void init(Context context) {
        inflate(context, R.layout.word_card_view, this);
        ButterKnife.bind(this);

        cardText.setTypeface(FontManager.getInstance().get("Textbook"));
        setTextColor(ContextCompat.getColor(getContext(), R.color.test_read_words_inactive));
        cardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.test_word_recognition_text_size));

        // Setup background colors
        colorDrawable[0] = new ColorDrawable(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        // Index 0 is the unselected white and index 1 the selected color; the transition fades
        // from 0 to 1.
        colorDrawable[1] = new ColorDrawable(SELECTED_COLOR);
        cardText.setBackground(colorDrawable[0]);

        transitionDrawable = new TransitionDrawable(colorDrawable);

        zoomInOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in_out_big);
        zoomInOutAnimation.setAnimationListener(animationListener);

        // Disable the default click sound
        setSoundEffectsEnabled(false);
    }

    /**
     * Records the enabled and clickable states at start and restores them at end, so a card that
     * was already disabled stays disabled afterward.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        private boolean clickable;
        private boolean enabled;

        @Override public void onAnimationStart(Animation animation) {
            // Keep animation view disabled while running animation to prevent, for example,
            // the user from selecting and unselecting the same card quickly.

            this.enabled = isEnabled();
            this.clickable = isClickable();
            setEnabled(false);
            setClickable(false);
        }

        @Override public void onAnimationEnd(Animation animation) {
            setEnabled(enabled);
            setClickable(clickable);
        }

        @Override public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Changes the card background color to a different color over time.
     */
    public void changeColor() {
        // Only the animated path uses the transition; deselect and the non-animated select set the
        // plain color layers directly.
        cardText.setBackground(transitionDrawable);
        // Restarts from white and reaches the selected color after 500 ms.
        transitionDrawable.startTransition(500);
    }

    /**
     * Deselects this word card without animation or sound.
     */
    public void deselect() {
        // Cards that are not selectable ignore both select and deselect.
        if (isSelectable()) {
            cardText.setBackground(colorDrawable[0]);
            cardBackground.setImageBitmap(null);
            setSelected(false);
        }
    }

    /**
     * Returns the text that this card displays.
     * @return The text that this card displays.
     */
    public String getCardText() {
        return cardText.getText().toString();
    }

    /**
     * Whether this card can be selected.
     * @return True if this card can be selected; false otherwise.
     */
    public boolean isSelectable() {
        return selectable;
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (lastWidth != left - right || lastHeight != bottom - top) {
            // Rebuild the highlight only when the measured size changes
            lastWidth = left - right;
            lastHeight = bottom - top;

            recycle();
            highlightedBitmap = createHighlightedBitmap();
            // Reapplying here lets a card selected before its first layout show the glow once
            // sizes are known.
            if (isSelected()) {
                cardBackground.setImageBitmap(highlightedBitmap);
            }
        }
    }

    /**
     * Drops the reference to the highlight bitmap so it can be reclaimed.
     */
    public void recycle() {
        if (highlightedBitmap != null) {
            highlightedBitmap = null;
        }
    }

    /**
     * Selects this word card. With animation, the color transition, zoom animation and click
     * sound are played; otherwise the selected color is set directly.
     */
    public void select(boolean useAnimation) {
        if (isSelectable()) {
            if (useAnimation) {
                // Animate the card zooming in and out and play a sound
                changeColor();
                startAnimation(zoomInOutAnimation);
                // The click sound is played by hand, which is why init turns off the view's
                // default click sound.
                SoundPlayer.getInstance().playClickSound(getContext());
            }
            else {
                cardText.setBackground(colorDrawable[1]);
            }

            // Before the first layout highlightedBitmap is still null, so no glow appears until
            // onLayout builds and applies it.
            cardBackground.setImageBitmap(highlightedBitmap);
            setSelected(true);
        }
    }

    /**
     * Sets this card's text.
     * @param text The text to display on the card.
     */
    public void setCardText(String text) {
        cardText.setText(text);
    }

    /**
     * Sets whether this card can be selected.
     * @param selectable True to allow this card to be selected; false otherwise.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Sets this card text's color.
     * @param color The text color.
     */
    public void setTextColor(int color) {
        cardText.setTextColor(color);
    }
}
