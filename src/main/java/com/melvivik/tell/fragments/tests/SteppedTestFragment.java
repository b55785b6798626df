package com.melvivik.tell.fragments.tests;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.evsara.mdt.logger.Logger;

import java.util.Calendar;

/**
 * Base class for tests which handle a variable (not linear)
 * list of mediafile-based "steps" (audio and/or video).
 * This also implements video teardown and restoration, 
 * so this base class should be used by any media-based Test 
 * which contains a video element.
 */
public abstract class SteppedTestFragment extends RecordingTestFragment implements VideoPlayerFragment.VideoProvider {

  // static finals
  final public static String TAG = "c";

  /** Saved-Instance state keys */
  private static final String STATE_CURRENT_STEP = "STATE_CURRENT_STEP";
  /**
   * Key under which the child FragmentManager stores the video fragment, so prepareView can
   * reattach that same instance after recreation instead of creating a second one.
   */
  private static final String STATE_VIDEO_FRAG = "STATE_VIDEO_FRAG";
  private static final String PENDING_STEP_HANDLER = "PENDING_STEP_HANDLER";
  /** Step types handled by nextStep. */
  protected static final int AUDIO_VIEW = 0;
  protected static final int VIDEO_VIEW = 1;
  protected static final int VIDEO_RESUME = 2;
  protected static final int VIDEO_HIDE = 3;
  protected static final int SILENT_AUDIO_VIEW = 4;

  // instance fields
  private boolean hideVideoAfterPlayback = false;
  /**
   * Set as soon as a step is scheduled and cleared only when its runnable really runs. It is saved
   * with the state, so prepareView can reschedule a step whose posted runnable was lost on
   * recreation.
   */
  private boolean pendingStepHandler = false;//in order to restore a pending step after recreation
  private int currentStep;
  /** Video-related fields */
  private VideoPlayerFragment videoFragment; //cached instance of the videoFragment, to simplify off-transitions
  private ProgressBar videoProgressBar=null;

  /**
   * Override when self is a {@link MediaPlayer.OnCompletionListener}. 
   * @return self
   * {@inheritDoc}
   */
  @Override
  public final MediaPlayer.OnCompletionListener getVideoPlayerDelegates() {
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ProgressBar getVideoProgressBar() {
    return this.videoProgressBar;
  }

  /**
   * Called when state tells us we should be hiding the video explicitly. 
   * BY DEFAULT, this will remove the videoFragment entirely. 
   */
  protected void hideVideo() {
    // The video is removed only after setHideVideoAfterPlayback(true). Otherwise it stays
    // attached, so a later VIDEO_RESUME step can continue it.
    if ( this.hideVideoAfterPlayback ) {
      VideoPlayerFragment frag = this.videoFragment;
      // Cleared before removal, so the next video step makes playVideoFile create a new fragment.
      this.videoFragment = null;
      // hide
      if ( frag != null ) {
        this.getChildFragmentManager().beginTransaction().remove(frag).commit();
      }
    }
  }

  /**
   * Runs the given step after getStepDelay(step) milliseconds. currentStep is set at once, so
   * onPlaybackCompleted and the saved state already refer to this step while it waits.
   */
  protected void nextStep(final int step) {
    SteppedTestFragment.this.currentStep = step;
    //due to the onNextStepComplete(), we need to eventually tell the system we're about to handle the next step
    SteppedTestFragment.this.pendingStepHandler = true;
    //get the delay, dtermine if there is any delay at all
    final int delay = getStepDelay(step);
    // Nothing plays during a non-zero delay, so the speaker icon is turned off. Silent audio steps
    // leave the icon as it is.
    if ( delay != 0 && getStepType(step) != SILENT_AUDIO_VIEW ) {
      SteppedTestFragment.this.parentFragment.changeSpeakerIconState(false);
    }
    Logger.log(Logger.debug,"start handling next step:{} delay:{}",step,delay);
    //now handle the actual step
    SteppedTestFragment.this.handler.postDelayed(new Runnable() {
      public void run() {
        //if we're getting run, then we're really handling the next step (onNextStepComplete called previously)
        final int type = getStepType(step);
        final String stepFile = getStepFile(step);
        Logger.log(Logger.debug,"q{}s{}; type {} file {} isInBackground:{}", currentQuestion, step, type, stepFile,inBackground);
        // While in the background the step is re-posted with no delay until the fragment returns.
        // pendingStepHandler stays true meanwhile, so the step survives a save.
        if ( inBackground ) {
          handler.post(this);
          return;
        }
        pendingStepHandler = false; //we're running, so we're no longer pending :)
        //main functionality done here
        switch(type) {
          case AUDIO_VIEW:
            playAudioFileNow(stepFile,false);
          break;
          case VIDEO_VIEW:
            playVideoFile(stepFile,false);
          break;
          case VIDEO_RESUME:
            if (videoFragment != null){
              videoFragment.resumeVideo();
            }
          break;
          // No playback completion follows a pause, so this step moves on to the next one itself.
          case VIDEO_HIDE:
            if (videoFragment != null){
              videoFragment.pauseVideo();
            }
            nextStep(step+1);
          break;
          case SILENT_AUDIO_VIEW:
            playAudioFileNow(stepFile,true);
          break;
          // Unknown types play nothing and do not advance. The sequence halts here unless
          // onNextStepComplete moves on.
          default: //do nothing, ignore step
            break;
        }

        // Called right after the step starts, not when its media ends. For VIDEO_HIDE it runs
        // after the following step is already scheduled.
        SteppedTestFragment.this.onNextStepComplete(step);
      }
    }, delay); //end handler.post
  }

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    if ( savedInstanceState != null ) {
      this.currentStep = savedInstanceState.getInt(STATE_CURRENT_STEP);
      this.pendingStepHandler = savedInstanceState.getBoolean(PENDING_STEP_HANDLER);
      Logger.log(Logger.trace,"creating {} currStep:{} pending:{}",getClass().getSimpleName(),this.currentStep,this.pendingStepHandler);
    }
  }

