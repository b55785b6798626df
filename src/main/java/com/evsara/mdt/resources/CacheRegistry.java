package com.evsara.mdt.resources;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.gradebands.GradeBandVariants;
import com.evsara.mdt.resources.gradebands.GradeBandsLevels;
import com.evsara.mdt.utils.Stopwatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Singleton holding one CacheShelf per grade band, with all shelves sharing one balast file. The
 * rule kept is maxSize == balast file size + bytes in all shelves; debugCheck logs when it does
 * not hold.
 */
public class CacheRegistry {

    /**
     * Private static singleton variable
     */
    private static CacheRegistry mdtCacheReg;
    /**
     * Keyed by grade band id and filled only in the constructor. Lookups for any other id go to
     * the fallback level's shelf.
     */
    private final Map<String, CacheShelf> shelves;
    private long maxSize;

    private final String fallbackLevel;

    /**
     * The cache's balast file.
     */
    private CacheBalastFile balastFile;

    private CacheRegistry() {

        // Initialize maximum size, initialized by the App configuration
        this.maxSize = Long.parseLong(AppConfig.getInstance().getCacheDefaultSize());

        Logger.log(Logger.debug, "Initializing the CacheReg with size {}", maxSize);

        shelves = new HashMap<>();

        // Shelves exist only for the grade bands known at construction time.
        GradeBandsLevels levels = GradeBandsLevels.getInstance(SystemConfig.context);
        fallbackLevel = levels.getFallbackLevel();

        // Make shelves for every grade band
        for (GradeBandVariants.Level level : levels.getGradeBands()) {
            String gradeBand = level.getId();
            // The order of this list is the order in which victim bands are evicted.
            List<String> victims = levels.getGradeBandVictims(gradeBand);
            shelves.put(gradeBand, new CacheShelf(gradeBand, victims));
        }
    }

    /**
     * Get the internal directory used for the cache
     *
     * @return path to the directory
     */
    public static String getCacheInternalDirectory() {
        return FileStructure.getInstance().getMDTVarCachesDirectory();
    }

    public static String getCacheSdDirectory() {
        return FileStructure.getInstance().getSDDirectory();
    }

    /**
     * Get singleton of the cache registry
     *
     * @return The CacheReg instance
     */
    public static CacheRegistry getInstance() {
        // Locking on the class makes concurrent first calls create only one instance.
        synchronized (CacheRegistry.class) {
            if (mdtCacheReg == null) {
                mdtCacheReg = new CacheRegistry();
            }
        }
        return mdtCacheReg;
    }

    /**
     * An unknown band resolves to the fallback shelf. If that has no shelf either, null is
     * returned and callers throw NullPointerException on it.
     */
    private CacheShelf getShelfWithGradeBand(String gradeBand) {
        CacheShelf shelf = shelves.get(gradeBand);
        if (shelf == null) {
            shelf = shelves.get(this.fallbackLevel);
        }
        return shelf;
    }

    private CacheShelf getShelfWithResource(SystemResource resource) {
        return getShelfWithGradeBand(resource.getGradeBand());
    }

    /**
     * Clear the cache
     */
    public void clear() {
        Logger.log(Logger.debug, "Clearing cache");

        for (CacheShelf shelf : shelves.values()) {
            shelf.clear();
        }
    }

    /**
     * Re-create the cache using the list of resources
     *
     * @param resources All private package resources
     * @return returns the total size used from the resources
     */
    public long createNewWithResources_cacheDirectory(List<SystemResource> resources, long maxSize) throws IOException {
        this.maxSize = maxSize;

        long totalSize = 0;
        long requiredMaxSize = 0;

        // Calculate required max size
        for (SystemResource resource : resources) {
            requiredMaxSize += resource.getSize();
        }

        // Overwrite cache max size if it's lower than the required one
        if (requiredMaxSize > this.maxSize) {
            this.maxSize = requiredMaxSize;
        }

        // Force put every resource inside the cache without messing around with the priority or sizes
        for (SystemResource resource : resources) {
            totalSize += this.getShelfWithResource(resource).putResourceBackdoor(resource);
            Logger.log(Logger.debug, "Added to resource cache {}", resource.getKey());
        }

        // Create a Balast file
        boolean isSD = StorageMgr.isCARSLSDCard();
        balastFile = new CacheBalastFile(
                "resource-cache",
                isSD ? getCacheSdDirectory() : getCacheInternalDirectory(),
                totalSize,
                this.maxSize, isSD);

        // The balast file may settle on its own max size. That value is adopted so debugCheck
        // compares against the same number.
        this.maxSize = balastFile.getMaxSize();

        // Feed balast file to the shelves
        for (CacheShelf shelf : this.shelves.values()) {
            shelf.setBalastFile(balastFile);
        }

        this.debugCheck();

        Logger.log(Logger.info, "Cache populated with size {} ", totalSize);

        return totalSize;
    }

