/*
 * Binds the terms-of-service fragment's content text view from the layout on construction and
 * nulls it on unbind, which throws if called a second time.
 */
package com.melvivik.tell.fragments;

import android.view.View;
import android.widget.TextView;

import com.melvivik.tell.R;

import butterknife.internal.Utils;

public class TermsOfServiceFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private TermsOfServiceFragment target;

  public TermsOfServiceFragment_ViewBinding(TermsOfServiceFragment target, View source) {
    super(target, source);

    // Non-null until unbind, where its null state shows the binding was already released.
    this.target = target;

    target.tvTosContent = Utils.findRequiredViewAsType(source, R.id.tvTosContent, "field 'tvTosContent'", TextView.class);
  }

  @Override
  public void unbind() {
    TermsOfServiceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTosContent = null;

    super.unbind();
  }
}
