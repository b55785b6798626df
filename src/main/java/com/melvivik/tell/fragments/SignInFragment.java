/*
 * Runs the sign-in form where a user enters an access code and a test ID and starts downloading
 * the test. Both fields are reformatted as the user types into digit groups split by dashes, for
 * example 123-45-678. The dashes are stripped again before the values are logged or passed to
 * startDownload. The start button is disabled when the download reports it has started and
 * re-enabled by the cancelled, failed, no-network and finished callbacks; on success the typed
 * access code is stored, TestContainerActivity is launched and the hosting activity finishes. A
 * keyboard listener, added in onCreate and removed in onDestroy, scrolls the form so the start
 * button stays above the on-screen keyboard.
 */
package com.melvivik.tell.fragments;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.melvivik.tell.R;
import com.melvivik.tell.TellApplication;
import com.melvivik.tell.activities.TestContainerActivity;
import com.melvivik.tell.test.TELLTestMgr;
import com.evsara.mdt.logger.Logger;

import app.keyboard.KeyboardVisibilityListener;

public class SignInFragment extends AbstractDownloadFragment implements KeyboardVisibilityListener {
    @BindView(R.id.etAccessCode)
    protected EditText etAccessCode;

    @BindView(R.id.etTestId)
    protected EditText etTestId;

    @BindView(R.id.btnStart)
    protected Button btnStart;

    @BindView(R.id.svSignInForm)
    protected ScrollView scrollView;

