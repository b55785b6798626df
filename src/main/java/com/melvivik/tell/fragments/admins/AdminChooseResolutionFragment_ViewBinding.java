/*
 * Binds AdminChooseResolutionFragment's two buttons in the inflated layout to its click handlers
 * and detaches them on unbind. Both construction and unbinding chain to
 * AbstractFragment_ViewBinding.
 */
package com.melvivik.tell.fragments.admins;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class AdminChooseResolutionFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private AdminChooseResolutionFragment target;

  private View btnResumeView;
  private View btnStartNewView;

  public AdminChooseResolutionFragment_ViewBinding(final AdminChooseResolutionFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, and the description string names the
    // handler in that error message.
    view = Utils.findRequiredView(source, R.id.btnResume, "method \'onResumeButtonClick\'");
    btnResumeView = view;
    // A DebouncingOnClickListener ignores a click that comes too soon after another handled click,
    // so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResumeButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnStartNew, "method \'onStartNewButtonClick\'");
    btnStartNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartNewButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    // target is checked and cleared first, so a second unbind throws. Listeners are removed before
    // the view references are dropped, so the buttons no longer call into the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnResumeView.setOnClickListener(null);
    btnResumeView = null;
    btnStartNewView.setOnClickListener(null);
    btnStartNewView = null;

    super.unbind();
  }
}
