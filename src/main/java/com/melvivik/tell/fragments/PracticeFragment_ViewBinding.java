/*
 * Wires PracticeFragment's five grade buttons. For each id it finds the required view, stores it
 * as a Button field on the fragment, keeps its own reference, and attaches a debounced listener
 * that calls the matching click method. unbind clears the fragment fields, removes each listener
 * and drops its own references, then lets AbstractDownloadFragment_ViewBinding release the rest.
 */
package com.melvivik.tell.fragments;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import com.melvivik.tell.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PracticeFragment_ViewBinding extends AbstractDownloadFragment_ViewBinding {
  private PracticeFragment target;

  /**
   * Held separately from the fragment fields so unbind can still detach the listeners after those
   * fields are nulled.
   */
  private View btnGradeKView;
  private View btnGrades12View;
  private View btnGrades35View;
  private View btnGrades68View;
  private View btnGrades912View;

  @UiThread
  public PracticeFragment_ViewBinding(final PracticeFragment target, View source) {
    // The parent binding runs first, so the views it binds are already set before these buttons.
    super(target, source);

    this.target = target;

    View view;
    // The description names both field and method, so a missing id reports which binding failed.
    view = Utils.findRequiredView(source, R.id.btnGradeK, "field 'btnGradeK' and method 'onGradeKClicked'");
    target.btnGradeK = Utils.castView(view, R.id.btnGradeK, "field 'btnGradeK'", Button.class);
    btnGradeKView = view;
    // DebouncingOnClickListener ignores a further click until its pending reset has run, so a
    // quick double tap starts one download rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGradeKClicked();
      }
    });
    // The field btnGrade12 differs from the id btnGrades12; the description strings follow the
    // field name, while the lookups use the layout id.
    view = Utils.findRequiredView(source, R.id.btnGrades12, "field 'btnGrade12' and method 'onGrades1_2Clicked'");
    target.btnGrade12 = Utils.castView(view, R.id.btnGrades12, "field 'btnGrade12'", Button.class);
    btnGrades12View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGrades1_2Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGrades35, "field 'btnGrade35' and method 'onGrades3_5Clicked'");
    target.btnGrade35 = Utils.castView(view, R.id.btnGrades35, "field 'btnGrade35'", Button.class);
    btnGrades35View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGrades3_5Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGrades68, "field 'btnGrade68' and method 'onGrades6_8Clicked'");
    target.btnGrade68 = Utils.castView(view, R.id.btnGrades68, "field 'btnGrade68'", Button.class);
    btnGrades68View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGrades6_8Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGrades912, "field 'btnGrade912' and method 'onGrades9_12Clicked'");
    target.btnGrade912 = Utils.castView(view, R.id.btnGrades912, "field 'btnGrade912'", Button.class);
    btnGrades912View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGrades9_12Clicked();
      }
    });
  }

  @Override
  public void unbind() {
    PracticeFragment target = this.target;
    // A repeated unbind throws because target is nulled on the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.btnGradeK = null;
    target.btnGrade12 = null;
    target.btnGrade35 = null;
    target.btnGrade68 = null;
    target.btnGrade912 = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // listener classes.
    btnGradeKView.setOnClickListener(null);
    btnGradeKView = null;
    btnGrades12View.setOnClickListener(null);
    btnGrades12View = null;
    btnGrades35View.setOnClickListener(null);
    btnGrades35View = null;
    btnGrades68View.setOnClickListener(null);
    btnGrades68View = null;
    btnGrades912View.setOnClickListener(null);
    btnGrades912View = null;

    // The parent is unbound last, after this level's state is cleared.
    super.unbind();
  }
}