    /**
     * Inserts a dash after the third and fifth characters of a digit string: "1234567" becomes
     * "123-45-67", and "123" becomes "123-" with a trailing dash, which isTextCorrect still
     * accepts.
     */
    private String addDividers(String newText) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < newText.length(); i++) {
            sb.append(newText.charAt(i));
            if (i == 2 || i == 4) {
                sb.append('-');
            }
        }
        return sb.toString();
    }

    /**
     * Scrolls only when the keyboard's top edge lies above the button's bottom edge in screen
     * coordinates. Example: keyboard top 1200, button bottom 1300 and bottom padding 20 give a
     * difference of -120, so the form scrolls by 120 and the button's bottom moves to 1180, 20
     * pixels above the keyboard.
     */
    private void adjustScrollPosition(final KeyboardView keyboardView) {
        int[] location = new int[2];
        int[] locationBtnStart = new int[2];
        keyboardView.getLocationOnScreen(location);

        btnStart.getLocationOnScreen(locationBtnStart);
        final int btnStartBottom = locationBtnStart[1] + btnStart.getHeight();

        final int keyboardTop = location[1];
        if (keyboardTop < btnStartBottom) {
            final int difference = keyboardTop - btnStartBottom - btnStart.getPaddingBottom();
            // Posting defers the scroll to the UI thread's message queue instead of scrolling from
            // inside the keyboard callback.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollBy(0, -difference);
                }
            });
        }
    }

    /**
     * Keeps only digit characters, so "123-45-67" yields "1234567" and an empty or all-dash input
     * yields "".
     */
    private String getDigits(CharSequence sequence) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sequence.length(); i++) {
            char position = sequence.charAt(i);
            if (Character.isDigit(position)) {
                sb.append(position);
            }
        }
        return sb.toString();
    }

    /**
     * Accepts text whose characters at index 3 and 6 are dashes and all others digits; shorter
     * text only needs its existing positions to match, so "" and "12" pass.
     */
    private boolean isTextCorrect(CharSequence sequence) {
        boolean isAllCharactersCorrect = true;
        for (int i = 0; i < sequence.length(); i++) {
            if ((i == 3) || (i == 6)) {
                isAllCharactersCorrect &= ('-' == sequence.charAt(i));
            } else {
                isAllCharactersCorrect &= Character.isDigit(sequence.charAt(i));
            }
        }
        return isAllCharactersCorrect;
    }

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_signin;
    }

    /**
     * Shared by both fields. When the text breaks the pattern it is rebuilt from its digits, so
     * typing a fourth digit into "123" gives "1234", which becomes "123-4". The replace fires this
     * callback again, but rebuilt text always passes isTextCorrect, so it stops after one nested
     * call. Deleting the dash from "123-45" gives "12345", which is rebuilt with the dash
     * restored.
     */
    @OnTextChanged(value = {R.id.etAccessCode, R.id.etTestId}, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void onAccessCodeTextChanged(Editable s) {
        String text = s.toString();
        if (!isTextCorrect(text)) {
            String newText = getDigits(text);
            newText = addDividers(newText);
            s.replace(0, s.length(), newText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy so the listener does not outlive the fragment.
        addKeyboardListener(this);
    }

    @Override
    public void onDestroy() {
        removeKeyboardListener(this);
        super.onDestroy();
    }

    /**
     * Pressing the keyboard's action key in the test ID field starts the download; returning true
     * marks the action as handled.
     */
    @OnEditorAction(R.id.etTestId)
    boolean onDoneAction() {
        onStartClick();
        return true;
    }

    @Override
    public void onDownloadCancelled() {
        super.onDownloadCancelled();
        btnStart.setEnabled(true);
    }

    @Override
    public void onDownloadFailed(Exception e) {
        // A failed download empties both fields so the user has to enter them again.
        etAccessCode.setText("", TextView.BufferType.EDITABLE);
        etTestId.setText("", TextView.BufferType.EDITABLE);
        // re-apply the digit filter to the cleared fields
        etAccessCode.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
        etTestId.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
        // Parent handling runs before the button is re-enabled.
        super.onDownloadFailed(e);
        btnStart.setEnabled(true);
    }

    @Override
    public void onDownloadStarted() {
        super.onDownloadStarted();
        btnStart.setEnabled(false);
    }

    @Override
    public void onDownloadTestFinished(String pin) {
        btnStart.setEnabled(true);
        // The raw text, dashes and surrounding spaces included, is stored; prepareView puts it
        // back into the field on the next sign-in.
        TellApplication.getInstance().saveAccessCode(etAccessCode.getText().toString());
        String accessCode = etAccessCode.getText().toString().trim();
        String testId = etTestId.getText().toString().trim();
        // The logging tokens now get the pin of the test the test manager holds as current,
        // replacing the empty pin set in onStartClick.
        Logger.setTestLoggingTokens_testId_pin(getDigits(accessCode), getDigits(testId), TELLTestMgr.getInstance().getCurrentTest().getPin());
        // Finishing the hosting activity after the start removes the sign-in screen from the back
        // stack.
        startActivity(new Intent(getActivity(), TestContainerActivity.class));
        getActivity().finish();
    }

    @Override
    public void onKeyboardHidden(KeyboardView keyboardView) {
    }

    @Override
    public void onKeyboardShown(KeyboardView keyboardView) {
        // While the progress indicator is up, focus is dropped and the keyboard hidden so no field
        // can be edited during the download; the scroll adjustment below still runs.
        if (isProgressShowing()) {
            View view = getView().findFocus();
            if (view != null) {
                view.clearFocus();
            }
            hideKeyboard();
        }
        adjustScrollPosition(keyboardView);
    }

    @Override
    public void onNoNetwork() {
        super.onNoNetwork();
        btnStart.setEnabled(true);
    }

    @OnClick(R.id.btnStart)
    protected void onStartClick() {
        Logger.log(Logger.debug, "Starting startTest");
        String accessCode = etAccessCode.getText().toString().trim();
        String testId = etTestId.getText().toString().trim();
        // No pin is known before the download, so an empty one is logged here.
        Logger.setTestLoggingTokens_testId_pin(getDigits(accessCode), getDigits(testId), "");
        // Both values are passed without dashes, with the test ID as the first argument and the
        // access code as the second.
        startDownload(getDigits(testId), getDigits(accessCode));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // re-apply the digit filter after the restored state
        etAccessCode.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
        etTestId.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        setBackVisible(false);
        // Prefills the access code saved after the last successful download.
        etAccessCode.setText(TellApplication.getInstance().getStoredAccessCode());
    }
}
