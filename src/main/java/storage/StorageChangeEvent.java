package storage;

/**
 * Posted when the storage location in use changes ("SD_CARD" or "INTERNAL_STORAGE").
 */
public class StorageChangeEvent {

    public final String storage;

    public StorageChangeEvent(String storage) {
        this.storage = storage;
    }
}