  /**
   * Override to handle actions after {@link #nextStep(int)} completes. 
   * The default implementation does nothing. 
   * @param completedStep the step which just finished. 
   */
  protected void onNextStepComplete(int completedStep) {
    //default implementation does nothing
  }

  /**
   * {@inheritDoc}
   * <p>If there are more steps, process the next one. If we have reached our end.. go to the answer state</p>
   */
  @Override
  protected boolean onPlaybackCompleted() {
    //hide if told to do so
    this.hideVideo();
    //next or answer?
    if ( this.currentStep < this.getStepCount()-1 ) {
      // For example, with getStepCount() 3, completing steps 0 and 1 advances here, and completing
      // step 2 goes to the answer branch. Returning false means no recording yet.
      this.nextStep(this.currentStep+1);
      return false;
    } else {
      //Last step done, setup for an answer response
      this.prepareAnswerView();
      // The start date is set just before recording begins, after the last step.
      this.response.setStartDate(Calendar.getInstance().getTime());
      //record afterwards
      this.recordAudioResponse();
      return true;//~recording will continue after playback completes
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(STATE_CURRENT_STEP, this.currentStep);
    outState.putBoolean(PENDING_STEP_HANDLER, this.pendingStepHandler);
    if ( this.videoFragment != null ) {
      // Stored only when a video fragment exists. Otherwise getFragment in prepareView finds
      // nothing and the field stays null.
      this.getChildFragmentManager().putFragment(outState,STATE_VIDEO_FRAG,this.videoFragment);
    }
    Logger.log(Logger.debug,"saveState vid step{} pendingHandler?{}",this.currentStep,this.pendingStepHandler);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onVideoRestored() {
    // After the video is restored, the completion hook runs again for the current step.
    this.onNextStepComplete(this.currentStep);//pickup where we left off
  }

  /**
   * Helper to begin {@link #nextStep(int)} at <i>0</i>.
   */
  @Override
  protected void performNextQuestionActions() {
    this.start();
  }

  /**
   * Create and attach a VideoFragment if there is none yet, 
   * then play the given video on it. 
   * @param videoName
   * @param showControls
   */
  protected void playVideoFile(String videoName, boolean showControls) {
    // A video fragment is created once and reused by every later video step until hideVideo clears
    // it.
    if ( this.videoFragment == null ) {
      this.videoFragment = new VideoPlayerFragment();
      this.getChildFragmentManager().beginTransaction().add(0, this.videoFragment).commit();
      this.getChildFragmentManager().executePendingTransactions();
    }

    videoFragment.playVideoFile(videoName,this,false,showControls,false);
    // Speaker icon on while the video plays.
    this.parentFragment.changeSpeakerIconState(true);
  }

  /*
   * This method will be called after the last Step was handled and immediately before the recording process starts.
   * For subclasses the implementation depends on their logic (e.g. play non-modal video instruction).
   */
  protected void prepareAnswerView() {

  }



  /**
   * Restore the video fragment and continue a pending step. 
   * {@inheritDoc}
   */
  @Override
  public void prepareView(View view, Bundle savedInstanceState) {
    super.prepareView(view,savedInstanceState);
    if ( savedInstanceState != null ) {
      this.videoFragment = (VideoPlayerFragment) this.getChildFragmentManager().getFragment(savedInstanceState,STATE_VIDEO_FRAG);
    }
    //restore video
    if ( this.videoFragment != null ) {
      this.videoFragment.restoreVideo();
    }
    //now step
    if ( this.pendingStepHandler ) {
      // Restarts the step that was pending when the state was saved. Its full delay applies again.
      this.nextStep(this.currentStep);
    }
  }


  /**
   * Steps are numbered 0 to getStepCount()-1.
   */
  protected abstract int getStepCount();

  /**
   * @param step the current step to be handled. 
   * @return the type of this step, one of the step type constants. 
   */
  protected abstract int getStepType(int step);
  /**
   * @param step the current step to be handled. 
   * @return the delay (in milliseconds) before the step is handled. 
   */
  protected abstract int getStepDelay(int step);
  /**
   * @param step the current step to be handled. 
   * @return the media file of the step. 
   */
  protected abstract String getStepFile(int step);

  /**
   * Helper method to kick-off a test (forward to next step). 
   * This is called from performNextQuestionActions() as well. 
   */
  protected void start() {
    this.nextStep(0);
  }

  protected void setVideoProgressBar(ProgressBar progressBar) {
    this.videoProgressBar = progressBar;
  }

  /**
   * Method to control visibility of the video view. 
   * @param hideVideoAfterPlayback
   */
  public void setHideVideoAfterPlayback(boolean hideVideoAfterPlayback) {
    this.hideVideoAfterPlayback = hideVideoAfterPlayback;
  }
}
