/*
 * Shows a TermsOfServiceFragment for one of two text files, chosen by the int extra "ToSFileKey",
 * with a matching title string.
 */
package com.melvivik.tell.activities;

import androidx.fragment.app.Fragment;

import app.activities.BaseActivity;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.TermsOfServiceFragment;

public class TermsOfServiceActivity extends BaseActivity {
    @Override
    public String getFragmentTag() {
        return "TermsOfServiceFragmentTag";
    }

    @Override
    public Fragment instantiateViewFragment() {
        // 0 selects the general file and 1 the agreement file. A missing extra reads as -1 and,
        // like any other value, throws.
        switch (getIntent().getIntExtra("ToSFileKey", -1)) {
            case 0:
                return TermsOfServiceFragment.newInstance("TELL_General_Ack.txt", getString(R.string.settings_tos_ack));
            case 1:
                return TermsOfServiceFragment.newInstance("TELL_Sub_Agreement.txt", getString(R.string.settings_tos_sub));
            default:
                throw new IllegalArgumentException("Missing TOS File.");
        }
    }
}
