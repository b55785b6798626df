/*
 * Binds the fragment's four views to its fields by id and sends eraser clicks to onEraserClicked.
 * unbind nulls those fields, detaches the click listener and then calls the parent's unbind.
 */
package com.melvivik.tell.fragments.tests;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvivik.tell.R;
import com.melvivik.tell.components.DrawTextView;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DrawTextFragment_ViewBinding extends AbstractFragment_ViewBinding {

    private DrawTextFragment target;
    private View clickTarget;

    public DrawTextFragment_ViewBinding(final DrawTextFragment target, View view) {
        super(target, view);
        this.target = target;

        target.ivTextBg = Utils.findRequiredViewAsType(view, R.id.ivDrawTextBg, "field 'ivTextBg'", ImageView.class);
        target.vDrawText = Utils.findRequiredViewAsType(view, R.id.vDrawText, "field 'vDrawText'", DrawTextView.class);
        target.rlDrawText = Utils.findRequiredViewAsType(view, R.id.rlDrawText, "field 'rlDrawText'", RelativeLayout.class);
        // The eraser is looked up as a plain View first because it serves as both the field and
        // the click source. It is kept in clickTarget so unbind can detach the listener.
        View eraserView = Utils.findRequiredView(view, R.id.ivEraser, "field 'ivEraser' and method 'onEraserClicked'");
        target.ivEraser = Utils.castView(eraserView, R.id.ivEraser, "field 'ivEraser'", ImageView.class);
        clickTarget = eraserView;
        // ButterKnife's debouncing listener drops repeat clicks that arrive in quick succession.
        clickTarget.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onEraserClicked();
            }
        });
    }

    @Override
    public void unbind() {
        DrawTextFragment target = this.target;
        // A second unbind throws, because target was nulled by the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.ivTextBg = null;
        target.vDrawText = null;
        target.rlDrawText = null;
        target.ivEraser = null;

        clickTarget.setOnClickListener(null);
        clickTarget = null;

        // The parent's bindings are cleared only after this class's own fields.
        super.unbind();
    }
}
