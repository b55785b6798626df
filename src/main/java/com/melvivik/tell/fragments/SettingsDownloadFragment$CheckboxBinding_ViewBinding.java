/*
 * Connects a SettingsDownloadFragment.CheckboxBinding holder to its row container and checkbox,
 * which are looked up by id under the source view and must exist with the right type. unbind
 * clears both fields and works only once.
 */
package com.melvivik.tell.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.Unbinder;

import com.melvivik.tell.R;

import butterknife.internal.Utils;

public class SettingsDownloadFragment$CheckboxBinding_ViewBinding
        implements Unbinder {
    private SettingsDownloadFragment.CheckboxBinding target;

    public SettingsDownloadFragment$CheckboxBinding_ViewBinding(SettingsDownloadFragment.CheckboxBinding target, View source) {
        this.target = target;

        target.llGradeBand = Utils.findRequiredViewAsType(source, R.id.llGradeBand,
                "field 'llGradeBand'", ViewGroup.class);
        target.cbGradeBand = Utils.findRequiredViewAsType(source, R.id.cbGradeBand,
                "field 'cbGradeBand'", CheckBox.class);
    }

    @Override
    public void unbind() {
        SettingsDownloadFragment.CheckboxBinding target = this.target;
        // A null target means unbind already ran, so a second call throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llGradeBand = null;
        target.cbGradeBand = null;
    }
}
