package app.async.core;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import java.util.concurrent.CancellationException;

/**
 * Static entry points that forward each call unchanged to kotlinx.coroutines' JobKt.
 */
public final class JobApiKt {
    public static final CompletableJob Job(Job parent) {
        return JobKt.Job(parent);
    }

    /**
     * Bit 1 of the mask gives the parent its default (none), as JobKt's synthetic Job$default does.
     */
    public static CompletableJob Job$default(Job parent, int mask, Object obj) {
        if ((mask & 1) != 0) parent = null;
        return JobKt.Job(parent);
    }

    /**
     * Cancels by context here; the overload below cancels a Job directly.
     */
    public static final void cancel(CoroutineContext coroutineContext, CancellationException cancellationException) {
        JobKt.cancel(coroutineContext, cancellationException);
    }

    public static final void cancel(Job job) {
        job.cancel(null);
    }

    public static final void ensureActive(CoroutineContext coroutineContext) {
        JobKt.ensureActive(coroutineContext);
    }
}
