/*
 * Connects a WordCardView to its child views by looking up the card text and background views by
 * id in the source view and storing them in the card's fields; unbind nulls them again.
 */
package com.melvivik.tell.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melvivik.tell.R;

import butterknife.internal.Utils;

public class WordCardView_ViewBinding implements Unbinder {
  private WordCardView target;

  public WordCardView_ViewBinding(WordCardView target, View source) {
    this.target = target;

    target.cardText = Utils.findRequiredViewAsType(source, R.id.card_text, "field 'cardText'", TextView.class);
    target.cardBackground = Utils.findRequiredViewAsType(source, R.id.card_background, "field 'cardBackground'", ImageView.class);
  }

  @Override
  public void unbind() {
    WordCardView target = this.target;
    // A second unbind throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardText = null;
    target.cardBackground = null;
  }
}
