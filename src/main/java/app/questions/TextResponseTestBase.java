/*
 * Lets a BaseTestFragment subclass complete items without recording anything, because addResponse
 * here does nothing.
 */
package app.questions;

import com.evsara.mdt.test.responses.Response;

import com.melvivik.tell.fragments.tests.BaseTestFragment;

public abstract class TextResponseTestBase extends BaseTestFragment {

    @Override
    protected void addResponse(Response.CompletionReason completionReason) {
    }
}
