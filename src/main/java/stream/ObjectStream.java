package stream;

import java.util.Collection;
import java.util.stream.Stream;

/**
 * Entry point for streams over a collection's elements.
 */
public final class ObjectStream {
    public static <T> Stream<T> of(Collection<T> collection) {
        return collection.stream();
    }
}
