package app.async.core;

import coroutines.CoroutineContext;

import java.util.concurrent.CancellationException;

/**
 * Static entry points that forward each call unchanged to JobImplKt.
 */
public final class JobApiKt {
    public static final CompletableJob Job(Job parent) {
        return JobImplKt.Job(parent);
    }

    /**
     * The mask and trailing object pass through untouched.
     */
    public static CompletableJob Job$default(Job parent, int mask, Object obj) {
        return JobImplKt.Job$default(parent, mask, obj);
    }

    /**
     * Cancels by context here; the overload below cancels a Job directly.
     */
    public static final void cancel(CoroutineContext coroutineContext, CancellationException cancellationException) {
        JobImplKt.cancel(coroutineContext, cancellationException);
    }

    public static final void cancel(Job job) {
        JobImplKt.cancel(job);
    }

    public static final void ensureActive(CoroutineContext coroutineContext) {
        JobImplKt.ensureActive(coroutineContext);
    }
}
