package com.evsara.mdt.resources;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.utils.Stopwatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Cache for one grade band. Resources live in a size bucket or the pinned bucket. Eviction reads
 * only the size buckets, so the pinned bucket is never evicted from.
 */
public class CacheShelf {
    // This value denotes the byte limit for all small sized resources
    public static final int BYTE_LIMIT_SMALL = 130000;
    // This value denotes the byte limit for all medium sized resources
    public static final int BYTE_LIMIT_MEDIUM = 520000;

    // This constant value refers to the MEDIUM and/or SMALL bucket as a parameter of the evict method
    public static final int MDTCacheShelfEvictionPolicy_MEDIUM_SMALL = 0;
    // This constant value refers to the LARGE bucket as a parameter of the evict method
    public static final int MDTCacheShelfEvictionPolicy_LARGE = 1;

    // Name of the shelf
    private String name;

    // List of grade bands that this shelf can evict
    private List<String> victimGradebands;

    // Pinned flag, if true all resources in the subBuckets cannot be evicted
    private boolean pinned;

    // Sub buckets
    private List<CacheBucket> allBuckets;
    private CacheBucket smallBucket;
    private CacheBucket mediumBucket;
    private CacheBucket largeBucket;
    private CacheBucket pinnedBucket;

    /**
     * Create a shelf for a grade band
     */
    public CacheShelf(String gradeBandName, List<String> victimGradebands) {
        this.name = gradeBandName;
        this.pinned = false;
        this.victimGradebands = victimGradebands;

        this.smallBucket = new CacheBucket(String.format("[shelf:%s | bucket:%s]", this.name, "small"));
        this.mediumBucket = new CacheBucket(String.format("[shelf:%s | bucket:%s]", this.name, "medium"));
        this.largeBucket = new CacheBucket(String.format("[shelf:%s | bucket:%s]", this.name, "large"));
        this.pinnedBucket = new CacheBucket(String.format("[shelf:%s | bucket:%s]", this.name, "pinned"));

        // getBucket indexes 0 to 2 by position, so this order must stay small, medium, large,
        // pinned. getBytesUsed sums all four, pinned included.
        this.allBuckets = new ArrayList<>(Arrays.asList(this.smallBucket, this.mediumBucket, this.largeBucket, this.pinnedBucket));
    }

    /**
     * Clear the cache by going through all of its buckets and deleting them
     */
    public void clear() {
        for (CacheBucket bucket : this.allBuckets) {
            bucket.clear();
        }
    }

    /**
     * Evict up to the given number of bytes based on the policy
     * <p>
     * If policy is set to MDTCacheShelfEvictionPolicy_MEDIUM_SMALL, it will evict from the medium bucket and, if
     * not enough bytes were freed, from the small bucket. If policy is set to MDTCacheShelfEvictionPolicy_LARGE,
     * it will evict from the large bucket. A pinned shelf evicts nothing.
     *
     * @param numberOfBytes The number of bytes we should evict from the cache shelf
     * @return The number of bytes actually evicted
     */
    public long evictWithBytesNeeded_andEvictionPolicy_andEvictedResources(long numberOfBytes, int policy, ArrayList<SystemResource> deletedResources) throws IOException {
        Logger.log(Logger.debug, "EVICT: Attempting eviction of {} bytes from {} shelf under policy: {}", numberOfBytes, this.name, policy);

        if (this.isPinned()) {
            Logger.log(Logger.debug, "EVICT:This shelf: {} is pinned, cannot evict, bailing", this.name);
            return 0;
        }

        // Keep track of the total bytes that were evicted, this will be what's returned
        long totalBytesEvicted = 0;

        // Depending on the policy will chose what and in what order to evict
        if (policy == MDTCacheShelfEvictionPolicy_MEDIUM_SMALL) {
            // Evict from medium bucket
            totalBytesEvicted += mediumBucket.evict(numberOfBytes, deletedResources);

            // Check if we evicted enough bytes
            if (totalBytesEvicted < numberOfBytes) {
                // Evict bytes from small bucket the remaining bytes
                totalBytesEvicted += smallBucket.evict(numberOfBytes - totalBytesEvicted, deletedResources);
            }

        } else if (policy == MDTCacheShelfEvictionPolicy_LARGE) {
            // Evict from large bucket
            totalBytesEvicted += largeBucket.evict(numberOfBytes, deletedResources);
        }

        // Return number of bytes evicted
        return totalBytesEvicted;
    }

