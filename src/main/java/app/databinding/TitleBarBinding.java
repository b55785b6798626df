package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding type of the included toolbar_blue. Holds no view fields; the owner only invalidates
 * and runs it.
 */
public abstract class TitleBarBinding extends ViewDataBinding {
  protected TitleBarBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
