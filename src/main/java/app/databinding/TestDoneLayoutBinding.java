/*
 * Exposes a sign-out MagicTextButton and a description TextView as public final fields that a
 * subclass sets once through the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.melvivik.tell.components.MagicTextButton;

public abstract class TestDoneLayoutBinding extends ViewDataBinding {
  public final MagicTextButton btnSignOut;

  public final TextView tvTestDoneDesc;

  protected TestDoneLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MagicTextButton btnSignOut, TextView tvTestDoneDesc) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSignOut = btnSignOut;
    this.tvTestDoneDesc = tvTestDoneDesc;
  }
}