    /**
     * Check the resource in which bucket it should go to depending on its size
     *
     * @param resource The resource in question
     * @return the correct bucket it should be added
     */
    public CacheBucket getBucket(SystemResource resource) {
        // Get the index of the subBucket the resource should go in
        int index;

        // Resource is considered small if it's not larger than the byte limit for the small bucket
        if (resource.getSize() <= BYTE_LIMIT_SMALL) {
            index = 0;

        } else if (resource.getSize() <= BYTE_LIMIT_MEDIUM) { // Resource is considered medium if it's not larger than the byte limit for the medium bucket
            index = 1;

        } else { // Large resource indeed
            index = 2;
        }

        return this.allBuckets.get(index);
    }

    /**
     * The size of bytes used for all resources
     * <p>
     * It calculates the total by going through all the buckets and asking for the total size of all it's components
     *
     * @return the size in bytes
     */
    public long getBytesUsed() {
        long bytesUsed = 0;

        for (CacheBucket bucket : this.allBuckets) {
            bytesUsed += bucket.getBytesUsed();
        }

        return bytesUsed;
    }

    /**
     * The size of bytes used for all pinned resources
     * <p>
     * If the shelf is pinned every resource counts as pinned, otherwise only the pinned bucket counts
     *
     * @return the pinned size in bytes
     */
    public long getPinnedBytesUsed() {
        // If pinned return the totals, if not pinned return the pinned bucket total
        return this.isPinned() ? this.getBytesUsed() : pinnedBucket.getBytesUsed();
    }

    /**
     * Collect the resources to evict for the given number of bytes based on the policy
     * <p>
     * If policy is set to MDTCacheShelfEvictionPolicy_MEDIUM_SMALL, it will collect from the medium bucket and, if
     * not enough bytes were found, from the small bucket. If policy is set to MDTCacheShelfEvictionPolicy_LARGE,
     * it will collect from the large bucket. A pinned shelf collects nothing.
     *
     * @param numberOfBytes The number of bytes we should evict from the cache shelf
     * @return The number of bytes that would be evicted
     */
    public long getResourcesToEvict_andEvictionPolicy_andEvictedResources(long numberOfBytes, int policy, HashSet<SystemResource> toDelete) {
        Logger.log(Logger.debug, "EVICT: Attempting eviction of {} bytes from {} shelf under policy: {}", numberOfBytes, this.name, policy);

        if (this.isPinned()) {
            Logger.log(Logger.debug, "EVICT: This shelf: {} is pinned, cannot evict, bailing", this.name);
            return 0;
        }

        // Keep track of the total bytes that were evicted, this will be what's returned
        long totalBytesEvicted = 0;

        // Depending on the policy will chose what and in what order to evict
        if (policy == MDTCacheShelfEvictionPolicy_MEDIUM_SMALL) {
            // Evict from medium bucket
            totalBytesEvicted += mediumBucket.getResourcesToDelete(numberOfBytes, toDelete);

            // Check if we evicted enough bytes
            if (totalBytesEvicted < numberOfBytes) {
                // Evict bytes from small bucket the remaining bytes
                totalBytesEvicted += smallBucket.getResourcesToDelete(numberOfBytes - totalBytesEvicted, toDelete);
            }

        } else if (policy == MDTCacheShelfEvictionPolicy_LARGE) {
            // Evict from large bucket
            totalBytesEvicted += largeBucket.getResourcesToDelete(numberOfBytes, toDelete);
        }

        // Return number of bytes evicted
        return totalBytesEvicted;
    }

    /**
     * List of grade bands that this shelf can evict
     *
     * @return List of grade bands this shelf can evict
     */
    public List<String> getVictimGradebands() {
        return this.victimGradebands;
    }

    /**
     * Get the pinned flag, if true all resources in the subBuckets cannot be evicted
     *
     * @return true if pinned, false otherwise
     */
    public boolean isPinned() {
        return pinned;
    }

