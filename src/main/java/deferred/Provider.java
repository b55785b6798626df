/*
 * Supplies a T on each get call; Deferred consumers receive one of these.
 */
package deferred;

public interface Provider<T> {
    T get();
}
