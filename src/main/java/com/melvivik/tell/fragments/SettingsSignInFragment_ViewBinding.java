/*
 * Connects SettingsSignInFragment's etTellId field and routes clicks on btnSubmit to
 * onSubmitClicked through a debounced listener. unbind nulls the field, removes the listener and
 * then unbinds the parent.
 */
package com.melvivik.tell.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import com.melvivik.tell.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsSignInFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private SettingsSignInFragment target;

  private View submitView;

  @UiThread
  public SettingsSignInFragment_ViewBinding(final SettingsSignInFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Throws at bind time if etTellId is missing or is not an EditText.
    target.etTellId = Utils.findRequiredViewAsType(source, R.id.etTellId, "field 'etTellId'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnSubmit, "method 'onSubmitClicked'");
    submitView = view;
    // Debouncing drops a second tap that arrives before the listener resets, so a double tap
    // cannot open the error dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsSignInFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.etTellId = null;

    // The listener is removed so the button no longer refers to the fragment.
    submitView.setOnClickListener(null);
    submitView = null;

    super.unbind();
  }
}
