/*
 * Receives download progress counts and, for grade-band downloads, an end-of-download notice.
 */
package com.evsara.mdt.test;

public interface ExecutionQueueResourceDownloadDelegate {
	
	public void updateDownloadProgressWithDownloadedResourceCount_andTotalResourceCount(int downloadedResourceCount, int totalResourceCount);
	public void notifyOfDownloadEnd();

}
