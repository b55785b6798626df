package app.questions;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.test.responses.Response;

import java.util.Date;

import com.melvivik.tell.fragments.tests.BaseTestFragment;

/**
 * Base class for XML response tests (test items that need the user to send XML to make the test item completed) - a public abstract class
 * extending BaseTestFragment
 */
public abstract class XmlResponseTest extends BaseTestFragment {

    /**
     * Add the XML response to the main list of user's responses of the test session
     * @param reason    -> (CompletionReason) Reason for the completion of this item
     */
    @Override
    protected void addResponse(Response.CompletionReason reason) {

        // Nothing is recorded on a dry run.
        if (isDryRun) {
            Logger.log(Logger.debug, "dry-run test, xml response not remembered!");
        } else {
            Logger.log(Logger.info, "Adding xml response!");

            // A new Response is built on every call, so each call adds a separate entry.
            Response response = new Response();
            response.setGroupId(item.getGroupId());     // set group id
            response.setItemId(getProperItemId());      // set item id
            response.setItemType(item.getTypeId());     // set type id
            // Both dates are taken when this method runs. The end date is 10000 ms later, a fixed
            // 10-second span.
            response.setStartDate(new Date());         // set start date
            response.setEndDate(new Date((new Date()).getTime()+10000));       // set end date

            responses.add(response);

        }
    }
}
