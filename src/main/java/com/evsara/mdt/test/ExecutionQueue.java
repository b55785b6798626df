/*
 * Holds an ordered list of execution units, gathers their resources into one set keyed by resource
 * key, waits until each of those resources has been delivered locally, then hands the units out
 * one at a time by index. The constructor registers the queue as the resource manager's
 * provisioning delegate, so each provisioned resource arrives through resourceProvisioned. That
 * method routes it into a producer-consumer queue while waitForQueueResources runs, or to the
 * active unit while tests execute. Units must be added before waiting or preparing, because the
 * resource set is rebuilt from the input list on each call. The decrypt-all flag chosen at
 * construction decides whether preparation and finalization run for the whole queue or per unit.
 */
package com.evsara.mdt.test;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.logger.LoggerContext;
import com.evsara.mdt.resources.ProvisionedResourceDelegate;
import com.evsara.mdt.resources.SystemResource;
import com.evsara.mdt.resources.SystemResourceMgr;
import com.evsara.mdt.utils.ProducerConsumerQueue;
import com.evsara.mdt.utils.Stopwatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

public class ExecutionQueue implements ProvisionedResourceDelegate{
        
    /**
     * Progress callbacks for decryption. sectionResourcesDecrypted is called by the three-argument
     * prepareSectionForExecution once a section is prepared. allQueueResourcesDecrypted is called
     * by prepareForExecution with the unit count and the number of resource references, counted
     * once per unit, not once per unique key.
     */
    public interface OnResourcesDecryptedDelegate
    {
        public void sectionResourcesDecrypted(int sectionNum);
        public void allQueueResourcesDecrypted(int execUnitCounter, int resourceCounter);
    }
   
    /**
     * Shared sentinel returned by getNextExecutionUnitWithSender when the next unit still has
     * non-local resources; callers compare the result against getUnavailableUnit() to tell "not
     * ready yet" apart from null, which means the end of the queue.
     */
    private static ExecutionUnit UnavailableUnit = new ExecutionUnit(null,0,0);
    
    private ArrayList<ExecutionUnit> inputQueue;
    private ArrayList outputQueue;
    private ExecutionUnit activeExecutionUnit;
    private int inputQueueIndex;
    private int outputQueueIndex;
    private SystemResourceMgr resourceMgr;
    /**
     * During waitForQueueResources, the number of unique resources not yet dequeued; it starts at
     * the total unique count and falls to zero as deliveries arrive.
     */
    private int numOfResourcesWaitedFor;
    /**
     * When true, every unit is prepared and finalized together through
     * prepareForExecution(delegates) and finalizeAfterExecution(), and the per-unit overloads do
     * nothing and return true.
     */
    private boolean isDecryptAllUnitsBeforeExecution;
    /**
     * Non-null only while waitForQueueResources runs; resourceProvisioned uses that to decide
     * where a delivered resource goes.
     */
    private ProducerConsumerQueue resourceQueue;
    /**
     * Checked at the top of each iteration of the waiting loop; set by
     * cancelWaitForQueueResourcesOperation and by a fatal provisioning error.
     */
    private boolean cancelOperations;
    private Semaphore waitingForResourcesSemphore;
    private ExecutionQueueResourceDownloadDelegate downloadDelegate;
    private boolean isGradeBandDownload;
    /**
     * Last provisioning error reported by the resource manager; waitForQueueResources returns it,
     * and _waitForQueueResources clears it before each wait.
     */
    private com.evsara.mdt.system.Error downloadFatalError;
    private ExecutionQueueDelegate weakDelegate;
    /**
     * Receives executionUnitDidFinishLoading from the background waiting thread; the thread clears
     * it after notifying.
     */
    private ExecutionQueueDelegate delegate;
   
    public static ExecutionUnit getUnavailableUnit()
    {
        return ExecutionQueue.UnavailableUnit;
       
    }

    /**
     * Starts with no resource queue and no active unit, so provisioned resources are only logged
     * until a wait or an execution begins.
     */
    public ExecutionQueue(SystemResourceMgr aResourceManager,boolean inIsDecryptAllUnitsBeforeExecution)
    {
        //here build inputqueue and outputqueue
        this.isDecryptAllUnitsBeforeExecution = inIsDecryptAllUnitsBeforeExecution;
        this.inputQueue = new ArrayList<ExecutionUnit>();
        this.outputQueue = new ArrayList();
        this.activeExecutionUnit = null;
        this.setQueueIndex(0);
        this.outputQueueIndex = 0;
        this.setNumOfResourcesWaitedFor(0);
        this.resourceMgr = aResourceManager;
        // From here on, the manager reports deliveries and fatal errors to this queue.
        this.resourceMgr.setDelegate(this);
        this.setWaitingForResourcesSemphore(null);
        this.resourceQueue = null;
        this.setCancelOperations(false);
 
        this.setIsGradeBandDownload(false);
       
    }

