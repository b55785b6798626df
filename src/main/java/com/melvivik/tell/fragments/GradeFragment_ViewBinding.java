/*
 * Connects GradeFragment's rvTasks field to the RecyclerView with id rvTasks inside the given root
 * view, and clears that reference again on unbind.
 */
package com.melvivik.tell.fragments;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.melvivik.tell.R;

import butterknife.internal.Utils;

public class GradeFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private GradeFragment target;

  @UiThread
  public GradeFragment_ViewBinding(GradeFragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not a RecyclerView, so a
    // mismatched layout fails at bind time.
    target.rvTasks = Utils.findRequiredViewAsType(source, R.id.rvTasks, "field 'rvTasks'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    GradeFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.rvTasks = null;

    super.unbind();
  }
}
