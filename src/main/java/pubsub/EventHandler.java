/*
 * Callback interface that handles one event whose payload is T or a subtype.
 */
package pubsub;

public interface EventHandler<T> {
    void handle(Event<? extends T> event);
}
