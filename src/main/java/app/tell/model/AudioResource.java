/*
 * A TellResource with post and pre delays, reported only by toString in that order.
 */
package app.tell.model;

public class AudioResource extends TellResource {
    private Number postDelay;
    private Number preDelay;

    @Override
    public String toString() {
        return String.format("Audio TELLResource with RID: %s Delays: %s %s", getRid(), this.postDelay, this.preDelay);
    }
}
