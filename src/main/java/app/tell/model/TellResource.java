/*
 * Describes one test resource: its id, storage key, extension, grade band, an encryption flag,
 * byte counts and checksums for both clear and encrypted forms, and an attached SystemResource.
 * Only the grade band and system resource have setters here.
 */
package app.tell.model;

import com.evsara.mdt.resources.SystemResource;

public class TellResource {
    private int clearBytes;
    private String clearChecksum;
    private int encBytes;
    private String encChecksum;
    private String extension;
    private String gradeBand;
    private boolean isEncrypted;
    private String key;
    private String rid;
    private SystemResource systemResource;

    public int getClearBytes() {
        return this.clearBytes;
    }

    public String getClearChecksum() {
        return this.clearChecksum;
    }

    public int getEncBytes() {
        return this.encBytes;
    }

    public String getEncChecksum() {
        return this.encChecksum;
    }

    public String getExtension() {
        return this.extension;
    }

    public String getGradeBand() {
        return this.gradeBand;
    }

    public boolean getIsEncrypted() {
        return this.isEncrypted;
    }

    public String getKey() {
        return this.key;
    }

    public String getRid() {
        return this.rid;
    }

    public int getSize() {
        // Picks the byte count of the stored form: with 1000 clear and 1200 encrypted bytes it
        // returns 1200 when encrypted, else 1000.
        return getIsEncrypted() ? getEncBytes() : getClearBytes();
    }

    public SystemResource getSystemResource() {
        return this.systemResource;
    }

    public void setGradeBand(String gradeBand) {
        this.gradeBand = gradeBand;
    }

    public void setSystemResource(SystemResource systemResource) {
        this.systemResource = systemResource;
    }

    @Override
    public String toString() {
        return String.format("resource RID: %s, OFS Key: %s", getRid(), getKey());
    }
}
