package app.questions;

import android.os.Bundle;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.test.responses.Response;

import java.util.Date;

import com.evsara.mdt.test.responses.PlainTextResponse;

import com.melvivik.tell.fragments.tests.BaseTestFragment;

/**
 * Base class for text response tests (test items that need the user to send text to make the test item completed) - a public abstract class
 * extending BaseTestFragment
 */
public abstract class TextResponseTest extends BaseTestFragment {
    protected boolean focusEditTextOnRestore = false;           // Boolean to keep track whether to focus the edit text or not
    protected PlainTextResponse response;                            // An object of PlainTextResponse to hold the user's response to this test

    /**
     * Add the response to the main list of user's responses of the test session
     * @param reason    -> (CompletionReason) Reason for the completion of this item
     */
    @Override
    protected void addResponse(Response.CompletionReason reason) {

        // A dry run adds nothing to responses and leaves the response object untouched.
        if (isDryRun) {
            Logger.log(Logger.debug, "dry-run test, text response not remembered!");
        } else {
            Logger.log(Logger.info, "Adding text response!");

            // Every call fills in and adds the same PlainTextResponse instance, so a second call
            // re-stamps it and adds it again.
            response.setGroupId(item.getGroupId());         // set group id
            response.setItemId(getProperItemId());          // set item id
            response.setItemType(item.getTypeId());         // set type id
            response.setFinalText(getFinalTextForResponse());       // get the final text to set for the response
            response.setEndDate(new Date());           // set end date
            response.setCompletionReason(reason);           // set reason of completion

            // responses is inherited; response is only non-null once onCreate has run.
            responses.add(response);
        }
    }

    /**
     * Overridden - will be called when the fragment is created; simple create the ItemReponse object and set the start date
     *
     * @param savedInstanceState -> (Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The start date is taken at fragment creation. A re-created fragment builds a new
        // response and gets a new start date, because response is not kept in the saved state.
        super.onCreate(savedInstanceState);

        // addResponse relies on this object, so it must not run before onCreate.
        response = new PlainTextResponse();
        response.setStartDate(new Date());
    }

    /**
     * Helper method - returns the final text to add to the response object
     * @return -> (String) The final text encoded as string
     */
    protected abstract String getFinalTextForResponse();

}
