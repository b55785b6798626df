/*
 * Abstract fragment that shows a background image with a drawing area and an eraser button laid
 * over it, all sized from the image's on-screen scale. Subclasses supply the image, the audio
 * prompt and the prompt delay. After the first layout, onViewCreated reads the image scale and
 * calls setup, then either plays the prompt or restores edit mode. Drawing is enabled when
 * playback completes and disabled on finalizeQuestion. The drawn paths are stored in a
 * PathMoveResponse that survives recreation through the saved state.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.components.DrawTextView;
import com.evsara.mdt.test.responses.Response;

import app.questions.XmlResponseTest;
import app.touch.PathMoveResponse;

import java.util.Calendar;

public abstract class DrawTextFragment extends XmlResponseTest implements DrawTextView.DrawStartListener {

    /**
     * Fractions of the bitmap's height and width covered by the drawing area. Only the height
     * fraction can be overridden, through getDrawAreaHeightPercentage.
     */
    private static final float H_DRAW_AREA_PERCENTAGE = 0.3908f;
    private static final float W_DRAW_AREA_PERCENTAGE = 0.886f;

    protected abstract String getAudioFilepath();

    protected abstract String getImageFilepath();

    protected abstract int getStartDelay();

    protected float getDrawAreaHeightPercentage() {
        return H_DRAW_AREA_PERCENTAGE;
    }

    @BindView(R.id.ivDrawTextBg)
    ImageView ivTextBg;

    @BindView(R.id.vDrawText)
    DrawTextView vDrawText;

    @BindView(R.id.rlDrawText)
    RelativeLayout rlDrawText;

    @BindView(R.id.ivEraser)
    ImageView ivEraser;

    /**
     * True while drawing and the eraser are enabled; it is saved so a recreated view can turn them
     * back on.
     */
    private boolean edit;
    private PathMoveResponse response;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_draw_text;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onViewCreated and prepareView.
        outState.putBoolean("EDIT_MODE", edit);
        outState.putParcelable("PATH_RESPONSE", response);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Decoded outside the listener because its height and width are needed once layout
        // finishes.
        final Bitmap bitmap = BitmapFactory.decodeFile(getImageFilepath());

        if (savedInstanceState != null) {
            edit = savedInstanceState.getBoolean("EDIT_MODE");
        }

        ivTextBg.setImageBitmap(bitmap);
        // The image matrix only holds the real scale after layout. The listener removes itself
        // after its first run, so setup runs once.
        ivTextBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float[] matrixValues = new float[9];
                ivTextBg.getImageMatrix().getValues(matrixValues);
                float sCurrent = matrixValues[Matrix.MSCALE_X];
                // setup applies a single factor to both axes, so unequal X and Y scaling is
                // rejected.
                if (sCurrent != matrixValues[Matrix.MSCALE_Y]) {
                    throw new IllegalStateException("Scaling issue, image should be scaled with same propotions. Check layout!");
                }
                setup(bitmap.getHeight(), bitmap.getWidth(), sCurrent);
                ivTextBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // A fresh start plays the prompt. On restore, edit mode is only re-enabled if it
                // was on when the state was saved.
                if (savedInstanceState == null) {
                    playAudioFile(getAudioFilepath(), getStartDelay());
                } else if (edit) {
                    enableEdit(true);
                    if (vDrawText.isPrevPath()) {
                        ivEraser.setImageLevel(2);
                    } else {
                        ivEraser.setImageLevel(1);
                    }
                }

                if (savedInstanceState != null) {
                    checkIfNextClickedIsNeeded();
                }
            }
        });
    }

    private void enableEdit(boolean enable) {
        edit = enable;
        vDrawText.setDrawEnable(enable);
        ivEraser.setEnabled(enable);
    }

    /**
     * Sizes are scaled bitmap pixels. For a 1000 wide by 600 high bitmap at scale 0.5: the area is
     * 117 by 443, the fake top margin is 300 − 117 = 183, the eraser is 22 square, and its right
     * and bottom margins are 17 and 64.
     */
    private void setup(float height, float width, float scale) {
        ViewGroup.LayoutParams lp = vDrawText.getLayoutParams();
        lp.height = (int) (height * getDrawAreaHeightPercentage() * scale);
        lp.width = (int) (width * W_DRAW_AREA_PERCENTAGE * scale);
        vDrawText.setLayoutParams(lp);
        vDrawText.setDrawEnable(false);
        vDrawText.setScale(scale);
        vDrawText.setFakeTopMargin(height * scale - lp.height);

        RelativeLayout.LayoutParams lpEraser = (RelativeLayout.LayoutParams) ivEraser.getLayoutParams();
        lpEraser.width = lpEraser.height = (int) (width * 0.0444f * scale);
        lpEraser.setMargins(0, 0, (int) (width * 0.0341f * scale), (int) (height * 0.215f * scale));
        ivEraser.setLayoutParams(lpEraser);
        // The eraser starts disabled and only enableEdit turns it on.
        ivEraser.setImageLevel(1);
        ivEraser.setEnabled(false);
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The restored response keeps the ids and start date set before recreation.
            response = (PathMoveResponse) savedInstanceState.getParcelable("PATH_RESPONSE");
        } else {
            response = new PathMoveResponse();
            response.setItemId(item.getItemId());
            response.setItemType(item.getTypeId());
            response.setGroupId(item.getGroupId());
        }

        vDrawText.setDrawTextListener(this);
    }

    @Override
    protected Number getProperItemId() {
        return item.getItemId();
    }

    /**
     * The start date was set in onPlaybackCompleted. Here the same response object gets its end
     * date and the view's trackers, then is appended to responses.
     */
    @Override
    protected void addResponse(Response.CompletionReason completionReason) {
        response.setCompletionReason(completionReason);
        response.setEndDate(Calendar.getInstance().getTime());
        response.setObjectsPaths(vDrawText.getTrackers());
        responses.add(response);
    }

    @Override
    public void finalizeQuestion(Response.CompletionReason completionReason) {
        super.finalizeQuestion(completionReason);
        enableEdit(false);
    }

    @Override
    protected boolean onPlaybackCompleted() {
        // The start date marks when drawing became possible, after the prompt.
        response.setStartDate(Calendar.getInstance().getTime());
        enableEdit(true);
        return true;
    }

    @Override
    public void onDrawStarted() {
        // Starting a new stroke resets the eraser image to level 1.
        ivEraser.setImageLevel(1);
    }

    /**
     * When the view reports a previous path, the eraser undoes it and shows level 1. Otherwise it
     * cleans the paths and shows level 2. The click is wired in DrawTextFragment_ViewBinding.
     */
    @OnClick
    public void onEraserClicked() {
        if (vDrawText.isPrevPath()) {
            ivEraser.setImageLevel(1);
            vDrawText.undoPath();
        } else {
            ivEraser.setImageLevel(2);
            vDrawText.cleanPath(true);
        }
    }
}
