/*
 * Wires AdminCodeFragment's passcode field and submit button from the inflated layout into its
 * fields and hooks the button to onSubmitClicked. unbind reverses all of this.
 */
package com.melvivik.tell.fragments.admins;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class AdminCodeFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private AdminCodeFragment target;

  private View btnSubmitView;

  public AdminCodeFragment_ViewBinding(final AdminCodeFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.etAdminPasscode = Utils.findRequiredViewAsType(source, R.id.etAdminPasscode, "field 'etAdminPasscode'", EditText.class);
    // The submit view is looked up once. It is cast to Button for the fragment's field and kept
    // uncast in btnSubmitView so its listener can be removed later.
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onSubmitClicked'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local lets the fragment's fields be nulled after this.target is cleared.
    // Clearing this.target is what makes a repeated unbind throw.
    AdminCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAdminPasscode = null;
    target.btnSubmit = null;

    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;

    super.unbind();
  }
}
