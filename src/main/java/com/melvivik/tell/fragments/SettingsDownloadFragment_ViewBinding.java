/*
 * Binds SettingsDownloadFragment's views on top of NoNetworkFragment_ViewBinding, which has
 * already set tvDownloadError. Most fields are plain lookups checked against their declared type.
 * The download and cancel buttons also get debounced listeners that call onDownloadClicked and
 * onCancelDownloadClicked. unbind nulls each fragment field, detaches both listeners and then
 * delegates to the parent, which clears tvDownloadError.
 */
package com.melvivik.tell.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import com.melvivik.tell.R;
import com.melvivik.tell.components.GradeBandsDownloadView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsDownloadFragment_ViewBinding extends NoNetworkFragment_ViewBinding {
  /**
   * The same fragment the parent binding holds, typed as the subclass so its own fields can be set
   * and cleared.
   */
  private SettingsDownloadFragment target;

  /**
   * Kept only so unbind can remove the click listeners after the fragment's button fields are
   * nulled.
   */
  private View btnDownloadView;
  private View btnCancelDownloadView;

  @UiThread
  public SettingsDownloadFragment_ViewBinding(final SettingsDownloadFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.vCheckboxContainer = Utils.findRequiredViewAsType(source, R.id.vCheckboxContainer, "field 'vCheckboxContainer'", ViewGroup.class);
    // The layout id gradeBrandsDownload is bound to the field gradeBandsDownloadView, and the cast
    // requires the layout to declare a GradeBandsDownloadView there.
    target.gradeBandsDownloadView = Utils.findRequiredViewAsType(source, R.id.gradeBrandsDownload, "field 'gradeBandsDownloadView'", GradeBandsDownloadView.class);
    target.tvCapacityWarning = Utils.findRequiredViewAsType(source, R.id.tvCapacityWarning, "field 'tvCapacityWarning'", TextView.class);
    target.tvAvailableCapacity = Utils.findRequiredViewAsType(source, R.id.tvAvailableCapacity, "field 'tvAvailableCapacity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnDownload, "field 'btnDownload' and method 'onDownloadClicked'");
    target.btnDownload = Utils.castView(view, R.id.btnDownload, "field 'btnDownload'", Button.class);
    btnDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDownloadClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancelDownload, "field 'btnCancelDownload' and method 'onCancelDownloadClicked'");
    target.btnCancelDownload = Utils.castView(view, R.id.btnCancelDownload, "field 'btnCancelDownload'", Button.class);
    btnCancelDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelDownloadClicked();
      }
    });
    target.tvDownloadSuccessful = Utils.findRequiredViewAsType(source, R.id.tvDownloadSuccessful, "field 'tvDownloadSuccessful'", TextView.class);
    target.llDownloadGradeBandsProgress = Utils.findRequiredViewAsType(source, R.id.llDownloadGradeBandsProgress, "field 'llDownloadGradeBandsProgress'", LinearLayout.class);
    // vProgress is bound as a plain View with no type check, so any view class in the layout is
    // accepted.
    target.vProgress = Utils.findRequiredView(source, R.id.vProgress, "field 'vProgress'");
  }

  @Override
  public void unbind() {
    SettingsDownloadFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // A repeated unbind throws here before any field is touched.
    this.target = null;

    target.vCheckboxContainer = null;
    target.gradeBandsDownloadView = null;
    target.tvCapacityWarning = null;
    target.tvAvailableCapacity = null;
    target.btnDownload = null;
    target.btnCancelDownload = null;
    target.tvDownloadSuccessful = null;
    target.llDownloadGradeBandsProgress = null;
    target.vProgress = null;

    // Listeners are detached before the references are dropped; the view fields are still set at
    // this point.
    btnDownloadView.setOnClickListener(null);
    btnDownloadView = null;
    btnCancelDownloadView.setOnClickListener(null);
    btnCancelDownloadView = null;

    super.unbind();
  }
}
