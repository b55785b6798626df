/*
 * Keeps a table of resources, keyed by a name built from the files in the scanned content folders,
 * plus a separate provisional cache of known resources that are not yet in that table. Caller keys
 * pass through an optional translator dictionary before lookup. provisionResource moves a resource
 * into the table, flags it provisioned and asks NetworkMgr to download it;
 * resourceDownloadedSynchronousCall then completes the download, registers it with the
 * CacheRegistry when AppConfig enables caching, releases any evicted resources and notifies the
 * delegate. Per-folder ".lnk" marker files drive reference counting, and moveCARSL rebuilds
 * everything under a new writable folder.
 */
package com.evsara.mdt.resources;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.cryptor.CryptorMgr;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.resources.gradebands.GradeBandsLevels;
import com.evsara.mdt.system.Output;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The cache-related methods synchronize on the instance. provisionResource and the table lookups
 * do not.
 */
public class SystemResourceMgr
{

    /**
     * Null until setResourceCache runs with caching enabled. Every cache method checks
     * AppConfig.getUseCache() before touching it, except isCacheFileValid, which needs it already
     * set.
     */
    private CacheRegistry resourceCache;
    /**
     * Byte count of evicted content after which resizeResourceCache shrinks the ballast file and
     * the cache in an intermediate step, before the final resize.
     */
    private static long balastTrimThreshold = 10_000_000;

    /**
     * Set to the "downloads" sub-folder of the writable folder, or to null when that folder could
     * not be created.
     */
    private String downloadFolder;
    private String writableFolder;

    /**
     * Execution paths of encrypted files point into this folder, at the file name without its
     * encryption extension.
     */
    private String clearResourceFolder;
    private CryptorMgr cryptorMgr;
    private boolean isPersistAllOnFS;
    private boolean isEncryptedOnFS;
    /**
     * When false, putResource and addToProvisionalCache reject a key that is already present
     * instead of overwriting it.
     */
    private boolean isReplaceResourceOfSameKey;
    private static String executionFolderName = "";

    /* Downloaded data lands in the following sub-folder of the writable folder
     */
    private static String downloadsFolderName = "downloads";
    /**
     * The main table. Keys are stored exactly as given to putResource and are not translated.
     */
    private HashMap<String, SystemResource> resourceMap;
    /**
     * Holds resources that are known but not yet provisioned. provisionResource moves entries out
     * of here into resourceMap.
     */
    private HashMap<String, SystemResource> provisionalCacheMap;
    /**
     * Records every folder scanned by addContentFolder, in scan order, so that
     * clearWritableFolderReloadResources and invalidateResourceCache can scan them again.
     */
    private ArrayList<String> contentFolders;
    private ProvisionedResourceDelegate delegate;
    /**
     * Maps requested keys to real table keys. When it is null, every key resolves to itself.
     */
    private Map<String, String> translatorDict;

    /**
     * Prepares the download folder and a CryptorMgr rooted at the writable folder. No folder is
     * scanned and no cache is set up here, so the table stays empty and resourceCache stays null
     * until addContentFolder and setResourceCache are called.
     */
    public SystemResourceMgr(String writableFolder, String clearResourceFolder, boolean isEncrypted, boolean shouldPersist, boolean isReplaceResourceOfSameKey)
    {

        super();

        this.writableFolder = writableFolder;

        this.downloadFolder = FileMgr.appendPathComponentToPath(downloadsFolderName, this.writableFolder);

        if (!FileMgr.isDirectory(this.downloadFolder))
        {
            Logger.log(Logger.info, "download folder {} does not exist ... creating ", this.downloadFolder);
            if (FileMgr.mkdirWithPath(this.downloadFolder, false))
            {
                Logger.log(Logger.info, "created downloads folder in {}", this.downloadFolder);
            }
            else
            {
                // A failed mkdir is only visible through getDownloadFolder returning null;
                // construction still succeeds.
                this.downloadFolder = null;
            }
        }
        else
        {
            Logger.log(Logger.trace, "download folder {} already exists", this.downloadFolder);
        }

        this.clearResourceFolder = clearResourceFolder;
        // The CryptorMgr is tied to the writable folder, which is why moveCARSL replaces it after
        // changing that folder.
        this.cryptorMgr = new CryptorMgr(this.writableFolder);
        this.isPersistAllOnFS = shouldPersist;
        this.isEncryptedOnFS = isEncrypted;
        this.isReplaceResourceOfSameKey = isReplaceResourceOfSameKey;
        this.resourceMap = new HashMap<>();
        this.provisionalCacheMap = new HashMap<>();
        this.contentFolders = new ArrayList<>();

        Logger.log(Logger.info, "RM initialized with writable folder {}", this.writableFolder);
    }