    /**
     * Wakes a blocked waitForQueueResources by feeding it the manager's empty resource. The loop
     * skips empty resources, re-checks the flag at the top and breaks. When no wait is in
     * progress, only the flag is set.
     */
    public void cancelWaitForQueueResourcesOperation() throws InterruptedException
    {
        Logger.log(Logger.info, "cancel operation on queue issued");
        // Must be set before the empty resource is enqueued, so the woken loop sees it on its next
        // check.
        this.setCancelOperations(true);
        if (resourceQueue != null) {
            this.resourceQueue.enqueue(this.resourceMgr.getEmptyResource());
            Logger.log(Logger.debug, "empty resource inserted to resource queue");
        }
       
    }
    /*
     * Marks the resource as local and hands it to whoever is waiting for it:
     * the resource queue while it is being built, otherwise the active execution unit.
     */
    @Override
    public void resourceProvisioned(SystemResource delayedResource)
    {
        // The lock keeps this routing consistent with waitForQueueResources, which creates the
        // resource queue and fills it with local resources under the same lock, and with
        // getNextExecutionUnitWithSender, which sets the active unit.
        synchronized(this)
        {
            delayedResource.setIsLocal(true);
            if  (this.resourceQueue != null) //means we are waiting!!
            {
                Logger.log(Logger.debug, "resource queue waiting for the provisioned resource:{}", delayedResource.getName());
                { try {
                    // If this enqueue is interrupted, the resource is dropped; the waiting loop
                    // then keeps waiting for that key.
                    this.resourceQueue.enqueue(delayedResource);
                } catch (InterruptedException ie) {
                	Logger.log(Logger.error, "interrupted exception:{}", ie.getMessage()); 
                Logger.log(Logger.info, "ignoring the 'interrupted' exception");
                } }
            } else if (this.activeExecutionUnit != null ) { //we are in the middle of running a test
                Logger.log(Logger.trace, "active execution unit:{} waiting for resource:{} ... signalling", this.activeExecutionUnit, delayedResource.getName());
                this.activeExecutionUnit.signalResourceLocal(delayedResource);
            } else { //we are in neither states, so do nothing
                Logger.log(Logger.debug, "no one waiting for resource:{}", delayedResource.getName());
            }   
        } //end sync block
        
    }

    /**
     * Records the error, deletes the failed resource, then cancels the wait so that
     * waitForQueueResources stops and returns this error to its caller.
     */
    @Override
    public void resourceProvisionFatalError(SystemResource failedResource, com.evsara.mdt.system.Error aFatalError)
    {
        this.downloadFatalError = aFatalError;
        this.resourceMgr.deleteResourceAndItsContent(failedResource);
        try {
            this.cancelWaitForQueueResourcesOperation();
        } catch (InterruptedException ie) {
            Logger.log(Logger.error, "resourceProvisionFatalError {}", ie);
        }
    }

    /**
     * Units are served and sectioned in the order they are added here.
     */
    public void addToInputQueue(ExecutionUnit execUnit)
    {
        this.inputQueue.add(execUnit);
       
    }
    
    public void setDownloadDelegate(ExecutionQueueResourceDownloadDelegate downloadDelegate){
    	this.downloadDelegate = downloadDelegate;
    }
    
    public ExecutionQueueResourceDownloadDelegate getDownloadDelegate(){
        return this.downloadDelegate;
    	
    }
    
    public void setIsGradeBandDownload(boolean isGradeBandDownload){
	   
	   this.isGradeBandDownload = isGradeBandDownload;
  
   }
   
    public boolean getIsGradeBandDownload(){
	   
	  return this.isGradeBandDownload ;
  
   }
    
   
   //returns when all assets are here
    public com.evsara.mdt.system.Error _waitForQueueResources(boolean isGradeBandDownload) throws InterruptedException{
   	
       // The flag only chooses which log message the progress updates write; clearing the error
       // makes the returned value describe this wait alone.
       this.setIsGradeBandDownload(isGradeBandDownload);
       downloadFatalError = null;
       return this.waitForQueueResources();
       
   }
   
