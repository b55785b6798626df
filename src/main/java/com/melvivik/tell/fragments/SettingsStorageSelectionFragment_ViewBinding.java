/*
 * Connects the storage-selection fragment to its inflated layout and later disconnects it. The
 * constructor lets the parent binding run first. It then looks up each required view in source by
 * id and stores it in the fragment's field. For the two storage rows and the save button it also
 * attaches a click listener that forwards to the fragment's matching handler. Those three
 * clickable views are kept here as well, because unbind nulls the fragment's fields before it
 * detaches their listeners. unbind is allowed once per binding and hands over to the parent last.
 */
package com.melvivik.tell.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvivik.tell.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsStorageSelectionFragment_ViewBinding extends AbstractFragment_ViewBinding {
  /**
   * Non-null from construction until unbind; unbind uses its null state to reject a second call.
   */
  private SettingsStorageSelectionFragment target;

  /**
   * Saved so unbind can still reach this row's listener after the fragment's own field has been
   * nulled.
   */
  private View viewStorageInternal;

  private View viewStorageExternal;

  private View viewSave;

  public SettingsStorageSelectionFragment_ViewBinding(final SettingsStorageSelectionFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // Fails with an error naming this field and method if the layout has no view with this id, so
    // a renamed id shows up when the fragment binds rather than on first click.
    view = Utils.findRequiredView(source, R.id.llStorageInternal, "field 'llStorageInternal' and method 'onInternalSelected'");
    target.llStorageInternal = Utils.castView(view, R.id.llStorageInternal, "field 'llStorageInternal'", ViewGroup.class);
    viewStorageInternal = view;
    // The debouncing listener drops taps that arrive before the previous one has been handled, so
    // a quick double tap runs onInternalSelected once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onInternalSelected();
      }
    });
    target.cbStorageInternal = Utils.findRequiredViewAsType(source, R.id.cbStorageInternal, "field 'cbStorageInternal'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.llStorageExternal, "field 'llStorageExternal' and method 'onExternalSelected'");
    target.llStorageExternal = Utils.castView(view, R.id.llStorageExternal, "field 'llStorageExternal'", ViewGroup.class);
    viewStorageExternal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onExternalSelected();
      }
    });
    target.cbStorageExternal = Utils.findRequiredViewAsType(source, R.id.cbStorageExternal, "field 'cbStorageExternal'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onSaveClicked'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSaveClicked();
      }
    });
    target.tvStorageChanged = Utils.findRequiredViewAsType(source, R.id.tvStorageChanged, "field 'tvStorageChanged'", TextView.class);
    target.tvRemoveWarning = Utils.findRequiredViewAsType(source, R.id.tvStorageRemoveWarning, "field 'tvRemoveWarning'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsStorageSelectionFragment target = this.target;
    // A binding cannot be reused; a second unbind fails here instead of touching already-nulled
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so the check above catches every later call.
    this.target = null;

    target.llStorageInternal = null;
    target.cbStorageInternal = null;
    target.llStorageExternal = null;
    target.cbStorageExternal = null;
    target.btnSave = null;
    target.tvStorageChanged = null;
    target.tvRemoveWarning = null;

    // Listeners are removed through the saved views since the fragment's fields were nulled above;
    // each listener holds the fragment, so leaving it would keep the fragment reachable from its
    // views.
    viewStorageInternal.setOnClickListener(null);
    viewStorageInternal = null;
    viewStorageExternal.setOnClickListener(null);
    viewStorageExternal = null;
    viewSave.setOnClickListener(null);
    viewSave = null;

    // The parent releases its own bindings only after this class has released the ones it added.
    super.unbind();
  }
}
