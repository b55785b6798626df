/*
 * Plays a video through the shared MediaManager movie inside a container given by a host that
 * implements VideoProvider, shows progress on the host's bar and keeps set, paused and finished
 * flags across recreation. playVideoFile either starts a new movie or reattaches the current one,
 * places its view in the container and starts a progress loop. In that loop the handler refreshes
 * the bar and reposts itself every 100 ms. The completion listener marks the video finished, fills
 * the bar and calls the host's delegate. pauseVideo and resumeVideo toggle playback. After
 * recreation, restoreVideo waits for the container's layout, then shows the end frame or
 * reattaches through playVideoFile in resume mode.
 */
package com.melvivik.tell.fragments.tests;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvivik.tell.R;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.media.MoviePlayer;

import java.lang.ref.WeakReference;

public class VideoPlayerFragment extends Fragment {

    /**
     * Only code the progress handler acts on; removing it from the queue ends the loop.
     */
    private static final int MSG_PROGRESS = 10;

    public static final String TAG = "l";

    /**
     * Saves whether the video has finished
     */
    private static final String STATE_VIDEO_SHOWN = "STATE_VIDEO_SHOWN";

    /**
     * Saves whether a video has been set
     */
    protected static final String STATE_had_video = "STATE_had_video";

    /**
     * Saves whether the video was paused
     */
    protected static final String VIDEO_WAS_PAUSED = "VIDEO_WAS_PAUSED";

    /**
     * View responsible for presenting video player
     */
    protected View currentVideoView = null;

    /**
     * Handler for progress updates
     */
    private final Handler playbackHandler = new ProgressHandler(this);

    /**
     * Provider of the video container, progress bar and playback callbacks
     */
    private VideoProvider provider;

    /**
     * Flag indicating that a video has been set.
     */
    private boolean hadVideo = false;

    /**
     * This flag indicates that current video has ended.
     */
    private boolean videoFinished;

    /**
     * Completion listener for video, responsible for handling video finish and setting proper flags
     */
    private MediaPlayer.OnCompletionListener completionListener;

    /**
     * Set by pauseVideo or by a playVideoFile call asked to stay paused, and cleared by
     * resumeVideo; onResume re-pauses the movie while it is set.
     */
    protected boolean videoWasPaused;


    /**
     * Bar for showing playback progress for video player; null if no progress bar is used
     */
    private ProgressBar videoProgressBar;