    @Override
    public com.evsara.mdt.system.Error getDownloadFatalError(){
	   return this.downloadFatalError;
   }
   
    /**
     * Both branches forward the same counts to the download delegate; only the log text differs,
     * and the log shows progressCount plus one.
     */
    public void updateResourceProgressIndicatorWithResource_outOfCount(int progressCount, int outOfCount){
	  
	   // A missing download delegate only suppresses the callback; the log line is still written.
	   if(this.getIsGradeBandDownload()){
			
			  Logger.log(Logger.debug, "Updating grade band download progress for resource {} of {}",progressCount+1,outOfCount);
			  if(this.getDownloadDelegate() != null){
			  
				this.getDownloadDelegate().updateDownloadProgressWithDownloadedResourceCount_andTotalResourceCount(progressCount, outOfCount);
			  }
		   }else{
		  
			   Logger.log(Logger.debug, "Updating test download progress for resource {} of {}",progressCount+1,outOfCount);
			   if(this.getDownloadDelegate() != null){
				  
					this.getDownloadDelegate().updateDownloadProgressWithDownloadedResourceCount_andTotalResourceCount(progressCount, outOfCount);
				}
	   
	   		}
		

   }
   
   /**
    * notifyOfDownloadEnd is sent only for grade-band downloads; test downloads get no end notice
    * from here.
    */
   public void endResourceProgressIndicator(){

	   if(this.getIsGradeBandDownload()){
		  
		  if(this.getDownloadDelegate() != null){
			  
				this.getDownloadDelegate().notifyOfDownloadEnd();
			}
		  
	   }
		 
	   ExecutionDetour.isShowDownloadProgressIndicator();

   }
   /*
    * building the resources queue, and waiting for n asset deliveries....
    * For each unique resource, we wait until it is available or the operation is cancelled.
    */
 public com.evsara.mdt.system.Error waitForQueueResources() throws InterruptedException
    {
        Stopwatch swtch = new Stopwatch();
        swtch.start();
        HashMap consumedResourceDict;
        HashMap uniqueResourceDict;
        
        // Maps resource key to the first resource seen with that key; a resource shared by several
        // units is waited for once.
        uniqueResourceDict = new HashMap();
        ArrayList<String> mockArray = new ArrayList<String>();
        ExecutionUnit execUnit;
       
        SystemResource obtainedResource;
        int missingResources, counter, queueWaitedResources;
        
        synchronized(this)
        {   
            //the resource provider is a producer-consumer queue
            resourceQueue = new ProducerConsumerQueue();   
            
            
            for(int idx=0; idx<this.inputQueue.size(); idx++)  //for all units...(test)
            { 
                execUnit = this.inputQueue.get(idx);
                
                //For all resources of this unit
                ArrayList<SystemResource> unitResource = new ArrayList<SystemResource>(execUnit.getResourceDictionary().values());
                for(SystemResource resource : unitResource)
                {
                    // The first unit to list a key wins; later resources with the same key are
                    // logged and skipped.
                    if (uniqueResourceDict.get(resource.getKey()) == null)
                    {
                    	uniqueResourceDict.put(resource.getKey(), resource);
                        Logger.log(Logger.debug, "{} resource added to uniqueResourceDict {}", resource.getKey(),resource.getName());
                    }else
                     {   
                        Logger.log(Logger.warn, "{} resource already in uniqueResourceDict", resource.getKey());
                    }
                }
            }
            
            
          //here I have build the full resource queue structure
            consumedResourceDict = new HashMap(uniqueResourceDict); //create a copy of the unique resource dictionary
            // consumedResourceDict starts as a copy of the unique set; keys are removed as their
            // resources are dequeued, and the loop below ends when it is empty.
            ArrayList<SystemResource> uniqueResourceList = new ArrayList<SystemResource>(uniqueResourceDict.values());
            counter = 0;
            queueWaitedResources = 0;
            missingResources = 0;
            //enqueue local resources, count the missing ones
            for(SystemResource resource : uniqueResourceList)
            {
                counter++;
                Logger.log(Logger.debug, "{} resource ({}) examined",counter,resource.getKey());
                // Resources already local are enqueued at once, so the loop consumes them like any
                // other delivery. Missing ones are only counted here and arrive later through
                // resourceProvisioned. Example: 3 unique resources, 2 of them local: counter is 3,
                // two are enqueued now, and the third must be provisioned.
                if (resource.getIsLocal() == true)
                {//in this case provide the resource in the queue
                    queueWaitedResources++;

                    Logger.log(Logger.debug, "{} resource ({}) is local and added to resourceQueue",queueWaitedResources,resource.getKey());
                    this.resourceQueue.enqueue(resource);

                } else
                {
                    // A missing resource is not an error by itself; the wait below covers it.
                    missingResources++;
                    Logger.log(Logger.error, "{} resource ({}) is missing",missingResources,resource.getKey());
                }
            }
        }
        // counter now holds the number of unique resources.
        this.setNumOfResourcesWaitedFor(counter);
        // With no resources at all the loop is skipped and the method returns right away.
        // Otherwise each pass takes one delivery from the queue until every key has been consumed
        // or a cancel is seen.
        while (consumedResourceDict.isEmpty() != true)
        {
            // Checked before each dequeue, so a cancel stops the wait without waiting for the
            // remaining keys.
            if (this.getCancelOperations() == true)
            {
                Logger.log(Logger.info, "received cancel request ... aborting building the queue");
                break;
            }
            obtainedResource = (SystemResource) this.resourceQueue.dequeue();
            Logger.log(Logger.trace, "dequeuing resource #:{}",obtainedResource.getKey());
            // Empty resources are the wake-up tokens from cancelWaitForQueueResourcesOperation;
            // they consume nothing.
            if (obtainedResource.getIsEmpty() == true)
            {
                Logger.log(Logger.warn, "received nil/empty resource, ignoring");
                continue;
            }
            // A resource whose key this queue never listed is ignored. A second delivery of a key
            // already consumed passes this test, removes nothing and reports the same progress
            // again.
            if (uniqueResourceDict.get(obtainedResource.getKey()) != null)
            {
                consumedResourceDict.remove(obtainedResource.getKey());  //remove the consumed asset
            } else
            {
                Logger.log(Logger.warn, "received resource that queue does not wait for {}, ... continue waiting", obtainedResource.toString());
                continue;
            }
            // Example: 3 unique keys and the second one is dequeued; 1 key is left, so
            // queueWaitedResources becomes 3 - 1 = 2 and the delegate receives 2 of 3.
            this.setNumOfResourcesWaitedFor(consumedResourceDict.size());
            if (this.getNumOfResourcesWaitedFor() <= 1)
            {
                Logger.log(Logger.trace, "done dequeuing resource:{} waiting for:{}", obtainedResource.getKey(),consumedResourceDict);
            }
           
            // Number of unique resources delivered so far.
            queueWaitedResources = counter - this.getNumOfResourcesWaitedFor();
               
            Logger.log(Logger.debug, "{}. resource:{} is local, waiting for {} other resources", queueWaitedResources, obtainedResource.getName(), this.getNumOfResourcesWaitedFor());
            updateResourceProgressIndicatorWithResource_outOfCount(queueWaitedResources,counter);
                	
            Logger.log(Logger.trace, " returned from update");
        }
        //clean up before you return
        this.endResourceProgressIndicator();
        // Reached both after normal completion and after a cancel; the end notice is sent in
        // either case.
        swtch.stop();
        
        // Null when the wait finished without a fatal error; otherwise it is the error recorded by
        // resourceProvisionFatalError.
        com.evsara.mdt.system.Error aFatalError = this.downloadFatalError;
        	Logger.log(Logger.trace, "all resources local, waited {}",swtch.getRuntimeInString());
        synchronized(this)
        {
            	Logger.log(Logger.error, "");
   
    this.resourceQueue = null;
    // Clears the resource queue so later deliveries stop going to it, and undoes the delegate
    // registration made in the constructor.
    this.resourceMgr.setDelegate(null);
    return aFatalError;
}

}

