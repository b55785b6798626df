/*
 * Attaches debounced click listeners to SettingsFragment's five clickable views without setting
 * any field on the fragment, since the fragment declares no bound views. Each view is kept here
 * only so unbind can remove its listener. The parent binding is constructed first and unbound
 * last.
 */
package com.melvivik.tell.fragments;

import android.view.View;

import androidx.annotation.UiThread;

import com.melvivik.tell.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private SettingsFragment target;

  /**
   * References kept solely for unbind; the fragment never sees these views.
   */
  private View storageSelectionView;
  private View storageView;
  private View downloadView;
  private View tosAckView;
  private View tosSubView;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The description names only the method, so a missing id is reported as a failed method
    // binding.
    view = Utils.findRequiredView(source, R.id.btnStorageSelection, "method 'onStorageSelectionClicked'");
    storageSelectionView = view;
    // Each listener closes over the final target parameter, not the field, so clicks keep reaching
    // the fragment until the listener is removed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStorageSelectionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnStorage, "method 'onStorageClicked'");
    storageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStorageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDownload, "method 'onDownloadClicked'");
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDownloadClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvTosAck, "method 'onTosAckClick'");
    tosAckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTosAckClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvTosSub, "method 'onTosSubClick'");
    tosSubView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTosSubClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws because target is nulled just below; no fragment fields need clearing
    // at this level.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target = null;

    // Each listener is removed before its reference is dropped, so none of the five views keeps
    // calling into the fragment.
    storageSelectionView.setOnClickListener(null);
    storageSelectionView = null;
    storageView.setOnClickListener(null);
    storageView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
    tosAckView.setOnClickListener(null);
    tosAckView = null;
    tosSubView.setOnClickListener(null);
    tosSubView = null;

    super.unbind();
  }
}
