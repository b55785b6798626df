/*
 * Binds the read-aloud text view of a ReadAloudTestFragment, requiring tvReadAloud to exist as a
 * TextView, and clears it on unbind. The target is nulled first, so a second unbind throws an
 * IllegalStateException.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.widget.TextView;

import com.melvivik.tell.R;
import butterknife.internal.Utils;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class ReadAloudTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private ReadAloudTestFragment target;

  public ReadAloudTestFragment_ViewBinding(ReadAloudTestFragment target, View source) {
    super(target, source);

    this.target = target;

    target.tvReadAloud = Utils.findRequiredViewAsType(source, R.id.tvReadAloud, "field 'tvReadAloud'", TextView.class);
  }

  @Override
  public void unbind() {
    ReadAloudTestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvReadAloud = null;

    super.unbind();
  }
}
