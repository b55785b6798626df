/*
 * Callback interface that receives per-resource provisioning success or fatal-error notifications
 * and supplies an error value.
 */
package com.evsara.mdt.resources;

public interface ProvisionedResourceDelegate
{
    com.evsara.mdt.system.Error getDownloadFatalError ();
    void resourceProvisioned (SystemResource resource);
    void resourceProvisionFatalError (SystemResource resource, com.evsara.mdt.system.Error error);
}
