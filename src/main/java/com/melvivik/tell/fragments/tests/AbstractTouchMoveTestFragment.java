/*
 * Loads a background picture, waits for the first layout pass to read the scale it was drawn at,
 * and then sizes the picture container to match and fills it with draggable images built from the
 * item list. Per-image state restored after a configuration change is matched to each new view by
 * name. Drag and touch callbacks from those views record points into a path response or a touch
 * response, and addResponse stamps and appends whichever one isTouchResponse picks. Subclasses
 * supply initResponse, prepareItemResponse and isTouchResponse, and the response fields must be
 * set before any touch or drag event arrives.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.evsara.mdt.test.responses.Response;
import com.melvivik.tell.R;
import model.ImageItem;
import tracking.ObjectPath;
import app.touch.PathMoveResponse;
import app.touch.TouchResponse;
import ui.views.DraggableImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Abstract class for tests based on images with draggable object/view <br>
 * <ul>
 * <strong>Total test description:</strong>
 * <li>Multiple draggable images displayed on common background.</li>
 * </ul>
 */
public abstract class AbstractTouchMoveTestFragment extends BaseTestFragment implements DraggableImageView.DragEventListener {

    // - outlets
    // ====================================

    @BindView(R.id.ivTestBackground) protected ImageView ivTestBackground;
    /**
     * Its size is set to the bitmap size times scaleFactor, so item coordinates given in bitmap
     * pixels land on the matching spot of the drawn background.
     */
    @BindView(R.id.rlTestPicturesContainer) protected RelativeLayout rlTestPicturesContainer;

    // - others
    // ====================================

    protected Bitmap bitmap;
    /**
     * Null until addSubImages runs inside the layout listener, which is why onSaveInstanceState
     * and onDestroy check it first.
     */
    protected ArrayList<DraggableImageView> imageViews;

    /**
     * Filled by prepareView from the saved bundle and read by getImageSavedState while the views
     * are rebuilt.
     */
    protected ArrayList<DraggableImageView.SavedState> imageViewsSavedStates;

    /*
    * Scale of the background image on screen, used to size the container and place the sub images
    */
    protected float scaleFactor;

    // >> touch tracking
    protected boolean prepareItemResponse;
    // tracks and stores each touch point
    protected TouchResponse currentTouchResponse;
    // tracks and stores the paths of the dragged objects
    protected PathMoveResponse currentPathResponse;

    // >> drag tracking
    // tracks and stores each drag event for any given object/image being dragged/moved.
    protected ObjectPath pathTracker;

    // >> other
    protected boolean prepareNextSectionPending;

    // - abstracts
    // ====================================

    protected abstract void initResponse();

    /**
     * Called from the layout listener when the parent's next button is enabled, and from
     * onPlaybackCompleted.
     */
    protected abstract void prepareItemResponse();

    /**
     * Decides which of the two current responses addResponse finishes and stores.
     */
    protected abstract boolean isTouchResponse();

    // - methods
    // ====================================

    private DraggableImageView.SavedState getImageSavedState(String associatedImageName) {
        // Looks up the restored state of the image with the given name, if any
        if (imageViewsSavedStates != null) {
            // This is a linear scan, and the first state with an equal name wins if names repeat.
            for (DraggableImageView.SavedState savedState : imageViewsSavedStates) {
                // The name must be non-null because equals is called on it.
                if (associatedImageName.equals(savedState.associatedName)) {
                    return savedState;
                }
            }
        }
        // Null makes addSubImages create a view with a fresh state.
        return null;
    }

