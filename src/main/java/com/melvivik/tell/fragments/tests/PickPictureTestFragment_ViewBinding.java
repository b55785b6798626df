/*
 * Binds the three selectable image views of a PickPictureTestFragment into one array and releases
 * it on unbind. Unbinding a second time throws an IllegalStateException.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;

import com.melvivik.tell.R;
import butterknife.internal.Utils;
import com.melvivik.tell.components.SelectableImageView;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class PickPictureTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private PickPictureTestFragment target;

  public PickPictureTestFragment_ViewBinding(PickPictureTestFragment target, View source) {
    super(target, source);

    this.target = target;

    // The array order is ivImage1, ivImage2, ivImage3, which the fragment relies on when assigning
    // positions 1 to 3. Each lookup is required, so a missing id fails binding before the null
    // filter applies.
    target.imgViews = Utils.arrayFilteringNull(new SelectableImageView[]{
      Utils.findRequiredViewAsType(source, R.id.ivImage1, "field 'imgViews'", SelectableImageView.class),
      Utils.findRequiredViewAsType(source, R.id.ivImage2, "field 'imgViews'", SelectableImageView.class),
      Utils.findRequiredViewAsType(source, R.id.ivImage3, "field 'imgViews'", SelectableImageView.class)});
  }

  @Override
  public void unbind() {
    PickPictureTestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgViews = null;

    super.unbind();
  }
}
