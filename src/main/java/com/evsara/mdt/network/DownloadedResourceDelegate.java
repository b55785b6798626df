/*
 * Callback contract with one method that is handed a SystemResource.
 */
package com.evsara.mdt.network;

import com.evsara.mdt.resources.SystemResource;

public interface DownloadedResourceDelegate {
    void resourceDownloaded(SystemResource resource);
}
