/*
 * Binds the single picture view of a NameObjectTestFragment and clears it on unbind. ivPicture
 * must exist in the layout as an ImageView or binding fails, and unbinding twice throws an
 * IllegalStateException.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.widget.ImageView;

import com.melvivik.tell.R;
import butterknife.internal.Utils;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class NameObjectTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private NameObjectTestFragment target;

  public NameObjectTestFragment_ViewBinding(NameObjectTestFragment target, View source) {
    super(target, source);

    this.target = target;

    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.ivPicture, "field 'ivPicture'", ImageView.class);
  }

  @Override
  public void unbind() {
    NameObjectTestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPicture = null;

    super.unbind();
  }
}
