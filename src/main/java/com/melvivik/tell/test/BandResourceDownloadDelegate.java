/*
 * Marks execution-queue download delegates used when loading grade band resources.
 */
package com.melvivik.tell.test;

import com.evsara.mdt.test.ExecutionQueueResourceDownloadDelegate;

public interface BandResourceDownloadDelegate extends ExecutionQueueResourceDownloadDelegate 
{
}
