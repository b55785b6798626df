/*
 * Connects AdminActivity's four annotated view fields to views found by id in a given root view,
 * and clears them again on unbind. Each lookup is required, so a layout missing one of these ids
 * fails with an exception naming the field.
 */
package com.melvivik.tell.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class AdminActivity_ViewBinding implements Unbinder {
  private AdminActivity target;

  public AdminActivity_ViewBinding(AdminActivity target, View source) {
    this.target = target;

    target.llEmptyStepContainer = Utils.findRequiredViewAsType(source, R.id.llEmptyStepContainer, "field 'llEmptyStepContainer'", LinearLayout.class);
    target.llFilledStepContainer = Utils.findRequiredViewAsType(source, R.id.llFilledStepContainer, "field 'llFilledStepContainer'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.svAdminActivity, "field 'scrollView'", ScrollView.class);
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.flAdminFragmentContainer, "field 'fragmentContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    AdminActivity target = this.target;
    // unbind works only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llEmptyStepContainer = null;
    target.llFilledStepContainer = null;
    target.scrollView = null;
    target.fragmentContainer = null;
  }
}
