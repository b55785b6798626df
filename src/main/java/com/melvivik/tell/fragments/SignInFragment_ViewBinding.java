/*
 * Connects the sign-in fragment's fields to its layout and its handlers, and removes those
 * connections on unbind. Each text field gets its own TextWatcher whose afterTextChanged forwards
 * to onAccessCodeTextChanged. The test ID field also forwards editor actions to onDoneAction, and
 * the start button gets a debouncing click listener for onStartClick. Each listener-bearing view
 * and each watcher is kept in a field, because unbind needs the exact watcher instance to remove
 * it and nulls the fragment's fields first. The parent binding is set up before these views and
 * released after them.
 */
package com.melvivik.tell.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvivik.tell.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SignInFragment_ViewBinding extends AbstractDownloadFragment_ViewBinding {
  private SignInFragment target;

  private View viewAccessCode;

  /**
   * Kept so removeTextChangedListener gets the same instance that was added; a new watcher would
   * not match and the old one would stay attached.
   */
  private TextWatcher viewAccessCodeTextWatcher;

  private View viewTestId;

  private TextWatcher viewTestIdTextWatcher;

  private View viewStart;

  public SignInFragment_ViewBinding(final SignInFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.etAccessCode, "field 'etAccessCode' and method 'onAccessCodeTextChanged'");
    target.etAccessCode = Utils.castView(view, R.id.etAccessCode, "field 'etAccessCode'", EditText.class);
    viewAccessCode = view;
    // Only afterTextChanged forwards, so the fragment sees the finished edit; the before and
    // on-change hooks stay empty.
    viewAccessCodeTextWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.onAccessCodeTextChanged(editable);
      }
      @Override
      public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
      }
      @Override
      public void onTextChanged(CharSequence sequence, int start, int before, int count) {
      }
    };
    ((TextView) view).addTextChangedListener(viewAccessCodeTextWatcher);
    view = Utils.findRequiredView(source, R.id.etTestId, "field 'etTestId', method 'onDoneAction', and method 'onAccessCodeTextChanged'");
    target.etTestId = Utils.castView(view, R.id.etTestId, "field 'etTestId'", EditText.class);
    viewTestId = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The return value tells the text view whether the action was consumed; onDoneAction
        // always returns true.
        return target.onDoneAction();
      }
    });
    // A separate watcher instance, so each field's watcher can be removed from its own view.
    viewTestIdTextWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.onAccessCodeTextChanged(editable);
      }
      @Override
      public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
      }
      @Override
      public void onTextChanged(CharSequence sequence, int start, int before, int count) {
      }
    };
    ((TextView) view).addTextChangedListener(viewTestIdTextWatcher);
    view = Utils.findRequiredView(source, R.id.btnStart, "field 'btnStart' and method 'onStartClick'");
    target.btnStart = Utils.castView(view, R.id.btnStart, "field 'btnStart'", Button.class);
    viewStart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStartClick();
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.svSignInForm, "field 'scrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    SignInFragment target = this.target;
    // A second unbind fails here instead of acting on views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAccessCode = null;
    target.etTestId = null;
    target.btnStart = null;
    target.scrollView = null;

    ((TextView) viewAccessCode).removeTextChangedListener(viewAccessCodeTextWatcher);
    // Both the watcher and the view are dropped after removal so the binding holds nothing from
    // the layout.
    viewAccessCodeTextWatcher = null;
    viewAccessCode = null;
    ((TextView) viewTestId).setOnEditorActionListener(null);
    ((TextView) viewTestId).removeTextChangedListener(viewTestIdTextWatcher);
    viewTestIdTextWatcher = null;
    viewTestId = null;
    viewStart.setOnClickListener(null);
    viewStart = null;

    super.unbind();
  }
}
