/*
 * Plays an instruction video on a test screen and moves on once the user has watched it or tapped
 * Next. onCreate picks the video path, either from the subclass's getFilePath or from saved state.
 * onViewCreated waits for the container's first layout, then plays or restores playback, and a 100
 * ms handler loop drives the progress bar. The first completion shows the replay icon, enables
 * Next and starts a 15-second timer that clicks Next by itself. The question ends on a second
 * completion, on the end of the Next transition sound, or on resume after one of these happened in
 * background. retryShown and videoFinalized keep finalizeQuestion to one call, and retryShown and
 * instructionVideoFinished are carried through the saved bundle.
 */
package com.melvivik.tell.fragments.tests;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivik.tell.R;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.test.ExecutionDetour;
import com.evsara.mdt.test.responses.Response;

import app.font.SoundPlayer;
import app.flags.BuildFlags;
import app.item.TestItem;
import app.questions.TextResponseTestBase;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public abstract class InstructionFragment extends TextResponseTestBase implements MediaPlayer.OnCompletionListener {
    /**
     * Delay after the first playback before runnableTimer clicks Next on its own: 15 s gives 15000
     * ms.
     */
    private static final long TIMER_VALUE = TimeUnit.SECONDS.toMillis(15);

    @BindView(R.id.btnNext)
    View btnNext;
    @BindView(R.id.ivReply)
    ImageView ivReply;
    @BindView(R.id.pbVideoProgress)
    ProgressBar pbVideoProgress;
    @BindView(R.id.vVideoContainer)
    LinearLayout vVideoContainer;

    private String videoPath;

    private Handler handlerTimer;

    /**
     * retryShown means the video finished once and the replay was offered, so the next completion
     * ends the question. videoFinalized keeps finalizeQuestion to a single call. videoWasPlaying
     * comes back from saved state and decides whether onViewCreated resumes the video.
     */
    private boolean retryShown = false, videoFinalized = false, videoWasPlaying = false;

    /**
     * runnableProgress reposts itself through updateProgress every 100 ms until its callbacks are
     * removed in onCompletion or onDestroy.
     */
    private Handler handlerProgress = new Handler();
    private Runnable runnableProgress = new Runnable() {
        public void run() {
            MediaManager mediaManager = MediaManager.getInstance();
            if (mediaManager.isMediaPlaying()) {
                double currentPlayer = mediaManager.getCurrentPlaybackTime();
                double duration = mediaManager.getPlaybackDuration();
                // Scales the position to the bar's 0..1000 range set in onVideoStarted; for
                // example, 3.0 of 12.0 gives 250.
                double progress = currentPlayer / duration * 1000;

                pbVideoProgress.setProgress((int) progress);
            }

            // Reposts even when nothing is playing, so the loop keeps polling until its callbacks
            // are removed.
            updateProgress();
        }
    };

    /**
     * Fires TIMER_VALUE after the first playback ends. In foreground it acts as a Next tap. In
     * background it only sets the flag that onResume checks, so the move happens when the screen
     * returns.
     */
    private Runnable runnableTimer = new Runnable() {
        @Override
        public void run() {
            if (!inBackground) {
                btnNext.performClick();
            } else {
                instructionVideoFinished = true;
            }
        }
    };
    private boolean instructionVideoFinished = false;

    public abstract String getFilePath(TestItem item);

    /**
     * Removing the callbacks and nulling the handler makes repeated calls harmless, and the null
     * handler shows in onNextClicked's log as no pending timer.
     */
    private void cancelTimer() {
        if (handlerTimer != null) {
            handlerTimer.removeCallbacks(runnableTimer);
            handlerTimer = null;
        }
    }

    /**
     * Cancels first so at most one auto-next is pending.
     */
    private void initializeTimer() {
        cancelTimer();

        handlerTimer = new Handler();
        handlerTimer.postDelayed(runnableTimer, TIMER_VALUE);
    }

    /**
     * Finalizes with the system reason unless Next already finalized with the user reason. It
     * moves on only when attached and in foreground; otherwise the flag lets onResume call this
     * again.
     */
    private void instructionVideoFinished() {
        if (!videoFinalized) {
            finalizeQuestion(Response.CompletionReason.RESPONSE_SYSTEM_NEXT);
            videoFinalized = true;
        }

        instructionVideoFinished = true;

        if (getActivity() != null && !inBackground) {
            moveToNextQuestion(false);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_instruction;
    }

    /**
     * Throws whenever called unless a subclass overrides it.
     */
    protected Number getProperItemId() {
        throw new AbstractMethodError();
    }

    /**
     * During the first viewing Next stays disabled unless the replay was already offered or
     * ExecutionDetour allows it. With OVERRIDE_NEXT set, the button state is left alone.
     */
    private void onVideoStarted() {
        if (!BuildFlags.OVERRIDE_NEXT) {
            btnNext.setEnabled(retryShown || ExecutionDetour.isInstructionalDoneButton());
        }

        pbVideoProgress.setProgress(0);
        // A max of 1000 matches the scale used in runnableProgress.
        pbVideoProgress.setMax(1000);
        pbVideoProgress.setVisibility(View.VISIBLE);

        ivReply.setVisibility(View.GONE);
    }

    @OnClick
    public void onNextClicked() {
        Logger.log(Logger.debug, "{} onNextClicked handler?{} stacktrace: {}",
                BaseTestFragment.TAG, handlerTimer != null, Arrays.toString(Thread.currentThread().getStackTrace()));

        // Stops the auto-next so the timer cannot click again while the transition sound plays.
        cancelTimer();

        if (!BuildFlags.OVERRIDE_NEXT) {
            btnNext.setEnabled(false);
        }
        ivReply.setVisibility(View.GONE);

        // Records the user reason here, so instructionVideoFinished, called from the sound
        // callback, skips its own finalize.
        if (!videoFinalized) {
            finalizeQuestion(Response.CompletionReason.RESPONSE_USER_NEXT);
            videoFinalized = true;
        }

        // Moving to the next question waits for this sound to finish.
        SoundPlayer.getInstance().playSound(getContext(), "Sounds/TELL_next_transition_04.mp3", new SoundPlayer.CompletionListener() {
            @Override
            public void onPlaySoundComplete(String name) {
                instructionVideoFinished();
            }
        });
    }

    @OnClick
    public void onReplyClicked() {
        // Stops current playback before a fresh start, since playVideo(false) always begins a new
        // movie. ivReply is only made visible once retryShown is true, so the completion that
        // follows ends the question.
        MediaManager.getInstance().stopAll();
        cancelTimer();
        playVideo(false);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onCompletion(MediaPlayer mp) {
        Logger.log(Logger.debug, "{} onCompletion retry?{} stacktrace: {}",
                BaseTestFragment.TAG, retryShown, Arrays.toString(Thread.currentThread().getStackTrace()));
        // Clears the player callback only if it still points here, leaving another sender's
        // registration in place.
        if (MediaManager.getInstance().getPlayerCallback() == this) {
            MediaManager.getInstance().setPlayerCallback(null);
        }

        handlerProgress.removeCallbacks(runnableProgress);
        cancelTimer();

        // A completion after the replay was offered ends the question; the first completion only
        // offers the replay and starts the timer.
        if (retryShown) {
            instructionVideoFinished();
        } else {
            ivReply.setVisibility(View.VISIBLE);
            retryShown = true;

            btnNext.setEnabled(true);

            initializeTimer();
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onMarkerReached(AudioTrack track) {
        // must stay empty to not call
        // super.onMarkerReached! DO NOT EVER TOUCH IT!
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the playback phase and videoPath come from the bundle instead of being
        // derived from the item again.
        if (savedInstanceState != null) {
            retryShown = savedInstanceState.getBoolean("RETRY_SHOWN");
            instructionVideoFinished = savedInstanceState.getBoolean("VIDEO_FINISHED");
            videoPath = savedInstanceState.getString("VIDEO_PATH");
            videoWasPlaying = savedInstanceState.getBoolean("VIDEO_WAS_PLAYING");
        } else {
            // On a fresh start the item arrives under "ItemKey" and the subclass maps it to the
            // video path.
            final TestItem item = (TestItem) getArguments().getSerializable("ItemKey");
            videoPath = getFilePath(item);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the progress loop and the timer and detaches the movie callback, so nothing
        // touches views after destruction.
        handlerProgress.removeCallbacks(runnableProgress);
        MediaManager.getInstance().setMovieCallback(null);
        cancelTimer();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Completes a finish that happened while inBackground was set, either from the timer or
        // from instructionVideoFinished.
        if (instructionVideoFinished) {
            instructionVideoFinished();
        }
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Waits for the first layout so the container has a real width and height for the
        // aspect-ratio math, and the listener removes itself so this runs once. If the replay was
        // offered and the video was playing, playback resumes. If it was offered but stopped, a
        // black placeholder, the replay icon and a fresh timer are shown. Otherwise it plays,
        // resuming only when restoring from a saved state.
        vVideoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (retryShown) {
                    btnNext.setEnabled(true);

                    if (videoWasPlaying) {
                        playVideo(true);
                    } else {
                        showBlackVideo();
                        ivReply.setVisibility(View.VISIBLE);

                        initializeTimer();
                    }
                } else {
                    playVideo(savedInstanceState != null);
                }

                vVideoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void prepareView(final View rootView, final Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("RETRY_SHOWN", retryShown);
        outState.putBoolean("VIDEO_FINISHED", instructionVideoFinished);
        outState.putString("VIDEO_PATH", videoPath);
        // Read from MediaManager at save time rather than tracked in this class.
        outState.putBoolean("VIDEO_WAS_PLAYING", MediaManager.getInstance().isMediaPlaying());
    }

    public void updateProgress() {
        handlerProgress.postDelayed(runnableProgress, 100);
    }

    /**
     * With resumePlayback it reattaches the VideoView MediaManager already holds; if there is
     * none, it starts a new movie from videoPath with this as sender. Any exception is logged and
     * shown as an error toast.
     */
    private void playVideo(boolean resumePlayback) {
        try {

            VideoView movie = null;
            MediaManager mediaManager = MediaManager.getInstance();
            if (resumePlayback) {
                movie = MediaManager.getInstance().getMovie().getMovie();
            }

            if (resumePlayback && movie != null) {
                mediaManager.setMovieCallback(this);

                Logger.log(Logger.debug, "videoView={},videoView.getParent()={}", movie, movie.getParent());

                // A View can have only one parent, so the old parent is emptied before the addView
                // below.
                if (movie.getParent() != null) {
                    ((ViewGroup) movie.getParent()).removeAllViews();
                }

                MediaManager.getInstance().resumeAll();
            } else {
                movie = mediaManager.playMovieWithURL_sender_allowConcurrent(getContext(), videoPath, this, true);
            }

            movie.setOnErrorListener(new VideoPlayerFragment.VideoErrorListener(this));

            vVideoContainer.removeAllViews();

            LinearLayout.LayoutParams layoutParams;
            // Containers narrower than the threshold ratio fill the width and wrap the height, and
            // wider ones fill the height. For example, 1000x600 gives 1.67, so the width is
            // MATCH_PARENT.
            float videoAspectRatio = (float) vVideoContainer.getWidth() / vVideoContainer.getHeight();

            if (videoAspectRatio < 1.9448669F) {
                layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            vVideoContainer.addView(movie, layoutParams);

            onVideoStarted();

            // Setup progress observer
            updateProgress();
        } catch (Exception e) {
            Log.e(BaseTestFragment.TAG, "Playing video failed", e);
            Toast.makeText(getContext(), R.string.error_video, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws a black box sized as a video would be. For example, a 1000x600 container gives width
     * 1000 and height (int)(1000/1.9448669) = 514.
     */
    private void showBlackVideo() {
        vVideoContainer.removeAllViews();

        int height;
        int width;

        float videoAspectRatio = (float) vVideoContainer.getWidth() / vVideoContainer.getHeight();
        if (videoAspectRatio < 1.9448669F) {
            width = vVideoContainer.getWidth();
            height = (int) (width / 1.9448669F);
        } else {
            height = vVideoContainer.getHeight();
            width = (int) (height * 1.9448669F);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        View view = new View(getActivity());

        view.setBackgroundColor(Color.BLACK);
        vVideoContainer.addView(view, lp);
    }
}