    /**
     * Asks the manager to hold each unique resource in holdFolder, and returns false if any hold
     * fails or throws.
     */
    public boolean holdUniqueueResources(String holdFolder)
    {
        boolean isSuccess = true;
        ArrayList<SystemResource> uniqueQueueResources = new ArrayList<SystemResource>(this.getUniqueQueueResources());
        for(SystemResource systemResource : uniqueQueueResources)
        {
            try {
                // The hold call comes before the && so every resource is attempted even after an
                // earlier failure.
                isSuccess = this.resourceMgr.holdResource(systemResource, holdFolder) && isSuccess;
            } catch (IOException ie) {
                Logger.log(Logger.error,"resource of key:{} could not be successfully released, marking folder:{} ... exception:", systemResource.getKey(), holdFolder, ie);
                isSuccess = false;
            }
        }
        return isSuccess;
       
    }
    
    /**
     * Delegates entirely to the resource manager for the given folder; the queue's own resource
     * list plays no part in it.
     */
    public boolean releaseUniqueueResources(String releaseFolder)
    {
        boolean isSuccess;
       
        // The result comes straight from releaseAllResources.
        isSuccess = resourceMgr.releaseAllResources(releaseFolder);
        return isSuccess;
       
    }
    
    /**
     * Releases the content of each unique resource through the manager and returns true.
     */
    public boolean releaseQueueResourcesContent()
    {
        int counter;
        List<SystemResource> uniqueQueueResources = this.getUniqueQueueResources();
        Logger.log (Logger.debug, "releasing content of {} resources in execution queue", uniqueQueueResources.size());
        for(counter=0; counter<uniqueQueueResources.size(); counter++)
        {
            SystemResource systemResource = uniqueQueueResources.get(counter);
            this.resourceMgr.releaseResourceContent(systemResource);
        }
        return true;
        
    }

