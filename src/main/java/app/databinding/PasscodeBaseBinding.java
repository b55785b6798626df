/*
 * Abstract binding base holding a submit button and a passcode edit text, both set once from
 * constructor arguments; subclasses pass the mapped views in that order, button first.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class PasscodeBaseBinding extends ViewDataBinding  {
        public final com.melvivik.tell.components.MagicTextButton btnSubmit;
        public final com.melvivik.tell.components.TestEditText etAdminPasscode;
protected PasscodeBaseBinding(Object bindingComponent, View root, int localFieldCount
        , com.melvivik.tell.components.MagicTextButton btnSubmit
        , com.melvivik.tell.components.TestEditText etAdminPasscode
        ) {
        super(bindingComponent, root, localFieldCount);
        this.btnSubmit = btnSubmit;
        this.etAdminPasscode = etAdminPasscode;
        }



        }
