/*
 * Keeps one reference each to a prepare-test task, a download-bands task and a cache-resize task
 * in a lazily created, process-wide singleton, so a task started earlier can be looked up again.
 * The setters only overwrite the reference; nothing here checks a task's status or clears it when
 * the task ends.
 */
package app.storage.async;

public class TestTaskManager {
    private static TestTaskManager instance;

    private PrepareTestTask prepareTest;

    private DownloadBandsTask downloadBands;

    private CacheResizeTask storageResizeTask;

    private TestTaskManager(){
    }

    public static TestTaskManager getInstance() {
        // Creation is synchronized on the class, so concurrent first calls share one instance.
        synchronized (TestTaskManager.class) {
            if (instance == null) {
                instance = new TestTaskManager();
            }
            return instance;
        }
    }

    public DownloadBandsTask getExistingDownloadBandsTask(){
        return downloadBands;
    }

    public PrepareTestTask getExistingPrepareTestTask() {
        return prepareTest;
    }

    public CacheResizeTask getExistingStorageResizeTask(){
        return storageResizeTask;
    }


    public void setDownloadBandsTask(DownloadBandsTask task) {
        this.downloadBands = task;
    }


    public void setPrepareTestTask(PrepareTestTask task) {
        this.prepareTest = task;
    }

    public void setStorageResizeTask(CacheResizeTask task) {
        this.storageResizeTask = task;
    }
}
