package com.melvivik.tell.fragments.tests;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.melvivik.tell.R;

import app.item.BreatherItem;
import app.item.TestItem;
import app.questions.TextResponseTestBase;

/**
 * Breather items allow for a time before continuing the test.
 * This just waits and moves next after a specific duration.
 *
 */
public class BreatherFragment extends TextResponseTestBase {

  public static final String TAG = BreatherFragment.class.getSimpleName()+"Tag";
  private BreatherItem item; //cast from baseclass protected member
  private Handler delayHandler;
  /**
   * Completes the item with a null response once the duration has passed.
   */
  private Runnable delayHandlerRunnable = new Runnable() {
    public void run(){
      parentFragment.testItemCompleted(null,item);
    }
  };

  /**
   * @return a new instance of BreatherFragment. 
   */
  public static BreatherFragment newInstance(TestItem item,int numberOfItems,int numberOfQuestions,boolean isDryRun,boolean playInstruction) {
    BreatherFragment frag = new BreatherFragment();
    BaseTestFragment.prepareArguments(item,numberOfItems,numberOfQuestions,isDryRun,playInstruction,frag);
    return frag;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getLayoutResourceId() {
    return R.layout.fragment_breather;
  }

  protected Number getProperItemId() {
    throw new AbstractMethodError();
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public void onDetach() {
    super.onDetach();
    if ( this.delayHandler != null ) {
      // Cancels the pending completion, so a detached fragment never reports to parentFragment.
      this.delayHandler.removeCallbacks(this.delayHandlerRunnable);
    }
  }
  /**
   * {@inheritDoc}
   * <p>Initialize fields and start the timer which completes 
   * the item after its duration. </p>
   */
  @Override
  public void prepareView(View view, Bundle savedInstanceState) {
    this.item = (BreatherItem)this.getArguments().getSerializable("ItemKey");
    // A Handler made with no arguments uses the Looper of the thread calling prepareView.
    this.delayHandler = new Handler();
    // The duration is in seconds and becomes milliseconds, e.g. 2.5 becomes 2500, with fractions
    // truncated. This runs on every prepareView, so after recreation the wait starts over from the
    // full duration.
    this.delayHandler.postDelayed(this.delayHandlerRunnable, (long)(this.item.getDuration()*1000.0));
  }

}
