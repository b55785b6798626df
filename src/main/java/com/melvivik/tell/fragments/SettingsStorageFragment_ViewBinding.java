/*
 * Connects SettingsStorageFragment's annotated view fields to the views in its layout and routes
 * Save clicks to onSaveClicked through a DebouncingOnClickListener. The constructor fills the
 * fields after the base class has bound its own. unbind clears this class's fields and click
 * listener before calling the base unbind.
 */
package com.melvivik.tell.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvivik.tell.R;
import com.melvivik.tell.components.GradeBandsCirclesView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsStorageFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private SettingsStorageFragment target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View btnSaveView;

  public SettingsStorageFragment_ViewBinding(final SettingsStorageFragment target,
      View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type.
    target.sbStorageSlider = Utils.findRequiredViewAsType(source, R.id.sbSlider, "field 'sbStorageSlider'", SeekBar.class);
    target.tvSelectedCapacity1 = Utils.findRequiredViewAsType(source, R.id.tvSelectedCapacity1, "field 'tvSelectedCapacity1'", TextView.class);
    target.tvSelectedCapacity2 = Utils.findRequiredViewAsType(source, R.id.tvSelectedCapacity2, "field 'tvSelectedCapacity2'", TextView.class);
    target.brandCircles = Utils.findRequiredViewAsType(source, R.id.brandCircles, "field 'brandCircles'", GradeBandsCirclesView.class);
    View view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onSaveClicked'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Save clicks are routed to onSaveClicked through DebouncingOnClickListener.
        target.onSaveClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsStorageFragment target = this.target;
    // Clearing target first makes a second unbind fail at once instead of touching released
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sbStorageSlider = null;
    target.tvSelectedCapacity1 = null;
    target.tvSelectedCapacity2 = null;
    target.brandCircles = null;
    target.btnSave = null;

    btnSaveView.setOnClickListener(null);
    btnSaveView = null;

    // Base bindings are released last, after this class's own.
    super.unbind();
  }
}
