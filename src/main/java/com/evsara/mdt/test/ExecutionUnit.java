/*
 * Groups a test item with the resources it needs and drives their per-unit lifecycle.
 * prepareForExecution prepares each stored resource under the object's monitor, and
 * finalizeAfterExecution clears them afterwards under the same monitor. waitForResourcesLocal and
 * signalResourceLocal coordinate threads through one ReentrantLock and its condition. The waiting
 * thread collects the unique non-local resources into a list and blocks until other callers remove
 * those entries by key and signal. Uniqueness is judged by each resource's getKey(), not by the
 * dictionary key, so one resource stored under several dictionary keys counts once.
 */
package com.evsara.mdt.test;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.SystemResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ExecutionUnit {
    private Object testItem;
    /**
     * Maps caller-chosen keys to resources; several entries may hold resources with the same
     * getKey(), which getUniqueResources collapses into one.
     */
    private HashMap<String, SystemResource> resourceDictionary;
    /**
     * Refreshed to the dictionary size on each addResource_withKey, but setResourceCnt can
     * overwrite it independently.
     */
    private int resourceCnt;
    /**
     * Set only from outside through setProvisionedResourceCnt; within this class it is read only
     * for logging.
     */
    private int provisionedResourceCnt;

    /**
     * The lock and its condition guard nonlocalResources: waitForResourcesLocal fills the list and
     * awaits, and signalResourceLocal removes entries and signals.
     */
    private Lock conditionLock;
    private Condition nonlocalResourcesCondition;
    private ArrayList<SystemResource> nonlocalResources;

    private int numOfItems;
    private int numOfQuestions;
    private int sectionNum;

    private int sectionId;
    private int sequenceId;


    /**
     * sectionNum, numOfItems, numOfQuestions and provisionedResourceCnt stay 0 until their setters
     * are called.
     */
    public ExecutionUnit(Object testItem, int sectionId, int sequenceId) {
        this.sequenceId = sequenceId;
        this.sectionId = sectionId;
        this.testItem=testItem;
        this.resourceCnt = 0;
        this.conditionLock = new ReentrantLock();
        this.nonlocalResourcesCondition = this.conditionLock.newCondition();
        this.nonlocalResources = new ArrayList<SystemResource>();
        this.resourceDictionary = new HashMap<String,SystemResource>();
    }

    /**
     * Notifies the delegate only when preparation succeeded, unlike prepareForExecution(delegate),
     * which notifies regardless of the result.
     */
    public boolean OnExecutionUnitResourcesDecryptedListener(OnResourcesDecryptedDelegate onResourcesDecryptedDelegate){
        boolean result = prepareForExecution();
        if(result == true && onResourcesDecryptedDelegate != null){
            onResourcesDecryptedDelegate.executionUnitResourcesDecrypted(this.getSectionNum(), this.sequenceId);
        }
        return result;
    }

    /**
     * A repeated key replaces the earlier resource, so adding keys a, b, a leaves resourceCnt at
     * 2.
     */
    public void addResource_withKey(SystemResource resource, String key)
    {
        resourceDictionary.put(key, resource);
        this.resourceCnt = resourceDictionary.size();
        Logger.log(Logger.debug, "resource under key {} added, number of resources:{}, number of provisioned resources:{}",key,getResourceCnt(),this.getProvisionedResourceCnt());
    }

    /**
     * Synchronizes on the same monitor as prepareForExecution, so preparation and finalization of
     * one unit never interleave; it iterates a snapshot of the values.
     */
    public boolean finalizeAfterExecution() {
        synchronized (this) {
            java.util.List<SystemResource> resList= new ArrayList<SystemResource>(resourceDictionary.values());

            SystemResource res;
            boolean result = false;

            for (int i = 0; i < resList.size(); i++) {
                res = resList.get(i);
                result = res.finalizeAfterExecution();
                if (!result) {
                    Logger.log(Logger.warn, "problem with clearing resource:{} ... ignoring for the time being", res.toString());
                    // failures are ignored so the remaining resources still get finalized
                    result = true;
                }
            }

            // With at least one resource this is always true, because failures are reset to true;
            // with an empty dictionary the loop never runs and false is returned.
            return result;
        }
    }

    public int getNumOfItems() {
        return numOfItems;
    }

    public int getNumOfQuestions() {
        return numOfQuestions;
    }

    /**
     * Rebuilds the unique list on every call and counts those whose getIsLocal() is true at that
     * moment.
     */
    public int getNumberOfUniqueLocalResources() {
        int cnt = 0;
        for (SystemResource res : getUniqueResources()) {
            if(res.getIsLocal()){
                cnt++;
            }
        }

        return cnt;
    }

    public int getNumberOfUniqueNonLocalResources() {
        // Derived by subtraction and builds the unique list twice; for example, 5 unique resources
        // with 3 local gives 2.
        return getNumberOfUniqueResources() - getNumberOfUniqueLocalResources();
    }

    public int getNumberOfUniqueResources() {
        return getUniqueResources().size();
    }

    public int getProvisionedResourceCnt() {
        return provisionedResourceCnt;
    }

    public int getResourceCnt() {
        return resourceCnt;
    }

    /**
     * Returns the backing map itself, so entries put through it bypass the resourceCnt update in
     * addResource_withKey.
     */
    public HashMap<String, SystemResource> getResourceDictionary() {
        return resourceDictionary;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getSectionNum() {
        return sectionNum;
    }

    public Object getTestItem() {
        return testItem;
    }

    /**
     * Keeps the first resource seen for each getKey(). Because HashMap iteration order is
     * unspecified, which duplicate survives and the order of the returned list are not fixed. For
     * example, entries whose resources have keys k1, k1 and k2 yield two resources.
     */
    public List<SystemResource> getUniqueResources() {
        HashMap<String, SystemResource> resUnique = new HashMap<String,SystemResource>();

        SystemResource res;
        java.util.List<SystemResource> resList= new ArrayList<SystemResource>(resourceDictionary.values());

        Iterator iterator = resList.iterator();

        int unique=0;
        int notUnique = 0;

        while(iterator.hasNext())
        {
            res = (SystemResource)iterator.next();
            if(resUnique.get(res.getKey()) == null) {
                unique++;
                resUnique.put(res.getKey(), res);
                Logger.log(Logger.trace, "{} unique resource (key:{} name:{})", unique, res.getKey(), res.getName());
            }
            else {
                notUnique++;
                Logger.log(Logger.trace, "{} NOT unique resource key:{} name:{}", notUnique, res.getKey(), res.getName());
            }
        }

        return new ArrayList<SystemResource>(resUnique.values());
    }

    /**
     * Calls the delegate even when preparation failed, and passes the sectionNum field directly.
     */
    public boolean prepareForExecution(OnResourcesDecryptedDelegate onResourcesDecryptedDelegate){
        boolean result = prepareForExecution();
        if(onResourcesDecryptedDelegate != null){
            onResourcesDecryptedDelegate.executionUnitResourcesDecrypted(sectionNum, sequenceId);
        }
        return result;
    }

    public int sequenceId() {
        return this.sequenceId;
    }

    public void setProvisionedResourceCnt(int provisionedResourceCnt) {
        this.provisionedResourceCnt = provisionedResourceCnt;
    }

    public void setResourceCnt(int resourceCnt) {
        this.resourceCnt = resourceCnt;
    }

    /**
     * Until this is called, delegates are notified with section number 0.
     */
    public void setTestSectionWithSectionNum_andNumOfItems_andNumOfQuestions(int sectionNum, int numOfItems, int numOfQuestions)
    {
        this.sectionNum = sectionNum;
        this.numOfItems = numOfItems;
        this.numOfQuestions = numOfQuestions;
    }
    // if the incoming resource is appearing in our list, then signal and remove the found resource from the list  (we will take local reference of it to do the actual signaling)
    public void signalResourceLocal(SystemResource resource) {
        try
        {
            // Matches by getKey(). Only the first matching entry is removed, and only one waiter
            // is woken via signal().
            conditionLock.lock();
            int index = -1;
            for(int i=0; i < nonlocalResources.size(); i++)
            {
                SystemResource res = nonlocalResources.get(i);
                if(resource.getKey().equals(res.getKey())) {
                    index = i;
                    break;
                }
            }

            if(index > -1) {
                SystemResource res = nonlocalResources.get(index);
                nonlocalResources.remove(res);
                Logger.log(Logger.info, "found resource {} exec unit was waiting for, signaling to waiting thread", res.getKey());
                // The waiter re-checks the list size in its loop, so a signal that leaves entries
                // pending just sends it back to await.
                nonlocalResourcesCondition.signal();
            } else {
                // A resource signaled before the waiter built its list is not recorded; the waiter
                // instead relies on getIsLocal() when it collects the list.
                Logger.log(Logger.debug, " did not find resource {} in exec unit waiting queue, proceeding ", resource.getKey());
            }
        }
        finally {
            conditionLock.unlock();
        }
    }

    public String toString()
    {
        return String.format("execution unit with item: %s and resources: %s", testItem.toString(), resourceDictionary.keySet().toString());
    }

    /**
     * Blocks the caller until every non-local unique resource has been signaled through
     * signalResourceLocal. An InterruptedException from await propagates, and the finally block
     * still releases the lock.
     */
    public void waitForResourcesLocal() throws InterruptedException {
        Logger.log(Logger.trace, "... entering");

        try
        {
            // by the time we get setup for execution, resources required in this unit may not be local (waiting for other elements preparing for execution)
            conditionLock.lock();

            // 1st. let's set aside all the nonlocal resources to our list, so we can wait for them to become local
            for( SystemResource sr : getUniqueResources()) {
                // Whether a resource is local is sampled once here; a resource that becomes local
                // later is noticed only through signalResourceLocal.
                if(!sr.getIsLocal())
                    nonlocalResources.add(sr);
            }

            // 2nd. let's wait for all the resources to become local, i.e. drop from our waiting nonlocal list
            int listSize;

            // got to do a while loop as we may be waiting for an empty list ... if it is indeed empty we don't want the wait
            while((listSize=nonlocalResources.size()) >0) {
                Logger.log(Logger.debug, "waiting for {} resources", listSize);
                // await releases conditionLock so signalResourceLocal can take it, and it
                // reacquires the lock before the loop condition is checked again.
                nonlocalResourcesCondition.await();
            }

            Logger.log(Logger.info, "All resources are local");

        }
        finally {
            conditionLock.unlock();
        }


    }

    /**
     * The current test is checked before each resource; if TestMgr has none, the method returns
     * true at once, even midway. The first failing resource aborts the loop and leaves earlier
     * resources prepared. An empty dictionary returns true.
     */
    public boolean prepareForExecution(){
        synchronized (this) {
            List<SystemResource> resList = new ArrayList<SystemResource>(resourceDictionary.values());

            SystemResource res;
            boolean result = true;

            for (int i = 0; i < resList.size(); i++) {
                if(TestMgr.getInstance().getCurrentTest() == null){
                    return true;
                }
                res = resList.get(i);
                result = res.prepareForExecution();
                if (!result) {
                    Logger.log(Logger.error, "problem with preparing the resource:{} for execution, aborting unit preparation! ", res.toString());
                    return result;
                }
            }

            return result;
        }
    }

    /**
     * Callback told the section number and sequence id once a unit's preparation step has run.
     */
    public interface OnResourcesDecryptedDelegate{
        public void executionUnitResourcesDecrypted(int sectionNum, int sequenceId);
    }
}