    /**
     * Rebuilds the resource table after the writable folder has moved. With caching on,
     * resourceCache must already be set; with caching off it is not touched.
     */
    private void invalidateResourceCache() throws IOException
    {

        // Snapshots are taken before clearing because addContentFolder refills both resourceMap
        // and contentFolders while the loop below runs.
        ArrayList<SystemResource> oldResources = new ArrayList<SystemResource>(this.resourceMap.values());
        ArrayList<String> oldFolders = new ArrayList<String>(this.contentFolders);

        this.resourceMap.clear();
        this.contentFolders.clear();

        // reloading old content folders that are writable and under current folder we have
        for (String folder : oldFolders)
        {
            // Only folders under the new writable folder or the FileStructure data directory are
            // scanned again. Any other folder is logged and, since contentFolders was cleared,
            // dropped for good.
            if (folder != null && (folder.startsWith(this.writableFolder) || folder.startsWith(FileStructure.getInstance().getDataDirectory())))
            {   //check if folder is under a writeable path ... only then reload it
                // The writable folder is skipped here and added last. Its files are therefore put
                // after those of the other folders: with replacement on they win same-key clashes,
                // with replacement off they lose.
                if (folder.equals(this.writableFolder))
                {
                    // this is the writable folder, will be added at the end
                    Logger.log(Logger.info, "content folder {} will be added later, skipping for now", folder);
                    continue;
                }

                if (!this.addContentFolder(folder))
                {
                    Logger.log(Logger.error, "error in reloading content folder {}, not accessible at this time", folder);
                }
            }
            else
            {
                Logger.log(Logger.info, "reloading content folder {} outside expected writable paths {} and {}",
                           folder, this.writableFolder, FileStructure.getInstance().getDataDirectory());
            }
        }

        if (!this.addContentFolder(this.writableFolder))
        {
            Logger.log(Logger.error, "error in adding new content folder {}, not accessible at this time", this.writableFolder);
        }

        Logger.log(Logger.trace, "before CARSL change was {} resources, now we have {}", oldResources.size(), this.resourceMap.size());
        ArrayList<String> newFolders = new ArrayList<String>(this.contentFolders);

        // Recovers old resources that the rescan did not pick up under their old key.
        for (SystemResource r : oldResources)
        { // re-add all now found oldResources
            // getResource translates the key and bumps the fetch count, so this check counts as a
            // fetch for every old resource.
            if (this.getResource(r.getKey()) == null)
            { // missing oldResources
                boolean foundPath = false;
                for (String path : newFolders)
                {
                    // The match is plain string equality between the folder of the storage path
                    // and a reloaded folder path, so a differently written form of the same folder
                    // does not count.
                    if (path.equals(FileMgr.getFolderFromPath(r.getStorageFilePath())))
                    {
                        foundPath = true;
                        break;
                    }
                }

                if (foundPath)
                {
                    Logger.log(Logger.debug, "resource {} not found, but valid, re-adding", r);
                    this.putResource(r, r.getKey());
                }
                else
                {
                    Logger.log(Logger.debug, "resource {} is out of context", r);
                    // An old resource whose folder was not reloaded is left out of the table and,
                    // with caching on, removed from the cache registry too.
                    if (AppConfig.getInstance().getUseCache())
                        this.resourceCache.removeResource(r);
                }
            }
        }

        // If the ballast file sits outside the directory expected for the current storage, every
        // current resource is removed from the cache and a new cache is built from the table.
        // Otherwise the existing cache is repopulated, but only when the resource count changed.
        if (AppConfig.getInstance().getUseCache() && !isCacheFileValid())
        {
            for (SystemResource r : new ArrayList<SystemResource>(this.resourceMap.values()))
            {
                this.resourceCache.removeResource(r);
            }

            this.setResourceCache(true);
        }
        else if (oldResources.size() != this.resourceMap.size())
        {
            this.setResourceCache(false);
        }
    }

    /**
     * Sends the resource back to NetworkMgr. Its completion comes back through
     * resourceDownloadedSynchronousCall again, which is what forms the retry loop.
     */
    private void queueForRedownload(final SystemResource resource) throws InterruptedException
    {
        Logger.log(Logger.debug, "resorce {} could not successfully instantiated, trying to re-download ", resource.getKey());
        NetworkMgr.getInstance().downloadResource(resource);
    }

    /**
     * Reports a fatal download error to the delegate. Without a delegate the failure is only
     * visible in the log written by the caller.
     */
    private void resourceDownloadFailed(SystemResource r, com.evsara.mdt.system.Error error)
    {
        if (this.delegate != null)
        {
            this.delegate.resourceProvisionFatalError(r, error);
        }
    }

    /**
     * Scans only the direct files of the folder, skipping sub-directories. It returns false only
     * when the folder is missing. Individual put failures are counted, but the folder is still
     * recorded and true is returned.
     */
    public boolean addContentFolder(String folder)
    {
        // check folder exists
        if (!FileMgr.isFolder(folder))
        {
            Logger.log(Logger.error, "Folder {} does not exist. operation failed!", folder);

            return false;
        }

        // traverse content of folder and add to resource map

        // updating resource table
        int reqCount = 0;
        int successCount = 0;
        int failedCount = 0;
        long filesSize = 0; // total size of files
        SystemResource resource;
        String gradeBand = null;

        // Each entry is resolved against the folder itself, so only names directly inside the
        // folder are seen.
        for (String file : FileMgr.getDirContent(folder))
        {
            String filePath = FileMgr.appendPathComponentToPath(file, folder);

            if (FileMgr.isDirectory(filePath))
            {
                Logger.log(Logger.debug, "file:{} is directory, skipping ...", file);
                continue; // skiping directories
            }

            Logger.log(Logger.debug, "loading resource file:{} into resource table", file);

            String key = "";
            String trimedFilePath = "";

            // for the keys removing all (non empty) extensions
            if (FileMgr.isFileNonEmptyExtension(file))
            {
                // Every non-empty extension is stripped, so "x.mp4" and "x.png" both give key "x".
                // The second of them then hits the duplicate rule in putResource.
                key = FileMgr.removeAllNonEmptyFileExtensions(file);
                Logger.log(Logger.debug, "resource key:{},filename:{} ", key, file);

                // check if resource is encrypted and remove encryption extension from exec file path
                if (FileStructure.isFileEncrypted(file))
                { // cut extension and use clear-file path as an execution path
                    // Example: for "x.hi.mp4.E", where the last extension marks encryption, the
                    // execution path becomes clearResourceFolder + "/x.hi.mp4". The grade band is
                    // read from this trimmed name, giving "hi", so the encryption extension does
                    // not shift its position.
                    trimedFilePath = this.clearResourceFolder + "/" + FileMgr.removeLastFileExtension(file);
                }
                else
                {
                    trimedFilePath = filePath;
                }

                // extract grade band for the resource
                gradeBand = this.extractGradeBandMarker(trimedFilePath);
            }
            else
            {
                Logger.log(Logger.warn, "resource:{} does not have extension", filePath);
                // A file without an extension uses its whole name as the key and carries no grade
                // band.
                key = file;
                trimedFilePath = filePath;
                gradeBand = null;
            }

            //construct resource
            resource = new SystemResource(key, filePath, trimedFilePath, gradeBand);

            // A rejected duplicate is counted as failed and does not stop the scan.
            if (this.putResource(resource, resource.getKey()))
            {
                successCount++;
                // Only successfully inserted resources add to the reported total size.
                filesSize += resource.getSize(); // get size of files
            }
            else
            {
                failedCount++;
            }
            reqCount++;
        }

        // add folder to content folders of RM
        this.contentFolders.add(folder);

        // The folder was already recorded before this summary, even when every insert failed.
        Logger.log(Logger.info, "{} resources out of requested {} from {} folder added to the RM, total size:{} , {} inserts failed", successCount, reqCount, folder, FileMgr.getSpaceInString(filesSize), failedCount);

        return true;
    }

