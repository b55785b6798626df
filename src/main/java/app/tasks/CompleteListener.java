package app.tasks;

/**
 * Told once when a task completes, whatever its outcome. The dispatchers implement it to filter
 * the outcome and hand it to their own listener.
 */
interface CompleteListener {
    void onComplete(Task<?> task);
}
