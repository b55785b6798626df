/*
 * Plain mutable record of one cached object with its size, use count, last-use time and pinned
 * flag; nothing in it checks or links these values.
 */
package com.evsara.mdt.resources;

public class CacheEntry
{
    private boolean isPinned;

    private long lastTimeUsed;

    private int size;
    private Object resource;
    private long useCount;

    public boolean getIsPinned()
    {
        return this.isPinned;
    }

    public long getLastTimeUsed()
    {
        return this.lastTimeUsed;
    }

    public Object getResource()
    {
        return this.resource;
    }

    public int getSize()
    {
        return this.size;
    }

    public long getUseCount()
    {
        return this.useCount;
    }

    public void setIsPinned(boolean isPinned)
    {
        this.isPinned = isPinned;
    }

    /**
     * The value is stored as given, with no unit conversion or range check.
     */
    public void setLastTimeUsed(long unixTimestamp)
    {
        this.lastTimeUsed = unixTimestamp;
    }

    public void setResource(Object resource)
    {
        this.resource = resource;
    }

    public void setSize(int newSize)
    {
        this.size = newSize;
    }

    public void setUseCount(long count)
    {
        this.useCount = count;
    }
}
