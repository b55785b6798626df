package stream;

import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * Collectors for ObjectStream.
 */
public final class StreamCollectors {
    public static <T> Collector<T, ?, List<T>> toList() {
        return Collectors.toList();
    }
}