    // add resource to the Provisional Cache(i.e. not to resource table)
    public boolean addToProvisionalCache(SystemResource resource)
    { // NOT To the general resources table

        // Applies the same replace rule as putResource, but only against the provisional map. A
        // key may therefore exist in both maps at once.
        SystemResource oldResource = this.provisionalCacheMap.get(resource.getKey());

        if (oldResource != null)
        {
            if (!this.isReplaceResourceOfSameKey)
            {
                Logger.log(Logger.warn, "Resource with key {} already exists and RM configured to not overwrite it, put operation failed!", resource.getKey());
                return false;
            }
            else
            {
                Logger.log(Logger.debug, "Overwriting resource with key {}, old path:{} => new path:{}", resource.getKey(),
                           oldResource.getStorageFilePath(), resource.getStorageFilePath());
            }
        }

        // The flag marks the resource as waiting. provisionResource clears it when the resource is
        // taken out.
        resource.setIsInProvisionalCache(true);
        this.provisionalCacheMap.put(resource.getKey(), resource);

        Logger.log(Logger.trace, "resource added to ProvisionalCache with key:{}, name:{} and file location:{}", resource.getKey(), resource.getName(), resource.getStorageFilePath());

        return true;
    }

    // take out all resources, remove the files of the writable folder and reload the content folders
    public boolean clearWritableFolderReloadResources()
    {

        // empty the resource map
        this.resourceMap.clear();
        // A new map object replaces the old one, so a reference previously obtained from
        // getResourceMap keeps pointing at the old, emptied map.
        this.resourceMap = new HashMap<String, SystemResource>();

        // delete all files from the writable folder
        if (!FileMgr.rmFolderContent(this.writableFolder))
        {
            // A failed delete is only logged. Reloading continues with whatever files are left.
            Logger.log(Logger.error, " failed to remove writable folder {}", this.writableFolder);
        }

        // reload previously added resources content
        ArrayList<String> oldFolders = new ArrayList<String>(this.contentFolders);
        this.contentFolders.clear();
        // Folders are scanned again in their original order. The first missing folder stops the
        // loop with false, and the folders after it are left out of contentFolders.
        for (String folder : oldFolders)
        {
            if (!this.addContentFolder(folder))
            {
                Logger.log(Logger.error, "error in reloading content folder {}", folder);
                return false;
            }
        }

        return true;
    }

    /**
     * Removes the table entry and releases the content only when a storage path exists. It returns
     * true in every case and does not touch the cache registry.
     */
    public boolean deleteResourceAndItsContent(SystemResource resource)
    {
        this.resourceMap.remove(resource.getKey());
        Logger.log(Logger.debug, "removed resource of key {} from resource table", resource.getKey());

        String resourcePath = resource.getStorageFilePath();

        if (resourcePath != null)
        {
            // remove resource file from the file system as well
            resource.releaseResourceContent();
        }

        return true;
    }

    /**
     * Returns the second-to-last extension. For example, "x.hi.mp4" gives "hi", while "x.mp4"
     * gives null because nothing is left after removing "mp4".
     */
    public String extractGradeBandMarker(String resourcePath)
    {

        String gradeBand = null;

        // get the penultimate extension
        if (FileMgr.isFileNonEmptyExtension(resourcePath))
        {
            // After this line resourcePath no longer has its last extension, so the trace log
            // below prints the shortened path.
            resourcePath = FileMgr.removeLastFileExtension(resourcePath);
            if (FileMgr.isFileNonEmptyExtension(resourcePath))
            {
                gradeBand = FileMgr.getLastFileExtension(resourcePath);
            }
        }

        Logger.log(Logger.trace, "extracted grade band marker:{} for resource: {}", gradeBand, resourcePath);

        return gradeBand;
    }

    public String getClearResourceFolder()
    {
        return this.clearResourceFolder;
    }

    public ProvisionedResourceDelegate getDelegate()
    {
        return delegate;
    }

    public StringBuilder getDictionaryKeyFilepathPairs()
    {

        return this.getMapKeyFilepathPairs(this.resourceMap);
    }

    public String getDownloadFolder()
    {
        return this.downloadFolder;
    }

    /**
     * Builds a placeholder flagged empty. It is not added to either map.
     */
    public SystemResource getEmptyResource()
    {
        SystemResource r = new SystemResource();
        r.setIsEmpty(true);
        return r;
    }