    /**
     * Marks each unit's resources as in use and prepares the units in queue order. It returns
     * early, skipping the allQueueResourcesDecrypted callback, when TestMgr has no current test at
     * the start of a unit; units handled before that keep their raised in-use counts. Example:
     * unit A with r1 and r2 and unit B with r1 give totalResourceCounter 3, not 2.
     */
    public boolean prepareForExecution(OnResourcesDecryptedDelegate inDelegate, ExecutionUnit.OnResourcesDecryptedDelegate inExecDelegate)
    {
        int unitCounter, totalResourceCounter;
        boolean isSuccessful = true;
        ExecutionUnit unit;
        Logger.log(Logger.debug, "preparing execution queue for execution");
        totalResourceCounter = 0;
        for(unitCounter=0; unitCounter<this.inputQueue.size(); unitCounter++)
        {
            // Checked again before every unit, so clearing the current test midway stops
            // preparation at the next unit.
            if(TestMgr.getInstance().getCurrentTest() == null)
            return isSuccessful;
            
            unit = this.inputQueue.get(unitCounter);
            ArrayList<SystemResource> resourceList = new ArrayList<SystemResource>(unit.getResourceDictionary().values());
            for (SystemResource systemRes : resourceList)
            {
                // Counted and incremented once per unit that lists the resource, so a shared
                // resource's in-use count rises once per unit that uses it.
                totalResourceCounter++;
                systemRes.incInUseCnt();
            }
            
            // The unit is prepared before the && is evaluated, so one failure does not stop the
            // remaining units from being prepared.
            isSuccessful = unit.prepareForExecution(inExecDelegate) && isSuccessful;
            if (isSuccessful == false)
            {
                Logger.log(Logger.error, "execution queue could not be prepared for execution");
            }
        }
        // The callback fires even when some unit failed; the return value carries the failure.
        if (inDelegate != null)
        {
            inDelegate.allQueueResourcesDecrypted(this.inputQueue.size(), totalResourceCounter);
        }
        Logger.log(Logger.debug, "preparation of execution queue for execution completed");
        return isSuccessful;
    }
   
    /**
     * Per-unit preparation for the mode where units are prepared one at a time; in decrypt-all
     * mode the whole queue was already prepared, so this returns true.
     */
    public boolean prepareForExecution(ExecutionUnit execUnit)
    {
       
        boolean isSuccessful = true;
        if (this.isDecryptAllUnitsBeforeExecution == false)
        {
            Logger.log(Logger.debug, "preparing execution unit");
            return execUnit.prepareForExecution();
        }
        return isSuccessful;
       
    }

    /**
     * Mirror of the per-unit prepareForExecution: it acts only when units are not all prepared up
     * front, and returns true otherwise.
     */
    public boolean finalizeAfterExecution(ExecutionUnit execUnit)
    {
        boolean isSuccessful = true;   
        if (this.isDecryptAllUnitsBeforeExecution == false)
        {
           
            Logger.log(Logger.debug, "finalizing execution unit");
            return execUnit.finalizeAfterExecution();
        }
        return isSuccessful;
       
    }

