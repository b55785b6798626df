/*
 * Declares one asynchronous lookup whose string id arrives through a Task.
 */
package app.identity;

import app.tasks.Task;

public interface IdentityProvider {
    public Task<String> getId();
}
