package com.melvivik.tell.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used by the layouts for the test screens' titles.
 */
public class MagicTextView extends TextView {
  public MagicTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
