/*
 * Moves the current test's execution queue forward by one unit on a background thread. It reads
 * the current unit and fetches the next one, optionally starts the test session first, prepares
 * the next unit, writes the current unit's responses and records the section index. The outcome
 * travels in a TaskResult holding a PreparedTestInfo. It is delivered on the main thread to a
 * weakly held listener, or posted as a sticky EventBus event when no listener is attached. The
 * nextUnitFetched and resetDone flags guard a one-time rollback of the queue index when the run is
 * cancelled after the next unit was taken.
 */
package app.storage.async;

import android.os.AsyncTask;

import app.item.ItemRepresentation;
import app.item.TestItem;

import com.melvivik.tell.exception.TELLLogicalException;
import com.melvivik.tell.exception.TELLResponseException;
import com.melvivik.tell.test.TELLTestMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.test.ExecutionQueue;
import com.evsara.mdt.test.ExecutionUnit;
import com.evsara.mdt.test.Test;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.representation.TestRepresentation;
import com.evsara.mdt.test.responses.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import com.dd.plist.NSNumber;
import org.greenrobot.eventbus.EventBus;

public class PrepareTestTask extends AsyncTask<Void,Void,TaskResult<PrepareTestTask.PreparedTestInfo>> {
    /**
     * When true, doInBackground first starts the test session (unless this is a dry run) and then
     * clears the flag. A MIC_CALIBRATION next item sets it again, and its final value is what
     * onPostExecute reports.
     */
    private boolean startFlag;
    /**
     * Responses of the unit being left, written to the current session by storeResponse unless the
     * test is a dry run.
     */
    private ArrayList<Response> responses;
    private ItemRepresentation representation;
    private WeakReference<PrepareTestListener>  weakRefListener;
    /**
     * Atomic because cancel() reads it from another thread; it becomes true once the next unit has
     * been taken from the queue.
     */
    private AtomicBoolean nextUnitFetched;
    /**
     * Lets resetQueueIndex act at most once per run, under the lock on this.
     */
    private boolean resetDone;

    public PrepareTestTask(ArrayList<Response> responses, ItemRepresentation representation, boolean startFlag, PrepareTestListener listener) {
        this.responses = responses;
        this.representation = representation;
        this.startFlag = startFlag;
        this.weakRefListener = new WeakReference <PrepareTestListener>(listener);
        nextUnitFetched = new AtomicBoolean(false);
        this.resetDone=false;

    }

    /**
     * Acts only once per run and only after the next unit was fetched. With an index below 2, e.g.
     * 1, it cannot step back by two, so the counter is reset instead.
     */
    private void resetQueueIndex(){
        synchronized (this) {
            if (nextUnitFetched.get()&&!resetDone) {
                // if next unit has been fetched we decrement the queue index with 2 and fetch a Unit
                resetDone=true;
                ExecutionQueue eq = TELLTestMgr.getInstance().getCurrentExecutionQueue();
                int index = eq.getQueueIndex();
                if (index>=2) {
                    eq.setQueueIndex(index - 2);
                    eq.getNextExecutionUnit();
                } else {
                    eq.resetQueueCounter();
                }

            }
        }
    }

    /**
     * Persists the current section inside an exclusive descriptor transaction. It returns without
     * writing when there is no current test or the descriptor cannot be opened.
     */
    private void storeSectionIndex(ExecutionUnit currentUnit, ExecutionUnit nextUnit, ItemRepresentation nextItemRepresentation ) {
        Test currentTest = TELLTestMgr.getInstance().getCurrentTest();
        Logger.log(Logger.trace, "store section index, currentTest: {}", currentTest);

        if (currentTest == null)
            return;

        TestDescriptor testDescriptor = TestDescriptor.openForExclusiveTransaction(
                currentTest.getTestPath());
        Logger.log(Logger.trace, "testDescriptor:{}", testDescriptor);

        if (testDescriptor == null)
            return;

        // if the next item is the instruction video, remember the section of the previous unit
        if(currentUnit!=null && ItemRepresentation.INSTRUCTION_VIDEO == nextItemRepresentation ) {
            Logger.log(Logger.trace, "remembering previous section number:{} from prev unit:{}", currentUnit.getSectionNum(), currentUnit);
            // For example, leaving a unit of section 2 for an instruction video stores 2.
            testDescriptor.setCurrentSectionIndex(new NSNumber(currentUnit.getSectionNum()));
        } else if (nextUnit!=null) {
            Logger.log(Logger.trace, "remembering current section num:{}, from current unit:{}", nextUnit.getSectionNum(), nextUnit);
            testDescriptor.setCurrentSectionIndex(new NSNumber(nextUnit.getSectionNum()));
        }

        testDescriptor.commit();
        testDescriptor.closeTransaction();
    }

