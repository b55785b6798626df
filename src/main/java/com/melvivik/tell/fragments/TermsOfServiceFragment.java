/*
 * Shows a terms-of-service text loaded from an app asset, under a title; both are given when the
 * fragment is created. newInstance packs the asset file name and the title into the arguments
 * bundle. onViewCreated sets the title from it, and prepareView reads the named asset line by line
 * into the text view. A missing file name throws, while a read failure is only logged and leaves
 * the text view as it was.
 */
package com.melvivik.tell.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.melvivik.tell.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TermsOfServiceFragment extends AbstractFragment {
    private static final String LOG_TAG = "TermsOfServiceFragment";

    /**
     * Key for the asset file name inside the arguments bundle; TOS_TITLE is the key for the title.
     */
    private static final String TOS_FILENAME = "TosFileNameKey";

    private static final String TOS_TITLE = "TosTitleKey";

    @BindView(R.id.tvTosContent)
    protected TextView tvTosContent;

    public static TermsOfServiceFragment newInstance(String fileName, String title) {
        TermsOfServiceFragment tosFragment = new TermsOfServiceFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TOS_FILENAME, fileName);
        bundle.putString(TOS_TITLE, title);
        tosFragment.setArguments(bundle);
        return tosFragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.terms_of_service;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments no title is set, whereas prepareView throws in that case.
        if (this.getArguments() != null) {
            setTitle(getArguments().getString(TOS_TITLE));
        }
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        if (this.getArguments() == null || this.getArguments().getString(TOS_FILENAME) == null)
            throw new IllegalArgumentException("Missing TOS FileName");

        String tosFileName = this.getArguments().getString(TOS_FILENAME);

        StringBuilder sb = new StringBuilder();


        BufferedReader br = null;
        try {
            // The name is opened as a path relative to the app's assets folder.
            br = new BufferedReader(new InputStreamReader(this.getActivity().getAssets().open(tosFileName)));
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators, so each line is re-ended with "\n"; the text
                // therefore ends with a newline unless the file is empty, which gives "".
                sb.append(line).append("\n");
            }
            tvTosContent.setText(sb.toString());
        } catch (IOException ex) {
            Log.e(LOG_TAG, "Failed to load text file.", ex);
        } finally {
            // The reader is closed whether or not reading failed; an error on close is ignored
            // since the text is already set or the failure logged.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    //ignore
                }
            }
        }
    }
}
