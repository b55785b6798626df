/*
 * Provides an EditText that cuts its text-selection action menu down to a fixed set of editing
 * commands and keeps its own text in saved instance state. Both constructors install
 * ActionModeFilterCallback through init, and it prunes the menu whenever the mode is created or
 * prepared. The saved state holds the text as a String, and restore sets it back after the
 * superclass has restored its own state.
 */
package com.melvivik.tell.components;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

public class TestEditText extends EditText {

    private static class ActionModeFilterCallback implements android.view.ActionMode.Callback {
        /**
         * Select all, cut, copy and paste are kept on every API level; anything that reaches the
         * final return is dropped.
         */
        private boolean isItemWanted(MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.selectAll:
                case android.R.id.cut:
                case android.R.id.copy:
                case android.R.id.paste: {
                    return true;
                }
            }
            // Further editing actions are only kept on API 23 and up
            if (Build.VERSION.SDK_INT >= 23) {
                switch (item.getItemId()) {
                    case android.R.id.pasteAsPlainText:
                    case android.R.id.undo:
                    case android.R.id.redo:
                    case android.R.id.replaceText: {
                        return true;
                    }
                }
            }
            return false;
        }

        private void removeUnwanted(Menu menu) {
            // The loop walks backwards so removing an item does not shift the indexes still to be
            // visited.
            for (int i = menu.size() - 1; i >= 0; --i) {
                MenuItem menuItem = menu.getItem(i);
                if (!isItemWanted(menuItem)) {
                    menu.removeItem(menuItem.getItemId());
                }
            }
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            // For kept items, returning false leaves the click to the default text handling. Any
            // other item is reported as handled and does nothing.
            return !isItemWanted(item);
        }

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            // Pruning on creation removes unwanted items before the menu is first shown; returning
            // true lets the action mode start.
            removeUnwanted(menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {

        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            // Pruning again here removes items added back when the mode is refreshed.
            removeUnwanted(menu);
            return true;
        }
    }

    public TestEditText(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setCustomSelectionActionModeCallback(new ActionModeFilterCallback());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof TestEditTextSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        TestEditTextSavedState savedState = (TestEditTextSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Runs after the superclass restore, so the saved text replaces whatever text the
        // superclass restored.
        savedState.restore(this);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return new TestEditTextSavedState(super.onSaveInstanceState(), this);
    }

    public TestEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    static class TestEditTextSavedState extends BaseSavedState {

        public static final Creator<TestEditTextSavedState> CREATOR = new Creator<TestEditTextSavedState>() {

            @Override
            public TestEditTextSavedState createFromParcel(Parcel in) {
                return new TestEditTextSavedState(in);
            }

            @Override
            public TestEditTextSavedState[] newArray(int arg0) {
                return new TestEditTextSavedState[arg0];
            }
        };
        /**
         * Text captured as a plain String when state is saved; it is written and read back in the
         * same position of the parcel.
         */
        String savedText;

        public TestEditTextSavedState(Parcel source) {
            super(source);
            this.savedText = source.readString();
        }

        void restore(TestEditText view) {
            view.setText(this.savedText);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeString(savedText);
        }

        public TestEditTextSavedState(Parcelable superState, TestEditText view) {
            super(superState);

            // Snapshots the current contents at save time, so later edits do not change the saved
            // value.
            savedText = view.getText().toString();
        }

    }
}
