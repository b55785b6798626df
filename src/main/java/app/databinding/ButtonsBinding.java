/*
 * Holds the four buttons of the buttons layout as public final fields. Each is assigned once from
 * the constructor arguments so that callers reach the views directly.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.melvivik.tell.components.MagicTextButton;

public abstract class ButtonsBinding extends ViewDataBinding {

    // Views
    public final MagicTextButton btnEmergency;
    public final MagicTextButton btnOther;
    public final MagicTextButton btnStudent;
    public final MagicTextButton btnTimeEnded;

    protected ButtonsBinding(Object bindingComponent, View root, int localFieldCount,
                             MagicTextButton btnEmergency,
                             MagicTextButton btnOther,
                             MagicTextButton btnStudent,
                             MagicTextButton btnTimeEnded
    ) {
        // localFieldCount tells ViewDataBinding how many observable fields the subclass may listen
        // to.
        super(bindingComponent, root, localFieldCount);
        this.btnEmergency = btnEmergency;
        this.btnOther = btnOther;
        this.btnStudent = btnStudent;
        this.btnTimeEnded = btnTimeEnded;
    }

}
