/*
 * Practice menu with five grade-band buttons. Each button starts a download of one test id through
 * the inherited startDownload, and all of them pass the same second argument. When a download
 * finishes, the test id is mapped back to a grade title, and GradeActivity opens with both values,
 * followed by the inherited entry animation.
 */
package com.melvivik.tell.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.activities.GradeActivity;

public class PracticeFragment extends AbstractDownloadFragment {

    @BindView(R.id.btnGradeK)
    Button btnGradeK;
    @BindView(R.id.btnGrades12)
    Button btnGrade12;
    @BindView(R.id.btnGrades35)
    Button btnGrade35;
    @BindView(R.id.btnGrades68)
    Button btnGrade68;
    @BindView(R.id.btnGrades912)
    Button btnGrade912;

    public static PracticeFragment newInstance() {
        return new PracticeFragment();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_practice;
    }

    @Override
    public void onDownloadTestFinished(final String testId) {
        String title;
        // The ids here must match those passed to startDownload below; any other id throws
        // IllegalArgumentException instead of opening an untitled screen. For example, a finished
        // download of 91557115 opens GradeActivity titled with practice_grades_3_5.
        switch (testId) {
            case "77490656":
                title = getString(R.string.practice_grade_k);
                break;
            case "58340858":
                title = getString(R.string.practice_grades_1_2);
                break;
            case "91557115":
                title = getString(R.string.practice_grades_3_5);
                break;
            case "45259395":
                title = getString(R.string.practice_grades_6_8);
                break;
            case "59045239":
                title = getString(R.string.practice_grades_9_12);
                break;
            default:
                throw new IllegalArgumentException("Test id " + testId + " not found");
        }
        Intent intent = new Intent(getActivity(), GradeActivity.class);
        // GradeActivity receives the title under GRADE_KEY and the id under TEST_ID_KEY.
        intent.putExtra("GRADE_KEY", title);
        intent.putExtra("TEST_ID_KEY", testId);
        startActivity(intent);
        overrideInAnimation();
    }

    @OnClick(R.id.btnGradeK)
    void onGradeKClicked() {
        // The first argument is the test id that onDownloadTestFinished maps to a title; the
        // second is the same for every button.
        startDownload("77490656", "83547007");
    }

    @OnClick(R.id.btnGrades12)
    void onGrades1_2Clicked() {
        startDownload("58340858", "83547007");
    }

    @OnClick(R.id.btnGrades35)
    void onGrades3_5Clicked() {
        startDownload("91557115", "83547007");
    }

    @OnClick(R.id.btnGrades68)
    void onGrades6_8Clicked() {
        startDownload("45259395", "83547007");
    }

    @OnClick(R.id.btnGrades912)
    void onGrades9_12Clicked() {
        startDownload("59045239", "83547007");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.practice_title);
    }

    @Override
    public void prepareView(View view, @Nullable Bundle savedInstanceState) {
        // Hides the back control on this screen; nothing else is prepared here.
        setBackVisible(false);
    }
}