    /**
     * Filled in by doInBackground and read in onPostExecute. When there is no next unit, only
     * dryRunTest is set; item, representation and prevItem stay null and the counts stay 0.
     */
    public  class PreparedTestInfo {
        ItemRepresentation testItemRepresentation ;
        TestItem item ;
        int numOfItems;
        int numOfQuestions;
        int sectionNumber;
        boolean dryRunTest;
        TestItem prevItem;
    }

    /**
     * Overloads AsyncTask.cancel(boolean) with interruption enabled. If the next unit was already
     * taken, it rolls the queue index back; resetDone stops a rollback already done from being
     * repeated.
     */
    public void cancel(){
        super.cancel(true);
        if(nextUnitFetched.get()){
            Logger.log(Logger.warn,"test preparing cancelled, decrement queue index");
            resetQueueIndex();
        }
    }

    /**
     * Fire-and-forget: the thread prepares the given section while doInBackground returns without
     * waiting. The listener can therefore receive the prepared result before that section is
     * ready.
     */
    protected void decryptSectionResourcesAsynchronously(final int sectionNum) {
        Logger.log(Logger.debug, "decrypting section resources asynchronously");
        Thread decThread = new Thread(new Runnable() {
            @Override
            public void run() {
                TELLTestMgr.getInstance().getCurrentExecutionQueue().prepareSectionForExecution(sectionNum, null, null);
                // ignore result because even if fails here we actually don't know it
            }
        }, "RunNextExecutionUnit");
        decThread.start();
    }

     @Override
    protected void onPreExecute() {
        // Clears both flags on the main thread before doInBackground starts.
        nextUnitFetched.set(false);
        resetDone=false;
        super.onPreExecute();
        PrepareTestListener listener = weakRefListener.get();
        if(listener!=null){
            listener.onPrepareTestStarted();
        }
    }

    /**
     * Replaces the listener. While the task runs, only onPrepareTestStarted is replayed, on the
     * caller's thread; the final outcome goes to whichever listener is set when onPostExecute
     * runs.
     */
    @SuppressWarnings("unchecked")
    public void setPrepareTestListener(PrepareTestListener prepareTestListener) {
        weakRefListener= new WeakReference<PrepareTestListener>(prepareTestListener);
        if (getStatus() == Status.RUNNING && prepareTestListener != null) {
            prepareTestListener.onPrepareTestStarted();
        }

    }

    /**
     * Does nothing for a null unit. Responses are skipped for dry runs or a null list, but
     * finalizeAfterExecution runs for every non-null unit. An IOException from writing propagates
     * to the catch in doInBackground.
     */
    protected void storeResponse(boolean dryRun,ExecutionUnit currentUnit) throws IOException {
        if (currentUnit == null)
            return;

        if (!dryRun && responses != null) {
            // store sections' responses
            Logger.log(Logger.info, "storing responses");
            for (int i = 0; i < responses.size(); i++) {
                Response r = responses.get(i);
                if (r != null) {
                    Logger.log(Logger.info, "Storing response: " + r + " For: " + currentUnit);
                    Logger.log(Logger.info, "Stored response:\n" + r.toXML());
                    TELLTestMgr.getInstance().getCurrentSession().writeResponse(r);
                }
            }
        } else {
            Logger.log(Logger.debug, "dry-run test, not storing responses");
        }

        // finalize after execution
        currentUnit.finalizeAfterExecution();
    }

