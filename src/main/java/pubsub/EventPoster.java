/*
 * Single-method interface that accepts an event of any payload type.
 */
package pubsub;

public interface EventPoster {
    void post(Event<?> event);
}
