/*
 * Keeps a ballast file of zero bytes whose size is the unused part of a cache's budget, so that
 * cached content plus ballast equals the max size written into the file's name suffix. The
 * constructor finds, checks, recreates or creates that file. Afterwards, callers shrink it with
 * trim when content is added and enlarge it with grow when content is freed.
 * reInit_withSuggestedMaxSize and setNewMaxSize change the budget by renaming the file. In
 * restricted mode the physical file stops at 0xFFFFFFFF bytes, and desiredSize carries the logical
 * size above that cap, which getSize reports whenever the real length sits exactly at the cap.
 */
package com.evsara.mdt.resources;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.utils.Stopwatch;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CacheBalastFile
{
    private String name;
    private String folder;
    private String filename;
    private String filepath;
    /**
     * Budget for content plus ballast, also encoded as the numeric suffix of filename, so it must
     * change together with filename and filepath.
     */
    private long maxSize;
    /**
     * Logical ballast size; getSize consults it only when the real file length equals
     * restrictedMaxSize, so it may be larger than what is on disk.
     */
    private long desiredSize;
    /**
     * Physical length cap: 0xFFFFFFFFL, which is 4294967295 bytes, in restricted mode; otherwise
     * Long.MAX_VALUE, which never caps in practice.
     */
    private long restrictedMaxSize;
    /**
     * Static, so every instance uses the same chunk size when writing zeros.
     */
    private static int sizeOfFillingBuffer = FileMgr.ONE_MB;

    /**
     * A ballast that would be 0 bytes is created with this many bytes instead; the constructor
     * compares against the same value when it meets an existing file.
     */
    private final long valueForNonzeroBalastFileSize = 2;

    /**
     * Throws OutOfMemoryError when content exceeds the suggested budget or the device lacks space;
     * if writing the file fails, it instead returns normally after deleting the file.
     */
    public CacheBalastFile(String name, String folder, long cachedContentSize, long suggestedMaxSize, boolean restrictedMaxSize) throws IOException
    {
        Stopwatch sw = new Stopwatch();
        sw.start();

        // Content larger than the budget cannot leave a non-negative ballast, so construction
        // stops here before any file is touched.
        if (cachedContentSize > suggestedMaxSize) {
            Logger.log(Logger.error, "balast size:{} > the max size:{}, balast init aborted", cachedContentSize, suggestedMaxSize);
            throw new OutOfMemoryError();
        }

        Logger.log(Logger.info, "initializing balast file for cached content of size:{} and suggested max size:{}", FileMgr.getSpaceInString(cachedContentSize), FileMgr.getSpaceInString(suggestedMaxSize));

        // master name
        this.name = name;

        // balast filename, path, size (balast size = size of the reserved free space)
        this.folder = folder;

        // initial accounting
        // this may be adjusted after taking into account: filesystem free-space, cache-max-size, existing balast file
        this.maxSize = suggestedMaxSize;
        this.restrictedMaxSize = (restrictedMaxSize) ? 0xFFFFFFFFL : Long.MAX_VALUE;

        // The max size becomes part of the name, e.g. name "img" with max 1000 gives
        // "img.cache-balast-file.1000", which is how a later run recovers the budget.
        this.filename = this.name + "." + String.format("cache-balast-file.%d", this.maxSize);
        this.filepath = this.folder + "/" + this.filename;

        // Ballast is the unused budget: max 1000 with 300 bytes cached gives 700.
        long balastFileSize_suggested = suggestedMaxSize - cachedContentSize;

        // check existing balast file
        // - must account for cached content size
        // - should only be 1 balast file

        String filenamePattern = this.name + "\\.cache-balast-file\\.[0-9]*";
        // Every file in the folder matching the name plus the ballast suffix is a candidate; it is
        // copied into an ArrayList so the list is mutable.
        List<File> fileList = new ArrayList<File>(Arrays.asList(FileMgr.searchForFilesUsingRegex(filenamePattern, this.folder)));
        boolean existingBalastFileFound = false;
        boolean makeNewBalastFile = false;

        if (fileList.size() == 0)
        {
            Logger.log(Logger.debug, "new balast file:{} with default settings will be created", this.filepath);
            makeNewBalastFile = true;
        }
        else if (fileList.size() > 1)
        {
            // remove extraneous balast files
            Logger.log(Logger.error, "more than one balast file found");

            // With several matches there is no telling which one is current, so all are deleted,
            // including any whose name equals this.filepath, and a fresh file follows.
            for (File fileItem : fileList) {
                String filepath = this.folder + "/" + fileItem.getName();
                FileMgr.rmFile(filepath);
                Logger.log(Logger.debug, "balast file:{} removed", filepath);
            }

            Logger.log(Logger.info, "new balast file:{} with default settings will be created", this.filepath);
            makeNewBalastFile = true;
        }
        else // fileList.size() == 1
        {
            // found a single balast file

            long existingMaxSize = -1;
            File balastFile_oldOne = fileList.get(0);
            String filepath_oldOne = this.folder + "/" + balastFile_oldOne.getName();
            // The last extension is expected to be the decimal max size that the file was created
            // for.
            String fileExtension = FileMgr.getLastFileExtension(balastFile_oldOne.getName());

            // assume this is a balast file
            if ((fileExtension != null) && (getFileSizeFromExtension(fileExtension) > 0))
            {
                existingBalastFileFound = true;
                existingMaxSize = getFileSizeFromExtension(fileExtension);
                Logger.log(Logger.info, "found balast file, filename:{} extension:{} existing max size:{}", balastFile_oldOne.getName(), fileExtension, FileMgr.getSpaceInString(existingMaxSize));
            }

            Logger.log(Logger.info, "Need this info: existingMaxSize:{} balastFileSize:{} cachedContentSize:{}", existingMaxSize, getSize(this.folder + "/" + balastFile_oldOne.getName()), cachedContentSize);

            if (existingBalastFileFound)
            {
                long filesystemFreeSpaceTotal = FileMgr.getFreeSpaceOnDevice();
                long filesystemFreeSpaceReserved = AppConfig.getInstance().getSafetySpaceBufferOnDevice();
                long maxBalastFileSize = Long.parseLong(AppConfig.getInstance().getCacheDefaultSize());

                // The old budget is reused only if the current content still fits inside it.
                if (cachedContentSize <= existingMaxSize)
                {
                    long currentBalastFileSize = getSize(filepath_oldOne);
                    // Example: old max 1000 and content 300 give an expected ballast of 700.
                    long expectedBalastFileSize = existingMaxSize - cachedContentSize;

                    // Compared with the capped value because a restricted file never grows past
                    // restrictedMaxSize on disk; an expected 5,000,000,000 matches a real length
                    // of 4294967295.
                    if (currentBalastFileSize != Math.min(expectedBalastFileSize, this.restrictedMaxSize))
                    {
                        // if the size differs adjust it so that it contains the cached content size

                        Logger.log(Logger.info, "existing max size:{} size of balast file:{}", existingMaxSize, getSize(filepath_oldOne));

                        // The old file's name and budget are adopted; only its length is rebuilt,
                        // by deleting it and recreating it at the same path below.
                        this.filename = balastFile_oldOne.getName();
                        this.filepath = this.folder + "/" + this.filename;
                        this.maxSize = existingMaxSize;
                        balastFileSize_suggested = existingMaxSize - cachedContentSize;

                        Logger.log(Logger.warn, "existing balance file has a different size for cached content, existing content size representation:{}, passed:{}, current balast:{}, expected balast:{} current maxSize:{}  ... will adjust the balast size"
                                , FileMgr.getSpaceInString(existingMaxSize - getSize()), FileMgr.getSpaceInString(cachedContentSize), FileMgr.getSpaceInString(getSize()), FileMgr.getSpaceInString(expectedBalastFileSize), FileMgr.getSpaceInString(existingMaxSize));

                        // A zero ballast is stored as 2 bytes, so such a file never equals an
                        // expected 0 and lands in this branch; it is still recreated.
                        if (getSize(filepath_oldOne) == this.valueForNonzeroBalastFileSize)
                        {
                            Logger.log(Logger.info, "probably the size difference is due to preserving a nonzero file size for {}", balastFile_oldOne.getName());
                            Logger.log(Logger.info, "will re-create the same file{} with the same {} size", balastFile_oldOne.getName(), this.valueForNonzeroBalastFileSize);
                        }

                        // this.filepath now names the old file, so this deletes it before the same
                        // path is created again.
                        FileMgr.rmFile(this.filepath);
                        makeNewBalastFile = true;
                    }
                    else
                    {
                        this.filename = balastFile_oldOne.getName();
                        this.filepath = this.folder + "/" + this.filename;
                        this.maxSize = existingMaxSize;
                        // Restores the logical size, which getSize needs when the file sits at the
                        // physical cap.
                        this.desiredSize = expectedBalastFileSize;
                        Logger.log(Logger.debug, "existing balast file:{} OK, current settings:{maxSize:{} balast:{}} will be kept (suggested settings:{maxSize:{} balast:{}})", this.filepath, FileMgr.getSpaceInString(existingMaxSize), FileMgr.getSpaceInString(getSize()), FileMgr.getSpaceInString(suggestedMaxSize), FileMgr.getSpaceInString(balastFileSize_suggested));
                        makeNewBalastFile = false;
                    }
                }
                else
                {
                    // existing balast size is smaller that the size of the content being cached, not allowed, delete and re-create
                    Logger.log(Logger.warn, "existing balance file not big enough to accomodate cached content, current max size:{} cached content size:{} ... will remove existing file:{}", FileMgr.getSpaceInString(existingMaxSize), FileMgr.getSpaceInString(cachedContentSize), balastFile_oldOne.getName());
                    // The replacement is created at this.filepath, carrying the suggested max size
                    // from the constructor arguments.
                    FileMgr.rmFile(filepath_oldOne);
                    makeNewBalastFile = true;
                }
            }
            else
            {
                // the retrieved file is not a balast file, create a new balast file;
                makeNewBalastFile = true;
            }
        }

        // precondition: if makeNewBalastFile == true then this means that filepath is a VALID path for the NEW balast filename
        if (makeNewBalastFile)
        {
            // Free space minus the configured safety reserve must be strictly larger than the
            // ballast about to be written.
            if (isEnoughSpaceOnTheDevice(balastFileSize_suggested))
            {
                // Content exactly equal to the budget gives 0; the file is made 2 bytes instead,
                // so getSize then reports 2.
                if (balastFileSize_suggested == 0)
                {
                    Logger.log(Logger.warn, "changing size of 0 bytes for the balast file:{} to {} bytes", this.filepath, this.valueForNonzeroBalastFileSize);
                    balastFileSize_suggested = this.valueForNonzeroBalastFileSize;
                }

                Logger.log(Logger.debug, "creating balast file:{} of size:{} and max size:{} ...", this.filepath, FileMgr.getSpaceInString(balastFileSize_suggested), FileMgr.getSpaceInString(this.maxSize));
                // On failure, the partial file is removed and the instance stays without a file,
                // so grow and trim later return false.
                if (createBalastFile(this.filepath, balastFileSize_suggested) == false)
                {
                    Logger.log(Logger.error, "could not create successfully cache balast file at:{} ... cleaning and returning nil object", this.filepath);
                    FileMgr.rmFileIfExists(this.filepath);
                    return;
                }
            }
            else
            {
                Logger.log(Logger.error, "aborting ... not enough required space:{} for cache", FileMgr.getSpaceInString(balastFileSize_suggested));
                throw new OutOfMemoryError();
            }
        }

        sw.stop();

        Logger.log(Logger.info, "balast file:{} with settings:{maxSize:{} balast:{}} instantiated for the requested contant size:{} and suggested max size:{}, in time:{}", this.filepath, FileMgr.getSpaceInString(this.maxSize), FileMgr.getSpaceInString(getSize()), FileMgr.getSpaceInString(cachedContentSize), FileMgr.getSpaceInString(suggestedMaxSize), sw.getRuntimeInString());
    }

    /**
     * Creates the file and records the full requested size as desiredSize before capping, then
     * appends zeros only up to the capped length.
     */
    private boolean createBalastFile(String filepath, long desiredSizeInBytes) throws IOException
    {
        FileMgr.createFile(filepath);

        // adjust balastFileSize if bigger than allowed
        this.desiredSize = desiredSizeInBytes;
        // Example, restricted with 6,000,000,000 requested: desiredSize keeps 6,000,000,000 while
        // only 4294967295 bytes are written.
        if (desiredSizeInBytes > this.restrictedMaxSize)
        {
            Logger.log(Logger.warn, "creating balast file:{} restrict desired size:{} to {}", filepath, desiredSizeInBytes, this.restrictedMaxSize);
            desiredSizeInBytes = this.restrictedMaxSize;
        }

        return (fillReservedSpaceWithContent(filepath, desiredSizeInBytes));
    }

    /**
     * Opens in append mode, so grow can reuse it to extend an existing file; callers pass the
     * number of bytes to add, not the target length.
     */
    private boolean fillReservedSpaceWithContent(String filePath, long desiredSizeInBytes) throws IOException
    {
        Stopwatch sw = new Stopwatch();
        sw.start();

        byte[] bytesBuffer = new byte[sizeOfFillingBuffer];
        Arrays.fill(bytesBuffer, (byte) 0);

        OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(filePath, true));
        try {

        // Writes whole buffers, then one shorter tail: with a buffer of B bytes and 2B+10
        // requested, it does two full writes and then a 10-byte write, while 0 writes nothing.
        long fullBuffers = desiredSizeInBytes / sizeOfFillingBuffer;
        for (int i = 0; i< fullBuffers; i++) {
            outputStream.write(bytesBuffer); // writes 1MB
        }

        long remainingBytes = desiredSizeInBytes % sizeOfFillingBuffer;

        if (remainingBytes > 0) {
            byte[] lastSmallerBuffer = new byte[(int)remainingBytes];
            Arrays.fill(lastSmallerBuffer, (byte) 0);
            outputStream.write(lastSmallerBuffer); // writes remainder
        }

        } finally {
            // Closing in finally flushes the BufferedOutputStream and releases the file even when
            // a write throws.
            outputStream.close();
        }

        sw.stop();

        Logger.log(Logger.info, "Adding {} bytes in {}", desiredSizeInBytes, sw.getRuntimeInString());

        // The result is true whenever the method returns; write failures surface as IOException
        // instead.
        return true;
    }

    /**
     * Device free space less the configured safety reserve, clamped so the result is never
     * negative.
     */
    private static long getFreeSpaceOnDeviceWithSafetyBuffer() {
        long filesystemFreeSpaceTotal = FileMgr.getFreeSpaceOnDevice();
        long filesystemFreeSpaceReserved = AppConfig.getInstance().getSafetySpaceBufferOnDevice();

        if (filesystemFreeSpaceTotal <= filesystemFreeSpaceReserved)
            return 0;

        return filesystemFreeSpaceTotal - filesystemFreeSpaceReserved;
    }

    /**
     * Physical length of this instance's file, or 0 when it is missing.
     */
    private long getRealFileSize()
    {
        // Realfile means "file on filesystem"
        if (FileMgr.fileExists(this.filepath) == false)
            return 0;

        return FileMgr.getFileSize(this.filepath);
    }

    /**
     * A positive delta grows the ballast by that amount; zero or negative trims by its absolute
     * value, so adjust(-50) calls trim(50) and adjust(0) calls trim(0).
     */
    public boolean adjust(long deltaSize) throws IOException
    {
        boolean rc = false;

        if (deltaSize > 0)
            rc = grow(deltaSize);
        else
            rc = trim(Math.abs(deltaSize));

        return rc;
    }

    /**
     * Throws NumberFormatException for text that is not a decimal long.
     */
    public long getFileSizeFromExtension(String extension)
    {
        return  Long.parseLong(extension);
    }

    public String getFilepath() {
        return filepath;
    }

    public long getMaxSize() {
        return maxSize;
    }

    /**
     * With cap 4294967295, a real length of 4294967295 and desiredSize 5,000,000,000, this returns
     * 5,000,000,000; any other real length is returned as is.
     */
    public long getSize()
    {
        // Balast file size means "size of the balast file as perceived by the master regardless of the real size of the file on the filesystem

        long realFileSize = getRealFileSize();

        if (realFileSize == this.restrictedMaxSize)
            return this.desiredSize;
        else
            return realFileSize;
    }

    /**
     * deltaSize is the number of bytes to add, and fails without writing when the file is missing.
     */
    public boolean grow(long deltaSize) throws IOException
    {
        if (FileMgr.fileExists(this.filepath) == false)
        {
            Logger.log(Logger.error,"balast file:{} does not exist ... aborting", this.filepath);
            return false;
        }

        // The budget is checked against the logical size: size 700 plus delta 400 against max 1000
        // gives 1100, which is refused with nothing written.
        long newSize = getSize() + deltaSize;

        if (newSize > this.maxSize)
        {
            Logger.log(Logger.error,"the resulting balast file of size {} larger than the max size of {}, aborting ..."
                    , FileMgr.getSpaceInString(newSize), FileMgr.getSpaceInString(this.maxSize));
            return false;
        }

        // Past the cap, only the room left on disk is written and the rest lives in desiredSize: a
        // real length of 4294967000 and delta 1000 write 295 bytes and set desiredSize to
        // 4294968000.
        if (newSize > this.restrictedMaxSize)
        {
            Logger.log(Logger.warn,"balast file:{} wanted to grow by {} to {} ..."
                    , this.filepath, FileMgr.getSpaceInString(deltaSize), FileMgr.getSpaceInString(newSize));

            deltaSize = this.restrictedMaxSize - getRealFileSize();
            Logger.log(Logger.warn,"balast file:{} but will grow by {} to reach maximum possible of {}/{}"
                    , this.filepath, FileMgr.getSpaceInString(deltaSize), FileMgr.getSpaceInString(getSize() + deltaSize), FileMgr.getSpaceInString(this.restrictedMaxSize));

            this.desiredSize = newSize;
        }

        if (fillReservedSpaceWithContent(this.filepath, deltaSize))
        {
            Logger.log(Logger.info, "balast file:{} grown by {} to new size of {} (actual size {})", this.filepath, FileMgr.getSpaceInString(deltaSize), FileMgr.getSpaceInString(getSize()), FileMgr.getSpaceInString(getRealFileSize()));
            return true;
        }
        else
        {
            Logger.log(Logger.error, "balast file:{} could NOT be grown by {}, the current size is {}", this.filepath, FileMgr.getSpaceInString(deltaSize), FileMgr.getSpaceInString(getSize()));
            return false;
        }
    }

    /**
     * The comparison is strict, so free space after the reserve that exactly equals the request
     * counts as insufficient.
     */
    public boolean isEnoughSpaceOnTheDevice(long requiredSpaceInBytes)
    {
        Logger.log(Logger.info, "free space on device {} ", "" + FileMgr.getSpaceInMBytes(FileMgr.getFreeSpaceOnDevice()));

        if (getFreeSpaceOnDeviceWithSafetyBuffer() > requiredSpaceInBytes)
            return true;
        else
        {
            Logger.log(Logger.error, "not enough space of the device (free space:{}) for the requested size of disk space ({}) and safety buffer ({})", FileMgr.getSpaceInString(getFreeSpaceOnDeviceWithSafetyBuffer()), FileMgr.getSpaceInString(requiredSpaceInBytes), FileMgr.getSpaceInString(AppConfig.getInstance().getSafetySpaceBufferOnDevice()));
            return false;
        }
    }

    /**
     * Moves to a new budget in two steps. First it renames the file for the new max size, trimming
     * beforehand if the logical ballast alone exceeds it. Then it trims or grows the ballast to
     * suggestedMaxSize minus content. It returns false only for content over budget, a failed
     * rename or an IOException.
     */
    public boolean reInit_withSuggestedMaxSize(long cachedContentSize, long suggestedMaxSize)
    {
        if (cachedContentSize > suggestedMaxSize)
        {
            Logger.log(Logger.error, "balast size:{} > the max size:{}, balast init aborted", cachedContentSize, suggestedMaxSize);
            return false;
        }

        Logger.log(Logger.info, "re-initializing balast file:{} of max size:{} and balast:{} to fit content of size:{} and suggested max size:{}", this.filepath, FileMgr.getSpaceInString(this.maxSize),  FileMgr.getSpaceInString(getSize()), FileMgr.getSpaceInString(cachedContentSize), FileMgr.getSpaceInString(suggestedMaxSize));

        // Example: max 2000 and content 500 give a target ballast of 1500.
        long balastSize_suggested = suggestedMaxSize - cachedContentSize ;

        try
        {
            // Step 1.0 - adjust maxSize
            if (this.maxSize != suggestedMaxSize)
            {
                // trim down if current balast file size is bigger than suggested
                if (getSize() > suggestedMaxSize)
                    trim(getSize() - suggestedMaxSize);

                // create the filename corresponding to the max-size
                String filename_suggested = this.name + "." + String.format("cache-balast-file.%d", suggestedMaxSize);
                String filepath_suggested = this.folder + "/" + filename_suggested;

                // rename the balast file to be the new balast file
                if (FileMgr.mvFile(this.filepath, filepath_suggested) == false)
                {
                    Logger.log(Logger.error, "could not rename balast file:{} to:{}", this.filepath, filepath_suggested);
                    return false;
                }

                // Fields change only after the rename succeeds, so they keep naming the file that
                // is on disk.
                this.filename = filename_suggested;
                this.filepath = filepath_suggested;
                this.maxSize = suggestedMaxSize;

                Logger.log(Logger.debug, "new balast file:{} with suggestedMaxSize:{}", this.filepath, FileMgr.getSpaceInString(suggestedMaxSize));
            }

            // Step 2: adjust the balast size
            if (balastSize_suggested < getSize()) {
                // Example: a target of 1500 with a current ballast of 1800 trims 300.
                this.trim(getSize() - balastSize_suggested);
                Logger.log(Logger.debug, "trimming balast file:{} by:{} to get to suggested balast of:{}", this.filepath, FileMgr.getSpaceInString(getSize() - balastSize_suggested), FileMgr.getSpaceInString(balastSize_suggested));
            }
            else if (balastSize_suggested > getSize())
            {
                Logger.log(Logger.debug, "growing balast file:{} by:{} to get to suggested balast of:{}", this.filepath, FileMgr.getSpaceInString(balastSize_suggested - getSize()), FileMgr.getSpaceInString(balastSize_suggested));
                // grow checks against this.maxSize, already raised in step 1, so growth up to the
                // new budget is allowed.
                grow(balastSize_suggested - getSize());
            }

            return true;
        }
        catch (IOException e)
        {
            Logger.log(Logger.error, "Reinit failed {}", e.getLocalizedMessage());
            return false;
        }
    }


    /**
     * Renames the file for the new budget, then shrinks or grows the ballast by the budget
     * difference, leaving the content size unchanged. On a failed rename, a lack of space, an
     * IOException or a false trim or grow, it renames the file back and puts back the old
     * filename, filepath and maxSize. An unchanged size returns true without touching the file.
     */
    public boolean setNewMaxSize(long newMaxSize)
    {
        Logger.log(Logger.debug, "Trying to set new max size! {}", newMaxSize);

        boolean result = false;

        long oldMaxSize = this.maxSize;
        if (oldMaxSize == newMaxSize)
            return true;

        String oldFilename = this.filename;
        String oldFilepath = this.filepath;
        // The new name is built before the rename, so both the rename target and the rollback have
        // the old and new paths.
        this.filename = this.name + "." + String.format("cache-balast-file.%d", newMaxSize);
        this.filepath = this.folder + "/" + this.filename;

        // actual re-init
        try
        {
            // rename the existing balast file to the new filename
            if (FileMgr.mvFile(oldFilepath, this.filepath) == false)
            {
                Logger.log(Logger.error, "could not rename the existing balast file:{} to new name:{} ... aborting max size adjustment", oldFilepath, this.filepath);

                // reverse everything
                this.filename = oldFilename;
                this.filepath = oldFilepath;
                this.maxSize = oldMaxSize;

                return false;
            }

            // actual resize
            if (newMaxSize < this.maxSize)
            {
                // shorten file size, request by newMaxSize is smaller than current maxSize
                Logger.log(Logger.debug, "Trying to trim {} from previous max size: {}", newMaxSize, this.maxSize);

                // this.maxSize still holds the old budget, so the ballast shrinks by exactly the
                // cut: old 1000 and new 600 trim 400, and trim fails if the ballast is under 400.
                result = trim(this.maxSize - newMaxSize);

                Logger.log(Logger.debug, "trimming file, success:{}, old max:{} new max:{} delta:{}", result,  FileMgr.getSpaceInString(this.maxSize),  FileMgr.getSpaceInString(newMaxSize), FileMgr.getSpaceInString(this.maxSize - newMaxSize));

                this.maxSize = newMaxSize;
            }
            else
            {
                // adjust file size to newMaxSize
                long sizeDelta = newMaxSize - oldMaxSize;

                // Growth needs real disk, measured against free space minus the safety reserve,
                // before maxSize changes.
                if (isEnoughSpaceOnTheDevice(sizeDelta) == false)
                {
                    Logger.log(Logger.error, "aborting increasing the cache size by:{}", FileMgr.getSpaceInString(sizeDelta));
                    FileMgr.mvFile(this.filepath, oldFilepath);
                    this.filename = oldFilename;
                    this.filepath = oldFilepath;
                    return false;
                }

                // maxSize must be raised before grow, because grow refuses any result above
                // maxSize: old 600, new 1000 and ballast 100 grow by 400 to 500.
                this.maxSize = newMaxSize;
                result = grow(sizeDelta);

                Logger.log(Logger.debug, "growing file, success:{}, old max:{} new max:{} delta:{}", result,  FileMgr.getSpaceInString(oldMaxSize),  FileMgr.getSpaceInString(newMaxSize), FileMgr.getSpaceInString(sizeDelta));
            }
        }
        catch (IOException e)
        {
            Logger.log(Logger.error, "change max size of the existing balast file:{}, returning to the previous settings", oldFilepath);

            FileMgr.mvFile(this.filepath, oldFilepath);

            // reverse everything
            this.filename = oldFilename;
            this.filepath = oldFilepath;
            this.maxSize = oldMaxSize;

            result = false;
            return result;
        }

        // A false result from trim or grow rolls back the rename and fields the same way the
        // exception path does.
        if (result == false)
        {
            Logger.log(Logger.error, "change max size of the existing balast file:{}, returning to the previous settings", oldFilepath);

            FileMgr.mvFile(this.filepath, oldFilepath);

            // reverse everything
            this.filename = oldFilename;
            this.filepath = oldFilepath;
            this.maxSize = oldMaxSize;
        }
        else {
            Logger.log(Logger.debug, "changing max size successful old max:{} new max:{}",  FileMgr.getSpaceInString(oldMaxSize),  FileMgr.getSpaceInString(this.maxSize));
        }

        return result;
    }

    /**
     * Removes deltaSize bytes from the logical size and refuses, leaving the file as it is, when
     * that exceeds the current logical size.
     */
    public boolean trim(long deltaSize) throws IOException
    {
        if (FileMgr.fileExists(this.filepath) == false)
        {
            Logger.log(Logger.error, "reserved space file:{} does not exist", this.filepath);
            return false;
        }

        // Append mode keeps the existing bytes; the channel is opened before the size check, so
        // both exits close it.
        FileChannel channel = new FileOutputStream(this.filepath, true).getChannel();

        if (deltaSize > getSize())
        {
            Logger.log(Logger.error, "balast file too small ({}) for the proposed reduction of {}", FileMgr.getSpaceInString(getSize()), FileMgr.getSpaceInString(deltaSize));
            channel.close();
            return false;
        }

        long desiredSize = getSize() - deltaSize;
        // The logical size is recorded first, so getSize stays correct when no truncation happens.
        this.desiredSize = desiredSize;

        // Above the cap the file stays at the cap and only desiredSize drops: 5,000,000,000 minus
        // 300,000,000 leaves 4,700,000,000 with the file untouched; at or below the cap, the file
        // is truncated to the exact length.
        if (desiredSize <= this.restrictedMaxSize)
        {
            channel.truncate(desiredSize);
        }
        else
        {
            Logger.log(Logger.info, "balast file:{} not truncated, desired size {} still above max possible {}", this.filepath, FileMgr.getSpaceInString (desiredSize), FileMgr.getSpaceInString(this.restrictedMaxSize));
        }

        channel.close();

        Logger.log(Logger.info, "balast file at:{} sucesfully truncated of {}, its current size:{}", this.filepath, FileMgr.getSpaceInString(deltaSize), FileMgr.getSpaceInString(getSize()));

        return true;
    }

    /**
     * Real length of any path, or 0 when absent; the constructor uses it on the old file before
     * this.filepath points there.
     */
    public long getSize(String filepath)
    {
        if (FileMgr.fileExists(filepath) == false)
            return 0;
        else
            return FileMgr.getFileSize(filepath);
    }
}
