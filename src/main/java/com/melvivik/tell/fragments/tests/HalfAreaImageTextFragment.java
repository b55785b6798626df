package com.melvivik.tell.fragments.tests;

import app.item.DrawTextLwItem;
import app.item.TestItem;

/**
 * Implementation of {@link DrawTextFragment} for a drawing of a image with text response capability. 
 * The drawing area will only fill the TOP half, while prompts/instructions will be in the lower.  
 */
public class HalfAreaImageTextFragment extends DrawTextFragment {
  
  /** Static final String TAG to associate with FragmentManager */
  public static final String TAG = HalfAreaImageTextFragment.class.getSimpleName()+"Tag";

  /**
   * @return a new HalfAreaImageTextFragment, based on the Item//numberOfItems//numberOfQuestions//isDryRun/playInstruction parameters
   */
  public static HalfAreaImageTextFragment newInstance(TestItem item,int numberOfItems,int numberOfQuestions,boolean isDryRun,boolean playInstruction) {
    HalfAreaImageTextFragment frag = new HalfAreaImageTextFragment();
    BaseTestFragment.prepareArguments(item,numberOfItems,numberOfQuestions,isDryRun,playInstruction,frag);
    return frag;
  }

  /**
   * Both getters cast the item, so this fragment only works with a DrawTextLwItem.
   */
  @Override
  protected String getAudioFilepath() { return ((DrawTextLwItem)this.item).getAudioPrompt1Filepath(); }

  @Override
  protected String getImageFilepath() { return ((DrawTextLwItem)this.item).getImageFilepath(); }

  @Override
  protected float getDrawAreaHeightPercentage() { return 0.5f; /*only TOP half*/ }

  /**
   * Same start delay of 1000 as ImageTextFragment.
   */
  @Override
  protected int getStartDelay() {return 1000;}
}
