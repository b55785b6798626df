/*
 * Notified when a unit held back for missing resources finishes loading.
 */
package com.evsara.mdt.test;

public interface ExecutionQueueDelegate {
	public void executionUnitDidFinishLoading(ExecutionUnit unit);
}
