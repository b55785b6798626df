/*
 * Runs a name-the-picture question: it shows the item's image and plays the audio prompt, then
 * stamps the response start time and starts recording the spoken answer once playback ends. The
 * item is read from the fragment arguments before base setup. On a restored instance the prompt is
 * not replayed; checkIfNextClickedIsNeeded is called instead.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.melvivik.tell.R;

import java.util.Calendar;

import app.item.NameObjectItem;
import app.item.TestItem;

public class NameObjectTestFragment extends RecordingTestFragment {

    public static final String TAG = NameObjectTestFragment.class.getSimpleName() + "Tag";

    public static NameObjectTestFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
        NameObjectTestFragment fragment = new NameObjectTestFragment();
        BaseTestFragment.prepareArguments(item, numberOfItems, numberOfQuestions, isDryRun, playInstruction, fragment);
        return fragment;
    }

    private NameObjectItem item;

    @BindView(R.id.ivPicture)
    protected ImageView ivPicture;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_image;
    }

    @Override
    protected Number getProperItemId(int currentQuestion) {
        return item.getItemId();
    }

    @Override
    protected boolean onPlaybackCompleted() {
        // The start date is taken when the prompt finishes, just before recording begins, not when
        // the fragment is created.
        response.setStartDate(Calendar.getInstance().getTime());
        recordAudioResponse();
        return true;
    }

    @Override
    public void prepareView(View rootView, Bundle savedInstanceState) {
        item = (NameObjectItem) getArguments().getSerializable("ItemKey");
        super.prepareView(rootView, savedInstanceState);
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, which leaves
        // the image view empty rather than throwing.
        Bitmap bitmap = BitmapFactory.decodeFile(item.getImageFilepath());
        ivPicture.setImageBitmap(bitmap);
        if(savedInstanceState == null) {
            playAudioFile(item.getAudioPromptFilepath(), 1000);
        } else {
            checkIfNextClickedIsNeeded();
        }
    }

    // Items are identified per question through getProperItemId(int).
    protected Number getProperItemId() {
        throw new AbstractMethodError();
    }
}
