/*
 * Base for the app's fragments: inflates the subclass layout with data binding, binds views and
 * toolbar clicks through ButterKnife, then calls prepareView once the view exists. It also holds a
 * shared progress HUD, tracks started and ending state, and passes keyboard work to the host
 * activity when that activity is a KeyboardController. Subclasses supply the layout id and
 * prepareView, and may override onKeyDown and onStorageChange, which by default return false.
 */
package com.melvivik.tell.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.WelcomeActivity;
import com.evsara.mdt.logger.Logger;

import app.keyboard.KeyboardVisibilityListener;
import app.keyboard.KeyboardController;

import storage.StorageChangeEvent;

/**
 * Abstract class to hold common functionality of fragments and assure consistency.
 */

public abstract class AbstractFragment extends Fragment {
    /**
     * Optional views: layouts without them leave these fields null, which the setters below check.
     */
    @BindView(R.id.title)
    protected TextView tvTitle;

    @BindView(R.id.vBack)
    View vBack;

    @BindView(R.id.vHome)
    View vHome;


    /**
     * Obtained from ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Set by showProgress and cleared by dismissProgress once it has dismissed it.
     */
    private KProgressHUD progressHUD;
    private boolean isStarted = false;
    /**
     * Set when the user chose back or home; never reset in this class.
     */
    private boolean ending;

    /**
     * Null when the host activity is not a KeyboardController; each use checks for that.
     */
    protected KeyboardController keyboardControllerContainer;

    public abstract int getLayoutResourceId();

    public abstract void prepareView(View view, Bundle savedInstanceState);

    protected void addKeyboardListener(KeyboardVisibilityListener listener) {
        if (keyboardControllerContainer != null) {
            keyboardControllerContainer.addKeyboardListener(listener);
        }
    }

    protected void dismissProgress() {
        // Skipped when detached; a HUD that exists but is not showing is kept and only logged.
        if (getActivity() == null) {
            Logger.log(Logger.trace, "dismissing dialog when not attached (null activity) from {}", this);
            return;
        }

        if (progressHUD != null) {
            if (progressHUD.isShowing()) {
                progressHUD.dismiss();
                progressHUD = null;
            }
            else {
                Logger.log(Logger.trace, "dismissing dialog that is not showing from {}", this);
            }
        }
    }

    protected void hideKeyboard() {
        if (keyboardControllerContainer != null) {
            keyboardControllerContainer.hideKeyboard();
        }
    }

    protected boolean isEnding() {
        return ending;
    }

    public boolean isProgressShowing() {
        return progressHUD != null && progressHUD.isShowing();
    }

    protected final boolean isStarted() {
        return isStarted;
    }

    @Override public void onAttach(Context activity) {
        Logger.log(Logger.trace, "Fragment onAttach() {}", this);

        //get keyboard-controller
        try {
            // The attached context is cast to the controller; a ClassCastException leaves it null.
            keyboardControllerContainer = (KeyboardController) activity;
        }
        catch (ClassCastException e) {
            //ignore - keyboard visibility not applicable to activity
        }

        super.onAttach(activity);
    }

    @OnClick(R.id.vBack)
    @Optional
    protected void onBackButtonClicked() {
        // Marked as ending before finishing so isEnding reports it during teardown.
        ending = true;
        getActivity().finish();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(Logger.trace, "Fragment onCreateView() {}", this);
        // Clears the container's disappearing children, then inflates without attaching, since the
        // fragment manager adds the root, and binds views to that root.
        if (container != null) {
            container.clearDisappearingChildren();
        }

        ViewDataBinding binding = DataBindingUtil.inflate(inflater, getLayoutResourceId(), container, false);
        View root = binding.getRoot();

        unbinder = ButterKnife.bind(this, root);

        return root;
    }

    @Override public void onDestroyView() {
        Logger.log(Logger.trace, "Fragment onDestroyView() {}", this);

        super.onDestroyView();
        // Unbinding also nulls the toolbar fields, so later setter calls find them null and do
        // nothing.
        unbinder.unbind();
    }

    @Override public void onDetach() {
        Logger.log(Logger.trace, "Fragment onDetach() {}", this);

        super.onDetach();
    }

    @OnClick(R.id.vHome)
    @Optional
    protected void onHomeButtonClicked() {
        ending = true;

        Intent intent = new Intent(getActivity(), WelcomeActivity.class);
        // CLEAR_TOP finishes activities above an existing WelcomeActivity; NEW_TASK lets the
        // intent start a task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Default for key events passed here: not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Logger.log(Logger.trace, "Fragment onSaveInstanceState() {}", this);
    }

    @Override public void onStart() {
        super.onStart();

        isStarted = true;
    }

    @Override public void onStop() {
        // Cleared before super.onStop and set after super.onStart, so isStarted is true only
        // between them.
        isStarted = false;

        super.onStop();
    }

    /**
     * Default: no reaction to storage changes.
     */
    public boolean onStorageChange(StorageChangeEvent changeEvent) {
        return false;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after views were bound in onCreateView; the keyboard controller then receives the
        // view.
        prepareView(view, savedInstanceState);

        if (keyboardControllerContainer != null) {
            keyboardControllerContainer.attachKeyboard(view);
        }
    }

    /**
     * Forward navigation: the new screen slides in from the right.
     */
    protected void overrideInAnimation() {
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Back navigation: the reverse slide.
     */
    protected void overrideOutAnimation() {
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    protected void removeKeyboardListener(KeyboardVisibilityListener listener) {
        if (keyboardControllerContainer != null) {
            keyboardControllerContainer.removeKeyboardListener(listener);
        }
    }

    protected void setBackEnabled(boolean enabled) {
        if (vBack != null) {
            vBack.setEnabled(enabled);
        }
    }

    protected void setBackVisible(boolean visible) {
        if (vBack != null) {
            vBack.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setHomeEnabled(boolean enabled) {
        if (vHome != null) {
            vHome.setEnabled(enabled);
        }
    }

    /**
     * Throws when the layout has no title view or the view is not bound.
     */
    protected void setTitle(String title) {
        if (tvTitle == null) {
            throw new UnsupportedOperationException("TextView is null - view doesn't contain this field or view is not binded");
        }
        tvTitle.setText(title);
    }

    protected void setTitle(int title) {
        if (tvTitle == null) {
            throw new UnsupportedOperationException("TextView is null - view doesn't contain this field or view is not binded");
        }
        tvTitle.setText(title);
    }

    protected void setToolbarButtonsEnabled(boolean enabled) {
        setBackEnabled(enabled);
        setHomeEnabled(enabled);
    }

    /**
     * Hides the keyboard first; the spinning HUD cannot be cancelled by the user, so a matching
     * dismissProgress is needed.
     */
    protected void showProgress(String label, String description) {
        if (keyboardControllerContainer != null) {
            keyboardControllerContainer.hideKeyboard();
        }

        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setLabel(label)
                .setDetailsLabel(description)
                .show();
    }


}
