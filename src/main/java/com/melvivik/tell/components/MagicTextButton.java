package com.melvivik.tell.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button used by the layouts for the screens' main actions.
 */
public class MagicTextButton extends Button {
  public MagicTextButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
