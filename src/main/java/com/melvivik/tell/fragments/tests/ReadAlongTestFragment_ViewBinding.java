/*
 * Binds the text picture and the video container of a ReadAlongTestFragment and clears both on
 * unbind. The base binding runs first on construction and the base unbind runs last.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvivik.tell.R;
import butterknife.internal.Utils;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class ReadAlongTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private ReadAlongTestFragment target;

  public ReadAlongTestFragment_ViewBinding(ReadAlongTestFragment target, View source) {
    super(target, source);

    this.target = target;

    // The textToRead field is bound from the ivPicture id, so the layout must provide ivPicture as
    // an ImageView.
    target.textToRead = Utils.findRequiredViewAsType(source, R.id.ivPicture, "field 'textToRead'", ImageView.class);
    target.vVideoContainer = Utils.findRequiredViewAsType(source, R.id.vVideoContainer, "field 'vVideoContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ReadAlongTestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textToRead = null;
    target.vVideoContainer = null;

    super.unbind();
  }
}
