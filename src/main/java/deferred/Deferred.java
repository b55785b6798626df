package deferred;

/**
 * A value that may be provided later. Each consumer gets the provider once it is there.
 */
public interface Deferred<T> {
    void subscribe(Consumer<T> consumer);

    interface Consumer<T> {
        void accept(Provider<T> provider);
    }
}
