/*
 * Queues test-state notifications and uploads them one at a time from a single background daemon
 * thread. Each send*StateNotification method passes a fixed state name to
 * sendStateNotificationHelper. The helper wraps a TestState in a DEFAULT-priority QueueTask and
 * enqueues it only for a test that has a descriptor on disk or is the current non-dry-run test.
 * The daemon waits, dequeues a task, gets transfer permission and posts the task through one
 * reused UpdateState; on a try-again error it re-queues the task and backs off. A static exit
 * flag, set by shutdown, stops both the daemon loop and checkDaemons restarts.
 */
package com.evsara.mdt.network;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.logger.LoggerContext;
import com.evsara.mdt.network.operations.UpdateState;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.network.utils.NetworkStats;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.test.Test;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.test.TestState;
import com.evsara.mdt.utils.PriorityProducerConsumerQueue;
import com.evsara.mdt.utils.QueueTask;

import java.io.IOException;

public class NetworkTestStateUpdateMgr extends NetworkStats {
    /**
     * Single queue shared by the send methods, which produce tasks, and the daemon, which consumes
     * them; it is also exposed through getTestStateQueue.
     */
    private PriorityProducerConsumerQueue testStateQueue;
    /**
     * Back-off in seconds, multiplied by 1000 for Thread.sleep: the value 10 gives a 10000 ms
     * pause at daemon start and after each try-again failure.
     */
    private static int backOffTimeout = 10;
    /**
     * Static, so shutting down any one instance stops the daemon loops and restarts of every
     * instance.
     */
    private static volatile boolean isTestStateUpdateDaemonExit = false;
    private Thread uploadStateDaemon;

    public NetworkTestStateUpdateMgr() {
        testStateQueue = new PriorityProducerConsumerQueue(0);
        Logger.log(Logger.debug, "creating test state queue");
        uploadStateDaemon = new Thread(new Runnable() {
            public void run() {
                // The do-while reruns the daemon method if it throws, so a failure such as a bad
                // payload cast restarts the loop after its initial back-off, until the exit flag
                // is set.
                do {
                    try {
                        uploadTestStateUpdateDaemon();
                    } catch (Exception e) {
                        Logger.log(Logger.error, "Error in Test State update Daemon", e);
                    }
                } while (!isTestStateUpdateDaemonExit);
            }
        }, "UploadTestStateUpdateDaemon");
        uploadStateDaemon.start();
    } // end NetworkTestStateUpdateMgr

