/*
 * Holds a layout's action bar, next button and sign, replay icon, progress bar, bottom toolbar and
 * view container as public final fields, each assigned once by a subclass through the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

public abstract class VideoTestLayoutBinding extends ViewDataBinding {
  /**
   * A LinearLayout rather than a Button, so it is handled with View methods only.
   */
  public final LinearLayout btnNext;

  public final ImageView ivReply;

  public final ImageView nextSign;

  public final ProgressBar pbVideoProgress;

  public final RelativeLayout rlTestActionBar;

  /**
   * Typed as plain View, so only View methods are available without a cast.
   */
  public final View vBottomToolbar;

  public final LinearLayout vVideoContainer;

  protected VideoTestLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout btnNext, ImageView ivReply, ImageView nextSign, ProgressBar pbVideoProgress,
      RelativeLayout rlTestActionBar, View vBottomToolbar, LinearLayout vVideoContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNext = btnNext;
    this.ivReply = ivReply;
    this.nextSign = nextSign;
    this.pbVideoProgress = pbVideoProgress;
    this.rlTestActionBar = rlTestActionBar;
    this.vBottomToolbar = vBottomToolbar;
    this.vVideoContainer = vVideoContainer;
  }
}
