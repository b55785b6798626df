package app.tasks;

/**
 * Makes the next task from a completed one; Task.continueWithTask runs it.
 */
public interface TaskSource<TResult, TContinuationResult> {
    Task<TContinuationResult> then(Task<TResult> task) throws Exception;
}
