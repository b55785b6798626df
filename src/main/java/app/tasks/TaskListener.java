/*
 * Callback added through Task.addOnCompleteListener; it is handed a Task of the same result type.
 */
package app.tasks;

public interface TaskListener<TResult> {
    void onTask(Task<TResult> task);
}
