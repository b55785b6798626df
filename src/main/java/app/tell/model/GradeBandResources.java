/*
 * Holds a list of TellResources with totals of clear and encrypted bytes. The totals are stored
 * values, not computed from the list, so whoever sets the list must set matching totals.
 */
package app.tell.model;

import com.evsara.mdt.logger.Logger;

import java.util.List;

public class GradeBandResources {
    private List<TellResource> resources;
    private long totalClearBytes;
    private long totalEncryptedBytes;

    public GradeBandResources() {
        // Writes a debug log line on every construction.
        Logger.log(Logger.debug, "Initializing band resources");
    }

    public List<TellResource> getResources() {
        return this.resources;
    }

    public long getTotalClearBytes() {
        return this.totalClearBytes;
    }

    public long getTotalEncryptedBytes() {
        return this.totalEncryptedBytes;
    }

    public void setResources(List<TellResource> list) {
        this.resources = list;
    }

    public void setTotalClearBytes(long totalClearBytes) {
        this.totalClearBytes = totalClearBytes;
    }

    public void setTotalEncryptedBytes(long totalEncryptedBytes) {
        this.totalEncryptedBytes = totalEncryptedBytes;
    }
}
