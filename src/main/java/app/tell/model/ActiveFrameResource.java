/*
 * A TellResource that also carries an active resource id, a SystemResource and a RectF frame; the
 * id has a getter but no setter here.
 */
package app.tell.model;

import android.graphics.RectF;

import com.evsara.mdt.resources.SystemResource;

public class ActiveFrameResource extends TellResource {
    private String active_rid;
    private SystemResource active_systemResource;
    private RectF frame;

    public String getActive_rid() {
        return this.active_rid;
    }

    public SystemResource getActive_systemResource() {
        return this.active_systemResource;
    }

    public RectF getFrame() {
        return this.frame;
    }

    public void setActive_systemResource(SystemResource systemResource) {
        this.active_systemResource = systemResource;
    }

    public void setFrame(RectF rectF) {
        this.frame = rectF;
    }

    @Override
    public String toString() {
        // Delegates to TellResource, so the printed text shows only the id and key, not the frame
        // or active fields.
        return super.toString();
    }
}