    // generic util to inspect the resource map
    public StringBuilder getMapKeyFilepathPairs(HashMap<String, SystemResource> map)
    {

        // Produces one numbered line per entry, holding the execution path and its size, followed
        // by a summary of the count and total size in several units.
        StringBuilder sb = new StringBuilder();

        long totalSize = 0;
        int count = 0;

        // Iterates over a copy of the key set, so the loop does not run over the live key view
        // while it calls into other code.
        for (String k : new ArrayList<String>(map.keySet()))
        {
            count++;
            sb.append(String.format("%d.[key:", count));
            sb.append(k);
            sb.append(" filepath:[");

            long fileSize = 0;
            Object o = map.get(k);

            if (o instanceof SystemResource)
            {
                SystemResource r = (SystemResource) o;
                sb.append(r.getExecutionFilePath());
                // The size is read from the execution path, which for encrypted files is the clear
                // copy rather than the stored file.
                fileSize = FileMgr.getFileSize(r.getExecutionFilePath());
            }
            else
            {
                Logger.log(Logger.warn, "WARNING: object for key:{} not of type SystemResource", k);
                sb.append("not valid]");
            }

            sb.append("]");
            sb.append(String.format(" fileSize:[ %d ]", fileSize));
            sb.append("\n");

            totalSize += fileSize;
        }

        sb.append(String.format("Summery: number of resources:%d total size on disk:[in bytes: %d ] [in KB: %f] [in MB: %f] [in GB: %f]",
                                count, totalSize,
                                FileMgr.getSpaceInKBytes(totalSize),
                                FileMgr.getSpaceInMBytes(totalSize),
                                FileMgr.getSpaceInGBytes(totalSize)));

        return sb;
    }

    public StringBuilder getProvisionalCacheKeyFilepathPairs()
    {
        return this.getMapKeyFilepathPairs(this.provisionalCacheMap);
    }

    /**
     * Example: with dictionary {"intro":"x"}, "intro" resolves to "x". Both "x" and any unmapped
     * key resolve to themselves.
     */
    public String getRealResourceKey(String resKey)
    {

        String finalKey = resKey;

        if (this.translatorDict != null)
        {
            // A key mapped to null is treated like an unmapped key and resolves to itself.
            if (this.translatorDict.get(resKey) != null)
            {
                String key = this.translatorDict.get(resKey);

                if (key != null)
                {
                    finalKey = key;
                    Logger.log(Logger.trace, "found translation for resourceKey:{}, value:{}", resKey, finalKey);
                }
            }
            else
            {
                Logger.log(Logger.trace, "no translation for key:{} ... using this value as the resource key", resKey);
            }
        }
        return finalKey;
    }

    // get resource for that key, if it exists
    public SystemResource getResource(String resKey)
    {

        // Translation happens here, so callers may pass either an alias or a real key.
        String realKey = this.getRealResourceKey(resKey);

        SystemResource r = this.resourceMap.get(realKey);

        if (r != null)
        {
            // Every hit counts, including internal lookups from invalidateResourceCache,
            // releaseAllResources and provisionResource.
            r.setFetchCount(r.getFetchCount() + 1);
            Logger.log(Logger.trace, "found resource key: {}, requested key:{} ", realKey, resKey);
        }
        else
        {
            Logger.log(Logger.trace, "did Not find resource with requested key:{} ", resKey);
        }
        return r;
    }

    /**
     * Get free space in the cache
     * @return long
     */
    public long getResourceCacheFreeSpace()
    {
        // Returns 0 when caching is off, the same value a full cache gives.
        if (AppConfig.getInstance().getUseCache())
        {
            return this.resourceCache.getCacheMaxSize() - this.resourceCache.getBytesUsed();
        }
        else
            return 0;
    }

    /**
     * Get total number of bytes used by the pinned resources in the cache
     */
    public long getResourceCachePinnedResourcesSize()
    {
        if (AppConfig.getInstance().getUseCache())
        {
            return this.resourceCache.getPinnedBytesUsed();
        }
        else
            return 0;
    }

    /**
     * Get total size of cache.
     */
    public long getResourceCacheSize()
    {
        if (AppConfig.getInstance().getUseCache())
        {
            return this.resourceCache.getCacheMaxSize();
        }
        else
            return 0;
    }

    /**
     * Returns the live internal map, not a copy, as a raw type.
     */
    public HashMap getResourceMap()
    {
        return resourceMap;
    }

    public String getWritableFolder()
    {
        return this.writableFolder;
    }

    /**
     * Creates at most one hold per key per folder. The first call writes "<key>.lnk" into
     * execFolder and increments the count; later calls find the marker and return false. It also
     * returns false when reference counting is off.
     */
    public boolean holdResource(SystemResource r, String execFolder) throws IOException
    {
        boolean holding = false;

        if (!SystemResourcePolicyEncoding.isReferenceCountingPolicyActivated())
        {
            return holding;
        }

        // hold resource as of reference counting policy:
        // if no reference marking exists for this resourceKey under this folder,
        // ref count the resource and create a marking
        String refMarkingFile = r.getKey() + ".lnk";
        String refMarking = FileMgr.appendPathComponentToPath(refMarkingFile, execFolder);

        // Only the existence of the marker matters; its content is never read back.
        if (!FileMgr.fileExists(refMarking))
        {
            r.incrementReferenceCnt();
            FileMgr.writeStringToFile("-magic-number-", new File(refMarking));
            Logger.log(Logger.info, "holding marking for resource key:{} established in:{} resource:{}", r.getKey(), refMarking, r);

            holding = true;
        }
        else
        {
            Logger.log(Logger.info, "operation voided - holding marking for resource key:{} already exists", r.getKey());
        }

        return holding;
    }

