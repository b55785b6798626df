/*
 * Runs the microphone calibration step: after a short delay it plays a bundled instruction sound,
 * then records from the microphone until the parent reports that the level threshold was reached.
 * Flags for paused instruction, reached peak and a deferred move to the next item are saved and
 * restored, so a recreated fragment resumes the instruction, the recording, or the pending
 * navigation. Moving on without a reached peak, or on a timer after it, opens the admin screen,
 * whose result may enable Next or offer another recording attempt through onResume.
 */
package com.melvivik.tell.fragments.tests;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.AdminActivity;
import com.melvivik.tell.components.MicLevelView;
import com.melvivik.tell.test.TELLTestMgr;
import com.melvivik.tell.test.TellTest;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.media.AudioRecorder;
import com.evsara.mdt.media.AudioRecorderDelegate;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.test.responses.Response;

import java.io.IOException;

import app.item.MicCalibrationItem;
import app.item.TestItem;

/**
 * Fragment with the "microphone calibration" logic on how to handle that test.
 */
public class MicCalibrationFragment extends BaseTestFragment implements AudioRecorderDelegate, MicLevelView.MicCalibrationListener {

  private static final String TAG = MicCalibrationFragment.class.getSimpleName()+"Tag";

  private MicCalibrationItem item;
  /**
   * Playback offset in milliseconds restored from saved state; 0 means start from the beginning.
   */
  private int currentAudioPosition;
  private MediaPlayer mediaPlayer;
  private boolean instructionPaused;
  private boolean soundPeakReached;
  private boolean recording;
  private boolean moveToNext;
  private boolean moveToNextByTimer;
  private boolean tryAgain;

  final private MediaPlayer.OnCompletionListener instructionCompletion = new MediaPlayer.OnCompletionListener(){
    public void onCompletion(MediaPlayer mp){
      audioPlaybackFinished();
    }
  };
  /**
   * Seeks to the saved offset once the player reports it is prepared, so a restored instruction
   * continues where it was paused.
   */
  private MediaPlayer.OnPreparedListener onAudioPreparedListener = new MediaPlayer.OnPreparedListener(){
    @Override
    public void onPrepared(MediaPlayer mp){
    	//Set the playback position
      if (currentAudioPosition != 0) {
        mp.seekTo(currentAudioPosition);
      }
    }
  };

  /**
   * Helper to avoid NonStatic anonymous class ref
   */
  private void audioPlaybackFinished(){
    Logger.log(Logger.trace,"mic calib instruction playback finished instrPaused?{} recording?{}",this.instructionPaused,this.recording);

    // The flag is set before the runnable is posted, so a second call, such as completion followed
    // by a try-again in onResume, does not start a second recording until addResponse clears it.
    if(!this.recording){// only start recording once
      this.instructionPaused = false;
      this.recording = true;
      // UI changes and the recording start are posted to the fragment's handler, since this runs
      // from MediaPlayer callbacks and from exception handlers.
      handler.post(new Runnable() {
        public void run() {
          parentFragment.changeSpeakerIconState(false);
          // Same value as the three limits passed to the recorder in recordAudioResponse.
          parentFragment.changeTimerValue(15);
          recordAudioResponse();
        }
      });
    }
  }

  /**
   * @return a new instance of MicCalibrationFragment. 
   */
  public static MicCalibrationFragment newInstance(TestItem item,int numberOfItems,int numberOfQuestions,boolean isDryRun,boolean playInstruction) {
    MicCalibrationFragment frag = new MicCalibrationFragment();
    BaseTestFragment.prepareArguments(item,numberOfItems,numberOfQuestions,isDryRun,playInstruction,frag);
    return frag;
  }

  /**
   * Registers this fragment for threshold callbacks before recording starts, and turns the mic
   * icon back off if the recorder cannot be started.
   */
  private void recordAudioResponse(){
    // Fixed file name under the current test's path, so every calibration run records to the same
    // path.
    String audioFileName = TELLTestMgr.getInstance().getCurrentTest().getTestPath() + "/123.456.wav";

    try {
      this.parentFragment.setMicCalibrationListener(this);
      this.parentFragment.changeMicIconState(true);
      // Per the method name, the three 15s are the initial silence, end silence and max duration,
      // this is the sender delegate, and false disallows concurrent recording.
      MediaManager.getInstance().recordAudioWithDestinationPath_andInitSilence_andEndSilence_andMaxDuration_sender_allowConcurrent(audioFileName, 15, 15, 15, this, false);
    }
    catch (IOException e) {
      this.parentFragment.changeMicIconState(false);
    	Log.e(TAG, "Failed to record AudioFile.", e);
    }
  }

