/*
 * Connects NoNetworkFragment's tvDownloadError field to the TextView with id tvDownloadError, and
 * nulls it on unbind before passing on to the parent binding.
 */
package com.melvivik.tell.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import com.melvivik.tell.R;

import butterknife.internal.Utils;

public class NoNetworkFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private NoNetworkFragment target;

  @UiThread
  public NoNetworkFragment_ViewBinding(NoNetworkFragment target, View source) {
    super(target, source);

    this.target = target;

    // Fails immediately if the layout lacks tvDownloadError or it is not a TextView, so every
    // subclass layout must contain this view.
    target.tvDownloadError = Utils.findRequiredViewAsType(source, R.id.tvDownloadError, "field 'tvDownloadError'", TextView.class);
  }

  @Override
  public void unbind() {
    NoNetworkFragment target = this.target;
    // Throws on a repeated unbind because target was already nulled.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tvDownloadError = null;

    super.unbind();
  }
}
