/*
 * Holds the resume and start-new buttons as public final fields. Each is assigned once in the
 * constructor, after ViewDataBinding receives the component, root and field count.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.melvivik.tell.components.MagicTextButton;

public abstract class ResumeBinding extends ViewDataBinding {

    public final MagicTextButton btnResume;
    public final MagicTextButton btnStartNew;

    protected ResumeBinding(Object bindingComponent, View root, int localFieldCount, MagicTextButton btnResume, MagicTextButton btnStartNew) {
        super(bindingComponent, root, localFieldCount);
        this.btnResume = btnResume;
        this.btnStartNew = btnStartNew;
    }

}