    @Override
    protected TaskResult<PreparedTestInfo> doInBackground(Void... voids) {
        // The info object is attached before any work, so a failed result still carries any fields
        // filled before the exception.
        TaskResult<PreparedTestInfo> result = new TaskResult<>();
        PreparedTestInfo prepTestInfo = new PreparedTestInfo();
        result.setResult(prepTestInfo);
        TestRepresentation testRepresentation = TELLTestMgr.getInstance().getCurrentTest().getTestRepresentation();
        boolean dryRun = testRepresentation.getIsDryRun();
        prepTestInfo.dryRunTest = dryRun;

        Logger.log(Logger.warn, "next execution unit");

        ExecutionQueue eq = TELLTestMgr.getInstance().getCurrentExecutionQueue();
        ExecutionUnit currentUnit;
        ExecutionUnit nextUnit;
        // Holds the queue's monitor across both calls. A cancellation seen in between returns
        // null, which goes to onCancelled.
        synchronized (eq) {
            currentUnit = eq.checkCurrentExecutionUnit();
            if (isCancelled()) {
                return null;
            }
            nextUnit = eq.getNextExecutionUnit();
            if (isCancelled()) {
                resetQueueIndex();
                return null;
            }
            nextUnitFetched.set(true);
        }

        try {
            // The session starts before the already fetched next unit is prepared. If startTest
            // fails, the code throws with its user error and leaves startFlag true. Otherwise the
            // loop polls hasTestStarted with no pause until it reports true or the task is
            // cancelled.
            if (startFlag) {
                if (!dryRun) {
                    // create new test session and start it
                    com.evsara.mdt.system.Result res = com.evsara.mdt.system.Result.createInstance();
                    if (TELLTestMgr.getInstance().startTest(res)) {
                        while (!TELLTestMgr.getInstance().hasTestStarted()) {
                            if (isCancelled()) {
                                return null;
                            }
                        }
                        TELLTestMgr.getInstance().getCurrentSession().startSession(testRepresentation.getMasterCall());
                    } else {
                        throw new TELLResponseException(res.getUserError());
                    }
                }
                // Also cleared for dry runs, so this run consumes the request.
                startFlag = false;
            }

            // The last unit has been passed: the current unit's responses are stored, the session
            // is finalized for a real run, and the result succeeds with default info.
            if (nextUnit == null) {
                // no next unit, no need for preparing it for execution
                storeResponse(dryRun,currentUnit);
                // finalize test
                if (!dryRun) {
                    Logger.log(Logger.info, "finalizing test");
                    TELLTestMgr.getInstance().getCurrentSession().finalizeTest();
                }

            } else {
                // A failed preparation or a missing test item throws TELLLogicalException, and
                // then the current unit's responses are neither stored nor finalized.
                boolean success = nextUnit.prepareForExecution();
                TestItem nextTestItem = (TestItem) nextUnit.getTestItem();
                if (nextTestItem != null && success) {
                    ItemRepresentation itemRepresentation = nextTestItem.getItemRepresentation();
                    // Only these three representations cause side effects here; any other one just
                    // fills the info.
                    switch (itemRepresentation) {
                        case BREATHER_SCREEN:
                            decryptSectionResourcesAsynchronously(nextUnit.getSectionNum());
                            break;
                        case MIC_CALIBRATION:
                            startFlag = true;
                            break;
                        case VOLUME_CALIBRATION:
                            // Sends the calibrating state with the test's access code and
                            // identifier and an empty third argument.
                            String url = testRepresentation.getIdentifier();
                            String pin = TELLTestMgr.getInstance().getCurrentTest().getAccessCode();
                            NetworkMgr.getInstance().getTestStateUpdateMgr().sendCalibratingStateNotification(pin, url, "");
                            Logger.log(Logger.info, "sending CALIBRATING state update notification");
                            break;

                    }
                    prepTestInfo.sectionNumber = nextUnit.getSectionNum();
                    prepTestInfo.item= nextTestItem;
                    prepTestInfo.numOfItems = nextUnit.getNumOfItems();
                    prepTestInfo.numOfQuestions = nextUnit.getNumOfQuestions();
                    prepTestInfo.testItemRepresentation  = itemRepresentation;

                    // remember previous test item if any
                    prepTestInfo.prevItem = currentUnit != null ? (TestItem) currentUnit.getTestItem() : null;

                    // Responses are written and the unit finalized only after the next unit was
                    // prepared; the section index is stored last.
                    storeResponse(dryRun,currentUnit);

                    // store the section index
                    storeSectionIndex(currentUnit, nextUnit, itemRepresentation);
                } else {
                    throw new TELLLogicalException("Test preparation error!");
                }
            }
        } catch (TELLResponseException e) {
            Logger.log(Logger.error,e.getLocalizedMessage());
            result.setException(e);

        } catch (TELLLogicalException e){
            Logger.log(Logger.error,e.getLocalizedMessage());
            result.setException(e);
        }catch (Exception e){
            Logger.log(Logger.error,e.getLocalizedMessage());
            result.setException(e);

        }

        return result;
    }