    public boolean finalizeAfterExecution()
    {
        boolean isSuccessful = true;
        int counter;
        // In decrypt-all mode each unit is finalized here, because the per-unit overload skipped
        // them.
        if (this.isDecryptAllUnitsBeforeExecution == true)
        {
            Logger.log(Logger.debug, "finalizing execution queue");
            for (counter=0; counter<inputQueue.size(); counter++)
            {
                isSuccessful = this.inputQueue.get(counter).finalizeAfterExecution();
                if (isSuccessful == false)
                {
                    Logger.log(Logger.error, "execution queue could not be finalized");
                }
            }
            Logger.log(Logger.debug, "finalization of execution queue completed");
        }
        // Content release runs in both modes whenever ExecutionDetour asks for it, and a release
        // failure turns the result false.
        if (ExecutionDetour.isRemoveTestContentAfterExecution() == true)//check container for wether content is supposed to be kept after execution
        {
            Logger.log(Logger.debug, "releasing queue resources content after execution");
            isSuccessful = this.releaseQueueResourcesContent() && isSuccessful;
            Logger.log(Logger.info, "queue resources content released");
        }
        return isSuccessful;
    }

    public int getInputQueueIndex()
    {
        return this.inputQueueIndex;
       
    }

    public boolean getCancelOperations()
    {
        return cancelOperations;
    }

    public void setCancelOperations(boolean cancelOperations)
    {
        this.cancelOperations = cancelOperations;
    }

    /**
     * Returns the unit last fetched, or null after a reset.
     */
    public ExecutionUnit checkCurrentExecutionUnit()
    {
        return this.activeExecutionUnit;
       
    }

    public ExecutionUnit getNextExecutionUnit()
    {
       
        return this.getNextExecutionUnitWithSender(null);
    }

    /**
     * Returns the unit at the current index when all its resources are local, and advances the
     * index. It returns the unavailable sentinel without advancing when some are missing, and null
     * past the end. After the sentinel, the caller is told through executionUnitDidFinishLoading
     * and calls again to get the same unit.
     */
    public ExecutionUnit getNextExecutionUnitWithSender(ExecutionQueueDelegate inDelegate)
    {
        int numberOfNonlocalResources;
        synchronized(this)
        {
        if (this.inputQueueIndex < this.inputQueue.size())
        {
            LoggerContext.setCurrentLogContext();
            Logger.log(Logger.debug, "fetching execution unit at index {}", this.inputQueueIndex);
            final ExecutionUnit aUnit = this.inputQueue.get(this.inputQueueIndex);
            // The unit becomes active before the wait starts, so resourceProvisioned signals it as
            // its missing resources arrive.
            this.activeExecutionUnit = aUnit;
            numberOfNonlocalResources = aUnit.getNumberOfUniqueNonLocalResources();
            Logger.log(Logger.debug, "Got Local Resources {}", this.inputQueueIndex);
            // The wait runs on its own thread so this call returns at once while holding the lock
            // only briefly.
            if (numberOfNonlocalResources > 0)
            {
                // Shared field: a second fetch before the thread finishes replaces the delegate
                // the first thread will notify.
                this.delegate = inDelegate;
                Logger.log(Logger.debug, "will wait for {} non-local resources", numberOfNonlocalResources);
                //wait for the missing resources on a separate thread, then notify the delegate
                new Thread(
                        new Runnable(){
							@Override
							public void run() {
								try{
                        			   LoggerContext.setCurrentLogContext();
                        			   // An interrupt ends the wait early; the delegate is
                        			   // notified anyway.
                        			   aUnit.waitForResourcesLocal();
                                }catch(InterruptedException ie){
                                    
                                }
								if (delegate != null){
                                	delegate.executionUnitDidFinishLoading(aUnit);
                                }
                                delegate = null;
							}
                        
                    }).start();
                // The index stays put, so the next call re-examines the same unit.
                return ExecutionQueue.getUnavailableUnit();
            }
            // Only a fully local unit advances the queue.
            inputQueueIndex++;
            return aUnit;
        }
        // Null signals that every unit has been handed out.
        return null;
        }//end synch block
    }

    public Semaphore getWaitingForResourcesSemphore()
    {
        return waitingForResourcesSemphore;
    }

    public void setWaitingForResourcesSemphore(Semaphore waitForResourceSemphore)
    {
        this.waitingForResourcesSemphore = waitForResourceSemphore;
    }