    /**
     * Run a check that the balast file size plus the sum of bytes in all the shelves equals the max size
     */
    public void debugCheck() {
        long bytesUsed = getBytesUsed();
        long fakeBytesUsed = balastFile.getSize();

        if (Math.abs(maxSize - fakeBytesUsed - bytesUsed) > 0) {
            Logger.log(Logger.warn, "MISMATCH IN CACHE SIZE maxSize:{} bytesUsed:{} cacheSize:{}", maxSize, bytesUsed, fakeBytesUsed);
        }
    }

    /**
     * Evict resources from the victim grade bands until the required amount of bytes is freed
     *
     * @param requiredBytesFree The minimum amount of space that needs to be freed
     * @return The number of bytes freed
     */
    public long freeUpWithBytesNeeded_andGradeBand_andEvictedArray(long requiredBytesFree, String gradeBand, ArrayList<SystemResource> toBeDeleted) throws IOException {
        List<String> victims = getShelfWithGradeBand(gradeBand).getVictimGradebands();

        Logger.log(Logger.info, "EVICT: Free up {} bytes for {} gradeband {}", requiredBytesFree, gradeBand, victims);

        long totalBytesFreed = 0;
        boolean done = false;
        // Try each eviction policy in turn
        for (int i = 0; i <= 1; ++i) {
            Logger.log(Logger.info, "Got in the loop {}", i);

            if (done) {
                break;
            }

            // Go through each victim grade band
            for (String victim : victims) {
                CacheShelf shelf = getShelfWithGradeBand(victim);
                // Evict
                totalBytesFreed += shelf.evictWithBytesNeeded_andEvictionPolicy_andEvictedResources(requiredBytesFree - totalBytesFreed, i, toBeDeleted);

                // Check if we freed enough space
                if (totalBytesFreed >= requiredBytesFree) {
                    // All done, stop iterating
                    done = true;
                    break;
                }
            }
        }

        // A shortfall is not an error here; callers compare the returned count with what they
        // asked for.
        if (!done) {
            Logger.log(Logger.error, "EVICT: Could not free up the required space");
        }

        this.debugCheck();

        return totalBytesFreed;
    }

    /**
     * Get the cache's balast file.
     *
     * @return the balast file
     */
    public CacheBalastFile getBalastFile() {
        return balastFile;
    }

    /**
     * Get the required number of bytes needed for resource to fit in
     *
     * @return The needed bytes to fit
     */
    public long getBytesNeededToFit(SystemResource resource) {
        // Get the current bytes used
        long currentBytesUsed = getBytesUsed();
        // Add the new resource bytes used and get the needed bytes
        long neededBytesToStore = resource.getSize() + currentBytesUsed - this.maxSize;
        // Return 0 if there are more than enough bytes available, or the needed bytes otherwise
        return neededBytesToStore > 0 ? neededBytesToStore : 0;
    }

    /**
     * Get all the number of bytes used for the cache
     *
     * @return the number of bytes
     */
    public long getBytesUsed() {
        long bytesUsed = 0;
        for (CacheShelf shelf : shelves.values()) {
            bytesUsed += shelf.getBytesUsed();
        }

        Logger.log(Logger.debug, "Cache bytes used: {}", bytesUsed);

        return bytesUsed;
    }

    /**
     * Get the max capacity of bytes of the cache
     *
     * @return the max number of bytes
     */
    public long getCacheMaxSize() {
        return this.maxSize;
    }

    /**
     * Get all the pinned number of bytes used for the cache
     *
     * @return the number of pinned bytes
     */
    public long getPinnedBytesUsed() {
        long bytesUsed = 0;

        for (CacheShelf shelf : shelves.values()) {
            bytesUsed += shelf.getPinnedBytesUsed();
        }

        Logger.log(Logger.debug, "Cache bytes used: {}", bytesUsed);

        return bytesUsed;
    }

    /**
     * Collect the resources that would have to be evicted to free the required amount of bytes
     *
     * @param requiredBytesFree The minimum amount of space that needs to be freed
     * @return The number of bytes that would be freed
     */
    public long getResourcesToDelete_andGradeBand_andEvicted(long requiredBytesFree, String gradeBand, HashSet resourcesToDelete) {
        Logger.log(Logger.info, "EVICT: Free up {} bytes for {} gradeband", requiredBytesFree, gradeBand);

        List<String> victims = getShelfWithGradeBand(gradeBand).getVictimGradebands();

        long totalBytesFreed = 0;
        boolean done = false;
        // Try each eviction policy in turn
        for (int i = 0; i <= 1 && !done; ++i) {
            // Go through each victim grade band
            for (String victim : victims) {
                // Get the shelf
                CacheShelf shelf = getShelfWithGradeBand(victim);

                // Evict
                totalBytesFreed += shelf.getResourcesToEvict_andEvictionPolicy_andEvictedResources(requiredBytesFree - totalBytesFreed, i, resourcesToDelete);

                // Check if we freed enough space
                if (totalBytesFreed >= requiredBytesFree) {
                    // All done, stop iterating
                    done = true;
                    break;
                }
            }
        }
        Logger.log(Logger.debug, "EVICT: Here is my dictionary: {}", resourcesToDelete);

        return totalBytesFreed;
    }

