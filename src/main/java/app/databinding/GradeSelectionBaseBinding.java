/*
 * Abstract binding base for a screen of five MagicTextButton fields, the LinearLayout svButtons,
 * and two included layout bindings: include as TitleBarBinding and include2 as
 * DownloadErrorBinding. Subclasses resolve all eight from the mapped view array and pass them in
 * parameter order. Five arguments share a type, so a swap would still compile.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class GradeSelectionBaseBinding extends ViewDataBinding  {
        public final com.melvivik.tell.components.MagicTextButton btnGradeK;
        public final com.melvivik.tell.components.MagicTextButton btnGrades12;
        public final com.melvivik.tell.components.MagicTextButton btnGrades35;
        public final com.melvivik.tell.components.MagicTextButton btnGrades68;
        public final com.melvivik.tell.components.MagicTextButton btnGrades912;
        /**
         * These are child bindings, not views. The subclass must register them with
         * setContainedBinding and forward invalidation and execution to them.
         */
        public final TitleBarBinding include;
        public final DownloadErrorBinding include2;
        public final android.widget.LinearLayout svButtons;
protected GradeSelectionBaseBinding(Object bindingComponent, View root, int localFieldCount
        , com.melvivik.tell.components.MagicTextButton btnGradeK
        , com.melvivik.tell.components.MagicTextButton btnGrades12
        , com.melvivik.tell.components.MagicTextButton btnGrades35
        , com.melvivik.tell.components.MagicTextButton btnGrades68
        , com.melvivik.tell.components.MagicTextButton btnGrades912
        , TitleBarBinding include
        , DownloadErrorBinding include2
        , android.widget.LinearLayout svButtons
        ) {
        super(bindingComponent, root, localFieldCount);
        this.btnGradeK = btnGradeK;
        this.btnGrades12 = btnGrades12;
        this.btnGrades35 = btnGrades35;
        this.btnGrades68 = btnGrades68;
        this.btnGrades912 = btnGrades912;
        this.include = include;
        this.include2 = include2;
        this.svButtons = svButtons;
        }



        }
