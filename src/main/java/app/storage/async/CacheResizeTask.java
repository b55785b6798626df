/*
 * Resizes the resource cache to the given byte count on a background thread, returning no value,
 * so the listener sees success, or failure with the thrown exception.
 */
package app.storage.async;

public class CacheResizeTask extends BackgroundTask<Void>{

    /**
     * Size of a cache in bytes
     */
    private final long spaceInBytes;

    public CacheResizeTask(long spaceInBytes, TaskListener<Void> listener) {
        super(listener);
        this.spaceInBytes = spaceInBytes;
    }

    @Override
    protected Void executeBackgroundOperation() {
        com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().resizeResourceCache(spaceInBytes);
        return null;
    }
}
