/*
 * Tracks one named group of cached resources by key, together with their total size, and keeps an
 * attached ballast file in step with them. put shrinks the ballast by the resource's size, remove
 * and evict grow it back, and clear returns all used bytes at once. The Backdoor variants change
 * the map and byte count without touching the ballast. setBalastFile must be called before put or
 * remove, since the field starts null and both dereference it.
 */
package com.evsara.mdt.resources;

import com.evsara.mdt.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CacheBucket
{
    private CacheBalastFile balastFile;
    private long bytesUsed;
    private HashMap<String, SystemResource> resources;
    private String name;

    public CacheBucket(String name) {
        this.name = name;
        this.resources = new HashMap<String, SystemResource>();
        this.bytesUsed = 0;
        this.balastFile = null;
    }

    /**
     * Hands every used byte back to the ballast before forgetting the entries; an IOException from
     * grow is logged and the map is cleared anyway.
     */
    public void clear() {
        if (this.balastFile != null) {
            try {
                this.balastFile.grow(this.getBytesUsed());
            } catch (IOException e) {
                Logger.log(Logger.error, "failed to grow balast file when clearing CacheBucket ... ignoring");
            }
        }

        this.resources.clear();
        this.bytesUsed = 0;
    }

    public boolean contains(SystemResource resource) {
        return this.resources.get(resource.getKey()) != null;
    }

    /**
     * There is no floor at zero, and it returns the amount subtracted rather than the new total.
     */
    public long decrementUsage(long size) {
        bytesUsed -= size;
        return size;
    }

    /**
     * Removes resources in HashMap iteration order, which is unspecified, until at least
     * bytesToEvict bytes are freed, so it can overshoot; the check follows each removal, so even a
     * request of 0 evicts one resource when any exist.
     */
    public long evict(long bytesToEvict, ArrayList<SystemResource> evictedResources) throws IOException {
        long bytesEvicted = 0;

        // Iterating over a copy of the keys lets remove change the map without a
        // ConcurrentModificationException.
        List<String> keySet = new ArrayList<String>(resources.keySet());
        Iterator<String> it = keySet.iterator();
        while(it.hasNext()) {
            String key = it.next();
            Logger.log(Logger.debug,"Removing resource {}", key);

            SystemResource res = this.resources.get(key);

            // this will also adjust the balast file size
            remove(res);

            bytesEvicted += res.getSize();

            evictedResources.add(res);

            if (bytesEvicted >= bytesToEvict) {
                break;
            }
        }

        Logger.log(Logger.info, "{} bytes requested of {}, {}bytes evicted.", bytesToEvict, this.name, bytesEvicted);
        Logger.log(Logger.debug,"Bucket: {} evicted resources: {}", this.name, evictedResources);

        return bytesEvicted;
    }

    // non-deleting method
    public long getBytesUsed() {
        return bytesUsed;
    }

    // non-deleting method
    public List<SystemResource> getResources() {
        return new ArrayList<SystemResource>(this.resources.values());
    }

    // non-deleting method - only collects the resources, does NOT adjust the balast file size
    public long getResourcesToDelete(long bytesToEvict, HashSet<SystemResource> evictedResources)
    {
        // Picks resources the same way as evict but only collects them; resources already in the
        // caller's set are skipped and not counted, so one set can gather picks across several
        // calls.
        long bytesEvicted = 0;

        List<String> keySet = new ArrayList<String>(resources.keySet());
        Iterator<String> it = keySet.iterator();
        while(it.hasNext()) {
            String key = it.next();

            SystemResource res = this.resources.get(key);

            if (evictedResources.contains(res))
                continue;

            Logger.log(Logger.debug,"Removing resource {}", key);
            bytesEvicted += res.getSize();
            evictedResources.add(res);

            if (bytesEvicted >= bytesToEvict) {
                break;
            }
        }

        Logger.log(Logger.info, "{} bytes requested of {}, {} bytes evicted.", bytesToEvict, this.name, bytesEvicted);
        Logger.log(Logger.debug,"Bucket: {} evicted resources: {}", this.name, evictedResources.size());

        return bytesEvicted;
    }

    // deleting method
    public boolean put(SystemResource resource) throws IOException {
        // A duplicate key is ignored, leaving size and ballast unchanged, and the call still
        // returns true because the key is present.
        if (this.resources.get(resource.getKey()) == null) {
            this.resources.put(resource.getKey(), resource);
            this.bytesUsed += resource.getSize();
            // The map and byte count are updated before this, so an IOException from trim leaves
            // the resource counted while the ballast keeps its size.
            this.balastFile.trim(resource.getSize());
        }

        Logger.log(Logger.debug,"Successfully put resource: {} into {}", resource, this.name);
        return this.resources.get(resource.getKey()) != null;
    }

    // deleting method - does not adjust balast - backdoor
    public long putBackdoor(SystemResource resource) {
        // Returns the bytes added, or 0 for a duplicate key.
        if (this.resources.get(resource.getKey()) == null) {
            this.resources.put(resource.getKey(), resource);
            this.bytesUsed += resource.getSize();
            return resource.getSize();
        }

        return 0;
    }

    // deleting method
    public void remove(SystemResource resource) throws IOException {
        // A missing key is ignored; for a present key, the ballast grows by the same size that put
        // took from it.
        if (this.resources.get(resource.getKey()) != null) {
            this.resources.remove(resource.getKey());
            decrementUsage(resource.getSize());

            // adjust balast file size to match the cached content
            this.balastFile.grow(resource.getSize());
        }
    }

    // deleting method - does not adjust balast - backdoor
    public void removeBackdoor(SystemResource resource) {
        if (this.resources.get(resource.getKey()) != null) {
            this.resources.remove(resource.getKey());
            decrementUsage(resource.getSize());
        }
    }

    public void setBalastFile(CacheBalastFile balastFile) {
        this.balastFile = balastFile;
    }
}
