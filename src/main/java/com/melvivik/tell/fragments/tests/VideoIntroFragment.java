/*
 * Plays an instruction video item by resolving its video resource id to a file path for the
 * inherited instruction playback; the lifecycle overrides only delegate to the superclass.
 */
package com.melvivik.tell.fragments.tests;

import android.os.Bundle;

import com.melvivik.tell.test.TELLTestMgr;

import app.item.InstructionVideoItem;
import app.item.TestItem;

/**
 * VideoIntro items are videos which must be seen "in-full" before continuing. 
 *
 */
public class VideoIntroFragment extends InstructionFragment {

  public static final String TAG = VideoIntroFragment.class.getSimpleName()+"Tag";
  //Constructor
  /**
   * @return a new instance of VideoIntroFragment. 
   */
  public static VideoIntroFragment newInstance(TestItem item,int numberOfItems,int numberOfQuestions,boolean isDryRun,boolean playInstruction) {
    VideoIntroFragment frag = new VideoIntroFragment();
    BaseTestFragment.prepareArguments(item,numberOfItems,numberOfQuestions,isDryRun,playInstruction,frag);
    return frag;
  }

  /**
   * Only calls the superclass; adds no behaviour of its own.
   */
  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
  }

  /**
   * Only calls the superclass; adds no behaviour of its own.
   */
  @Override
  public void onResume(){
    super.onResume();
  }

  @Override
  public String getFilePath(TestItem tItem) {
    // The cast throws ClassCastException if the item is not an instruction video item; the path
    // comes from the test manager's resource manager.
    InstructionVideoItem item = (InstructionVideoItem)tItem;
    return TELLTestMgr.getInstance().getResourceMgr().getResource(item.getVideoRID()).getExecutionFilePath();
  }
		
}
