/*
 * Finds removable external storage and tracks whether exam resources live in internal storage or
 * on the SD card (the CARSL). get() builds a StorageMgrL instance and, on its first call only,
 * caches the first removable directory in the static SDCardStorageDir. The static helpers then
 * read that cached path. The CARSL choice itself is stored in AppConfig. isCARSLInternalStorage
 * and isCARSLSDCard read it, checkAndRepairResourceFolder creates the folders for it, and
 * changeCARSL writes a new choice, recreates the folders and asks the system test resource manager
 * to move content there. Until get() has run, the static checks report internal storage.
 */
package com.evsara.mdt.resources;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage manager class.
 * Locates the SD card storage directory on first use of get(), and changeCARSL allows for
 * changing the active resource storage location (CARSL) and moving content to the
 * corresponding location.
 */
public class StorageMgr {
    /**
     * Set to true by the first get() call and never reset in this class; while false, the CARSL
     * checks answer as if storage were internal.
     */
    private static boolean isInitialized;
    /**
     * First removable directory found by get(), or null if none was found; changeCARSL replaces it
     * when the remembered card is no longer the one present.
     */
    private static String SDCardStorageDir;
    /**
     * CARSL values as stored in AppConfig; changeCARSL accepts only these two.
     */
    public static final String InternalStorageCARSLKey = "INTERNAL_STORAGE";
    public static final String SDCardCARSLKey = "SD_CARD";

    /**
     * Returns true only when the resource folder check succeeded; the initial true is always
     * overwritten.
     */
    public static boolean checkAndRepair() {
        boolean retVal = true;

        retVal = checkAndRepairResourceFolder();
        if(!retVal) {
            Logger.log(Logger.error, "Could not check and repair resource folder");
            return false;
        }

        return retVal;
    }

    /**
     * Creates the folders for the CARSL read from AppConfig. If the stored value matches neither
     * key, no folder is created and false is returned.
     */
    public static boolean checkAndRepairResourceFolder() {
        Boolean retVal = false;
        if(StorageMgr.isCARSLInternalStorage()){
            retVal = FileMgr.createFolder(FileStructure.getInstance().getExamsResourcesDirectory());
            if(!retVal) {
                Logger.log(Logger.error, "Could not create exam resources folder:{}",
                        FileStructure.getInstance().getExamsResourcesDirectory());
            }
        } else if(StorageMgr.isCARSLSDCard()) {
            // The SD folder and then its resources folder are created in that order, returning
            // false at the first one that fails.
            retVal = FileMgr.createFolder(FileStructure.getInstance().getSDDirectory());
            if(!retVal) {
                Logger.log(Logger.error, "Could not create SD folder:{}",
                        FileStructure.getInstance().getSDDirectory());
                return retVal;
            }
            retVal = FileMgr.createFolder(FileStructure.getInstance().getSDResourcesDirectory());
            if(!retVal) {
                Logger.log(Logger.error, "Could not create SD resources folder:{}",
                        FileStructure.getInstance().getSDResourcesDirectory());
                return retVal;
            }
        }
        return retVal;
    }

    /**
     * Instances are obtained through get() or created by the nested subclasses.
     */
    protected StorageMgr() {
    }

    /**
     * Keeps only those app-specific external directories that the platform reports as removable,
     * using the per-directory removable check available from API 21.
     */
    @TargetApi(21)
    private static class StorageMgrL extends StorageMgr {
        private Context context;

        StorageMgrL(Context context) {
            this.context = context;
        }

        @Override
        public String[] getSdCardStorageDirs() {
            // Entries can be null for volumes that are not currently available, which
            // isTrueExternalDir rejects.
            File[] dirs = context.getExternalFilesDirs(null);
            List<String> mounts = new ArrayList<>(dirs.length);

            for (File dir : dirs) {
                if (isTrueExternalDir(dir))
                    mounts.add(dir.getAbsolutePath());
            }

            // Returns null instead of an empty array, so getFirst never receives an empty array
            // from here.
            if (!mounts.isEmpty())
                return mounts.toArray(new String[mounts.size()]);
            return null;
        }

        boolean isTrueExternalDir(File dir) {
            if (dir == null)
                return false;

            if (Environment.isExternalStorageRemovable(dir))
                return true;

            return false;
        }
    }

