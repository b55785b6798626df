/*
 * Attaches five views of the word-moving screen to a MoveTextTestFragment after the base binding
 * has run. It detaches them again in unbind before handing over to the base class.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvivik.tell.R;
import butterknife.internal.Utils;
import com.melvivik.tell.components.FlowWordView;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

import org.apmem.tools.layouts.FlowLayout;

public class MoveTextTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private MoveTextTestFragment target;

  public MoveTextTestFragment_ViewBinding(MoveTextTestFragment target, View source) {
    super(target, source);

    this.target = target;

    // Field names differ from the ids: mainContainer comes from rlTestMoveWordsContainer,
    // wordContainer from rlMoveWordContainer, and spaceholder and tvWord from the tvWordMove ids.
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.rlTestMoveWordsContainer, "field 'mainContainer'", ViewGroup.class);
    target.flSentence = Utils.findRequiredViewAsType(source, R.id.flSentence, "field 'flSentence'", FlowLayout.class);
    target.wordContainer = Utils.findRequiredViewAsType(source, R.id.rlMoveWordContainer, "field 'wordContainer'", ViewGroup.class);
    target.spaceholder = Utils.findRequiredViewAsType(source, R.id.tvWordMoveSpaceholder, "field 'spaceholder'", TextView.class);
    target.tvWord = Utils.findRequiredViewAsType(source, R.id.tvWordMove, "field 'tvWord'", FlowWordView.class);
  }

  @Override
  public void unbind() {
    MoveTextTestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is taken and nulled before the fields are cleared, so a repeated unbind hits the
    // null check above and throws instead of clearing twice.
    this.target = null;

    target.mainContainer = null;
    target.flSentence = null;
    target.wordContainer = null;
    target.spaceholder = null;
    target.tvWord = null;

    super.unbind();
  }
}
