/*
 * Turns an exception into a message for the user. A user error carried by a failed test
 * initialization or a server response is used when present. A validation failure gets a fixed
 * resource string. Anything else falls back to a string resource chosen by the caller, which is
 * download_failed for the two-argument form.
 */
package app.font;

import android.content.Context;

import com.melvivik.tell.R;
import com.melvivik.tell.components.asynctasks.AsyncDownloadTest;
import com.melvivik.tell.exception.TELLResponseException;
import com.melvivik.tell.test.representation.TELLTestDefinitionValidator;

public class ErrorMessages {


    public static String create(Exception ex, Context context) {
        return create(ex, R.string.download_failed, context);
    }

    public static String create(Exception ex, int defaultMsgId, Context context) {
        if (ex instanceof AsyncDownloadTest.TestInitializationException ) {
            AsyncDownloadTest.TestInitializationException exception = (AsyncDownloadTest.TestInitializationException) ex;
            // If the result or its user error is null, the method falls through to the default
            // message.
            if (exception.getResult() != null && exception.getResult().getUserError() != null) {
                return exception.getResult().getUserError().getMsg();
            }
        } else if (ex instanceof TELLResponseException) {
            TELLResponseException exception = (TELLResponseException) ex;
            // A non-null user error is the gate for returning getErrorMsg; without one, the
            // default message is used.
            if (exception.getUserError() != null) {
                return exception.getErrorMsg();
            }
        } else if (ex instanceof TELLTestDefinitionValidator.TELLTestValidationException) {
            return context.getString(R.string.error_while_download_test_resources);
        }

        // A null ex fails every instanceof check and also ends up here.
        return context.getString(defaultMsgId);
    }
}
