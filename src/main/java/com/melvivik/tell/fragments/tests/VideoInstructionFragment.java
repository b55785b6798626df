/*
 * Shows a calibration instruction item's video by resolving the item's video resource id to a
 * playable file path through the test manager's resource manager.
 */
package com.melvivik.tell.fragments.tests;

import com.melvivik.tell.test.TELLTestMgr;

import app.item.CalibInstructionItem;
import app.item.TestItem;

/**
 * Video instruction items play the video of a calibration instruction item.
 *
 */
public class VideoInstructionFragment extends InstructionFragment {

  public static final String TAG = VideoInstructionFragment.class.getSimpleName()+"Tag";
  //Constructor
  /**
   * @return a new instance of VideoInstructionFragment. 
   */
  public static VideoInstructionFragment newInstance(TestItem item,int numberOfItems,int numberOfQuestions,boolean isDryRun,boolean playInstruction) {
    VideoInstructionFragment frag = new VideoInstructionFragment();
    BaseTestFragment.prepareArguments(item,numberOfItems,numberOfQuestions,isDryRun,playInstruction,frag);
    return frag;
  }

  @Override
  public String getFilePath(TestItem tItem) {
    // The cast throws ClassCastException if the item is not a calibration instruction item.
    CalibInstructionItem item = (CalibInstructionItem)tItem;
    return TELLTestMgr.getInstance().getResourceMgr().getResource(item.getVideoRID()).getExecutionFilePath();
  }

}