    /**
     * Pin a singular resource by moving it from its bucket into the pinned bucket
     *
     * @param resource Resource to be pinned
     */
    public boolean pinResource(SystemResource resource) {
        boolean successfullyPinned = false;

        // Get the bucket it's currently in and move it over to the pinned bucket
        if (this.getBucket(resource).contains(resource)) {
            this.getBucket(resource).removeBackdoor(resource);
            long bytesPushed = this.pinnedBucket.putBackdoor(resource);
            // Success requires putBackdoor to report more than zero bytes.
            successfullyPinned = bytesPushed > 0;
        } else {
            successfullyPinned = this.pinnedBucket.contains(resource);
        }

        return successfullyPinned;
    }

    /**
     * Put the resource into the shelf using regular rules.
     *
     * @param resource the resource to be put in
     */
    public boolean putResource(SystemResource resource, boolean isPinned) throws IOException {
        boolean success;

        // If it's not supposed to be pinned just put the resource
        if (!isPinned) {
            success = this.putResource(resource);
        } else {
            // Check if resource exists in appropriate bucket
            if (this.getBucket(resource).contains(resource)) {
                success = this.pinResource(resource);
            } else {
                // Or just put the resource directly into the pinned bucket
                success = this.pinnedBucket.put(resource);
            }
        }

        return success;
    }

    /**
     * Put the resource into the shelf using backdoor rules, no regard to actually dumping stuff to disk
     *
     * @param resource the resource to be put in
     * @return the size of the resource used
     */
    public long putResourceBackdoor(SystemResource resource) {
        return this.getBucket(resource).putBackdoor(resource);
    }

    /**
     * Remove the resource from its corresponding bucket ignoring all rules and regulations
     *
     * @param resource The resource to be removed
     * @return true if the resource has been removed
     */
    public boolean removeResourceBackdoor(SystemResource resource) {
        CacheBucket bucket = this.pinnedBucket.contains(resource) ? this.pinnedBucket : this.getBucket(resource);

        if (bucket != null) {
            bucket.removeBackdoor(resource);

            return !bucket.contains(resource);
        }

        return false;
    }

    /**
     * Push the balast file inside all buckets
     *
     * @param balastFile The cache's balast file
     */
    public void setBalastFile(CacheBalastFile balastFile) {
        this.smallBucket.setBalastFile(balastFile);
        this.mediumBucket.setBalastFile(balastFile);
        this.largeBucket.setBalastFile(balastFile);
        this.pinnedBucket.setBalastFile(balastFile);
    }

    /**
     * Set the shelf as pinned or unpinned. If it's not pinned, evictions can ensue.
     *
     * @param pinned Set it to true if you want to pin the shelf, and false to not pin the shelf
     */
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Unpin all pinned resources
     */
    public int unpinAll() {
        Stopwatch s = new Stopwatch();

        List<SystemResource> pinnedResources = this.pinnedBucket.getResources();

        s.start();

        int totalUnpinCount = 0;

        for (SystemResource resource : pinnedResources) {
            if (this.unpinResource(resource)) {
                totalUnpinCount++;
            }

        }

        s.stop();

        Logger.log(Logger.debug, "{} shelf took: {}", this.name, s.getRuntimeInSeconds());

        return totalUnpinCount;
    }

    /**
     * Unpin resource from the pinned bucket and move it over to the correct bucket
     *
     * @param resource resource to be unpinned
     */
    public boolean unpinResource(SystemResource resource) {
        boolean success;

        // If it's pinned move it back into its size bucket
        if (this.pinnedBucket.contains(resource)) {
            this.pinnedBucket.removeBackdoor(resource);
            long sizeUnpinned = this.getBucket(resource).putBackdoor(resource);
            success = sizeUnpinned > 0;
        } else {
            success = this.getBucket(resource).contains(resource);
        }

        return success;
    }

    /**
     * Put the resource into the respective shelf using the regular rules. If it is pinned it will get unpinned.
     *
     * @param resource the resource to be put in
     */
    public boolean putResource(SystemResource resource) throws IOException {
        boolean isPinned = false;

        if (pinnedBucket.contains(resource)) {
            isPinned = unpinResource(resource);
        } else {
            isPinned = this.getBucket(resource).put(resource);
        }

        return isPinned;
    }
}
