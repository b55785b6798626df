package com.melvivik.tell.fragments.tests;

import android.os.Bundle;
import android.view.View;

import com.melvivik.tell.R;

import java.util.Calendar;

import app.item.AudioResponseItem;
import app.item.TestItem;

/**
 * Audio prompt items play an audio file and record a response. 
 *
 */
public class AudioPromptTestFragment extends RecordingTestFragment {

  /**
   * Read from the arguments in prepareView.
   */
  private AudioResponseItem item;

  /**
   * @return a new instance of AudioPromptTestFragment. 
   */
  public static AudioPromptTestFragment newInstance(TestItem item, int numberOfItems, int numberOfQuestions, boolean isDryRun, boolean playInstruction) {
    AudioPromptTestFragment frag = new AudioPromptTestFragment();
    BaseTestFragment.prepareArguments(item,numberOfItems,numberOfQuestions,isDryRun,playInstruction,frag);
    return frag;
  }

  /** No layout for this dude. just a blank slate. */
  @Override
  public int getLayoutResourceId() {
    return R.layout.fragment_test_empty;
  }
  /** The id of the current item. */
  @Override
  protected Number getProperItemId(int position) { return this.item.getItemId(); }

  // Items are identified per question through getProperItemId(int).
  protected Number getProperItemId() {
    throw new AbstractMethodError();
  }

  /**
   * Record a response and add it, then notify the parent. 
   */
  @Override
  protected boolean onPlaybackCompleted() {
    //the instruction was played (audio type 0), play the prompt (audio type 1) next
    if (this.getCurrentAudioType() == 0 && this.item.getAudioInstructionFilePath() != null && this.playInstruction) {
      this.setCurrentAudioType(1);
      //nested audio, with a 1 second offset afterwards
      this.playAudioFile(item.getAudioPromptFilepath(), 1000L);
      // Returning false starts no recording; a later playback completion brings control back here.
      return false;//STOP here, audio is in progress.
    }
    //start record
    this.response.setStartDate(Calendar.getInstance().getTime());
    // Returning true tells the caller that recording has started.
    this.recordAudioResponse();
    return true;//~recording will continue after playback completes
  }

  /**
   * 
   * {@inheritDoc}
   */
  @Override
  public void prepareView(View view, Bundle savedInstanceState) {
    // Set before super.prepareView, so any call to getProperItemId from there finds it.
    this.item = (AudioResponseItem)this.getArguments().getSerializable("ItemKey");
    super.prepareView(view, savedInstanceState);
    // Audio starts only on a fresh view. After recreation the instruction and prompt are not
    // played again; only the next-button state is checked.
    if (savedInstanceState == null) {
      //start play of the instruction, or of the prompt if there is none
      if (this.item.getAudioInstructionFilePath() != null && this.playInstruction) {
        //nested audio, with a 1 second offset afterwards
        this.playAudioFile(this.item.getAudioInstructionFilePath(), 1000L);
      }
      else {
        this.playAudioFile(this.item.getAudioPromptFilepath(),1000L);
      }
    } 
    else {
      this.checkIfNextClickedIsNeeded();
    }
  }

}