    /**
     * Rebuilt on every call from the current units; the first resource seen for each key wins.
     * Because the result follows HashMap iteration order, it is not in queue order.
     */
    public List<SystemResource> getUniqueQueueResources()
    {
        int eUnitCounter;
        HashMap uniqueQueueResourceDict;
        ArrayList<SystemResource> queueUnitResources;
        SystemResource nextResource;
        uniqueQueueResourceDict = new HashMap();
        for (eUnitCounter=0; eUnitCounter<this.inputQueue.size(); eUnitCounter++)
        {
            ExecutionUnit unit = this.inputQueue.get(eUnitCounter);
            queueUnitResources = new ArrayList<SystemResource>(unit.getResourceDictionary().values());
            for (SystemResource systemResource : queueUnitResources)
            {
                nextResource = systemResource;
                if (uniqueQueueResourceDict.get(nextResource.getKey()) == null)
                {
                   
                	uniqueQueueResourceDict.put(nextResource.getKey(), nextResource);
                }
            }
        }
        // Returns a new list, so callers may keep or change it without affecting later calls.
        return new ArrayList<SystemResource>(uniqueQueueResourceDict.values());
       
    }
    
    public int getNumberOfUniqueQueueResources()
    {
        return this.getUniqueQueueResources().size();
       
    }

    /**
     * Counts by each resource's isLocal flag at the moment of the call; the non-local count below
     * is its complement over the same set.
     */
    public int getNumberOfLocalUniqueQueueResources()
    {
        int locCounter = 0;
        List<SystemResource> resources = this.getUniqueQueueResources();
        for (SystemResource systemResource : resources)
        {
            if (systemResource.getIsLocal() == true)
            {
                locCounter++;
            }
        }
        return locCounter;
       
    }

    public int getNumberOfNonLocalUniqueQueueResources()
    {
        int locCounter = 0;
        List<SystemResource> resources = this.getUniqueQueueResources();
        for (SystemResource systemResource : resources)
        {
            if (systemResource.getIsLocal() == false)
            {
                locCounter++;
            }
        }
        return locCounter;
       
    }
    
    public int getQueueIndex()
    {
        return this.inputQueueIndex;
       
    }
  /**
   * The next fetch starts again from the first unit, and no unit is active.
   */
  public void resetQueueCounter()
  {
	 
    this.activeExecutionUnit = null;
      this.inputQueueIndex = 0;
  }
  
    public ExecutionUnit peekAtNextExecutionUnit()
    {
        ExecutionUnit aUnit = null;
        if (this.inputQueueIndex < this.inputQueue.size())
        {
            Logger.log(Logger.trace, "peeking execution unit at index {}", this.inputQueueIndex);
            aUnit = this.inputQueue.get(this.inputQueueIndex);
        }
        return aUnit;
       
    }
  /**
   * Returns null for an index at or past the end; the index must not be negative, since only the
   * upper bound is checked.
   */
  public ExecutionUnit peekAtExecutionUnit (int index)
  {
      ExecutionUnit aUnit = null;
      if (index < this.inputQueue.size())
      {
          Logger.log(Logger.trace, "peeking execution unit at index {}", index);
          aUnit = this.inputQueue.get(index);
      }
      return aUnit;
     
  }
    
    public void setQueueIndex(int queueIndex)
    {
        this.inputQueueIndex = queueIndex;
       
    }

    public int getNumOfResourcesWaitedFor()
    {
        return numOfResourcesWaitedFor;
       
    }

    public void setNumOfResourcesWaitedFor(int numOfResourcesWaitedFor)
    {
        this.numOfResourcesWaitedFor = numOfResourcesWaitedFor;
       
    }

    public void printUniqueQueueResources()
    {
        int counter;
        List<SystemResource> uniqueQueueResources = this.getUniqueQueueResources();
        String resourceString = "";
        for(counter=0; counter<uniqueQueueResources.size(); counter++)
        {
            resourceString += String.format("\n[ %s  %s ]", uniqueQueueResources.get(counter).getName(), uniqueQueueResources.get(counter).getKey());
        }
        Logger.log(Logger.debug, "\nUnique Resources:[{}]", resourceString);
       
    }
    
    public int getExecutionQueueSize()
    {
        
        return this.inputQueue.size();
       
    }
    
    /**
     * Moves the index to the first unit whose section is at least in_sectionID, assuming sections
     * ascend along the queue. Example: sections [1,1,2,3] with target 2 stops at index 2. With
     * target 5, the index runs past the end, the null peek resets it to 0, and the queue is left
     * at its start.
     */
    public void jumpToSection(int in_sectionID)
    {
       
        this.resetQueueCounter();
        //past the end of the queue the next fetch returns null and the counter is reset
        while (this.peekAtNextExecutionUnit() == null || this.peekAtNextExecutionUnit().getSectionNum() < in_sectionID)
        {
           
            // Captured before the increment so the null check still refers to the unit that was
            // just passed.
            ExecutionUnit aUnit = this.peekAtNextExecutionUnit();
            this.inputQueueIndex++;
            if (aUnit == null)
            {
               
                this.resetQueueCounter();
                break;
            }
        }
        Logger.log (Logger.debug, "Ok I should be in the right position now");
       
    }

