package storage;

/**
 * Posted when a storage volume is mounted or ejected.
 */
public class StorageStateEvent {

    public final boolean mounted;
    public final String rootPath;

    public StorageStateEvent(boolean mounted, String rootPath) {
        this.mounted = mounted;
        this.rootPath = rootPath;
    }
}
