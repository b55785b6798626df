/*
 * Binds three views of the listen-watch-explain screen onto a ListenWatchExplainTestFragment and
 * clears them again in unbind. Construction and unbind must pair one to one, since a second unbind
 * throws.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melvivik.tell.R;
import butterknife.internal.Utils;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class ListenWatchExplainTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private ListenWatchExplainTestFragment target;

  public ListenWatchExplainTestFragment_ViewBinding(ListenWatchExplainTestFragment target,
      View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails with the quoted field description if the id is missing from the inflated
    // layout or the view has another type, so the layout must hold all three ids.
    target.vVideoContainer = Utils.findRequiredViewAsType(source, R.id.vVideoContainer, "field 'vVideoContainer'", ViewGroup.class);
    target.pbVideoProgress = Utils.findRequiredViewAsType(source, R.id.pbVideoProgress, "field 'pbVideoProgress'", ProgressBar.class);
    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.ivPicture, "field 'ivPicture'", ImageView.class);
  }

  @Override
  public void unbind() {
    ListenWatchExplainTestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vVideoContainer = null;
    target.pbVideoProgress = null;
    target.ivPicture = null;

    super.unbind();
  }
}
