/*
 * Abstract binding base holding a task button and a description text view, assigned once from
 * constructor arguments in that order by the subclass that maps the layout.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class TaskBaseBinding extends ViewDataBinding  {
        public final com.melvivik.tell.components.MagicTextButton btnTask;
        public final android.widget.TextView tvTaskDescription;
protected TaskBaseBinding(Object bindingComponent, View root, int localFieldCount
        , com.melvivik.tell.components.MagicTextButton btnTask
        , android.widget.TextView tvTaskDescription
        ) {
        super(bindingComponent, root, localFieldCount);
        this.btnTask = btnTask;
        this.tvTaskDescription = tvTaskDescription;
        }



        }