    /**
     * Prepares the section without a per-unit decryption delegate.
     */
    public boolean prepareSectionForExecution(int section_num)
    {

        return this.prepareSectionForExecution(section_num, null);
    }

    /**
     * Prepares the section and then reports it as decrypted to the progress delegate, even when
     * preparation failed.
     */
    public boolean prepareSectionForExecution(int section_num,
			OnResourcesDecryptedDelegate inProgressDelegate,
			ExecutionUnit.OnResourcesDecryptedDelegate inExecDelegate) {
		boolean isSuccessful = this.prepareSectionForExecution(section_num,
				inExecDelegate);
		if (inProgressDelegate != null) {
			Logger.log(Logger.debug,
					"signalling the completion of the decryption process");
			inProgressDelegate.sectionResourcesDecrypted(section_num);
		}
		return isSuccessful;

	}
  //for now we will operate on the level of a section
    private boolean prepareSectionForExecution(int section_num, ExecutionUnit.OnResourcesDecryptedDelegate delegate)
    {
       
        boolean isSuccessful = true;
        int sectionFirstIndex, queueIndex;
        // -1 marks "section not found"; the first unit whose section equals section_num sets it.
        sectionFirstIndex = -1;
        int counter;
        for(counter=0; counter<this.inputQueue.size(); counter++)
        {
            if (this.inputQueue.get(counter).getSectionNum() == section_num)
            {
                sectionFirstIndex = counter;
                break;
            }
        }
        //phase one - did we exit the loop because index did not fall within range
        if (sectionFirstIndex == -1)
        {
            isSuccessful = false;
            return isSuccessful;
        }
        // Collects units from the section's first one until a unit of exactly section_num plus one
        // or the end of the queue. Example: sections [1,2,2,4] with section 2 collects indexes 1
        // to 3, including the section-4 unit, since no section 3 stops the loop.
        queueIndex = sectionFirstIndex;
        List<ExecutionUnit> sectionExecUnitArray = new ArrayList<ExecutionUnit>();
        do
        {
            if (this.inputQueue.get(queueIndex).getSectionNum() == section_num + 1)
            {
                break;
            }
            ExecutionUnit aUnit = this.inputQueue.get(queueIndex);
            sectionExecUnitArray.add(aUnit);
            queueIndex++;
        } while (queueIndex != this.inputQueue.size());
      
        //lock the resources of those units against release
        for(ExecutionUnit sectionExecUnit : sectionExecUnitArray)
        {
           // Every collected unit's resources get their in-use count raised before any unit is
           // prepared.
           ArrayList<SystemResource> sectionUnitResourceArray = new ArrayList<SystemResource>(sectionExecUnit.getResourceDictionary().values());
            for(SystemResource sectionUnitResource : sectionUnitResourceArray)
            {
            	sectionUnitResource.incInUseCnt();
                
            }
        }
        //phase 3: prepare units for execution
        for(ExecutionUnit sectionExecUnit : sectionExecUnitArray)
        {
           
            Logger.log(Logger.trace, "Looking at execution unit with index num:{}", queueIndex);
            // Each unit is prepared even after an earlier one fails; the result is false if any
            // failed.
            if (sectionExecUnit.prepareForExecution(delegate) == false)
            {
                isSuccessful = false;
            }
        }
       
        return isSuccessful;
       
    }

    /**
     * One string per unit, in queue order.
     */
    public ArrayList<String> toArrayString()
    {
        ArrayList<String> outputList = new ArrayList<String>();
       
        for(ExecutionUnit unit : this.inputQueue)
        {
           
            outputList.add(unit.toString());
        }
       
        return outputList;
       
    }
    
    /**
     * Lists each unit on its own line inside the brackets.
     */
    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        
        ArrayList<String> elements = this.toArrayString();
        for(String anElement : elements)
        {
            
            buffer.append(anElement);
            buffer.append("\n");
        }
       
       return String.format("ExecutionQueue with queue:[%s]",buffer.toString());
       
    }
    
    
}
