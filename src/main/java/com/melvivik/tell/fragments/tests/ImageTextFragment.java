package com.melvivik.tell.fragments.tests;

import app.item.DrawTextCeldtItem;
import app.item.TestItem;

/**
 * Implementation of {@link DrawTextFragment} for a drawing of a large image with text response capability. 
 */
public class ImageTextFragment extends DrawTextFragment {
  
  /** Static final String TAG to associate with FragmentManager */
  public static final String TAG = VideoIntroFragment.class.getSimpleName()+"Tag";

  /**
   * @return a new ImageTextFragment, based on the Item//numberOfItems//numberOfQuestions//isDryRun/playInstruction parameters
   */
  public static ImageTextFragment newInstance(TestItem item,int numberOfItems,int numberOfQuestions,boolean isDryRun,boolean playInstruction){
    ImageTextFragment frag = new ImageTextFragment();
    BaseTestFragment.prepareArguments(item,numberOfItems,numberOfQuestions,isDryRun,playInstruction,frag);
    return frag;
  }

  @Override
  protected String getAudioFilepath() { return ((DrawTextCeldtItem)this.item).getAudioPrompt1Filepath(); }

  @Override
  protected String getImageFilepath() { return ((DrawTextCeldtItem)this.item).getImageFilepath(); }

  /**
   * Same start delay of 1000 as the half-area variant.
   */
  @Override
  protected int getStartDelay() {return 1000;}

}