  /**
   * Restores everything saved in onSaveInstanceState except the recording flag; a missing position
   * key yields 0, which skips the seek.
   */
  private void restoreState(Bundle savedInstanceState){
    if (savedInstanceState != null) {
      this.instructionPaused = savedInstanceState.getBoolean("state_InstructionPaused");
      this.soundPeakReached = savedInstanceState.getBoolean("state_SoundPeakReached");
      this.moveToNext = savedInstanceState.getBoolean("state_MoveToNext");
      this.moveToNextByTimer = savedInstanceState.getBoolean("state_MoveToNextByTimer");
      this.currentAudioPosition = savedInstanceState.getInt("STATE_CURRENT_AUDIO_POSITION");
    }
  }

  @Override
  protected void addResponse(Response.CompletionReason cr) {
    this.parentFragment.changeMicIconState(false);
    this.recording = false;
  }
  @Override
  public void audioRecorderDidFinishRecording_error(AudioRecorder recorder) {}
  @Override
  public void audioRecorderDidFinishRecording_successfully(AudioRecorder recorder,boolean successfully){}
  /**
   * Calibration uses an empty layout. 
   * {@inheritDoc}
   */
  @Override
  public int getLayoutResourceId() {
    return R.layout.fragment_test_empty;
  }

  /**
   * Not supported here; any call throws AbstractMethodError.
   */
  protected Number getProperItemId() {
    throw new AbstractMethodError();
  }

  @Override
  public boolean isCalibrationTest(){return true;}

  @Override
  public boolean isNextButtonEnabled(){return this.soundPeakReached;}

  @Override
  public void micCalibrationThresholdReached(){
    Logger.log(Logger.trace,"Mic Calibration threshold reached");
    this.soundPeakReached = true;
    this.parentFragment.setMicCalibrationListener(null);
    this.parentFragment.changeNextButtonState(true);
  }