    /**
     * Replaces whatever the container holds. A width-to-height ratio under the threshold fills the
     * width and wraps the height; otherwise it wraps the width and fills the height. For example,
     * 1080 by 720 gives 1.5, which takes the first layout. A zero height gives an infinite or NaN
     * ratio, and the comparison is then false, so the second layout is used.
     */
    private void addVideoView(ViewGroup parent, View toView) {
        parent.removeAllViews();
        float aspect = (float) parent.getWidth() / parent.getHeight();
        parent.addView(toView, aspect < 1.9448669F ?
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private MediaPlayer.OnCompletionListener createOnCompletionListener(final MediaPlayer.OnCompletionListener mediaPlayerDelegate) {
        // Also stored in the field so resumeVideo and playVideoFile reuse the latest instance. The
        // delegate runs before the MediaManager callback is cleared.
        completionListener = mp -> {
            videoFinished = true;
            stopProgressUpdates(true);
            if (mediaPlayerDelegate != null) {
                mediaPlayerDelegate.onCompletion(mp);
            }
            MediaManager.getInstance().setMovieCallback(null);
        };

        return completionListener;
    }

    private void initProgress() {
        // The bar is fetched from the provider on each call; if it is null, no loop starts.
        videoProgressBar = provider.getVideoProgressBar();
        if (videoProgressBar != null) {
            videoProgressBar.setVisibility(View.VISIBLE);
            // A maximum of 1000 makes progress per mille of the duration.
            videoProgressBar.setMax(1000);
            videoProgressBar.setProgress(0);
            Logger.log(Logger.debug, "{} send MSG_PROGRESS", TAG);
            playbackHandler.sendEmptyMessage(MSG_PROGRESS);
        }
    }

    private void setProgress() {
        if (null != currentVideoView && null != videoProgressBar && videoProgressBar.getVisibility() == View.VISIBLE) {
            MoviePlayer moviePlayer = MediaManager.getInstance().getMovie();
            double pos = moviePlayer.getMovieCurrentPlaybackTime();
            double duration = moviePlayer.getPlaybackDuration();
            if (duration > 0) {
                // For example, position 30 of duration 120 gives 30 * 1000 / 120 = 250. A zero or
                // negative duration leaves the bar unchanged and avoids dividing by zero.
                videoProgressBar.setProgress((int) (pos * 1000 / duration));
            }
        }
    }

    private void stopProgressUpdates(boolean completely) {
        Logger.log(Logger.debug, "{} remove MSG_PROGRESS", TAG);
        playbackHandler.removeMessages(MSG_PROGRESS);
        // Only on completion is the bar filled to its maximum; a pause leaves it where it stopped.
        if (completely && videoProgressBar != null) {
            videoProgressBar.setProgress(videoProgressBar.getMax());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Logger.log(Logger.debug, "{} onAttach()", TAG);

        if (context instanceof VideoProvider) {
            provider = (VideoProvider) context;
        }

        // A parent fragment that implements the contract wins over the activity; if neither
        // implements it, attaching fails.
        if (getParentFragment() instanceof VideoProvider) {
            provider = (VideoProvider) getParentFragment();
        }

        if (provider == null) {
            throw new IllegalStateException(getClass().getSimpleName() + " must be embedded into another activity/fragment that implements " + VideoProvider.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(Logger.debug, "{} onCreate({})", TAG, savedInstanceState != null);

        Log.d("StepTestResume", "AbstractVideoAudioTestFragment prepareView() videoWasPaused " + videoWasPaused + " videoFinished " + videoFinished);


        // Restores the flags that restoreVideo and onResume rely on.
        if (savedInstanceState != null) {
            videoFinished = savedInstanceState.getBoolean(STATE_VIDEO_SHOWN);
            hadVideo = savedInstanceState.getBoolean(STATE_had_video);
            Logger.log(Logger.debug, "{} restored state: set?{} playing?{} finished?{}", TAG, hadVideo, wasVideoPlaying(), videoFinished);
            videoWasPaused = savedInstanceState.getBoolean(VIDEO_WAS_PAUSED);
        }
    }

    @Override
    public void onDetach() {
        Logger.log(Logger.debug, "{} onDetach() removing?{}", TAG, isRemoving());

        // The view is taken out of the container and the bar hidden only when the fragment is
        // being removed, but the progress loop stops on every detach.
        if (isRemoving()) {
            if (currentVideoView != null) {
                provider.getVideoContainer().removeView(currentVideoView);
                currentVideoView = null;
            }

            if (videoProgressBar != null && videoProgressBar.getVisibility() == View.VISIBLE) {
                videoProgressBar.setVisibility(View.GONE);
            }
        }

        stopProgressUpdates(false);

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies pause and end-frame state to the shared movie each time the fragment resumes.
        if (videoWasPaused) {
            MediaManager.getInstance().getMovie().pause();
        }

        if (videoFinished) {
            MediaManager.getInstance().getMovie().seekToEndFrame();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Logger.log(Logger.debug, "{} onSaveInstanceState()", TAG);

        outState.putBoolean(STATE_VIDEO_SHOWN, videoFinished);
        outState.putBoolean(STATE_had_video, hadVideo);
        outState.putBoolean(VIDEO_WAS_PAUSED, videoWasPaused);
        Logger.log(Logger.debug, "{} saved state: set?{} playing?{} finished?{}", TAG, hadVideo, wasVideoPlaying(), videoFinished);
    }

    public void pauseVideo() {
        MediaManager.getInstance().getMovie().pause();
        // The callback is cleared, and resumeVideo installs a new listener before playback
        // continues.
        MediaManager.getInstance().setMovieCallback(null);
        videoWasPaused = true;
        stopProgressUpdates(false);
    }

    public View playVideoFile(String url, final MediaPlayer.OnCompletionListener mediaPlayerDelegate,
                              boolean resumingVideo, boolean allowConcurrent, boolean wasPaused) {
        VideoView result = null;
        try {
            Logger.log(Logger.debug, "{} playVideoFile resumeMode?{} paused?{}", TAG, resumingVideo, wasPaused);
            completionListener = createOnCompletionListener(mediaPlayerDelegate);

            MediaManager mediaManager = MediaManager.getInstance();

            // A fresh start creates a new movie from the url. In resume mode the current movie is
            // reused and the url is ignored, which is why restoreVideo passes null.
            if (!resumingVideo) {
                VideoView videoView = mediaManager.playMovieWithURL_sender_allowConcurrent(getContext(), url, completionListener, allowConcurrent);
                if (wasPaused) {
                    Logger.log(Logger.debug, "{} seek to 1ms to display first frame", TAG);
                    MoviePlayer movie = mediaManager.getMovie();
                    // A paused fresh start seeks 1 ms in and pauses so the first frame is visible.
                    movie.setCurrentPlaybackTime(0.001f);
                    movie.setCurrentPosition(1.0);
                    movie.pause();
                    mediaManager.setMovieCallback(null);
                }
                result = videoView;
            } else {
                MoviePlayer player = mediaManager.getMovie();
                VideoView videoView = player.getMovie();
                // An Android view can have only one parent, so the reused view is detached from
                // its old one before addVideoView adds it.
                if (videoView.getParent() != null) {
                    ((ViewGroup)videoView.getParent()).removeAllViews();
                }
                result = videoView;
                if (wasPaused) {
                    player.pause();
                } else {
                    mediaManager.setMovieCallback(completionListener);
                    player.resume();
                }
            }

            // The listener holds the fragment weakly, so a playing video does not keep a removed
            // fragment alive.
            result.setOnErrorListener(new VideoErrorListener(this));

            Logger.log(Logger.debug, "{} underlaying video view:{}", TAG, result);
            addVideoView(provider.getVideoContainer(), result);
            // A paused video gets no progress loop until resumeVideo starts it.
            if (!wasPaused) {
                initProgress();
            }

            // State is updated only after success. On a failure the flags keep their old values
            // and null is returned.
            videoWasPaused = wasPaused;
            videoFinished = false;
            hadVideo = true;
            currentVideoView = result;
        } catch (Exception e) {
            // On any failure the user sees a toast, and callers such as restoreVideo store the
            // null result as the current view.
            Log.e(SteppedTestFragment.TAG, "Playing video failed", e);
            Toast.makeText(getContext(), R.string.error_video, Toast.LENGTH_SHORT).show();
            result = null;
        }

        return result;
    }

    public void restoreVideo() {
        Logger.log(Logger.debug, "{} restoreVideo() attached?{} hadVideoSet?{}, wasPlaying?{}", TAG, !isDetached(), hadVideo, videoWasPaused);
        // Needs a video set earlier, which after recreation comes from the restored flag;
        // otherwise it throws.
        if (hadVideo) {
            // wait until layouting of the container is done before setting up the video
            provider.getVideoContainer().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the setup runs on one layout pass only, with the container
                    // already measured for addVideoView's ratio.
                    provider.getVideoContainer().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (videoFinished) {
                        MediaManager.getInstance().getMovie().seekToEndFrame();
                        currentVideoView = MediaManager.getInstance().getMovie().getMovie();
                        //re-attach the view if it is not placed in the video container
                        if (currentVideoView.getParent() != provider.getVideoContainer()) {
                            if (currentVideoView.getParent() != null) {
                                ((ViewGroup) currentVideoView.getParent()).removeView(currentVideoView);
                            }
                            addVideoView(provider.getVideoContainer(), currentVideoView);
                        }
                    } else {
                        // Concurrent playback is allowed and the saved paused flag is passed, so a
                        // paused video comes back paused.
                        currentVideoView = playVideoFile(null, provider.getVideoPlayerDelegates(), true, true, videoWasPaused);
                    }

                    Logger.log(Logger.debug, "{} video restored", TAG);
                    // The host is told in both branches, including when playVideoFile has failed.
                    provider.onVideoRestored();
                }
            });
        } else {
            throw new IllegalStateException("Video has not been set yet");
        }
    }

    public void resumeVideo() {
        //when we resume video's playback, let's react with proper callback
        final MediaPlayer.OnCompletionListener videoCompleted = provider.getVideoPlayerDelegates();
        completionListener = createOnCompletionListener(videoCompleted);
        MediaManager.getInstance().setMovieCallback(completionListener);
        MediaManager.getInstance().getMovie().resume();

        videoWasPaused = false;
        initProgress();
    }


    /**
     * @return {@code true} if currently there's a video and it's playing
     */
    public boolean wasVideoPlaying() {
        // Also true while paused, because only the set and finished flags are checked.
        return hadVideo && !videoFinished;
    }



    /**
     * Handles progress updates sent to the handler
     */
    private static class ProgressHandler extends Handler {
        /**
         * Reference to the video player
         */
        private final WeakReference<VideoPlayerFragment> ref;

        /**
         * Creates reference to the video player to avoid memory leaks
         *
         * @param player Player for observation
         */
        ProgressHandler(VideoPlayerFragment player) {
            ref = new WeakReference<>(player);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void handleMessage(Message msg) {
            // If the fragment is gone, the bar is hidden or null, or no view is present, the
            // message is not reposted and the loop ends until initProgress runs again.
            if (msg.what == MSG_PROGRESS) {
                Logger.log(Logger.trace, "MSG_PROGRESS video this:{}", System.identityHashCode(this));
                VideoPlayerFragment player = ref.get();
                if (player != null && player.videoProgressBar != null && player.videoProgressBar.getVisibility() == View.VISIBLE && null != player.currentVideoView) {
                    player.setProgress();
                    sendEmptyMessageDelayed(MSG_PROGRESS, 100);
                }
            }
        }
    }

    static class VideoErrorListener implements MediaPlayer.OnErrorListener {

        /**
         * The constructor always replaces this empty reference.
         */
        WeakReference<Fragment> ref = new WeakReference<>(null);

        VideoErrorListener(Fragment f) {
            this.ref = new WeakReference<>(f);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.log(Logger.error, "Error playing Video: player:{} what:{} extra:{}", mp, what, extra);

            Fragment f = ref.get();
            if (f != null) {
                FragmentActivity a = f.getActivity();
                if (a != null) {
                    Toast.makeText(a, "Error when playing video (" + what + "," + extra + ")", Toast.LENGTH_SHORT).show();
                }
            }
            // Returning true tells MediaPlayer the error is handled, so the completion listener is
            // not called for it.
            return true;
        }
    }


    /**
     * Contract which implementation is responsible for providing resources and callback for video playback
     */
    public interface VideoProvider {
        /**
         * @return proper view container for placing video
         */
        ViewGroup getVideoContainer();

        /**
         * @return Delegates for video playback which are to be invoked when video is over
         */
        MediaPlayer.OnCompletionListener getVideoPlayerDelegates();

        /**
         * @return progress view reference for video playback
         */
        ProgressBar getVideoProgressBar();

        /**
         * Invoked when video has been restored
         */
        void onVideoRestored();
    }
}
