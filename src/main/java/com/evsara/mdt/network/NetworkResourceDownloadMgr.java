/*
 * Runs a fixed pool of worker threads that take SystemResource tasks from a shared blocking queue
 * and download each one to its file path. Producers call downloadResource. Each worker loops in
 * downloadThread: it gets transfer permission, resolves the URL through its own DownloadAsset and
 * runs the download. On success it reports completion to the system network manager; otherwise it
 * puts the resource back on the queue. An out-of-disk-space failure empties the whole queue and
 * deletes the queued resources' content, while shutdown sets the shared volatile exit flag and
 * wakes each worker with a non-resource queue entry.
 */
package com.evsara.mdt.network;

import com.evsara.mdt.filesystem.OutOfDiskSpaceException;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.logger.LoggerContext;
import com.evsara.mdt.network.operations.DownloadAsset;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.network.utils.NetworkStats;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.resources.SystemResource;
import com.evsara.mdt.utils.ProducerConsumerQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NetworkResourceDownloadMgr extends NetworkStats {

    /**
     * Shared by all workers; it holds SystemResource tasks plus the plain strings that shutdown
     * enqueues, which workers skip.
     */
    private ProducerConsumerQueue downloadTaskQueue;
    /**
     * Counts workers that are between getting transfer permission and finishing a task;
     * downloadThread changes it only inside synchronized(this) blocks.
     */
    private int numOfDownloadThreadsAtWork;

    private int numberOfDownloadThreads;
    private List<Thread> downloadThreads;
    /**
     * Set by shutdown and read by every worker on each loop pass; volatile so workers see the
     * change without taking a lock.
     */
    volatile Boolean isDownloadThreadsExit;

    /**
     * Starts the workers at once, so the queue is being consumed before the constructor returns;
     * with a count of zero the list stays empty and no thread starts.
     */
    public NetworkResourceDownloadMgr(int numberOfDownloadThreads) {
        this.numberOfDownloadThreads = numberOfDownloadThreads;
        this.numOfDownloadThreadsAtWork = 0;
        this.downloadTaskQueue = new ProducerConsumerQueue();

        this.isDownloadThreadsExit = false;

        downloadThreads = new ArrayList<Thread>(this.numberOfDownloadThreads);
        if (this.numberOfDownloadThreads > 0) {
            for (int i=0; i < this.numberOfDownloadThreads; i++) {
                // Copies the loop index into an effectively final local so the anonymous Runnable
                // can capture it as that thread's worker number.
                int finalI = i;
                downloadThreads.add(i, new Thread(new Runnable() {
                    public void run() {
                        downloadThread(finalI);
                    }
                }, "DownloadThread"+i));
                downloadThreads.get(i).start();
            }
        }
        Logger.log(Logger.info, "started {} download threads", this.numberOfDownloadThreads);
    }

    /**
     * Meant to be called periodically. While not shut down, it walks slots 0 to
     * numberOfDownloadThreads-1, swaps in a fresh thread for any that has terminated and logs the
     * healthy ones.
     */
    public void checkDaemons() {

        if (!isDownloadThreadsExit && numberOfDownloadThreads > 0) {
            
            if (downloadThreads != null && downloadThreads.size() > 0) {
                
                // Indexes up to numberOfDownloadThreads, so it relies on the list holding that
                // many entries, as the constructor sets up.
                for (int i =0; i < numberOfDownloadThreads; i++) {
                    if (!downloadThreads.get(i).isAlive()) {
                        Logger.log(Logger.info, "Restarting a stopped thread");
                        // a terminated thread cannot be started again, so replace it
                        int finalI = i;
                        downloadThreads.set(i, new Thread(new Runnable() {
                            public void run() {
                                downloadThread(finalI);
                            }
                        }, "DownloadThread"+i));
                        downloadThreads.get(i).start();
                        
                    } else {
                        Logger.log(Logger.info, "Download thread {} looks fine!", i);
                    }
                }
                
            } else {
                // The list is null or empty here, so every worker is created and started from
                // scratch, with the same names and indices the constructor uses.
                downloadThreads = new ArrayList<Thread>(numberOfDownloadThreads);
                for (int i =0; i < numberOfDownloadThreads; i++) {
                    int finalI = i;
                    downloadThreads.add(i, new Thread(new Runnable() {
                        public void run() {
                            downloadThread(finalI);
                        }
                    }, "DownloadThread"+i));
                    downloadThreads.get(i).start();
                    Logger.log(Logger.info, "Starting Download Thread {} found null!", i);
                }
            }
        }

    } //end checkDaemons
    
    /**
     * Hands the resource to the worker pool; the queue's enqueue may throw InterruptedException.
     */
    public void downloadResource(SystemResource resource) throws InterruptedException {
        this.downloadTaskQueue.enqueue(resource);
    }

    /**
     * Worker loop run on each pool thread until the exit flag is set; one DownloadAsset is created
     * per thread and reused for every task that thread handles.
     */
    public void downloadThread(int threadIndex) {
        String threadName = String.format("downloadThread%d", threadIndex);
        DownloadAsset download = new DownloadAsset();

        LoggerContext.setCurrentLogContext();
        Logger.log(Logger.info,  "{} started ...", threadName);

        while (!this.isDownloadThreadsExit) {
            LoggerContext.setCurrentLogContext();
            try {
                Object task = this.downloadTaskQueue.dequeue();
                // Non-resource entries, such as the strings shutdown enqueues, are skipped so the
                // loop can re-check the exit flag.
                if (!(task instanceof SystemResource)) {
                    continue;
                }
                SystemResource resource = (SystemResource)task;
                Logger.log(Logger.info, "got new task to download:{}, remaining tasks in the queue:{}", resource.getName(), this.downloadTaskQueue.getSize());

                // A resource dequeued after shutdown began is dropped here; it is neither
                // downloaded nor re-queued.
                if (this.isDownloadThreadsExit) {
                    break;
                }

                Reachability reachability = Reachability.getInstance();
                String activeServiceUri = DownloadAsset.getActiveServiceUrl();
                // Permission is requested for the active service URL before the worker counts
                // itself as at work.
                reachability.getTransferPermission(activeServiceUri, threadName);

                synchronized (this) { numOfDownloadThreadsAtWork++; }
                download.setUrl(resource.getURN());
                String serviceUri = download.getUrl();
                // The URL can't be resolved yet, so the resource goes back on the queue and the
                // at-work count is restored before the worker takes the next task.
                if (serviceUri == null) {
                    Logger.log(Logger.warn, "downloadServiceAssetsBaseUrl not available yet ... putting back the resource to the queue");
                    this.downloadTaskQueue.enqueue(resource);
                    synchronized (this) { numOfDownloadThreadsAtWork--; }
                    continue;
                }
                resource.setServiceURI(serviceUri);

                // Inherited counter from NetworkStats, incremented once per attempt, including
                // attempts that later fail.
                this.numberOfRequests++;
                Logger.log(Logger.info, "{} downloading resource {} with url {} to {}", threadName,resource.getKey(), resource.getServiceURI(), resource.getDownloadFilePath());
                ServiceResponse serviceResponse;
                try {
                    serviceResponse = download.execute(resource.getDownloadFilePath());
                    Logger.log(Logger.trace, "downloading resource - result");
                } catch (OutOfDiskSpaceException ex) {
                    Logger.log(Logger.error, "OODS exception while downloading:", ex);
                    synchronized (this) { numOfDownloadThreadsAtWork--; }
                    this.drainDownloadQueue();
                    continue;
                } catch (IOException e) {
                    Logger.log(Logger.error, "exception while downloading:", e);
                    Logger.log(Logger.warn, "re-queueing the resource task and continuing");
                    this.downloadTaskQueue.enqueue(resource);
                    synchronized (this) { numOfDownloadThreadsAtWork--; }
                    continue;
                }

                if (serviceResponse.isSuccess()) {
                    // Stats accumulate across all workers; throughput is computed from total
                    // bytes, cast to int, and total seconds.
                    updateStats(serviceResponse.getHttpResponse());
                    String avgThroughtInString = getThroughputInString((int)getTotalBytes(), getTotalSeconds());
                    Logger.log(Logger.debug, "{} download completed from {}, saved it to {}, avg throughput: {}", threadName, resource.getServiceURI(), resource.getDownloadFilePath(), avgThroughtInString);
                    com.evsara.mdt.system.System.getInstance().getNetworkMgr().resourceDownloadCompleted(resource);
                } else {
                    // Only a non-success response counts toward the retry limit. For example, with
                    // a maximum of 3 the fourth failure makes the count 4 and takes the first
                    // branch; both branches re-enqueue the resource and differ only in the log
                    // message.
                    resource.incrementNumberOfDownloadRetries();

                    Logger.log(Logger.error, "{} encountered error downloading from {} and saving to {}, error:{}", threadName, resource.getServiceURI(), resource.getDownloadFilePath(), null);
                    int maxNumberOfRetries = SystemResource.getMaxNumberOfDownloadRetries();
                    if (resource.getNumberOfDownloadRetries() > maxNumberOfRetries) {
                        Logger.log(Logger.error, "{} of filepath {} encountered error for the {} time, maximum number of attempts exceeded, giving up on downloading ",
                                threadName, resource.getDownloadFilePath() , resource.getNumberOfDownloadRetries());
                        this.downloadTaskQueue.enqueue(resource);
                    } else {
                        Logger.log(Logger.info, "{} inserting incomplete download task at for resourceKey {} at the end of the task queue", threadName, resource.getKey());
                        this.downloadTaskQueue.enqueue(resource);
                    }
                }
                Logger.log(Logger.debug, "{} task queue has {} tasks remaining", threadName, this.downloadTaskQueue.getSize());
                synchronized (this) { numOfDownloadThreadsAtWork--; }
                serviceResponse.getHttpResponse().finalizeObject();
            } catch (InterruptedException | IOException e) {
                Logger.log(Logger.error, "exception recorded:", e);
                Logger.log(Logger.warn, "it is a daemon thread so continuing despite exception");
            }
        } // end while

        // After the loop ends, the worker pauses one second before its thread terminates.
        Logger.log(Logger.info, "{} exiting ...", threadName);
        try {
            Thread.sleep(1000);
        } catch(InterruptedException ex) {
            Logger.log(Logger.error, "exception recorded:{}", ex.getMessage());
        }
    }

    /**
     * Empties the queue in one drain call and deletes each drained resource and its content
     * through the system test resource manager. Non-resource entries, including any pending
     * shutdown strings, are discarded.
     */
    public void drainDownloadQueue() {
        int queueSize = this.getDownloadQueueSize();
        Logger.log(Logger.info, "draining download task queue of size:{}", queueSize);
        List<Object> clearedQueue = this.downloadTaskQueue.drain();
        for (int i = 0; i < clearedQueue.size(); i++) {
            if (!(clearedQueue.get(i) instanceof SystemResource)) {
                continue;
            }
            SystemResource resource = (SystemResource)clearedQueue.get(i);
            com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().deleteResourceAndItsContent(resource);
        }
    }

    public int getDownloadQueueSize() {
        return this.downloadTaskQueue.getSize();
    }
    public int getNumOfDownloadThreadsAtWork() {
        return numOfDownloadThreadsAtWork;
    }
    public int getNumberOfDownloadThreads() {
        return numberOfDownloadThreads;
    }
    public void setNumOfDownloadThreadsAtWork(int numOfDownloadThreadsAtWork) {
        this.numOfDownloadThreadsAtWork = numOfDownloadThreadsAtWork;
    }
    /**
     * Sets the flag first, then enqueues one string per worker so that each worker blocked in
     * dequeue receives an entry, skips it and sees the flag. The threads are not joined.
     */
    public void shutdown() throws InterruptedException {
        this.isDownloadThreadsExit = true;
        for(int i = 0; i < this.numberOfDownloadThreads; i++) {
            downloadTaskQueue.enqueue("exit now ...");
        }
    }

} // end Download Manager