    // check if CARSL cache file is from the internal/external (SDcard) storages
    public boolean isCacheFileValid()
    {
        // Requires resourceCache to be set. It is called from invalidateResourceCache only when
        // caching is on.
        String filePath = this.resourceCache.getBalastFile().getFilepath();
        String fileName = FileMgr.getLastPathComponent(filePath);
        // Strips the file name and the separator before it. For example, "/c/cache/b.bin" gives
        // name "b.bin" at index 9, so substring(0, 8) is "/c/cache".
        String fileDir = filePath.substring(0, filePath.lastIndexOf(fileName) - 1);

        if (StorageMgr.isCARSLInternalStorage())
        {
            if (!fileDir.equals(CacheRegistry.getCacheInternalDirectory()))
            {
                return false;
            }
        }
        // Both storage checks can apply. When neither storage flag is set, the file counts as
        // valid.
        if (StorageMgr.isCARSLSDCard())
        {
            if (!fileDir.equals(CacheRegistry.getCacheSdDirectory()))
            {
                return false;
            }
        }

        return true;
    }

    /** is resource local, i.e. already on the file system ? */
    public boolean isResourceLocal(String resKey)
    {

        // Reads the map directly, so unlike getResource this check does not bump the fetch count.
        String realKey = this.getRealResourceKey(resKey);

        SystemResource r = this.resourceMap.get(realKey);

        if (r != null)
        {
            if (r.getIsLocal())
            {
                Logger.log(Logger.trace, "found resource that is local, key: {}, requested key:{} ", realKey, resKey);
                return true;
            }
            else
            {
                Logger.log(Logger.trace, "found resource that is NOT local, key: {}, requested key:{} ", realKey, resKey);
                return false;
            }
        }
        else
        {
            Logger.log(Logger.trace, "no resource of key:{} in RM yet", resKey);
            return false;
        }
    }

    /**
     * Like isResourceLocal, this translates the key and does not count as a fetch.
     */
    public boolean isResourceProvisioned(String resKey)
    {
        String realKey = this.getRealResourceKey(resKey);

        SystemResource r = this.resourceMap.get(realKey);
        if (r != null)
        {
            if (r.getIsProvisioned())
            {
                Logger.log(Logger.trace, "found resource that is provisioned, key: {}, requested key:{} ", realKey, resKey);
                return true;
            }
            else
            {
                Logger.log(Logger.trace, "found resource that is NOT provisioned, key: {}, requested key:{} ", realKey, resKey);
                return false;
            }
        }
        else
        {
            Logger.log(Logger.trace, "no resource of key:{} in RM yet", resKey);
            return false;
        }
    }

    /**
     * A null folder returns false before any state changes. Otherwise it returns true unless the
     * rebuild throws IOException.
     */
    public boolean moveCARSL(String writableFolder, String clearResourceFolder) throws IOException
    {

        if(writableFolder == null)
            return false;

        // The fields must be updated before invalidateResourceCache runs, because that method
        // filters folders against this.writableFolder.
        this.writableFolder = writableFolder;
        this.clearResourceFolder = clearResourceFolder;

        this.downloadFolder = FileMgr.appendPathComponentToPath(downloadsFolderName, this.writableFolder);

        if (!FileMgr.isDirectory(this.downloadFolder))
        {
            Logger.log(Logger.info, "download folder {} does not exist ... creating ", this.downloadFolder);
            if (FileMgr.mkdirWithPath(this.downloadFolder, false))
            {
                Logger.log(Logger.info, "created downloads folder in {}", this.downloadFolder);
            }
            else
            {
                this.downloadFolder = null;
            }
        }
        else
        {
            Logger.log(Logger.trace, "download folder {} already exists", this.downloadFolder);
        }

        // A new CryptorMgr is needed because the existing one was built for the previous writable
        // folder.
        this.cryptorMgr = new CryptorMgr(this.writableFolder);

        // reload content folders and re-register resources with the cache in the new location
        this.invalidateResourceCache();

        return true;
    }

    // level represented by fileExtension of resource
    public void pinGradeBand(String gradeBandName)
    {
        // Does nothing when caching is off.
        if (AppConfig.getInstance().getUseCache())
        {
            synchronized (this)
            {
                this.resourceCache.pinShelf(gradeBandName);

                Logger.log(Logger.debug, "Pinned grade band: {}", gradeBandName);
            }
        }
    }

    /**
     * Returns the number the cache actually pinned. With caching off it returns 0.
     */
    public int pinResourcesToCache(List<SystemResource> rs)
    {
        if (AppConfig.getInstance().getUseCache())
        {
            synchronized (this)
            {
                // blocking flow
                int requestedCnt = rs.size();
                int actualCnt = this.resourceCache.pinResources(rs);

                Logger.log(Logger.debug, "{} resources pinned to cache out of requested:{}", actualCnt, requestedCnt);

                // A shortfall is only logged. The caller learns about it through the returned
                // count.
                if (actualCnt != requestedCnt)
                {
                    Logger.log(Logger.error, "{} resources pinned to cache does NOT match requested number:{}", actualCnt, requestedCnt);
                }

                return actualCnt;
            }
        }
        return 0;
    }

    /**
     * Returns the resource once it is local or provisioned, and null only when neither the table
     * nor the provisional cache holds the translated key.
     */
    public SystemResource provisionResource(String inputResourceKey) throws InterruptedException
    {

        String rKey = this.getRealResourceKey(inputResourceKey);
        SystemResource r = this.getResource(inputResourceKey);
        // An already provisioned resource is returned without queuing again, so repeated calls
        // during a download do not schedule duplicates.
        if ((r != null) && (r.getIsLocal() || r.getIsProvisioned()))
        {
            // resource already local, nothing else to be done
            Logger.log(Logger.trace, "resource of key:{} is local", r.getKey());
            return r;
        }
        else
        {
            if (r == null)
            { // check if resource awaiting in provisionalCache
                rKey = this.getRealResourceKey(inputResourceKey);
                SystemResource rr = this.provisionalCacheMap.get(rKey);
                if (rr != null)
                {
                    // The provisional cache is searched with the translated key and the entry is
                    // removed from it.
                    r = this.removeFromProvisionalCache(rKey);
                    r.setIsInProvisionalCache(false);
                    Logger.log(Logger.debug, "found resource in prov cache, key: {}, name:{}", rKey, r.getName());
                }
                else
                {
                    Logger.log(Logger.error, "resource not found in RM nor in prov cache, key:{}", rKey);
                    return null;
                }
            }

            // schedule resource download
            r.setIsLocal(false);
            // The resource is marked provisioned before the download is queued, which is what
            // makes the early return above stop duplicate downloads.
            r.setIsProvisioned(true);

            // put resource to the RM in case we have just pulled it out or it was already here
            this.putResource(r, rKey);

            // The result of putResource above is ignored. A resource taken from the table is
            // already stored under rKey, so a rejected overwrite changes nothing.
            NetworkMgr.getInstance().downloadResource(r);
            Logger.log(Logger.debug, "scheduling download of resource:{} of effective download size:{}", r.getDownloadFilePath(), r.getFileSizeForDownload());
        }
        return r;
    }

