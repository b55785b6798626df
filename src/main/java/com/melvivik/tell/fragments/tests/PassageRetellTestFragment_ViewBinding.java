/*
 * Binds the video container of a PassageRetellTestFragment as a LinearLayout, matching the field's
 * declared type. The base binding runs first in the constructor and last in unbind, and the target
 * is nulled first so a repeated unbind throws.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.widget.LinearLayout;

import com.melvivik.tell.R;
import butterknife.internal.Utils;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class PassageRetellTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private PassageRetellTestFragment target;

  public PassageRetellTestFragment_ViewBinding(PassageRetellTestFragment target, View source) {
    super(target, source);

    this.target = target;

    target.vVideoContainer = Utils.findRequiredViewAsType(source, R.id.vVideoContainer, "field 'vVideoContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PassageRetellTestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vVideoContainer = null;

    super.unbind();
  }
}
