package app.async.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * Static entry points that forward each call unchanged to kotlinx.coroutines' BuildersKt.
 */
public final class CoroutineApiKt {
    public static final Job launch(CoroutineScope coroutineScope, CoroutineContext coroutineContext, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block) {
        return BuildersKt.launch(coroutineScope, coroutineContext, start, block);
    }

    /**
     * Bit 1 of the mask gives the context its default (none), bit 2 the start (DEFAULT), as
     * BuildersKt's own launch$default does; Java cannot call that synthetic method.
     */
    public static Job launch$default(CoroutineScope coroutineScope, CoroutineContext coroutineContext, CoroutineStart start, Function2 block, int mask, Object obj) {
        if ((mask & 1) != 0) coroutineContext = EmptyCoroutineContext.INSTANCE;
        if ((mask & 2) != 0) start = CoroutineStart.DEFAULT;
        return BuildersKt.launch(coroutineScope, coroutineContext, start, block);
    }

    public static final <T> T runBlocking(CoroutineContext context, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block) throws InterruptedException {
        return BuildersKt.runBlocking(context, block);
    }

    /**
     * Bit 1 of the mask gives the context its default (none).
     */
    public static Object runBlocking$default(CoroutineContext coroutineContext, Function2 block, int mask, Object obj) throws InterruptedException {
        if ((mask & 1) != 0) coroutineContext = EmptyCoroutineContext.INSTANCE;
        return BuildersKt.runBlocking(coroutineContext, block);
    }

    /**
     * Returns Object rather than T because the call may suspend; the result then arrives through
     * the continuation.
     */
    public static final <T> Object withContext(CoroutineContext context, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block, Continuation<? super T> continuation) {
        return BuildersKt.withContext(context, block, continuation);
    }
}
