/*
 * Delivers posted events to the handlers stored for the event's type, running each through the
 * Executor stored with that handler. Events posted before flushPending are queued, and
 * flushPending replays them through post in posting order. From then on pendingEvents stays null
 * and post dispatches directly. Every event passes EventValidator.validate before it is queued or
 * dispatched.
 */
package app.events;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import pubsub.Event;
import pubsub.EventHandler;
import pubsub.EventPoster;
import pubsub.EventSubscriber;

class EventBus implements EventPoster, EventSubscriber {
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribers =
      new HashMap<>();
  private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
  private final Executor executor;

  EventBus(final Executor executor) {
    this.executor = executor;
  }

  /** Looks up all subscribers for the type of the given event. */
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> subscribersOf(
      final Event<?> event) {
    // The map is read under the bus lock, but post iterates the returned live entry set after the
    // lock is released.
    final Map<EventHandler<Object>, Executor> eventListeners = subscribers.get(event.getType());
    return eventListeners == null ? Collections.<Map.Entry<EventHandler<Object>, Executor>>emptySet()
        : eventListeners.entrySet();
  }

  private static void dispatch(
      final Map.Entry<EventHandler<Object>, Executor> subscriber,
      final Event<?> event) {
    subscriber.getKey().handle(event);
  }

  /**
   * Posts all pending events.
   */
  void flushPending() {
    // The queue is swapped out under the lock and posted outside it. A second call finds null and
    // does nothing.
    final Collection<Event<?>> pending;
    synchronized (this) {
      if (pendingEvents != null) {
        pending = pendingEvents;
        pendingEvents = null;
      } else {
        pending = null;
      }
    }
    if (pending != null) {
      for (Event<?> event : pending) {
        post(event);
      }
    }
  }

  @Override
  public void post(final Event<?> event) {
    EventValidator.validate(event);
    synchronized (this) {
      if (pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
    }
    for (Map.Entry<EventHandler<Object>, Executor> entry : subscribersOf(event)) {
      entry.getValue().execute(() -> dispatch(entry, event));
    }
  }
}