    /**
     * Treats a directory as external when its volume differs in total size from the volume holding
     * the app's internal files.
     */
    @TargetApi(19)
    private static class StorageMgrKK extends StorageMgr {
        private Context context;
        private long mainMemorySize;

        StorageMgrKK(Context context) {
            // The size of the internal files volume is read once here and compared against each
            // candidate later.
            StatFs mainMemory = new StatFs(context.getFilesDir().getAbsolutePath());
            mainMemorySize = mainMemory.getTotalBytes();
            this.context = context;
        }

        @Override
        public String[] getSdCardStorageDirs() {
            File[] dirs = context.getExternalFilesDirs(null);
            List<String> mounts = new ArrayList<>(dirs.length);

            for (File dir : dirs) {
                if (isTrueExternalDir(dir))
                    mounts.add(dir.getAbsolutePath());
            }

            if (!mounts.isEmpty())
                return mounts.toArray(new String[mounts.size()]);
            // When no directory qualifies, falls back to the base class check of the primary
            // external storage.
            return super.getSdCardStorageDirs();
        }

        // A dir is treated as external when its volume size differs from the main memory volume.
        boolean isTrueExternalDir(File dir) {
            if (dir == null)
                return false;

            StatFs stat = new StatFs(dir.getAbsolutePath());
            // Example: internal volume 32 GB and card 64 GB gives true; a card that happens to
            // equal the internal volume in total bytes is treated as internal.
            return stat.getTotalBytes() != mainMemorySize;
        }
    }


    /**
     * Null in, null out; otherwise the first element. It relies on callers never passing an empty
     * array, which the getSdCardStorageDirs variants here never return.
     */
    private static <T> T getFirst(T[] items) {
        return items != null ? items[0] : null;
    }

    /**
     * Builds a new StorageMgrL on every call, but only the first call fills the SD card cache and
     * marks the manager initialized.
     */
    public static StorageMgr get(Context context) {
        StorageMgr instance;

        instance = new StorageMgrL(context);

        if (!isInitialized) {
            SDCardStorageDir = getFirst(instance.getSdCardStorageDirs());
            isInitialized = true;
            Logger.log(Logger.info, "StorageMgr initilized, SDCardPresent?{}",
                    SDCardStorageDir != null);
        }

        return instance;
    }

    public static String getSDCardRootDirectory() {
        // The cached path may be null when no removable storage was found.
        Logger.log(Logger.warn, "returning {} for SDCardRootDirectory", SDCardStorageDir);
        return SDCardStorageDir;
    }
    public static long getSDFreeSpace() {
        // No cached SD card path means 0 free bytes.
        if(SDCardStorageDir == null)
            return 0;
        return FileMgr.getFreeSpaceWithPath(SDCardStorageDir);
    }

