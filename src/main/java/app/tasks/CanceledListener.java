/*
 * Callback for a canceled task, added through Task.addOnCanceledListener; it takes no arguments.
 */
package app.tasks;

public interface CanceledListener {
    void onCanceled();
}
