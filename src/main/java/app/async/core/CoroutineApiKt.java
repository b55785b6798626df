package app.async.core;

import base.Unit;
import coroutines.Continuation;
import coroutines.CoroutineContext;
import functions.Function2;

/**
 * Static entry points that forward each call unchanged to CoroutineBuildersKt or CoroutineImplKt.
 */
public final class CoroutineApiKt {
    public static final Job launch(CoroutineScope coroutineScope, CoroutineContext coroutineContext, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block) {
        return CoroutineBuildersKt.launch(coroutineScope, coroutineContext, start, block);
    }

    /**
     * The mask and trailing object pass through untouched; the callee decides which arguments take
     * defaults.
     */
    public static Job launch$default(CoroutineScope coroutineScope, CoroutineContext coroutineContext, CoroutineStart start, Function2 block, int mask, Object obj) {
        return CoroutineBuildersKt.launch$default(coroutineScope, coroutineContext, start, block, mask, obj);
    }

    public static final <T> T runBlocking(CoroutineContext context, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block) {
        return CoroutineImplKt.runBlocking(context, block);
    }

    public static Object runBlocking$default(CoroutineContext coroutineContext, Function2 block, int mask, Object obj) {
        return CoroutineImplKt.runBlocking$default(coroutineContext, block, mask, obj);
    }

    /**
     * Returns Object rather than T because the call may suspend; the result then arrives through
     * the continuation.
     */
    public static final <T> Object withContext(CoroutineContext context, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block, Continuation<? super T> continuation) {
        return CoroutineBuildersKt.withContext(context, block, continuation);
    }
}
