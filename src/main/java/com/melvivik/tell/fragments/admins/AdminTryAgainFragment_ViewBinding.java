/*
 * Binds AdminTryAgainFragment's two description TextViews into its fields and sends clicks on the
 * try-again button to onTryAgainButtonClick. unbind clears both fields and the listener before
 * chaining to AbstractFragment_ViewBinding.
 */
package com.melvivik.tell.fragments.admins;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class AdminTryAgainFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private AdminTryAgainFragment target;

  private View btnTryAgainView;

  public AdminTryAgainFragment_ViewBinding(final AdminTryAgainFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not a TextView, so a
    // layout mismatch shows up at bind time.
    target.tvAdminDesc1 = Utils.findRequiredViewAsType(source, R.id.tvAdminDesc1, "field 'tvAdminDesc1'", TextView.class);
    target.tvAdminDesc2 = Utils.findRequiredViewAsType(source, R.id.tvAdminDesc2, "field 'tvAdminDesc2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnTryAgain, "method \'onTryAgainButtonClick\'");
    btnTryAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTryAgainButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy keeps the fragment reachable, so its fields can be nulled after this.target
    // is cleared.
    AdminTryAgainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAdminDesc1 = null;
    target.tvAdminDesc2 = null;

    btnTryAgainView.setOnClickListener(null);
    btnTryAgainView = null;

    super.unbind();
  }
}