    /**
     * Mark resource as pinned locking it from being evicted
     *
     * @param resource The resource to be pinned
     */
    public boolean pinResource(SystemResource resource) {
        return this.getShelfWithResource(resource).pinResource(resource);
    }

    /**
     * Mark resources as pinned locking it from being evicted
     *
     * @param resources The resources that needs to be pinned
     */
    public int pinResources(List<SystemResource> resources) {
        int resourcesPinned = 0;

        for (SystemResource resource : resources) {
            if (this.pinResource(resource)) {
                resourcesPinned++;
            } else {
                Logger.log(Logger.error, "Resource could not be pinned: {}, with current grade band: {}", resource.getKey(), resource.getGradeBand());
            }

        }

        this.debugCheck();

        return resourcesPinned;
    }

    /**
     * Pin every resource in the shelf
     *
     * @param gradeBand The grade band resources that need to be pinned
     */
    public void pinShelf(String gradeBand) {
        this.getShelfWithGradeBand(gradeBand).setPinned(true);
    }

    /**
     * Populate the cache with resources, note that this clears the cache
     *
     * @param resources List of all the resources in the cache
     * @return Total size of the resources
     */
    public long populateWithResources(List<SystemResource> resources, long newCacheSize) throws IOException {
        Logger.log(Logger.debug, "Populating the cache with {} resources and size: {}", resources.size(), newCacheSize);
        this.clear();
        return this.createNewWithResources_cacheDirectory(resources, newCacheSize);
    }

    /**
     * Put resource inside the cache. If it's pinned it will automatically get placed into pinned bucket.
     *
     * @param resource the resource to be put inside
     * @param isPinned marks the resource as pinned
     */
    public boolean putResource_andIsPinned_andEvictedArray(SystemResource resource, boolean isPinned, ArrayList<SystemResource> deletedResources) throws IOException {
        Logger.log(Logger.debug, "EVICT: Putting resource {} {}", resource, isPinned);
        // Get needed bytes to fit
        long neededBytesToFit = this.getBytesNeededToFit(resource);

        // Check if we actually need more space
        if (neededBytesToFit > 0) {
            Logger.log(Logger.debug, "EVICT: Cache will resize");

            // Free up the needed space
            long bytesFreed = this.freeUpWithBytesNeeded_andGradeBand_andEvictedArray(neededBytesToFit, resource.getGradeBand(), deletedResources);

            // If we didn't manage to free up enough space, the resource can't be added
            if (bytesFreed < neededBytesToFit) {
                Logger.log(Logger.debug, "EVICT: Couldn't free up required space, not adding resource: {}", resource);
                return false;
            }
        }

        this.debugCheck();

        // Enter the resource in the cache

        return this.getShelfWithResource(resource).putResource(resource, isPinned);
    }

    /**
     * Remove resource backdoor
     *
     * @param resource Resource to be removed
     * @return true of the resource has been removed, false otherwise
     */
    public boolean removeResource(SystemResource resource) {
        return this.getShelfWithResource(resource).removeResourceBackdoor(resource);
    }

    /**
     * Max number of bytes that can be stored in cache
     *
     * @param maxSize Max number of bytes
     * @return new max number of bytes
     */
    public long resizeWithNewSize(long maxSize) {
        this.maxSize = maxSize;
        this.debugCheck();
        return this.maxSize;
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * Unpin all resources in cache, resources get backdoor put back into their respective GB group
     */
    public int unpinAll() {
        Stopwatch s = new Stopwatch();
        s.start();

        int totalUnpinCount = 0;
        for (CacheShelf shelf : shelves.values()) {
            totalUnpinCount += shelf.unpinAll();
            shelf.setPinned(false);
        }

        this.debugCheck();

        s.stop();

        Logger.log(Logger.debug, "Unpinning took: {} for {} resources", s.getRuntimeInString(), totalUnpinCount);

        return totalUnpinCount;
    }

    /**
     * Unpin resources in cache, the resource gets backdoor put back into their respective GB group
     */
    public boolean unpinResource(SystemResource resource) {
        boolean success = this.getShelfWithResource(resource).unpinResource(resource);

        this.debugCheck();

        return success;
    }

    /**
     * Unpin resources from the cache, resources get backdoor put back into their respective GB group
     *
     * @param resources Resources to be unpinned
     */
    public int unpinResources(List<SystemResource> resources) {
        int unpinned = 0;

        for (SystemResource resource : resources) {
            if (this.unpinResource(resource)) {
                unpinned++;
            }
        }

        this.debugCheck();

        return unpinned;
    }

    /**
     * Unpin every resource in the shelf
     *
     * @param gradeBand The grade band resources that need to be unpinned
     */
    public void unpinShelf(String gradeBand) {
        this.getShelfWithGradeBand(gradeBand).setPinned(false);
    }
}