    @Override
    protected void onPostExecute(TaskResult<PreparedTestInfo> result) {
        PrepareTestListener listener = weakRefListener.get();
        // With no listener attached, a non-null result is posted as an event instead. A null
        // result is dropped.
        if (listener == null) {
            if(result!=null) {
                Logger.log(Logger.debug, "Test prepared: sending sticky event");
                PrepareTestEvent event ;
                if(!result.isSuccessful()){
                    event = new PrepareTestEvent(result.getException());
                } else {
                    PreparedTestInfo testInfo = result.getResult();
                    // startFlag is read from the task field, not from the info, so it includes a
                    // MIC_CALIBRATION change made in doInBackground.
                    event= new PrepareTestEvent(testInfo.testItemRepresentation, testInfo.item, testInfo.numOfItems,
                            testInfo.numOfQuestions,testInfo.sectionNumber, testInfo.dryRunTest, startFlag ,testInfo.prevItem);
                }
                EventBus.getDefault().postSticky(event);

            }
            return;

        }
        // A cancelled preparation reaches onCancelled instead, so a null result is not expected here.
        if (result == null) {
            listener.onPrepareTestCancelled();
        } else if (result.isSuccessful()) {
            PreparedTestInfo testInfo = result.getResult();
            listener.onPrepareTestFinished(testInfo.testItemRepresentation, testInfo.item, testInfo.numOfItems,
                    testInfo.numOfQuestions,testInfo.sectionNumber, testInfo.dryRunTest, startFlag ,testInfo.prevItem);
        } else {
            listener.onPrepareTestFailed(result.getException());
        }
    }

    @Override
    protected void onCancelled(TaskResult<PreparedTestInfo> result) {
        PrepareTestListener listener = weakRefListener.get();
        if (listener != null) {
            listener.onPrepareTestCancelled();
        }
    }

    /**
     * Posted sticky, so EventBus keeps the latest one and delivers it to subscribers that register
     * later. It carries the same values as onPrepareTestFinished, or only an exception.
     */
    public static class PrepareTestEvent {
        private ItemRepresentation representation ;
        private TestItem item ;
        private int numOfItems;
        private int numOfQuestions;
        private int sectionNumber;
        private boolean dryRun;
        private boolean startFlag ;
        private TestItem prevItem;
        private Exception exception;

        public PrepareTestEvent(ItemRepresentation representation, TestItem item, int numOfItems, int numOfQuestions,
                                int sectionNumber, boolean dryRun, boolean startFlag, TestItem prevItem) {
            this.representation = representation;
            this.item = item;
            this.numOfItems = numOfItems;
            this.numOfQuestions = numOfQuestions;
            this.sectionNumber = sectionNumber;
            this.dryRun = dryRun;
            this.startFlag = startFlag;
            this.prevItem = prevItem;
        }

        /**
         * All other fields keep their defaults in an error event.
         */
        public PrepareTestEvent(Exception e) {
            this.exception = e;
        }

        public Exception getException() {
            return exception;
        }

        public TestItem getItem() {
            return item;
        }

        public int getNumOfItems() {
            return numOfItems;
        }

        public int getNumOfQuestions() {
            return numOfQuestions;
        }

        public TestItem getPrevItem() {
            return prevItem;
        }

        public ItemRepresentation getRepresentation() {
            return representation;
        }

        public int getSectionNumber() {
            return sectionNumber;
        }

        public boolean isDryRun() {
            return dryRun;
        }

        public boolean isStartFlag() {
            return startFlag;
        }

        public boolean isSuccessful() {
            return exception==null;
        }
    }

    /**
     * onPrepareTestStarted, onPrepareTestFinished, onPrepareTestFailed and onPrepareTestCancelled
     * are called on the main thread from the task's callbacks, except for the replay in
     * setPrepareTestListener.
     */
    public interface PrepareTestListener {
        void onPrepareTestStarted();

        void onPrepareTestFinished(ItemRepresentation representation, TestItem item, int numOfItems, int numOfQuestions,
                                   int sectionNumber, boolean dryRun, boolean startFlag, TestItem prevItem);

        void onPrepareTestCancelled();

        void onPrepareTestFailed(Exception e);
    }

}
