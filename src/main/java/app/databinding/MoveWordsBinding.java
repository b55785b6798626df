/*
 * Exposes six views of the move-words layout as public final fields. These are a sentence flow
 * layout, two relative layouts, a percent relative layout, a word view and its placeholder text
 * view. Each is assigned once in the constructor, after ViewDataBinding receives the component,
 * root and field count.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.melvivik.tell.components.FlowWordView;

import org.apmem.tools.layouts.FlowLayout;

public abstract class MoveWordsBinding extends ViewDataBinding {
    // views
    public final FlowLayout flSentence;
    public final RelativeLayout rlMoveWordContainer;
    public final PercentRelativeLayout rlTestMoveWordsContainer;
    public final RelativeLayout topView;
    public final FlowWordView tvWordMove;
    public final TextView tvWordMoveSpaceholder;

    protected MoveWordsBinding(
            Object bindingComponent,
            View root, int localFieldCount,

            FlowLayout flSentence,
            RelativeLayout rlMoveWordContainer,
            PercentRelativeLayout rlTestMoveWordsContainer,
            RelativeLayout topView,
            FlowWordView tvWordMove,
            TextView tvWordMoveSpaceholder
    ) {
        // Must run before the assignments below, since a Java constructor calls its superclass
        // first.
        super(bindingComponent, root, localFieldCount);
        this.flSentence = flSentence;
        this.rlMoveWordContainer = rlMoveWordContainer;
        this.rlTestMoveWordsContainer = rlTestMoveWordsContainer;
        this.topView = topView;
        this.tvWordMove = tvWordMove;
        this.tvWordMoveSpaceholder = tvWordMoveSpaceholder;
    }

}
