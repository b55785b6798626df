/*
 * Loads one grade band: loadBand first refreshes the band definition file from the service,
 * keeping a .bak copy to fall back on, then reads that file and brings each listed resource into
 * the local cache. Loading maps resource ids to keys, pins resources already local, provisions
 * missing ones while they fit in the cache's unpinned space, and waits on an ExecutionQueue until
 * they arrive. Both load steps hold this object's monitor, but sendCancelSignal does not, so
 * another thread can raise the shared cancel flag, stop the queue and poll the two volatile done
 * flags until the loads return.
 */
package com.melvivik.tell.test;

import app.tell.model.GradeBandResources;
import app.tell.model.TellResource;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.operations.DownloadResources;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.resources.SystemResource;
import com.evsara.mdt.resources.SystemResourceMgr;
import com.evsara.mdt.system.Error;
import com.evsara.mdt.system.Result;
import com.evsara.mdt.test.ExecutionDetour;
import com.evsara.mdt.test.ExecutionQueue;
import com.evsara.mdt.test.ExecutionUnit;
import com.evsara.mdt.utils.Stopwatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BandResourceLoader 
{
    // Band that will be loaded.
    private int band;
    /**
     * Resource count and encrypted and clear byte totals read from the band representation;
     * _loadBandResources sets them and only logs them here.
     */
    private int totalNumberOfResources;
    private long totalEncryptedBytes;
    private long totalClearBytes;
    /**
     * Sum of getSize() over the distinct keys seen in the provisioning pass; each call adds to it
     * and this class never clears it.
     */
    private long sizeOfBandResources;
    /**
     * The load loops poll this between resources; sendCancelSignal sets it and resetCancelSignal
     * clears it.
     */
    private boolean isOperationsCancelled;
    /**
     * Non-null only while _loadBandResources builds or waits on the download queue, which lets
     * sendCancelSignal and resetCancelSignal reach that queue.
     */
    ExecutionQueue executionQueue;
    /**
     * Both start true, so a cancel issued before any load begins does not wait; each is set false
     * when its load step starts and true when it returns.
     */
    private volatile boolean isLoadBandDefinitionOperationDone;
    private volatile boolean isLoadBandResourcesOperationDone;
    
    public BandResourceLoader(int band)
    {
        this.band = band;
        this.sizeOfBandResources = 0L;
        this.isOperationsCancelled = false;
        this.executionQueue = null;
        this.isLoadBandDefinitionOperationDone = true;
        this.isLoadBandResourcesOperationDone = true;
    }

    /**
     * Reads the band representation from file and readies its resources in passes: ids to keys,
     * pinning local ones, provisioning missing ones under the cache limit, then queueing them and
     * blocking until the queue finishes. Returns false on cancellation or any exception, and the
     * Error.fillMDTError result if the wait reports an error. Holding the monitor keeps
     * loadBandDefinition from running at the same time.
     */
    public boolean _loadBandResources(Result testLoadResult)
    {
        Logger.log(Logger.info, "starting download for band:{}", this.band);
        

        boolean loadedRepresentationSuccessfully = false;
        
        // first check if the operations had been cancelled and also allocate band resources
        synchronized (this)
        {
            // Checked under the lock, so a cancel raised before the load starts skips all file and
            // cache work.
            if (this.isOperationsCancelled == true)
            {
                Logger.log(Logger.info, "download for band:{} cancelled", this.band);
                return false;
            }
        
            Stopwatch substopwatch = new Stopwatch ();
            substopwatch.start();

            GradeBandResources grb = null;
            String bandName = TELLBandResourceMgr.getBandName(this.band);
                
            try
            {
                grb = TELLBandResourceMgr.getTestRepresentationBandResourcesFromFile(this.band);

                this.totalClearBytes = grb.getTotalClearBytes();
                this.totalEncryptedBytes = grb.getTotalEncryptedBytes();
                this.totalNumberOfResources = grb.getResources().size();
                
                Logger.log(Logger.info, "band representation created - totalNumberOfResources:%d totalEncryptedBytes:%ld totalClearBytes:%ld", this.totalNumberOfResources, this.totalEncryptedBytes, this.totalClearBytes); 
                
                // pin all local resources but make sure that we have enough space
                int rIdx = 0;

                SystemResourceMgr srm = com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr();

                // build the r.id to r.key conversion tables
                
                Map<String,String> rid2key = new HashMap<String,String>();
                
                // Builds the id-to-key table for the resource manager's translator; a repeated rid
                // keeps the key of its last occurrence. rIdx ends as the number of listed
                // resources, duplicates included, and the final log reports it as the total.
                for (TellResource tr : grb.getResources())
                {
                    rIdx++;
                    String rid = tr.getRid();
                    String rkey = tr.getKey();
                    rid2key.put(rid, rkey);
        
                    Logger.log(Logger.trace, "%d. rid2key lookup:r.key: %@ r.id: %@", rIdx, rid, rkey);

                    if (this.isOperationsCancelled == true)
                        return false;
                }
        
                // init the translation tables
                srm.setTranslatorDictionary(rid2key);

                // then let's make sure to pin to cache all the local resources
                ArrayList<SystemResource> localResources = new ArrayList<SystemResource> ();
                long localResourcesSize = 0;
                Iterator<TellResource> cit = grb.getResources().iterator();
                while (cit.hasNext()) 
                {
                    TellResource tr = cit.next();
                    String rkey = tr.getKey();
                    // Pins only local resources that the manager can return; a null lookup is
                    // skipped rather than failing the band.
                    if (srm.isResourceLocal(rkey) == true)
                    {
                        SystemResource sr = srm.getResource(tr.getKey());
                        if (sr == null)
                            continue;
                        localResources.add(sr);
                        localResourcesSize += sr.getSize();
                    }               
                }
                
                srm.pinResourcesToCache(localResources);
                Logger.log(Logger.info, "individualy pinning of %d local resources completed in:%d", localResourcesSize, substopwatch.getRuntime());
                
                long fmcSize = srm.getResourceCacheSize();
                long pinnedSize = srm.getResourceCachePinnedResourcesSize();
                // Free space is measured after pinning, so the download budget is the cache size
                // minus everything pinned, including this band's local resources.
                long cacheFreeSpaceSize = fmcSize - pinnedSize;
    
                // this is the size of the resources that we are downloading (cumulative)
                long totalResourcesSize = 0;  
                
                // this is the size of the resources that we are skipping from downloading
                // because of the cache limits
                long skippedResourcesSize = 0;
    
                // number of resources that will be provisioned for download
                int numberOfResourcesToProvision = 0;
                
                // Tracks keys already handled, so a resource listed more than once is tagged,
                // provisioned and added to sizeOfBandResources only once.
                Set<String> resourceDownloadBuffer = new HashSet<String> ();
                Iterator<TellResource> iterator = grb.getResources().iterator();

                while (iterator.hasNext()) 
                {
                    TellResource tr = iterator.next();

                    // do not process the same key twice
                    if (resourceDownloadBuffer.contains(tr.getKey()) == true)
                        continue;
                    
                    resourceDownloadBuffer.add(tr.getKey());

                    // tag the resource with this band
                    tr.setGradeBand(bandName);
                    
                    // Only resources that are neither local nor already provisioned get a
                    // provisional cache entry, and that entry stays whether or not the size check
                    // below passes.
                    if (srm.isResourceLocal(tr.getKey()) == false && srm.isResourceProvisioned(tr.getKey()) == false)
                    {
                        Logger.log(Logger.trace, "{} resource is NOT local for band {}", tr.getKey(), this.band);
                        
                        SystemResource r = new SystemResource (tr.getKey(), tr.getRid(), 
                                tr.getIsEncrypted(), tr.getClearChecksum(), tr.getEncChecksum(), 
                                tr.getClearBytes(), tr.getEncBytes(), tr.getExtension(), 
                                srm.getDownloadFolder(), srm.getWritableFolder(), srm.getClearResourceFolder(), tr.getGradeBand());
                        
                        srm.addToProvisionalCache(r);
                        
                        totalResourcesSize += tr.getSize();
                        
                        // Worked example: with 100 units free and missing resources of 60 and then
                        // 50, the first brings the running total to 60 and is counted for
                        // download. The second pushes it to 110, so its SystemResource size is
                        // taken back out and added to skippedResourcesSize. Its grade band is also
                        // set to null, so the queueing pass leaves it out.
                        if (totalResourcesSize > cacheFreeSpaceSize)
                        {
                            totalResourcesSize -= r.getSize();
                            skippedResourcesSize += r.getSize();

                            // also make the grade band null
                            tr.setGradeBand(null);
                        }
                        else
                            numberOfResourcesToProvision++;
                    }

                    // accumulate the size of all the band resources
                    this.sizeOfBandResources += tr.getSize();

                    // stop once this boolean is set in case the band gets canceled 
                    // while downloading
                    if (this.isOperationsCancelled == true)
                        return false;
                }
    
                
                Logger.log(Logger.info, "band:{}, after the band resources analysis - cache size:{} free space in the cache:{} resources size:{} local resources size:{} resources to download size:{} skipped resources size:{} delta:{}", 
                        this.band, 
                        FileMgr.getSpaceInString(srm.getResourceCacheSize()),
                        FileMgr.getSpaceInString(srm.getResourceCacheSize() - srm.getResourceCachePinnedResourcesSize()),
                        FileMgr.getSpaceInString(this.getSizeOfBandResources()),
                        FileMgr.getSpaceInString(localResourcesSize),
                        FileMgr.getSpaceInString(totalResourcesSize),
                        FileMgr.getSpaceInString(skippedResourcesSize),
                        FileMgr.getSpaceInString(srm.getResourceCacheSize() - (srm.getResourceCachePinnedResourcesSize() + totalResourcesSize)));
    
                // allocate all the resources within the same execution queue
                this.executionQueue = new ExecutionQueue(srm, false);
                // Takes the download delegate from the band resource manager's current download
                // settings controller.
                this.executionQueue.setDownloadDelegate(TELLBandResourceMgr.getInstance().getCurrentDownloadSettingsController());
                         
                                
                // Every resource that is not skipped goes into this one unit, and the unit reaches
                // the queue only after the loop, so the queue gets the whole band at once.
                ExecutionUnit eu = new ExecutionUnit(0, 0, 0);
                iterator = grb.getResources().iterator();
                while (iterator.hasNext()) 
                {
                    TellResource tr = iterator.next();

                    if (this.isOperationsCancelled)
                        return false;
        
                    // resources skipped because of the cache limits are not provisioned
                    if (tr.getGradeBand() == null)
                    {
                        Logger.log(Logger.warn, "grade band is null for resource {} of key {}", tr, tr.getKey());
                        continue;
                    }
        
                    // provisionResource is tried up to 11 times: each of the first 10 failures
                    // re-adds a provisional entry and decrements retries, and a failure with
                    // retries at 0 leaves the loop with resource still null.
                    int retries = 10;

                    SystemResource resource;
                    for (;;)
                    {
                        resource = srm.provisionResource(tr.getRid());
                        if (resource != null)
                            break;
                        
                        if (retries > 0)
                            srm.addToProvisionalCache(new SystemResource (tr.getKey(), tr.getRid(), 
                                    tr.getIsEncrypted(), tr.getClearChecksum(), tr.getEncChecksum(), 
                                    tr.getClearBytes(), tr.getEncBytes(), tr.getExtension(), 
                                    srm.getDownloadFolder(), srm.getWritableFolder(), srm.getClearResourceFolder(), tr.getGradeBand()));
                        else
                        {
                            Logger.log(Logger.error, "could not cache-provision in {} tries, giving up", retries - 1);
                            break;
                        }
                        retries--;
                    }

                    tr.setSystemResource(resource);
                    tr.getSystemResource().setIsGradeBandDownload(true);
        
                    eu.addResource_withKey(tr.getSystemResource(), tr.getKey()); 
                }

                // let's flush the system resources into the queue
                this.executionQueue.addToInputQueue(eu);

                Logger.log(Logger.info, "will wait until all ({}) requested band resources are local, band:{}", numberOfResourcesToProvision, bandName);

                // Blocks until the queue has processed the unit or sendCancelSignal cancels the
                // wait; a non-null Error becomes the method's result through testLoadResult.
                Error status = this.executionQueue._waitForQueueResources(true);
                if (status != null)
                    return Error.fillMDTError(status.getCode(), testLoadResult);

                this.executionQueue.finalizeAfterExecution();
                Logger.log(Logger.info, "all ({}) requested resources are local, band:{}", numberOfResourcesToProvision, this.band);

                substopwatch.stop();
                Logger.log(Logger.info, "completed download for band:{} in {}, {} resources downloaded out of {} of combined size:{}, cache size:{}, cache free space:{}", 
                        this.band, 
                        substopwatch.getRuntimeInString(),
                        numberOfResourcesToProvision,
                        rIdx,
                        FileMgr.getSpaceInString(totalResourcesSize),
                        FileMgr.getSpaceInString(srm.getResourceCacheSize()),
                        FileMgr.getSpaceInString(srm.getResourceCacheFreeSpace()));
                
                // Dropping the queue reference tells later cancel or reset calls that nothing is
                // left to stop.
                this.executionQueue = null;
                loadedRepresentationSuccessfully = true;
            
                return loadedRepresentationSuccessfully;
                    
            }   
            catch (Exception ex)
            {
                // Any failure, such as the representation file not loading, clears the queue and
                // yields false without filling testLoadResult.
                this.executionQueue = null;
                
                Logger.log(Logger.error, "Json representation could not be loaded from file {} {}", TELLBandResourceMgr.getBandDefinitionPath(band), ex.getLocalizedMessage());
                loadedRepresentationSuccessfully = false;    
            }
        }
    
        return loadedRepresentationSuccessfully;
    }
    
    /**
     * Copies the definition file to the same path plus .bak, deleting any older backup first, so
     * restoreBackupBandDefinitionFile can put it back if a fresh download fails. Does nothing when
     * no definition file exists yet.
     */
    public void backupBandDefinitionFile(String bandDefFile)
    {
        String bandDefFileBackup = bandDefFile.concat(".bak");
        
        // if output file exists then make sure to backup that file for recovery purposes
        // delete any previous backups as it may be corrupted
        if (FileMgr.fileExists(bandDefFile) == true)
        {
            if (FileMgr.fileExists(bandDefFileBackup) == true)
            {
                Logger.log(Logger.trace, "removing old band definition backup atL {}", bandDefFileBackup);
                FileMgr.rmFile(bandDefFileBackup);
            }
            
            Logger.log(Logger.debug, "backing up band definition file to {}", bandDefFileBackup);
            FileMgr.cpFile(bandDefFile, bandDefFileBackup);
        }
    }
    
    public long getSizeOfBandResources()
    {
        return this.sizeOfBandResources;
    }

    /**
     * Runs the two steps in order, because resource loading reads the definition file that the
     * first step refreshes; stops at the first false.
     */
    public boolean loadBand(Result testLoadResult) throws IOException
    {
        // if band definition or resources load fail then stop the whole processing
        if (this.loadBandDefinition(testLoadResult) == false)
            return false;
        
        if (this.loadBandResources(testLoadResult) == false)
            return false;
        
        return true;
    }
    
    /**
     * Refreshes the band definition file only when the download service is reachable, and then
     * returns true even if the download failed and the backup was moved back. Without the service
     * it returns the Error.fillMDTError result for one of three cases: network disabled by detour,
     * internet reachable but service not, or no network at all. Each exit after the cancel check
     * sets the done flag back to true, so a waiting sendCancelSignal can go on.
     */
    public boolean loadBandDefinition(Result testLoadResult) throws IOException
    {
        // first check if the operations had been cancelled
        synchronized (this)
        {
            if (this.isOperationsCancelled)
            {
                this.isLoadBandDefinitionOperationDone = true;
                return false;
            }
            
            this.isLoadBandDefinitionOperationDone = false;

            // The backup is taken before the download overwrites the path, so a failed download
            // can fall back to the previous file.
            if (Reachability.getInstance().isServiceReachable(DownloadResources.getActiveServiceUrl()) == true)
            {
                this.backupBandDefinitionFile(TELLBandResourceMgr.getBandDefinitionPath(this.band));
    
                // let's always update the band definition if network is available
                DownloadResources dr = new DownloadResources();

                // The URL is set from the band name, and getUrl() reads back what was set, for
                // logging.
                dr.setUrl(TELLBandResourceMgr.getBandName(this.band));
                
                String baseUrl = dr.getUrl();
                Logger.log(Logger.info, " network present, downloading band definition for band:{} at url:{}", this.band, baseUrl);
                            
                if (dr.execute(TELLBandResourceMgr.getBandDefinitionPath(this.band)).isSuccess())
                    Logger.log(Logger.info, "received band definition file from {}, saved it to {}", baseUrl, TELLBandResourceMgr.getBandDefinitionPath(this.band));
                else
                {
                    Logger.log(Logger.error, "error in getting band definition for band {} ... restoring backed up test definition", TELLBandResourceMgr.getBandName(this.band));
                    this.restoreBackupBandDefinitionFile(TELLBandResourceMgr.getBandDefinitionPath(this.band));
                }
                
                this.isLoadBandDefinitionOperationDone = true;
                return true;
            }
            else if (ExecutionDetour.isNetworkDisabled() == true)
            {
                // user announses that he will not be connected to the internet so we cannot
                // possibly download the missing test defintiion
                Logger.log(Logger.error, "No network connectivity and network disabled flag set but mus download band definition file for band name, will report wrong band {}", TELLBandResourceMgr.getBandName(this.band));
                this.isLoadBandDefinitionOperationDone = true;
                return Error.fillMDTError(Error.WrongPin_ID(), testLoadResult);
            }
            else if(Reachability.getInstance().isInternetReachable() == true)
            {
                Logger.log(Logger.error, "Network is available but service is not pingable");
                this.isLoadBandDefinitionOperationDone = true;
                return Error.fillMDTError(Error.ServicesNotReachableError_ID(), testLoadResult);
            }
            else
            {
                Logger.log(Logger.error, "No network connectivity but must download band definition file for band name:{}", TELLBandResourceMgr.getBandName(this.band));
                this.isLoadBandDefinitionOperationDone = true;
                return Error.fillMDTError(Error.NoNetworkConnection_ID(), testLoadResult);
            }
        }
    }
    
    /**
     * Wraps _loadBandResources with the done flag that sendCancelSignal polls; the flag goes back
     * to true only when the call returns normally.
     */
    public boolean loadBandResources(Result testLoadResult)
    {
        this.isLoadBandResourcesOperationDone = false;
        
        boolean result = this._loadBandResources(testLoadResult);
        
        this.isLoadBandResourcesOperationDone = true;
        return result;
    }
    
    /**
     * Clears the cancel flag so this loader can be used again, and also clears the cancel state of
     * any queue still held.
     */
    public void resetCancelSignal()
    {
        this.isOperationsCancelled = false;
        
        // let's see if we can do anything with the queue
        if (this.executionQueue != null)
        {
            Logger.log(Logger.debug, "resetting cancelling state for waitForQueueResources operation on queue");
            this.executionQueue.setCancelOperations(false);
        }   
    }
    
    /**
     * Moves the .bak copy over the definition path, so the backup is used up and the next
     * backupBandDefinitionFile starts fresh.
     */
    public void restoreBackupBandDefinitionFile(String bandDefFile)
    {
        String bandDefFileBackup = bandDefFile.concat(".bak"); 
                
        Logger.log(Logger.debug, "restoring band definition file to {}", bandDefFileBackup);
        FileMgr.mvFile(bandDefFileBackup, bandDefFile);
    }
    
    /**
     * Raises the cancel flag, then blocks the calling thread until both load steps have returned:
     * it polls the definition flag every second, cancels the queue wait if a queue is held, then
     * polls the resources flag every half second.
     */
    public void sendCancelSignal() throws InterruptedException
    {
        Logger.log(Logger.info, "cancelling band download for band:{}", this.band);
        
        this.isOperationsCancelled = true;

        // busy wait till the band definition load has finished
        while (this.isLoadBandDefinitionOperationDone == false)
        {
            Logger.log(Logger.debug, "will sleep waiting for band:{} to finish downloading band definition", this.band);
            Thread.sleep(1000);
        }
        
        // if the queue has been allocated then lets try to set its cancel flag
        ExecutionQueue queue = this.executionQueue;
        if (queue != null)
        {
            queue.setCancelOperations(true);
        
            Logger.log(Logger.info, "cancelling waitForQueueResources operation on queue");
            queue.cancelWaitForQueueResourcesOperation();
        }
        
        //while busy waiting till the whole band load gets dereferenced from the class
        while (this.isLoadBandResourcesOperationDone == false)
        {
            Logger.log(Logger.debug, "will sleep waiting for band:{} to finish downloading resources", this.band);
            Thread.sleep(500);
        }
        
        Logger.log(Logger.info, "band download successfully cancelled for band:{}", this.band);
    }
}
