/*
 * Lists the current test's sections, then its additional items, as numbered tasks in a four-column
 * grid and starts the test at the tapped task. The grade and test id arrive as arguments through
 * newInstance and are read in onCreate; the title shows the grade for a dry run and the test id
 * otherwise. The startingTest flag blocks repeated taps until the fragment starts again.
 */
package com.melvivik.tell.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.tell.model.TellSection;

import com.melvivik.tell.R;
import com.melvivik.tell.activities.TestContainerActivity;
import com.melvivik.tell.components.adapters.GradeTestAdapter;
import com.melvivik.tell.test.TELLTestMgr;
import com.melvivik.tell.test.TellTest;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.test.TestMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen to display all tasks in a grade
 */

public class GradeFragment extends AbstractFragment implements GradeTestAdapter.TaskClickListener {
    @BindView(R.id.rvTasks)
    RecyclerView rvTasks;

    /**
     * Read from the arguments in onCreate and used only for the title.
     */
    String grade;
    String testId;

    /**
     * True from the first tap until the next onStart, so another tap while the test activity opens
     * is ignored.
     */
    private boolean startingTest = false;

    private void initGradeTitle() {
        // Requires a current test that is a TellTest.
        TellTest test = (TellTest) TestMgr.getInstance().getCurrentTest();
        if (test.getTestRepresentation().getIsDryRun()) {
            setTitle(getString(R.string.grade_title_practice, grade));
        }
        else {
            setTitle(getString(R.string.grade_title_test, testId));
        }
    }

    private void initRecyclerView() {
        rvTasks.setLayoutManager(new GridLayoutManager(getContext(), 4));

        //add spacing item decorator
        rvTasks.addItemDecoration(new GridSpacingItemDecoration((int) this.getResources().getDimension(R.dimen.task_item_vertical_spacing)));
    }

    private void initTests() {
        TellTest currentTest = (TellTest) TestMgr.getInstance().getCurrentTest();
        app.tell.model.TellTest tellTestDefinition = currentTest.getTestRepresentation();

        //get test names from test definition
        List<GradeTestAdapter.Task> testNames = new ArrayList<>(tellTestDefinition.getSections().size());
        // Numbering runs on across both loops: with 3 sections and 2 additional items, the tasks
        // are numbered 1 to 5.
        int i = 0;
        int number = 0;
        for (; number < tellTestDefinition.getSections().size(); number++) {
            TellSection testDefinition = tellTestDefinition.getSections().get(number);
            testNames.add(new GradeTestAdapter.Task(number + 1, testDefinition.getSectionDescription()));
        }

        // Restarts from the section count, where the first loop stopped, so the additional items
        // follow on.
        number = tellTestDefinition.getSections().size();

        //get additional test names
        for (; i < currentTest.getAdditionalTestItemsCount(); i++, number++) {
            testNames.add(new GradeTestAdapter.Task(number + 1, currentTest.getAdditionalTestItems().get(i)));
        }

        GradeTestAdapter adapter = new GradeTestAdapter(getActivity(), testNames, this);
        rvTasks.setAdapter(adapter);
    }

    /**
     * Use this instead of the constructor so onCreate finds both argument keys.
     */
    public static Fragment newInstance(String grade, String testId) {
        Fragment fragment = new GradeFragment();
        Bundle args = new Bundle(2);

        args.putString("GRADE_KEY", grade);
        args.putString("TEST_ID_KEY", testId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override public int getLayoutResourceId() {
        return R.layout.fragment_grade;
    }

    /**
     * Slides back out after the activity is finished.
     */
    @Override protected void onBackButtonClicked() {
        super.onBackButtonClicked();
        overrideOutAnimation();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is set only when the fragment was created through newInstance.
        grade = getArguments().getString("GRADE_KEY");
        testId = getArguments().getString("TEST_ID_KEY");
    }

    @Override
    public void onGradeTestClicked(GradeTestAdapter.Task task) {
        Logger.log(Logger.debug, "{} selected Test:{}-{} already starting?{}", "GradeFragmentTag", task.getNumber(), task.getDescription(), startingTest);

        if (!startingTest) {
            startingTest = true;

            // Jumps the execution queue to the task number as built in initTests, counting from 1,
            // and resets the instructions before opening the test activity.
            TELLTestMgr.getInstance().getCurrentExecutionQueue().jumpToSection(task.getNumber());
            ((TellTest) TELLTestMgr.getInstance().getCurrentTest()).getTestInstructions().reset();

            Intent intent = new Intent(getContext(), TestContainerActivity.class);
            intent.putExtra("ShowLoadingKey", true);
            startActivity(intent);
        }
    }

    @Override public void onStart() {
        super.onStart();

        // Allows taps again once the fragment is back in view.
        startingTest = false;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout manager and spacing are set before initTests attaches the adapter.
        initRecyclerView();
        initGradeTitle();
        initTests();
    }

    @Override public void prepareView(View view, Bundle savedInstanceState) {
    }

    //applies equal spacing around grid items
    private static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int halfSpace;

        /**
         * Example: a space of 16 gives halfSpace 8, so items sit 16 apart and 16 from the list's
         * edges.
         */
        public GridSpacingItemDecoration(int space) {
            halfSpace = space / 2;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            //apply padding to parent view to mimic padding within item boundaries
            if (parent.getPaddingLeft() != halfSpace) {
                // Padding is applied once, when it is not yet in place; turning off
                // clip-to-padding lets items scroll through the padded edge.
                parent.setPadding(halfSpace, halfSpace, halfSpace, halfSpace);
                parent.setClipToPadding(false);
            }

            // add edge padding
            rect.top = halfSpace;
            // Every item gets halfSpace on all sides, and the parent padding adds the other half
            // at the edges.
            rect.bottom = halfSpace;
            rect.left = halfSpace;
            rect.right = halfSpace;
        }
    }
}