    /**
     * The duplicate check runs before the null check, so a null resource is rejected either by the
     * replace rule or by the null test.
     */
    public boolean putResource(SystemResource r, String rKey)
    {
        // check for old resource
        SystemResource oldResource = this.resourceMap.get(rKey);

        if (oldResource != null)
        {
            if (!this.isReplaceResourceOfSameKey)
            {
                Logger.log(Logger.warn, "Resource with key {} already exists and RM configured to not overwrite it, put operation failed!", rKey);
                return false;
            }
            else
            {
                Logger.log(Logger.debug, "Overwriting resource with key {}, old path:{} => new path:{}", rKey,
                           oldResource.getStorageFilePath(), r.getStorageFilePath());
            }
        }

        if (r == null)
        {
            Logger.log(Logger.error, "nil resource for key:{}", rKey);
            return false;
        }

        // The key is stored as given, with no translation.
        this.resourceMap.put(rKey, r);

        Logger.log(Logger.trace, "resource added to ResourceMgr with key:{} file location {}, size:{}", rKey, r.getStorageFilePath(), FileMgr.getSpaceInString(r.getSize()));

        return true;
    }

    // release all local resources marked in the given folder
    public boolean releaseAllResources(String execFolderPath)
    {
        // Returns false when reference counting is off, the same value as a partial failure.
        if (!SystemResourcePolicyEncoding.isReferenceCountingPolicyActivated())
        {
            return false;
        }

        // count only successful resource releasing
        boolean succesfulRelease = true;

        // Every file in the folder is treated as a marker, whatever its extension.
        for (String file : FileMgr.getDirContent(execFolderPath))
        {
            // Strips all extensions, so marker "x.lnk" gives key "x", which getResource then
            // translates.
            String resourceKey = FileMgr.removeAllFileExtensions(file);

            //check if resource does exist
            SystemResource r = this.getResource(resourceKey);

            // Resources that are unknown or not local make the result false but do not stop the
            // loop.
            if ((r != null) && r.getIsLocal())
            {
                if (!this.releaseResource(r, execFolderPath))
                {
                    Logger.log(Logger.error, "resource of key:{} could not be successfully released, marking folder:{} ... continuing", r.getKey(), execFolderPath);
                    // for now we dont break at this as we want to release as much resource as possible
                    succesfulRelease = false;
                    continue;
                }
            }
            else
            {
                // for now we dont break at this as we want to release as much resource as possible
                succesfulRelease = false;
                // An empty folder leaves the result true, so true means no entry failed.
                Logger.log(Logger.warn, "resource of key:{} does not exist despite having marking in:{} ... continuing", resourceKey, execFolderPath);
            }
        }

        return succesfulRelease;
    }

    /**
     * Removes this folder's marker and decrements the count. Once the count reaches zero or below,
     * the resource is deleted from the table and its content released. It returns false when the
     * marker is missing or reference counting is off.
     */
    public boolean releaseResource(SystemResource r, String execFolderPath)
    {
        boolean releasing = false;
        if (!SystemResourcePolicyEncoding.isReferenceCountingPolicyActivated())
        {
            return releasing;
        }

        // release (i.e. deref resource for this execFolder)
        // 1. locate marker for that resourceKey
        // 2. remove it if exists
        String refMarkingFile = r.getKey() + ".lnk";
        String refMarking = FileMgr.appendPathComponentToPath(refMarkingFile, execFolderPath);
        // The isFile check stops a directory that happens to have the marker name from being
        // removed.
        if (FileMgr.fileExists(refMarking) && FileMgr.isFile(refMarking))
        {
            FileMgr.rmFile(refMarking);
            Logger.log(Logger.debug, "holding marking for resource key:{} removed from:{}", r.getKey(), refMarking);

            r.decrementReferenceCnt();
            Logger.log(Logger.debug, "Looking here: {} {}", r.getFileName(), r.getReferenceCnt());

            // The test uses "<= 0", so a count already at zero before this release also triggers
            // deletion.
            if (r.getReferenceCnt() <= 0)
            {
                this.deleteResourceAndItsContent(r);
            }

            releasing = true;
        }
        else
        {
            Logger.log(Logger.info, "operation voided - holding marking for resource key:{} does not exist in:{} ", r.getKey(), refMarking);
        }

        return releasing;
    }

    /**
     * Used for cache evictions. The table entry is removed only when the content was actually
     * released.
     */
    public boolean releaseResourceContent(SystemResource r)
    {
        boolean isReleased = r.releaseResourceContent();

        if (isReleased)
        {
            //remove resource from current map
            this.resourceMap.remove(r.getKey());
            Logger.log(Logger.debug, "removed resource of key {} from resource table", r.getKey());
        }

        return isReleased;
    }

