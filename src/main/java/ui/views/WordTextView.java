package ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import app.font.SoundPlayer;

/**
 * A single word that can be selected, like WordCardView but as a plain text view. A selected word
 * glows (a shadow in the selection colour) and is drawn in the highlight typeface when one is set.
 * Words that are not selectable ignore select and deselect.
 */
public class WordTextView extends TextView {
	private static final int SELECTED_COLOR = Color.rgb(0,153,204);

	private boolean selectable;
	private Typeface highlightTypeface;
	private Typeface normalTypeface;
	private float shadowRadius = 15.0f;

	public WordTextView(Context context) {
		super(context);
		// the click sound is played by select
		setSoundEffectsEnabled(false);
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setHighlightTypeface(Typeface highlightTypeface) {
		this.highlightTypeface = highlightTypeface;
	}

	public void setShadowRadius(float shadowRadius) {
		this.shadowRadius = shadowRadius;
	}

	/**
	 * Selects this word. With useAnimation (a tap) the click sound is played too.
	 */
	public void select(boolean useAnimation) {
		if (isSelectable()) {
			if (!isSelected() && highlightTypeface != null) {
				normalTypeface = getTypeface();
				setTypeface(highlightTypeface);
			}
			setShadowLayer(shadowRadius, 0, 0, SELECTED_COLOR);
			if (useAnimation) {
				SoundPlayer.getInstance().playClickSound(getContext());
			}
			setSelected(true);
		}
	}

	/**
	 * Deselects this word without sound.
	 */
	public void deselect() {
		if (isSelectable()) {
			if (isSelected() && highlightTypeface != null) {
				setTypeface(normalTypeface);
			}
			setShadowLayer(0, 0, 0, Color.TRANSPARENT);
			setSelected(false);
		}
	}
}
