/*
 * Connects a GradeTestAdapter.TaskViewHolder to its row views by looking up the task button and
 * description text by id in the source view and assigning them to the holder's fields; unbind
 * nulls those fields again.
 */
package com.melvivik.tell.components.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melvivik.tell.R;

import butterknife.internal.Utils;

public class GradeTestAdapter$TaskViewHolder_ViewBinding implements Unbinder {
  private GradeTestAdapter.TaskViewHolder target;

  public GradeTestAdapter$TaskViewHolder_ViewBinding(GradeTestAdapter.TaskViewHolder target,
      View source) {
    this.target = target;

    target.btnTask = Utils.findRequiredViewAsType(source, R.id.btnTask, "field 'btnTask'", Button.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvTaskDescription, "field 'tvDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    GradeTestAdapter.TaskViewHolder target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnTask = null;
    target.tvDescription = null;
  }
}
