/*
 * Exposes the layout's root LinearLayout as a public final field that a subclass sets once through
 * the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

public abstract class WordsLayoutBinding extends ViewDataBinding {
  public final LinearLayout llWordsContainer;

  protected WordsLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llWordsContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llWordsContainer = llWordsContainer;
  }
}