    /**
     * The work that needs the on-screen scale is deferred to a global layout callback, because the
     * image matrix only holds real values after the background view has been laid out.
     */
    protected void loadAndSetupTest(String backgroundImagePath, final String audioInstructionPath, final List<ImageItem> touchItemList,
                                    int numberOfQuestions, final boolean restore) {
        this.numberOfQuestions = numberOfQuestions;

        // The decoded bitmap is kept in a field because its pixel size is needed later, inside the
        // listener.
        bitmap = BitmapFactory.decodeFile(backgroundImagePath);
        ivTestBackground.setImageBitmap(bitmap);
        // The listener removes itself near the end, so this setup runs once per call.
        ivTestBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The background must be scaled equally on both axes.
                float[] values = new float[9];
                // Entries 0 and 4 of the 3x3 image matrix are the horizontal and vertical scale.
                ivTestBackground.getImageMatrix().getValues(values);
                float x = values[0], y = values[4];
                // This is an exact float comparison. A uniform fit such as center-fit gives equal
                // values, so x = y = 1.5 makes scaleFactor 1.5.
                if (x == y) {
                    scaleFactor = x;
                } else {
                    throw new IllegalStateException("Scaling issue, image should be scaled with same propotions. Check layout!");
                }
                // adjust the size of the image container (so items are drawn correctly on respective coordinates)
                ViewGroup.LayoutParams params = rlTestPicturesContainer.getLayoutParams();
                // For example, an 800x600 bitmap at scale 1.5 gives a 1200x900 container.
                params.width = (int) (bitmap.getWidth() * scaleFactor);
                params.height = (int) (bitmap.getHeight() * scaleFactor);
                rlTestPicturesContainer.setLayoutParams(params);

                // -
                addSubImages(touchItemList);
                // Audio is started or skipped only on a fresh start. On restore nothing is posted,
                // so the instruction does not replay after rotation.
                if (!restore) {
                    if (playInstruction) {
                        if (audioInstructionPath != null) {
                            playAudioFile(audioInstructionPath, 1200);
                        } else {
                            // With no instruction file, playback completion is posted directly
                            // instead of playing anything.
                            postAudioPlaybackCompleted(200);
                        }
                    } else {
                        postAudioPlaybackCompleted(200);
                    }
                }
                //
                if (prepareItemResponse) {
                    // Runs only when the restored or subclass-set flag is true. The state of the
                    // parent's next button chooses between preparing the item response and
                    // initializing a new one.
                    if (parentFragment.nextButtonEnabled()) {
                        prepareItemResponse();
                    } else {
                        initResponse();
                    }
                }
                // -
                ivTestBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // - execute after global layout completed
                if (restore) {
                    // This step runs only after layout is done and the listener is removed. A
                    // section preparation that was pending before the state was saved is carried
                    // out now.
                    checkIfNextClickedIsNeeded();
                    if (prepareNextSectionPending) {
                        prepareNextSection();
                    }
                }

            }
        });

    }

    /**
     * The container is emptied first, so repeated calls do not stack views. This method must run
     * after scaleFactor is set, because each view is built with it.
     */
    protected void addSubImages(List<ImageItem> imageItemList) {
        rlTestPicturesContainer.removeAllViews();
        imageViews = new ArrayList<>(imageItemList.size());

        // add images to the screen from set of test items
        for (final ImageItem imageItem : imageItemList) {
            // review test state (convenient when rotating the app layout)
            DraggableImageView.SavedState restoredState = getImageSavedState(imageItem.getName());
            // preparing image view
            DraggableImageView dragImageView;
            if (restoredState == null) {
                // Items without a matching saved state start fresh, and the others get their saved
                // state passed into the constructor.
                dragImageView = new DraggableImageView(getContext(), imageItem, scaleFactor, this);
            } else {
                dragImageView = new DraggableImageView(getContext(), imageItem, this.scaleFactor, this, restoredState);
            }
            rlTestPicturesContainer.addView(dragImageView);
            // initial setup
            dragImageView.setInitialPosition(imageItem);
            // The list keeps the same order as imageItemList.
            imageViews.add(dragImageView);
        }

    }

    /**
     * This hook does nothing here. It is reached from the restore path when
     * prepareNextSectionPending is true.
     */
    protected void prepareNextSection() {
        // prepare next section for next response
    }

    // -  fragments callbacks
    // ----------------------

    @Override
    protected boolean onPlaybackCompleted() {
        // Finishing the instruction audio, or skipping it, leads straight into preparing the item
        // response.
        prepareItemResponse();
        return true;
    }

    @Override
    protected void addResponse(Response.CompletionReason completionReason) {
        // The chosen response must be non-null. It gets the reason and the current time as its end
        // date, and is then appended to responses.
        if (isTouchResponse()) {
            currentTouchResponse.setCompletionReason(completionReason);
            currentTouchResponse.setEndDate(Calendar.getInstance().getTime());
            responses.add(currentTouchResponse);
        } else {
            currentPathResponse.setCompletionReason(completionReason);
            currentPathResponse.setEndDate(Calendar.getInstance().getTime());
            responses.add(currentPathResponse);
        }
    }

    // - lifecycle methods
    // ----------------------

    @Override
    public void onDestroy() {
        // Dropping the reference lets the bitmap be collected. Each image view also releases its
        // own resources.
        if (bitmap != null) {
            // gc
            bitmap = null;
        }
        if (imageViews != null) {
            // gc
            for (DraggableImageView imageView : imageViews) {
                // release memory
                imageView.clearResources();
            }
        }
        // continue cleaning up
        super.onDestroy();
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        // Only fields are restored here. The views themselves are rebuilt later in the layout
        // listener, which reads imageViewsSavedStates.
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState.
            imageViewsSavedStates = savedInstanceState.getParcelableArrayList("STATE_IMAGES");
            prepareItemResponse = savedInstanceState.getBoolean("STATE_PREPARE_ITEM_RESPONSE");
            // restore current item response
            currentTouchResponse = savedInstanceState.getParcelable("CURRENT_TOUCH_RESPONSE");
            currentPathResponse = savedInstanceState.getParcelable("CURRENT_PATH_RESPONSE");
            prepareNextSectionPending = savedInstanceState.getBoolean("PREPARE_NEXT_SECTION_PENDING");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save image state
        if (imageViews != null) {
            // States from live views are preferred. If the views were never built because layout
            // had not happened yet, the previously restored states are passed on, so they survive
            // a second change in a row.
            ArrayList<DraggableImageView.SavedState> states = new ArrayList<>(imageViews.size());
            for (DraggableImageView imageView : imageViews) {
                states.add(imageView.createSavedState());
            }
            outState.putParcelableArrayList("STATE_IMAGES", states);
        } else if (imageViewsSavedStates != null) {
            outState.putParcelableArrayList("STATE_IMAGES", imageViewsSavedStates);
        }

        // The two responses are stored with their points, so a response in progress continues
        // after restore.
        outState.putBoolean("STATE_PREPARE_ITEM_RESPONSE", prepareItemResponse);
        outState.putParcelable("CURRENT_TOUCH_RESPONSE", currentTouchResponse);
        outState.putParcelable("CURRENT_PATH_RESPONSE", currentPathResponse);
        outState.putBoolean("PREPARE_NEXT_SECTION_PENDING", prepareNextSectionPending);
    }

    // - touch/move events
    // ----------------------

    @Override
    public void onImageDragStarted(DraggableImageView draggedView, Point viewPoint, String objectName) {
        // Each drag start replaces pathTracker with a new path for that object, beginning at the
        // touch point.
        pathTracker = new ObjectPath(objectName, viewPoint);
    }

    @Override
    public void onImageDragMoved(DraggableImageView draggedView, Point currentPoint) {
        // Every move appends a point to the path started by the last drag-start.
        pathTracker.addPathPoint(currentPoint);
    }

    @Override
    public void onImageDragEnded(DraggableImageView draggedView, Point endingPoint) {
        pathTracker.setEndPoint(endingPoint);
        pathTracker.setEndTime(Calendar.getInstance().getTime());
        // The finished path is appended to currentPathResponse whatever isTouchResponse returns.
        currentPathResponse.getObjectsPaths().add(pathTracker);
    }

    @Override
    public void onImageTouched(DraggableImageView view, Point point, String objectName) {
        // Each touch adds one record with its time, point and object name to the current touch
        // response.
        TouchResponse.TouchData touchData = new TouchResponse.TouchData();
        touchData.setTouchDate(Calendar.getInstance().getTime());
        touchData.setTouchPoint(point);
        touchData.setObjectName(objectName);
        currentTouchResponse.getTouchDataArray().add(touchData);
    }

    // - finalizing tests
    // ----------------------

    @Override
    protected void performFinalizeQuestionActions(Response.CompletionReason completionReason) {
        // disable draggable images, remove highlighted frame on top of images
        for (DraggableImageView imageView : imageViews) {
            // This assumes imageViews has already been built by addSubImages.
            imageView.disableAllEvents();
            imageView.disableHightlight();
        }
    }
}