    /**
     * @return the removable external storage directory, or null if none is mounted.
     */
    public String[] getSdCardStorageDirs() {
        // Reports the primary external storage only when it is both mounted and removable, and
        // returns null otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if(Environment.isExternalStorageRemovable()) {
                File dir = Environment.getExternalStorageDirectory();
                if (dir != null)
                    return new String[]{dir.getAbsolutePath()};
            }
        }
        return null;
    }

    /**
     * @return - true if the remembered SD card location matches the currently available one.
     */
    public boolean isOldExternalAccessible() {
        // Compares the cached path with the current scan. Both absent gives true, and exactly one
        // absent gives false. With both present, the result is true only if the cached path equals
        // one of the current paths.
        String[] result = getSdCardStorageDirs();
        if(SDCardStorageDir == null) {
            if(result == null) {
                Logger.log(Logger.trace, "SDcard check accessible return TRUE {} {}", SDCardStorageDir, result);
                return true;
            } else {
                Logger.log(Logger.trace, "SDcard check accessible return FALSE {} {}", SDCardStorageDir, result);
                return false;
            }
        }
        else {
            if (result == null) {
                Logger.log(Logger.trace, "SDcard check accessible return FALSE {} {}", SDCardStorageDir, result);
                return false;
            } else {
                for(String file:result) {
                    if(SDCardStorageDir.equals(file)) {
                        Logger.log(Logger.trace, "SDcard check accessible return TRUE {} {} found:{}", SDCardStorageDir, result, file);
                        return true;
                    }
                }
            }
        }
        Logger.log(Logger.trace, "SDcard check accessible return FALSE {} {}", SDCardStorageDir, result);
        return false;
    }

    /**
     * @return true if an SD card is available
     */
    public boolean isSDCardPresent() {
        String[] result = getSdCardStorageDirs();
        if(result == null) return false;
        return true;
    }

    /**
     * Change CARSL (Active Resource Storage Location) in system JSON file also move resources to new
     * location. Falls back to internal storage when SD card is requested but not present.
     */
    public boolean changeCARSL(String location) throws IOException {
        boolean result = true;
        // A stale remembered card is replaced by the first currently found one, or by null, before
        // deciding where resources go.
        if(!isOldExternalAccessible()) {
            SDCardStorageDir = getFirst(getSdCardStorageDirs());
        }
        Logger.log(Logger.debug, "StorageMgr saveCARSL, SDCardPresent?{}", SDCardStorageDir != null);

        // An SD card request with no card present falls back to internal storage. Any value other
        // than the two keys returns false without touching the config.
        if(StorageMgr.SDCardCARSLKey.equals(location)) {
            if(isSDCardPresent()) {
                // The config is written before checkAndRepair because the folder repair reads the
                // CARSL back from AppConfig to decide which folders to create.
                AppConfig.getInstance().setConfigActiveResourceStorageLocation(StorageMgr.SDCardCARSLKey);
                Logger.log(Logger.debug, "returning {} for SDCardRootDirectory", FileStructure.getInstance().getSDResourcesDirectory());
                // Because && short-circuits, the move is skipped and false is returned when folder
                // repair fails.
                result = result && checkAndRepair() && com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().moveCARSL(FileStructure.getInstance().getSDResourcesDirectory(), FileStructure.getInstance().getMDTDecryptedFilesDirectory());
                return result;
            } else {
                location = StorageMgr.InternalStorageCARSLKey;
            }
        }
        if(StorageMgr.InternalStorageCARSLKey.equals(location)) {
            AppConfig.getInstance().setConfigActiveResourceStorageLocation(StorageMgr.InternalStorageCARSLKey);
            result = result && checkAndRepair() && com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().moveCARSL(FileStructure.getInstance().getMDTVarExamsResourcesDirectory(), FileStructure.getInstance().getMDTDecryptedFilesDirectory());
            return result;
        } else {
            return false;
        }
    }

    /**
     * Defaults to true both before initialization and when reading or comparing the stored value
     * throws, for example when it is null.
     */
    public static boolean isCARSLInternalStorage() {
        // if StorageMgr is not initialized yet the CARSL supposed to be Internal storage.
        if(!isInitialized) return true;

        // get for settings and return compare with internal storage, if failed to get assume internal
        // storage.
        try {
            return (AppConfig.getInstance().getConfigActiveResourceStorageLocation().equals(StorageMgr.InternalStorageCARSLKey)?true:false);
        } catch(Exception ex) {
            return true;
        }
    }
    /**
     * Mirror of isCARSLInternalStorage: false before initialization or when reading the stored
     * value throws.
     */
    public static boolean isCARSLSDCard() {
        // if StorageMgr is not initialized yet the CARSL supposed to be Internal storage.
        if(!isInitialized) return false;

        // get for settings and return compare with SD card, if failed to get assume internal
        // storage.
        try {
            return (AppConfig.getInstance().getConfigActiveResourceStorageLocation().equals(StorageMgr.SDCardCARSLKey)?true:false);
        } catch(Exception ex) {
            return false;
        }
    }
    public static String getCARSLSettingsInfo() {
        // Builds a one-line summary of the stored CARSL, the writable resource folder, the ballast
        // file path and the free space reported by FileMgr for the device.
        String retval = String.format("CARSL Settings:[%s, resource folder path:%s, balast file path:%s, free storage on CARSL:%s]",
                AppConfig.getInstance().getConfigActiveResourceStorageLocation(),
                com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().getWritableFolder(),
                CacheRegistry.getInstance().getBalastFile().getFilepath(),
                FileMgr.getSpaceInString(FileMgr.getFreeSpaceOnDevice()));
        return retval;
    }
}
