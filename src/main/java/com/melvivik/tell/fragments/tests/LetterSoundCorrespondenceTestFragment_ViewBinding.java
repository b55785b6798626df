/*
 * Binds the words container of LetterSoundCorrespondenceTestFragment from the inflated layout and
 * clears it again on unbind. No click listeners are set here, since the fragment attaches its own
 * to each word.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.widget.LinearLayout;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

import butterknife.internal.Utils;

public class LetterSoundCorrespondenceTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private LetterSoundCorrespondenceTestFragment target;

  public LetterSoundCorrespondenceTestFragment_ViewBinding(LetterSoundCorrespondenceTestFragment target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout lacks this id or it is not a LinearLayout.
    target.llWordsContainer = Utils.findRequiredViewAsType(source, R.id.llWordsContainer, "field 'llWordsContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LetterSoundCorrespondenceTestFragment target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llWordsContainer = null;

    super.unbind();
  }
}
