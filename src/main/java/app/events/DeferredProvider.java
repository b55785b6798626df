/*
 * Holds a Provider that may be supplied after consumers ask for it. Until provide2 runs, the
 * shared nullProvider sentinel marks the unprovided state: get returns null and subscribe chains
 * each consumer into pendingConsumer. provide2 installs the real provider and runs that chain
 * once, and after that subscribe hands the provider over at once.
 */
package app.events;

import deferred.Deferred;
import deferred.Provider;

class DeferredProvider<T> implements Provider<T>, Deferred<T> {
  /**
   * One instance of each serves every T because one ignores its argument and the other returns
   * null. noopSetter starts the chain, so each link can call the one before it.
   */
  private static final Deferred.Consumer<Object> noopSetter = (x) -> {};
  private static final Provider<Object> nullProvider = () -> null;

  private Deferred.Consumer<T> pendingConsumer;
  private volatile Provider<T> delegate;

  private DeferredProvider(final Deferred.Consumer<T> pendingConsumer,
      final Provider<T> delegate) {
    this.pendingConsumer = pendingConsumer;
    this.delegate = delegate;
  }

  static <T> DeferredProvider<T> create() {
    return new DeferredProvider<T>(
        (Deferred.Consumer<T>) noopSetter, (Provider<T>) nullProvider);
  }

  static <T> DeferredProvider<T> fromProvider(final Provider<T> provider) {
    return new DeferredProvider<T>(null, provider);
  }

  @Override
  public void subscribe(final Deferred.Consumer<T> value) {
    if (delegate != nullProvider) {
      value.accept(delegate);
      return;
    }
    Provider<T> delegate2 = null;
    // Rechecks under the lock, so a consumer that races provide2 is either chained before the swap
    // or called directly, and never dropped.
    synchronized (this) {
      if (delegate != nullProvider) {
        delegate2 = delegate;
      } else {
        final Deferred.Consumer<T> first = pendingConsumer;
        pendingConsumer = (provider) -> {
          first.accept(provider);
          value.accept(provider);
        };
      }
    }
    if (delegate2 != null) {
      value.accept(delegate2);
    }
  }

  @Override
  public T get() {
    return delegate.get();
  }

  /**
   * fromProvider instances already count as provided, so calling this on them throws. The chain
   * runs outside the lock.
   */
  void provide2(final Provider<T> provider) {
    if (delegate != nullProvider) {
      throw new IllegalStateException("provide() can be called only once.");
    }
    Deferred.Consumer<T> pendingConsumer;
    synchronized (this) {
      pendingConsumer = this.pendingConsumer;
      this.pendingConsumer = null;
      delegate = provider;
    }
    pendingConsumer.accept(provider);
  }
}
