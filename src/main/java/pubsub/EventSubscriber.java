package pubsub;

/**
 * The side of an event bus that handlers are registered on.
 */
public interface EventSubscriber {
}
