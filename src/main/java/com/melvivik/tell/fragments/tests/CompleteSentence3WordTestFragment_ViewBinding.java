/*
 * Connects the fragment to its layout: after the base binding, the constructor finds the two
 * required views in source and assigns them to the fragment's fields. unbind clears those fields
 * and then the base bindings. A second unbind throws IllegalStateException, because the target has
 * already been set to null.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.internal.Utils;
import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class CompleteSentence3WordTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private CompleteSentence3WordTestFragment target;

  public CompleteSentence3WordTestFragment_ViewBinding(CompleteSentence3WordTestFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.vVideoContainer = Utils.findRequiredViewAsType(source, R.id.vVideoContainer, "field 'vVideoContainer'", ViewGroup.class);
    target.llWordsContainer = Utils.findRequiredViewAsType(source, R.id.llWordsContainer, "field 'llWordsContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CompleteSentence3WordTestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vVideoContainer = null;
    target.llWordsContainer = null;

    super.unbind();
  }
}
