/*
 * Binds SpeakerView's four volume ImageView fields to views found by id in source; unbind() clears
 * them again.
 */
package com.melvivik.tell.components;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.melvivik.tell.R;

import butterknife.internal.Utils;

public class SpeakerView_ViewBinding implements Unbinder {
  private SpeakerView target;

  public SpeakerView_ViewBinding(SpeakerView target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception when a required id is missing from source, so
    // the layout must contain all four ids.
    target.ivVol0 =
        Utils.findRequiredViewAsType(source, R.id.ivVol0, "field 'ivVol0'", ImageView.class);
    target.ivVol1 =
        Utils.findRequiredViewAsType(source, R.id.ivVol1, "field 'ivVol1'", ImageView.class);
    target.ivVol2 =
        Utils.findRequiredViewAsType(source, R.id.ivVol2, "field 'ivVol2'", ImageView.class);
    target.ivVol3 =
        Utils.findRequiredViewAsType(source, R.id.ivVol3, "field 'ivVol3'", ImageView.class);
  }

  @Override
  public void unbind() {
    SpeakerView target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivVol0 = null;
    target.ivVol1 = null;
    target.ivVol2 = null;
    target.ivVol3 = null;
  }
}
