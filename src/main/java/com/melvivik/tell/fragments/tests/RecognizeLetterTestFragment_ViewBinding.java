/*
 * Finds the required llWordsContainer view of a RecognizeLetterTestFragment in the inflated layout
 * and sets it on the fragment. Unbinding nulls that field before the base unbinding runs, and a
 * second unbind throws IllegalStateException.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.widget.LinearLayout;

import com.melvivik.tell.R;
import butterknife.internal.Utils;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class RecognizeLetterTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private RecognizeLetterTestFragment target;

  public RecognizeLetterTestFragment_ViewBinding(RecognizeLetterTestFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.llWordsContainer = Utils.findRequiredViewAsType(source, R.id.llWordsContainer, "field 'llWordsContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RecognizeLetterTestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llWordsContainer = null;

    super.unbind();
  }
}