    /** remove resource from Provisional cache */
    public SystemResource removeFromProvisionalCache(String resourceKey)
    {

        // Looks up the key as given. Callers must pass an already translated key, as
        // provisionResource does.
        SystemResource r = this.provisionalCacheMap.get(resourceKey);
        if (r != null)
        {
            this.provisionalCacheMap.remove(resourceKey);
        }

        return r;
    }

    /**
     * Resize resource cache to the new size m (bytes)
     */
    public boolean resizeResourceCache(long m)
    {
        // Returns false when caching is off, and otherwise true only when the cache's maximum size
        // ends up equal to m.
        synchronized (this)
        {
            if (!AppConfig.getInstance().getUseCache())
            {
                return false;
            }

            // Everything is unpinned first so that pinned resources can be evicted as well. Pins
            // are not restored afterwards.
            this.resourceCache.unpinAll();

            HashSet evicted = new HashSet();
            // Example: with 30,000,000 bytes used and m = 12,000,000, difference is 18,000,000
            // bytes that must be evicted.
            long difference = this.resourceCache.getBytesUsed() - m;
            long numBytes = this.resourceCache.getBytesUsed();

            if (difference > 0)
            {
                // The registry fills evicted with the resources chosen to free the difference,
                // using the fallback grade-band level.
                this.resourceCache.getResourcesToDelete_andGradeBand_andEvicted(difference, GradeBandsLevels.getInstance(SystemConfig.context).getFallbackLevel(), evicted);

                long bytesDeletedInTrim = 0;

                // Each evicted resource leaves both the table and the cache registry.
                for (Iterator iter = evicted.iterator(); iter.hasNext(); )
                {
                    SystemResource resource = (SystemResource) iter.next();
                    this.releaseResourceContent(resource);
                    this.resourceCache.removeResource(resource);

                    bytesDeletedInTrim += resource.getSize();

                    /*
                    Trim the balast file so it matches the size we need
                    */

                    if (bytesDeletedInTrim / balastTrimThreshold > 0)
                    {
                        // Reached once the evicted bytes reach balastTrimThreshold. Example:
                        // evicting 6,000,000 and then 5,000,000 bytes gives 11,000,000, so
                        // numBytes drops from 30,000,000 to 19,000,000, the cache shrinks to that
                        // size, and the counter restarts from 0.
                        numBytes -= bytesDeletedInTrim;
                        Logger.log(Logger.debug, "intermediate setting of new cache size to:{}, existing:{}", FileMgr.getSpaceInString(numBytes), FileMgr.getSpaceInString(this.resourceCache.getCacheMaxSize()));
                        this.resourceCache.getBalastFile().reInit_withSuggestedMaxSize(numBytes, numBytes);
                        this.resourceCache.debugCheck();
                        this.resourceCache.resizeWithNewSize(resourceCache.getBalastFile().getMaxSize());
                        bytesDeletedInTrim = 0;
                    }
                }

            }

            Logger.log(Logger.info, "final setting of new cache size to:{}, existing:{}", FileMgr.getSpaceInString(m), FileMgr.getSpaceInString(this.resourceCache.getCacheMaxSize()));
            /*
            This sets the physical file for balast
            */
            this.resourceCache.getBalastFile().reInit_withSuggestedMaxSize(this.resourceCache.getBytesUsed(), m);
            // The final ballast file size follows the bytes actually used, with m as the suggested
            // maximum, and the cache is then resized to m.
            this.resourceCache.resizeWithNewSize(m);

            if (m == this.getResourceCacheSize())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Called from the network manager when a resource has been downloaded.
     * Completes the download, puts the resource in the cache if enabled
     * and notifies the delegate; only one resource is handled at a time.
     *
     * @param r the downloaded resource
     */
    public void resourceDownloadedSynchronousCall(SystemResource r) throws IOException, InterruptedException
    {

        // The whole completion runs under the instance lock, so downloads finishing at the same
        // time are handled one after another.
        synchronized (this)
        {

            Logger.log(Logger.debug, "SystemResource.resourceDownloaded: delegate called from MDTNetworkMgr, resource [{}:{}] downloaded and will be provisioned, is gradeband: {}", r.getName(), r.getKey(), r.getIsGradeBandDownload());

            Output<com.evsara.mdt.system.Error> error = new Output<com.evsara.mdt.system.Error>();

            // On failure completeDownload reports the reason through error, and that reason
            // selects the branch below.
            if (r.completeDownload(this.cryptorMgr, error))
            {

                r.setIsLocal(true);

                if (AppConfig.getInstance().getUseCache())
                {

                    // Ordinary downloads are pinned. Grade-band downloads go in unpinned and stay
                    // evictable. Resources the registry evicts to make room come back in this list
                    // and have their content released.
                    ArrayList<SystemResource> result = new ArrayList<>();
                    // register it to the cache, releasing evicted resources
                    if (!this.resourceCache.putResource_andIsPinned_andEvictedArray(r, !r.getIsGradeBandDownload(), result))
                    {
                        Logger.log(Logger.error, "resource:{} not put after resizing", r.getKey());
                    }
                    for (SystemResource resource : result)
                    {
                        this.releaseResourceContent(resource);
                    }
                }

                Logger.log(Logger.info, "resource:{} downloaded and pinned to the cache", r.getKey());

                if (this.getDelegate() != null)
                {
                    Logger.log(Logger.debug, "SystemResource.resourceDownloaded: resourceProvisioned delegate is called for resource {}", r.getKey());
                    // A NullPointerException raised inside the delegate's own callback is also
                    // caught and only logged.
                    try
                    {
                        this.getDelegate().resourceProvisioned(r);
                    }
                    catch (NullPointerException e)
                    {
                        Logger.log(Logger.error, "Delegate must be null, ignoring");
                    }
                }
                else
                {
                    Logger.log(Logger.debug, "SystemResource.resourceDownloaded: resourceProvisioned no delegate will be called for resource {} as no delegate have been registered", r.getKey());
                }
            }
            /* checksum mismatch: retry until the retry limit is reached, then report a fatal error */
            else if (error.getValue() != null && (error.getValue().getCode() == com.evsara.mdt.system.Error.FatalChecksumMismatchError_ID()))
            {

                // Retries are counted per resource. Example: with a retry limit of 3, mismatches 1
                // to 3 are queued again and the 4th drains the download queue and reports a fatal
                // error.
                r.incrementNumberOfChecksumMismatchRetries();

                if (r.getNumberOfChecksumMismatchRetries() > AppConfig.getInstance().getRetryLimit())
                {
                    NetworkMgr.getInstance().getDownloadMgr().drainDownloadQueue();
                    this.resourceDownloadFailed(r, error.getValue());
                    Logger.log(Logger.error, "resource {} download failure, too many {} checsum mismatch errors", r.getKey(), r.getNumberOfChecksumMismatchRetries());
                }
                else if (this.getDelegate() != null && this.getDelegate().getDownloadFatalError() == null)
                {
                    // queue for re-download
                    Logger.log(Logger.debug, "checksum mismatch in resource {}, {}} attempt", r.getKey(), r.getNumberOfChecksumMismatchRetries());
                    // A mismatch is queued again only when a delegate exists and holds no fatal
                    // error. Otherwise the resource simply stays not local.
                    queueForRedownload(r);
                }
            }
            else
            { // some other unspecified error
                Logger.log(Logger.warn, "resource {} could not successfully instantiated, trying to re-download ", r.toString());
                // Other failures are queued again on every call. Only checksum mismatches are
                // counted against the retry limit.
                queueForRedownload(r);
            }
        }
    }

    /**
     * The delegate receives both the provisioned callback and the fatal-error callback. Null
     * disables both.
     */
    public void setDelegate(ProvisionedResourceDelegate delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Repopulates the existing cache rather than creating a new one.
     */
    public void setResourceCache() throws IOException
    {
        this.setResourceCache(false);
    }

    /**
     * Stored by reference, so later changes to dict affect lookups. Passing null turns translation
     * off.
     */
    public void setTranslatorDictionary(Map dict)
    {
        this.translatorDict = dict;
    }

    /**
     * The output includes the whole resource map, so its length grows with the table.
     */
    @Override
    public String toString()
    {
        return "SystemResourceMgr{" +
                "isEncryptedOnFS=" + isEncryptedOnFS +
                ", resourceMap=" + resourceMap +
                ", isPersistAllOnFS=" + isPersistAllOnFS +
                '}';
    }

    /**
     * Unpin all resources from the cache.
     */
    public int unpinAllCachedResources()
    {
        if (AppConfig.getInstance().getUseCache())
        {
            synchronized (this)
            {
                // Returns the count the registry reports as unpinned. With caching off it returns
                // 0.
                int totalUnpinned = this.resourceCache.unpinAll();
                Logger.log(Logger.info, "all {} cached resources unpinned from cache", totalUnpinned);
                return totalUnpinned;
            }
        }

        return 0;
    }

    /**
     * Unpin resources by given grade band shelf name.
     *
     * @param shelfName The name of the shelf to unpin.
     */
    public void unpinGradeBand(String shelfName)
    {

        // Does nothing when caching is off.
        if (AppConfig.getInstance().getUseCache())
        {
            synchronized (this)
            {
                this.resourceCache.unpinShelf(shelfName);

                Logger.log(Logger.debug, "Unpinned grade band: {}", shelfName);
            }
        }
    }

    /**
     * Unpin resources from the cache.
     *
     * @param rs resources to unpin
     */
    public int unpinResourcesFromCache(List<SystemResource> rs)
    {
        if (AppConfig.getInstance().getUseCache())
        {
            synchronized (this)
            {
                // blocking flow
                int requestedCnt = rs.size();
                int actualCnt = this.resourceCache.unpinResources(rs);

                Logger.log(Logger.debug, "{} resources unpinned from cache out of requested:{}", actualCnt, requestedCnt);

                // Unlike pinResourcesToCache, a shortfall here is logged as a warning rather than
                // an error.
                if (actualCnt != requestedCnt)
                {
                    Logger.log(Logger.warn, "{} resources unpinned from cache does NOT match requested number:{}", actualCnt, requestedCnt);
                }

                return actualCnt;
            }
        }

        return 0;
    }

    /**
     * Util for setting CARSL cache.
     * Resources and cache must have previously been initialized/reset with/and CARSL.
     *
     * @param createNew If true create a new cache with the resources instead of populating the existing one
     */
    private void setResourceCache(boolean createNew) throws IOException
    {

        // When caching is off nothing happens and resourceCache keeps its previous value.
        if (AppConfig.getInstance().getUseCache())
        {

            // Only resources in the main table are registered. Entries waiting in the provisional
            // cache are not.
            ArrayList<SystemResource> rs = new ArrayList<SystemResource>(this.resourceMap.values());

            // The registry is fetched from CacheRegistry.getInstance() on every call rather than
            // built here.
            this.resourceCache = CacheRegistry.getInstance();

            // A configured size that is not a number makes Long.parseLong throw
            // NumberFormatException.
            long logicalCacheSize = Long.parseLong(AppConfig.getInstance().getCacheDefaultSize());

            Logger.log(Logger.info, "initializing cache of default size:{}", FileMgr.getSpaceInString(logicalCacheSize));

            // invalidateResourceCache passes true when the cache file is in the wrong storage
            // directory. setResourceCache() passes false.
            if (createNew)
            {
                this.resourceCache.createNewWithResources_cacheDirectory(rs, logicalCacheSize);
            }
            else
            {
                this.resourceCache.populateWithResources(rs, logicalCacheSize);
            }
        }
    }

}
