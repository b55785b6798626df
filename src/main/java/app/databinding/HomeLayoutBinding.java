/*
 * Gives typed access to a layout's two MagicTextButtons, two Buttons, two ImageViews, a TextView
 * and several spacer views. A subclass supplies every reference through the constructor, which
 * stores each one once as a public final field.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.melvivik.tell.components.MagicTextButton;

public abstract class HomeLayoutBinding extends ViewDataBinding {
  public final MagicTextButton btnPractice;

  public final Button btnSettings;

  public final MagicTextButton btnStart;

  public final Button btnUploadStatus;

  public final ImageView ivPearsonLogo;

  public final ImageView ivTellLogo;

  /**
   * This field, the two separators and both centre fields are typed as plain View, so callers get
   * only View methods such as setVisibility without a cast.
   */
  public final View rlUploadSettings;

  public final TextView tvCopyrights;

  public final View vBottomSeparator;

  public final View vCenter;

  public final View vCenterButtons;

  public final View vTopSeparator;

  /**
   * Parameters are matched by position, and three pairs share a type (MagicTextButton, Button,
   * ImageView), so swapping two arguments of the same type would still compile but bind the wrong
   * views.
   */
  protected HomeLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MagicTextButton btnPractice, Button btnSettings, MagicTextButton btnStart,
      Button btnUploadStatus, ImageView ivPearsonLogo, ImageView ivTellLogo,
      View rlUploadSettings, TextView tvCopyrights, View vBottomSeparator, View vCenter,
      View vCenterButtons, View vTopSeparator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnPractice = btnPractice;
    this.btnSettings = btnSettings;
    this.btnStart = btnStart;
    this.btnUploadStatus = btnUploadStatus;
    this.ivPearsonLogo = ivPearsonLogo;
    this.ivTellLogo = ivTellLogo;
    this.rlUploadSettings = rlUploadSettings;
    this.tvCopyrights = tvCopyrights;
    this.vBottomSeparator = vBottomSeparator;
    this.vCenter = vCenter;
    this.vCenterButtons = vCenterButtons;
    this.vTopSeparator = vTopSeparator;
  }
}
