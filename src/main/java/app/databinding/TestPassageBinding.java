/*
 * Exposes seven views of the test passage layout as public final fields. These are two edit texts,
 * a scroll view, two text views and two plain views. Each is assigned once in the constructor,
 * after ViewDataBinding receives the component, root and field count.
 */
package app.databinding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.melvivik.tell.components.TestEditText;

public abstract class TestPassageBinding extends ViewDataBinding {
    // views
    public final TestEditText etAnswer;
    public final TestEditText etSummary;
    public final View fakeView;
    public final ScrollView svMainScroll;
    public final TextView tvPassage;
    public final TextView tvQuestion;
    public final View vSeparator;

    protected TestPassageBinding(
            Object bindingComponent,
            View root,
            int localFieldCount,

            TestEditText etAnswer,
            TestEditText etSummary,
            View fakeView,
            ScrollView svMainScroll,
            TextView tvPassage,
            TextView tvQuestion,
            View vSeparator
    ) {
        // Runs first because a Java constructor must call its superclass before touching fields.
        super(bindingComponent, root, localFieldCount);
        this.etAnswer = etAnswer;
        this.etSummary = etSummary;
        this.fakeView = fakeView;
        this.svMainScroll = svMainScroll;
        this.tvPassage = tvPassage;
        this.tvQuestion = tvQuestion;
        this.vSeparator = vSeparator;
    }

}