    /**
     * While not shut down, replaces the daemon thread if it has terminated, or creates one if none
     * exists, since a finished Thread cannot be started again.
     */
    public void checkDaemons() {

        if (!isTestStateUpdateDaemonExit) {

            if (uploadStateDaemon != null) {
                if (!uploadStateDaemon.isAlive()) {
                    Logger.log(Logger.info, "Restarting a stopped thread");
                    // a terminated thread cannot be started again, so replace it
                    uploadStateDaemon = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            do {
                                try {
                                    uploadTestStateUpdateDaemon();
                                } catch (Exception e) {
                                    Logger.log(Logger.error, "Error in Test State update Daemon", e);
                                }
                            } while (!isTestStateUpdateDaemonExit);
                        }
                    }, "UploadTestStateUpdateDaemon");
                    uploadStateDaemon.start();

                } else {
                    Logger.log(Logger.info, "Upload Test State looks fine!");
                }

            } else {
                // Unlike the other two thread bodies, this one has no retry wrapper: if
                // uploadTestStateUpdateDaemon throws, the thread ends and only a later
                // checkDaemons call replaces it.
                uploadStateDaemon = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadTestStateUpdateDaemon();
                    }
                }, "UploadTestStateUpdateDaemon");
                uploadStateDaemon.start();
                Logger.log(Logger.info, "Starting Upload State, found null!");
            }
        }
    }

    public PriorityProducerConsumerQueue getTestStateQueue() {
        return this.testStateQueue;
    }

    public void sendCalibratingStateNotification(String tin, String pin, String historyOfThisTestSoFar) {
        Logger.log(Logger.debug, "sending notification");
        String state = "CALIBRATING";
        sendStateNotificationHelper(state, tin, pin, historyOfThisTestSoFar);
    }
    public void sendCancelledStateNotification(String tin, String pin, String historyOfThisTestSoFar) {
        Logger.log(Logger.debug, "sending notification");
        String state = "CANCELLED";
        sendStateNotificationHelper(state, tin, pin, historyOfThisTestSoFar);
    }
    public void sendDownloadingStateNotification(String tin, String pin, String historyOfThisTestSoFar) {
        Logger.log(Logger.debug, "sending notification");
        String state = "DOWNLOADING";
        sendStateNotificationHelper(state, tin, pin, historyOfThisTestSoFar);
    }
    public void sendExpiredStateNotification(String tin, String pin, String historyOfThisTestSoFar) {
        Logger.log(Logger.debug, "sending notification");
        String state = "EXPIRED";
        sendStateNotificationHelper(state, tin, pin, historyOfThisTestSoFar);
    }
    public void sendFinishedStateNotification(String tin, String pin, String historyOfThisTestSoFar) {
        Logger.log(Logger.debug, "sending notification");
        String state = "FINISHED";
        sendStateNotificationHelper(state, tin, pin, historyOfThisTestSoFar);
    }
    public void sendInProgressStateNotification(String tin, String pin, String historyOfThisTestSoFar) {
        Logger.log(Logger.debug, "sending notification");
        String state = "IN_PROGRESS";
        sendStateNotificationHelper(state, tin, pin, historyOfThisTestSoFar);
    }
    public void sendResponsesUploadedStateNotification(String tin, String pin, String historyOfThisTestSoFar) {
        Logger.log(Logger.debug, "sending notification");
        String state = "RESPONSES_UPLOADED";
        sendStateNotificationHelper(state, tin, pin, historyOfThisTestSoFar);
    }
    public void sendResumedStateNotification(String tin, String pin, String historyOfThisTestSoFar) {
        Logger.log(Logger.debug, "sending notification");
        String state = "RESUMED";
        sendStateNotificationHelper(state, tin, pin, historyOfThisTestSoFar);
    }

    /**
     * Derives the on-disk test path from tin and pin. Both branches build the same task; the
     * second covers a test whose descriptor is not on disk yet.
     */
    public void sendStateNotificationHelper(String state, String tin, String pin, String historyOfThisTestSoFar) {
        Logger.log(Logger.debug, "task queue address:{}", this.testStateQueue);
        String testPath = TestMgr.getTestPath(tin, pin);
        if (TestDescriptor.exists(testPath)) {
            TestState testState = new TestState(state, pin, historyOfThisTestSoFar);
            QueueTask queueTask = new QueueTask("upload-test-status-update-task",
                QueueTask.MDTQueueTask_Type.TestStatusUpdate,
                QueueTask.MDTQueueTask_Command.UploadTestStatusUpdate,
                QueueTask.MDTQueueTask_Priority.DEFAULT,
                testState);
            this.testStateQueue.enqueue(queueTask);
            Logger.log(Logger.debug, "queuing test state task");
        } else {
            TestMgr testMgr = TestMgr.getInstance();
            Test testDescriptor = testMgr.getCurrentTest();
            // Queues only when the current test's pin matches and the test is not a dry run;
            // otherwise the notification is discarded with only a debug log.
            if (testDescriptor != null &&
                testDescriptor.getPin().equals(pin) &&
                !testDescriptor.getTestRepresentation().getIsDryRun()) {

                TestState testState = new TestState(state, pin, historyOfThisTestSoFar);

                QueueTask queueTask = new QueueTask("upload-test-status-update-task",
                    QueueTask.MDTQueueTask_Type.TestStatusUpdate,
                    QueueTask.MDTQueueTask_Command.UploadTestStatusUpdate,
                    QueueTask.MDTQueueTask_Priority.DEFAULT,
                    testState);
                this.testStateQueue.enqueue(queueTask);
                Logger.log(Logger.debug, "sending notification for a not-active-yet test");
            } else {
                Logger.log(Logger.debug, "not queue-ing test state task -- no test descriptor found, probably dry-run test");
            }
        }
    }

    /**
     * Sets the flag, then interrupts the daemon, which breaks any back-off sleep. The sleep's
     * catch only logs, so the loop exits at its next flag check.
     */
    public void shutdown() {
        isTestStateUpdateDaemonExit = true;
        if (uploadStateDaemon != null) {
            uploadStateDaemon.interrupt();
        }
    }

    /**
     * Consumer loop: sleeps one back-off period, then handles tasks until the exit flag is set.
     * Reachability and UpdateState are obtained once and reused for every task.
     */
    public void uploadTestStateUpdateDaemon() {

        try {
            Thread.sleep(backOffTimeout * 1000);
        } catch (InterruptedException e) {
            Logger.log(Logger.error, "Error in Thread sleep in NetworkTestStateUpdateMgr", e);
        }

        Reachability reachability = Reachability.getInstance();
        UpdateState updateState = new UpdateState();

        while (!isTestStateUpdateDaemonExit) {
            LoggerContext.setCurrentLogContext();
            Logger.log(Logger.debug, "ready to pick next state task, queue size:{} from queue address:{}", testStateQueue.getSize(), testStateQueue);
            // The flag is not re-checked after dequeue, so a task taken after shutdown is still
            // sent.
            QueueTask queueTask = testStateQueue.dequeue();
            Logger.log(Logger.debug, "got next update state task");
            reachability.getTransferPermission(UpdateState.getActiveServiceUrl(), "1028");

            Object payload = queueTask.getPayload();
            // Assumes every payload is a TestState, which the helper guarantees. Anything else
            // enqueued through getTestStateQueue throws ClassCastException out of this method.
            TestState request = (TestState)payload;
            updateState.setRequest(request);
            String notificationUrl = updateState.getUrl();
            Logger.log(Logger.trace, "transferring notification body: {}", notificationUrl);
            ServiceResponse serviceResponse = null;
            try {
                // An IOException leaves serviceResponse null, which skips both the retry and the
                // error handling below, so that task is not re-queued.
                serviceResponse = updateState.execute();
            } catch (IOException e) {
                Logger.log(Logger.error, "Error executing Test State Update request", e);
            }

            if (serviceResponse != null && serviceResponse.isSuccess()) {
                Logger.log(Logger.info, "successfully transferred notification: {}", notificationUrl);
            } else {
                if (serviceResponse != null) {
                    Logger.log(Logger.error, "encountered error while sending notification: {}, error:{}, notification:{}", notificationUrl, serviceResponse, request.toString());

                    TestMgr testMgr = TestMgr.getInstance();
                    // Every non-null, non-success response is passed to TestMgr with the request's
                    // tin before the code decides whether to retry.
                    testMgr.handleNetworkServiceError(serviceResponse, request.getTin());

                    // Only responses flagged try-again are re-queued, followed by a 10 s back-off
                    // before the next dequeue; all others are dropped.
                    if (serviceResponse.getIsTryAgain()) {
                        Logger.log(Logger.info, "inserting incomplete notification task at the beginning of the task queue");
                        testStateQueue.enqueue(queueTask);
                        Logger.log(Logger.debug, "state task queue:{}", testStateQueue);
                        try {
                        Thread.sleep(backOffTimeout * 1000);
                    } catch (InterruptedException e) {
                        Logger.log(Logger.error, "Error in Thread sleep in NetworkTestStateUpdateMgr", e);
                    }
                    } else {
                        Logger.log(Logger.info, "dropping resending state notification:{}", request.toString());
                    }
                }
            }
        }

        // Reached once the exit flag is seen; pauses one second before returning to the thread's
        // run body, which then sees the flag too and ends.
        Logger.log(Logger.info, "uploadTestStateNotificationsDaemon exiting");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Logger.log(Logger.error, "Error in Thread sleep in NetworkTestStateUpdateMgr", e);
        }
    }

} // end NetworkTestStateUpdateMgr