  @Override
  public void moveToNextQuestion(boolean autoNext) {
    final String logPrefix = "CALIB_ADMIN_DISPLAY Grade=" + ((TellTest)TestMgr.getInstance().getCurrentTest()).getTestRepresentation().getGradeBand() + ", Type=Mic_Calibration, Reason=";
    // Without an attached activity no admin screen can be started, so the request is saved in
    // flags and replayed by prepareView.
    if(this.getActivity() == null){
      this.moveToNext = true;
      this.moveToNextByTimer = autoNext;
    } 
    else {
      // Three cases: peak reached and Next pressed completes the item; peak reached but moved by
      // the timer asks the admin with POST_CALIBRATION_NO_TOUCH; peak not reached asks the admin
      // with MIC_CALIBRATION.
      if(this.soundPeakReached && !autoNext){
        this.parentFragment.testItemCompleted(responses, this.item);
      } 
      else if(this.soundPeakReached){
        AdminActivity.AdminState admin = AdminActivity.AdminState.POST_CALIBRATION_NO_TOUCH;
        String msg = logPrefix+admin.getLogDescription();
        FirebaseCrashlytics.getInstance().log(msg);
        Logger.log(Logger.info,msg);
        Intent intent = new AdminActivity.AdminStartIntent(admin,this.getActivity());
        // Request code 101 is the one onActivityResult checks for.
        startActivityForResult(intent,101);        
      }
      else{ // if moveToNext
        AdminActivity.AdminState admin = AdminActivity.AdminState.MIC_CALIBRATION;
        final String msg = logPrefix+admin.getLogDescription();
        FirebaseCrashlytics.getInstance().log(msg);
        Logger.log(Logger.info,msg);
        Intent intent = new AdminActivity.AdminStartIntent(admin,this.getActivity());
        startActivityForResult(intent,101);
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data){
    super.onActivityResult(requestCode, resultCode, data);
    //check result !!!
    if (requestCode == 101 && resultCode == Activity.RESULT_OK && data.hasExtra("ResultStateKey") ) {
      AdminActivity.AdminState admin = (AdminActivity.AdminState)data.getSerializableExtra("ResultStateKey");
      final String logMsg = "CALIB_ADMIN_DISMISS Grade=" + ((TellTest)TestMgr.getInstance().getCurrentTest()).getTestRepresentation().getGradeBand() + ", Type=Mic_Calibration, Reason="+admin.getLogDescription();
      FirebaseCrashlytics.getInstance().log(logMsg);
      Logger.log(Logger.info,logMsg);
      // POST_CALIBRATION_NO_TOUCH marks calibration as passed and enables Next; any other returned
      // state leaves it unpassed.
      if ( admin == AdminActivity.AdminState.POST_CALIBRATION_NO_TOUCH ) {
        //proceed!
        this.soundPeakReached = true;
        this.parentFragment.changeNextButtonState(true);
      }
      //either way, the try again option is given here.
      this.tryAgain = true;
    }
  }

  /**
   * If playback should be resumed, resume all media, then stop all playing and paused media. 
   * {@inheritDoc}
   */
  @Override
  public void onDestroy(){
    super.onDestroy();
    // Resume runs first so paused media can be stopped too; a failure during resume is swallowed
    // so the stop calls still run.
    if ( this.resumeMediaPlayback ) {
      try {
        //we could have an exception during resume. 
        MediaManager.getInstance().resumeAll();
      } catch ( RuntimeException ex ) {
        //ignored
      }
      MediaManager.getInstance().stopAll();
      MediaManager.getInstance().stopAllPaused();
    }
  }

  @Override
  public void onDestroyView(){
    super.onDestroyView();
    if (this.mediaPlayer != null){
      this.mediaPlayer.stop();
      this.mediaPlayer.release();
      this.mediaPlayer = null;
    }
    // Stops threshold callbacks to a fragment whose view is gone.
    this.parentFragment.setMicCalibrationListener(null);
  }

  @Override
  public void onPause(){
    super.onPause();
    // Pause Instructions, so if they come back they can hear it.
    if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()){
      this.instructionPaused = true;
      this.mediaPlayer.pause();
    }
    if(this.recording){
      this.parentFragment.changeMicIconState(false);
    }
  }

  @Override
  public void onResume(){
    super.onResume();
    if (this.mediaPlayer != null && this.instructionPaused) {
      this.instructionPaused = false;
      this.mediaPlayer.start();
    }
    // Restores the mic icon and threshold listener turned off or dropped while paused.
    if(this.recording){
      this.parentFragment.changeMicIconState(true);
      this.parentFragment.setMicCalibrationListener(this);
    }

    // We have returned from the admin activity with the option to try again.
    if(!recording && this.tryAgain){
      this.tryAgain = false;
      this.audioPlaybackFinished();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putBoolean("state_InstructionPaused", this.instructionPaused);
    outState.putBoolean("state_SoundPeakReached", this.soundPeakReached);
    outState.putBoolean("state_MoveToNext", this.moveToNext);
    outState.putBoolean("state_MoveToNextByTimer", this.moveToNextByTimer);
    // The position is saved only while a player exists; otherwise the restored value defaults to
    // 0.
    if (this.mediaPlayer != null){
      outState.putInt("STATE_CURRENT_AUDIO_POSITION", this.mediaPlayer.getCurrentPosition());
    }
  }

  @Override
  public void prepareView(View view, Bundle savedInstanceState){
    this.item = (MicCalibrationItem)this.getArguments().getSerializable("ItemKey");

    // for the music
    this.mediaPlayer = new MediaPlayer();
    this.restoreState(savedInstanceState);
    this.parentFragment.changeNextButtonState(this.soundPeakReached);
    // Load more state onto the appropriate views, and fire off audio instructions

    if (savedInstanceState == null || this.instructionPaused) {
      this.instructionPaused = false;
      // The 200 ms delay postpones loading the instruction sound after the view is prepared.
      handler.postDelayed(new Runnable() {
        public void run() {
          try {
            AssetFileDescriptor afd = getActivity().getAssets().openFd("Sounds/FM_mic_VO_alt2.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.setOnPreparedListener(onAudioPreparedListener);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // The completion listener is attached after start, so the end of the instruction
            // triggers the recording.
            mediaPlayer.setOnCompletionListener(instructionCompletion);
            parentFragment.changeSpeakerIconState(true);
          }
          catch (IllegalStateException e) {
            // If the instruction cannot be loaded or played, recording starts anyway so
            // calibration can still continue.
            audioPlaybackFinished();
            Log.e(TAG, "Failed to play Next Sound.", e);
          }
          catch (IOException e) {
            audioPlaybackFinished();
            Log.e(TAG, "Failed to play Next Sound.", e);
          }
        }
      },200);
    }
    else{
      if (this.moveToNext){
        this.moveToNext = false;
        this.moveToNextQuestion(this.moveToNextByTimer);
      }
      else {
        this.audioPlaybackFinished();
      }
    }
  }

}
