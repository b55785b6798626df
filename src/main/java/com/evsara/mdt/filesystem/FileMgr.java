/*
 * Static helpers for the app's file system work on Android: copying, moving and deleting files and
 * folders, listing folder entries, reading and writing whole files as bytes or UTF-8 text, parsing
 * file extensions, and measuring storage with StatFs. The class keeps no mutable state, only size
 * constants. App paths are resolved against the root directory from SystemConfig, and free space
 * is measured on either the data directory or the SD card, depending on which one StorageMgr
 * reports. Reads go readTextFile → readFile → readAllBytesFromStream. Writes go writeStringToFile
 * → writeByteBufferToFile, which creates missing parent folders first. Copy, move and delete
 * helpers report failure by returning false or -1 and logging it, while the read and write helpers
 * throw IOException.
 */
package com.evsara.mdt.filesystem;

import android.os.Environment;
import android.os.StatFs;

import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.StorageMgr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileMgr{

	final public static int ONE_KB =1024;
	final public static int ONE_MB = ONE_KB*ONE_KB;
	/**
	 * 1024^3 = 1,073,741,824 still fits in an int, so ONE_GB stays an int.
	 */
	final public static int ONE_GB = ONE_KB*ONE_MB;
	/**
	 * 1024^4 overflows an int, so both factors are cast to long before multiplying.
	 */
	final public static long ONE_TB = (long)ONE_KB*(long)ONE_GB;
	final public static long ONE_PB = (long)ONE_KB*ONE_TB;
		
	public static void closeFileForReading(final FileInputStream file) throws IOException {
		if(file != null) {
			file.close();
		}	
	}
	public static void closeFileForWriting(final FileOutputStream file) throws IOException {
		if(file != null) {
			file.close();
		}
	}
	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is flushed or closed here, so
	 * the caller owns both.
	 */
	public static void copyFile(final InputStream in, final OutputStream out) throws IOException {
	    byte[] buffer = new byte[ONE_KB];
	    int read;
	    while((read = in.read(buffer)) != -1) {
	    	out.write(buffer, 0, read);
	    }
	}
	/**
	 * Returns false when src is missing or is not a regular file. Any existing dst is truncated
	 * and overwritten. Exceptions are logged and turned into a false result.
	 */
	public static boolean cpFile(final String src, final String dst) {
		
		if(!fileExists(src) || !isFile(src)) {
			return false; 
		}
		
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			
			byte[] buf = new byte[32*ONE_KB];
			int len;
			while((len = in.read(buf)) != -1){
				out.write(buf, 0, len);
			}
		
			in.close();
			out.flush();
			out.close();
			return true;
		
		} catch (FileNotFoundException e) {
			Logger.log(Logger.error, "exception:{}", e.getMessage());
		} catch(Exception e) {
			Logger.log(Logger.error, "exception:{}", e.getMessage());
		} finally {
			// Covers the exception path, where the closes inside try were skipped. Each close has
			// its own try so that a failure closing one stream still lets the other be closed.
			try {
				if(in != null) {
					in.close();
				}
			} catch(IOException e) {
				Logger.log(Logger.error, "exception:{}", e.getMessage());
			}
			try {
				if(out != null) {
					out.close();
				}
			} catch(IOException e) {
				Logger.log(Logger.error, "exception:{}", e.getMessage());
			}
		}
		return false;
	}
	
	/**
	 * A source that is not a directory is copied as a single file. A directory is mirrored at
	 * dest, creating it if needed, and each child is copied recursively. The first failing child
	 * stops the copy, and everything already copied stays in place.
	 */
	public static boolean cpFolder(final String src, final String dest) {
		File srcFolder = new File(src);
		File destFolder = new File(dest);
		
		if(!srcFolder.exists()) {
			return false;
		}
		
		if(!srcFolder.isDirectory()) {
			return cpFile(src,dest);
		} else {
			
			if(!destFolder.exists()) {
				if(!destFolder.mkdirs()) {
					return false;
				}
			}
			// list() returns null when src cannot be read as a directory, and that counts as a
			// failed copy.
			String children[] = srcFolder.list();
			if (children == null) {
				return false;
			}
			for (String child : children) {
		       File srcChild = new File(srcFolder, child);
		       File dstChild = new File(destFolder, child);
		       
		       boolean copied = cpFolder(srcChild.getAbsolutePath(), dstChild.getAbsolutePath());
		       if (!copied) return false;
		    }
		}
		return true;
	}

    public static boolean createFile(final String filepath) throws IOException {
        final File f = new File(filepath);
        return f.createNewFile();
	}
    
    /**
     * Returns true at once if the path is already a directory. Otherwise it creates the folder
     * along with any missing parents, and that fails when the path exists as a regular file.
     */
    public static boolean createFolder(final String targetFolder) {
          if (isFolder(targetFolder)) {
                Logger.log(Logger.debug, "{} folder is there it, proceeding ...", targetFolder);
                return true;
         } else {
               Logger.log(Logger.warn, "does not exist ... creating in {}", targetFolder);
              return mkdirWithPath(targetFolder, true);
          }
    }
  
    public static boolean fileExists(final String path) {
	   final File file = new File(path);
	   if (file.exists())
	       return true;
	   return false;
	}
    
    public static File getAppFile(final String filename) {
        return new File(getAppFileSystemRoot(), filename);
    }

	public static String getAppFileSystemRoot() {
		return SystemConfig.getRootDir().getAbsolutePath();
	}

	public static File getTmpDir() {
		return SystemConfig.getCacheDir();	
	}
	public static String getBundleUrl() {
		throw new UnsupportedOperationException();
	}
	public static String getBundlePath() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Only regular-file names are returned, without their folder prefix. Subdirectories are left
	 * out, and a null path gives null.
	 */
	public static List<String> getDirContent(final String path) {
		return listFilesInDir(path);
	}
	
	public static List<String> getDirPathsInDir(final String path) {
		List<String> dirs = getDirsInDir(path);
		List<String> dirPaths = new ArrayList<String>();
		for(String dir:dirs){
			// appendPathComponentToPath takes the component first and the base second, so this
			// builds path + separator + dir.
			dirPaths.add(appendPathComponentToPath(dir,path));
		}
		return dirPaths;
	}
	public static List<String> getDirsInDir(final String path) {
		return listDirsInDir(path);
	}
	
	/**
	 * Returns the text after the last dot, but only if that dot comes after the last '/' or '\'.
	 * "a.tar.gz" gives "gz". "dir.v2/readme" gives "" because the dot sits at 3 and the separator
	 * at 6. "name." also gives "", and a name with no dot gives "" since -1 > -1 is false.
	 */
	public static String getFileExtension(final String filename) {
	    if(filename == null) {
	    	return null;
	    }
	    int extensionPos = filename.lastIndexOf('.');
	    int lastSeparator = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
	    boolean isExtension = extensionPos > lastSeparator;
	    String extension = isExtension ?filename.substring(extensionPos+1):"";
	    return extension;
	}
    
	/**
	 * Returns -1 for a null path, a missing path or a directory, so a return of 0 always means an
	 * existing empty file.
	 */
	public static long getFileSize(final String path) {
	    if(path == null) {
	    	return -1;
	    }
		final File f = new File(path);
		if(f.exists() && f.isFile()) {
			return f.length();
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Returns 0 when StorageMgr reports neither internal storage nor SD card.
	 */
	public static long getFreeSpaceOnDevice() {
		long freeSize = 0L;
		// Internal memory
		if (StorageMgr.isCARSLInternalStorage()) {
			freeSize = getFreeSpaceWithPath(Environment.getDataDirectory()
					.getAbsolutePath());
		}
		// SD-CARD
		else if (StorageMgr.isCARSLSDCard()) {
			freeSize = StorageMgr.getSDFreeSpace();
		}
		return freeSize;
	}
	
	public static long getFreeSpaceWithPath(String path) {
		StatFs stat = new StatFs(path);
		// getAvailableBlocks counts only blocks the app may use, so blocks reserved by the system
		// are excluded. The product is taken in long to avoid int overflow.
		long blocks = stat.getAvailableBlocks();
		long blockSize = stat.getBlockSize();
		return blocks * blockSize;
	}

	
	public static String getFullFileExtension(String filename) {
	    if(filename == null) {
	    	return null;
	    }
	    // Unlike getFileExtension, this takes the first dot of the file name, so
	    // "archive.tar.gz" gives "tar.gz", and so does "v1.2/archive.tar.gz". A doubled dot is
	    // skipped: "a..b" gives "b" and "a.." gives "".
	    int lastSeparator = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
	    // The search starts just after the last separator, so dots in folder names are ignored. If
	    // no dot is found, -1 is never greater than lastSeparator (at least -1), and the result is
	    // "".
	    int extensionPos = filename.indexOf('.', lastSeparator + 1);
	    boolean isExtension = extensionPos > lastSeparator;
	    String extension = "";
	    if(isExtension) {
	    	extension = filename.substring(extensionPos+1);
	    	if(extension.startsWith(".")) {
		    	if(extension.length() == 1) {
		    		return "";
		    	}
		    	extension = filename.substring(extensionPos+2);
		    }
	    }
	    return extension;
	}
	public static String getLastFileExtension(final String filename) {
		return getFileExtension(filename);
	}
	
	public static String getLastPathComponent(String path) {
		final File f = new File(path);
		return f.getName();
	}
	/**
	 * Splits on '\n' only, so files with CRLF line endings keep a trailing '\r' on each line.
	 * String.split also drops trailing empty lines.
	 */
	public static List getLinesFromTextFile(final String filepath) throws IOException {
		String content = readTextFile(filepath);
		
		List lines;
		if(content != null) {
			String[] splitted = content.split("\n");	
			lines = new ArrayList(Arrays.asList(splitted));
		} else {
			lines = null;
		}
		return lines;
	}

	/**
	 * Occupied space is total minus available on the data directory, so blocks reserved by the
	 * system count as occupied.
	 */
	public static long getOccupiedSpaceOnDevice() {
		StatFs stat = new StatFs(Environment.getDataDirectory()
				.getAbsolutePath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long totalBlocks = stat.getBlockCount();
		long occupiedSize = totalBlocks * blockSize - availableBlocks * blockSize;
		return occupiedSize;
	}
	public static double getSpaceInGBytes(long bytes) {
		return bytes/(double)ONE_GB;
	}
	public static double getSpaceInKBytes(long bytes) {
		return bytes/(double)ONE_KB;
	}
	public static double getSpaceInMBytes(long bytes) {
		return bytes/(double)ONE_MB;
	}

	/**
	 * Picks the largest unit whose value is at least 1. For example, 5,242,880 bytes is about
	 * 0.00488 GB, which is below 1 but at least 1/1024, so it prints "5.00 MB". Math.abs lets
	 * negative values choose their unit the same way. The decimal separator follows the default
	 * locale.
	 */
	public static String getSpaceInString(long bytes) {
		
		double sizeInGBytes = getSpaceInGBytes(bytes);
		
		if(Math.abs(sizeInGBytes) >= 1.0) {
			return String.format("%.02f GB", sizeInGBytes);
		}
		else if(Math.abs(sizeInGBytes) >= (1.0/ONE_KB)) {
			return String.format("%.02f MB", sizeInGBytes*ONE_KB);
		}
		else {
			return String.format("%.02f KB", sizeInGBytes*ONE_MB);
		}
	}

	public static String getTmpDirPath() {
		return getTmpDir().getAbsolutePath();
	}
	public static long getTotalSpaceOnDevice() {

		StatFs stat = new StatFs(Environment.getDataDirectory()
				.getAbsolutePath());

		// Both values are cast to long before multiplying, because the product exceeds an int
		// range on storage larger than 2 GB.
		long bytesAvailable = (long) stat.getBlockCount()
				* (long) stat.getBlockSize();

		return bytesAvailable;
	}
	
	//----------------------------------
	// Check if a least a small 
	// amount of free space is available
	// 
	//  - threshold: one MB
	//----------------------------------
	public static boolean hasFreeSpaceOnDevice() {
		long freeSpace = getFreeSpaceOnDevice();
		
		// The test is strictly greater, so exactly one MB, or 0 when no storage is detected, gives
		// false.
		if (freeSpace > ONE_MB) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isDirectory(String path) {
		return isFolder(path);
	}
	
	/*
     * Checks whether the path points to a file on the receiver
     */
	public static boolean isFile(String path) {
		if (!fileExists(path)) {
			return false;
		}
		else {
			return new File(path).isFile();	
		}
			
	}

	/**
	 * True whenever a dot follows the last separator, even with nothing after it. So "name." is
	 * true here but false for isFileNonEmptyExtension.
	 */
	public static boolean isFileExtension(final String filename) {
	    if(filename == null) {
	    	return false;
	    }
	    int extPos = filename.lastIndexOf('.');
	    int sepPos = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
		if(extPos > sepPos) {
			String extension = filename.substring(extPos+1);
            return true;
		}
	    return false;
	}
	public static boolean isFileNonEmptyExtension(String filename) {
	    String extension = getFileExtension(filename);
	    return (extension!=null)&&(extension.length()>0);
	}
	
	/**
	 * Same check as fileExists: any existing entry, file or directory, counts as reachable.
	 */
	public static boolean isFileReachable(String path) {
		final File f = new File(path);
		if (f.exists())
			return true;
		return false;
	}
	
	/*
     * Checks whether the path points to a directory on the receiver
     */
	public static boolean isFolder(String path) {
		if (!fileExists(path)) {
			return false;
		}
		else {
			return new File(path).isDirectory();	
		}
			
	}
	
	/**
	 * Returns entry names, not full paths, in whatever order listFiles gives. An unreadable path
	 * or a non-directory path gives an empty list, while a null path gives null.
	 */
	public static List<String> listDirsInDir(String path) {
		if(path == null) {
			return null;
		}
		List<String> dirs = new ArrayList<String>();
		
		final File folder = new File(path);
		
		final File[] entries = folder.listFiles();
		if (entries == null) {
			return dirs;
		}
		for (final File fileEntry : entries) {
			if (fileEntry.isDirectory()) {
				dirs.add(fileEntry.getName());
			} 
		}
		return dirs;
	}

	public static List<String> listFilesInDir(String path) {
		if(path == null) {
			return null;
		}
		List<String> files = new ArrayList<String>();
		
		final File folder = new File(path);
		final File[] entries = folder.listFiles();
		if (entries != null) {
			for (final File fileEntry : entries) {
				if (fileEntry.isFile()) {
					files.add(fileEntry.getName());
				}
			}
		}
		return files;
	}
	
	/**
	 * Reads the file twice: once to log the whole content at logLevel, and again to print it line
	 * by line to stdout. An IOException from either step is logged as an error.
	 */
	public static void logFileContent(String path, int logLevel) {
		String content="";
		try {
			content = readTextFile(path);
			Logger.log(logLevel, "Content for file {}:\n{}", path, content);
			printTextFile2Stdout(path);
		} catch (IOException e) {
			Logger.log(Logger.error, "error reading file:{}, exception:{}", path, e.getMessage());
		}
	}
	public static void logFilesInFolder(String path, int logLevel) {
		
		List<String> folderContent = getDirContent(path);
		Iterator<String> it = folderContent.iterator();
		int fileNum=0;
		while (it.hasNext()) {
			fileNum++;
			String item = it.next();
			Logger.log(logLevel, "{}", item);
		}
		Logger.log(logLevel, "{} files in folder:{}",fileNum,path);
	}

	public static boolean mkdirWithPath(String path, boolean withPrecedingDirs) {

		File targetFolder = new File(path);
		return mkdirWithPath(targetFolder, withPrecedingDirs);
	}
	
	//----------------------------------------------------------
	// Move File from given srcPath to dstPath in the file system
	//
	//  Both files must be in the same file system
	//----------------------------------------------------------
	public static boolean mvFile(String srcPath, String dstPath) {
		File src = new File(srcPath);		

		if(src.exists()){
			return src.renameTo(new File(dstPath));
		}
		else {
			
			return false;
		}
	}
	
	
	/**
	 * When the destination exists and overwriting is allowed, it must be a regular file and is
	 * deleted before the rename. renameTo does not reliably replace an existing file on every
	 * platform. When overwriting is not allowed, an existing destination makes the call return
	 * false.
	 */
	public static boolean mvFileWithOverwrite(String srcPath, String dstPath, Boolean overWriteDstFile){
		if (!fileExists(srcPath)) {
			Logger.log(Logger.warn,"file {} does not exist or is not a regular file", srcPath);
			return false;
		}
		else if (fileExists(dstPath)){
			if (overWriteDstFile){
				if(!isFile(dstPath)){
					Logger.log(Logger.warn, "destination file {} is not a regular file", dstPath);	
					return false;
				}
				else {
					Logger.log(Logger.debug, "overwriting file by removing existing file under {}", dstPath);
					if(!rmFile(dstPath)) {
						Logger.log(Logger.warn, "existing file under {} could NOT be removed", dstPath);
						return false;
					}
				}
			} else {
				Logger.log(Logger.warn, "file {} does not exist or is not a regular file", srcPath);
				return false;
			}
		}
		return mvFile(srcPath, dstPath);
	}
	
	public static FileInputStream openFileForReading(final File file) throws FileNotFoundException {
		return new FileInputStream(file);
	}
	public static FileOutputStream openFileForWriting(final File file) throws FileNotFoundException {
		return new FileOutputStream(file);
	}
	public static void printTextFile2Stdout(String filepath) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(filepath));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				System.out.println(line);
			}
		} finally {
			br.close();
		}
	}
	/**
	 * Reads 32 KB at a time until read returns -1, skipping zero-length reads. The input stream is
	 * left open for the caller. Closing a ByteArrayOutputStream has no effect, so toByteArray
	 * still returns the collected bytes.
	 */
	public static byte[] readAllBytesFromStream(InputStream stream) throws IOException {
	    byte[] buf = new byte[ONE_KB*32];
	    ByteArrayOutputStream bytes = null;
	    try {
	    	bytes = new ByteArrayOutputStream(ONE_KB*32);
	    	int bytesRead = 0;
	    	while(bytesRead != -1) {
	    		bytesRead = stream.read(buf);
	    		if(bytesRead > 0) {
	    			bytes.write(buf, 0, bytesRead);
	    		}
	    	}
	    } finally {
	    	if(bytes != null) {
	    		bytes.close();
	    	}
	    }
    	return bytes.toByteArray();
	}

	public static byte[] readFile(String path) throws IOException {
		return readFile(new File(path));
	}
	
	public static byte[] readFirstNBytesFromFile(String path, int n) throws IOException {
		return  readFirstNBytesFromFile(new File(path), n);
	}
	
	/**
	 * Makes a single read call, which may fill fewer than n bytes, for example when the file is
	 * shorter than n. Positions that were not filled stay zero, and the array is always n long.
	 */
	public static byte[] readFirstNBytesFromFile(File file, int n) throws IOException {
		byte[] fBytes = new byte[n];
		InputStream in = null; 
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			in.read(fBytes, 0, n);
		} finally {
			if(in != null) {
	    		in.close();
	    	}
		}
		return fBytes;
	}
	
	/**
	 * The underlying FileInputStream is closed in finally even when reading throws. Closing it
	 * also releases the BufferedInputStream wrapped around it.
	 */
	public static byte[] readFile(File file) throws IOException {     	
	    FileInputStream in = null;
	    try {	
	    	in = openFileForReading(file);
	    	return readAllBytesFromStream(new BufferedInputStream(in));
	    } finally {
	    	closeFileForReading(in);
	    }
	}

	public static String readTextFile(String filepath) throws IOException {
		return readTextFile(new File(filepath));
	}
	public static String readTextFile(File file) throws IOException {
		byte[] mainData = readFile(file);
		return new String(mainData,"UTF-8");
	}
	
	/**
	 * Strips non-empty extensions one at a time until none remains. "a.tar.gz" becomes "a.tar" and
	 * then "a". "a.b." stops at once because its last extension is empty. A null input returns
	 * null.
	 */
	public static String removeAllFileExtensions(final String path) {
		String result = path;
		while(isFileNonEmptyExtension(result)) {
			result = removeLastFileExtension(result);
		}
		return result;
	}
	
	public static String removeAllNonEmptyFileExtensions(String filename) {
		String ret = filename;
		// getFileExtension is not null here because ret is not null. After one
		// removeAllFileExtensions call the extension is empty, so the loop runs at most once.
		while(ret != null && getFileExtension(ret).length() > 0) {
			ret = removeAllFileExtensions(ret);
		}
		return ret;
	}
	/**
	 * "dir/a.txt" gives "dir/a". A name with no non-empty extension, such as "dir.v2/readme", is
	 * returned unchanged.
	 */
	public static String removeLastFileExtension(String filename) {
	    if(!isFileNonEmptyExtension(filename)) {
	    	return filename;
	    }
	    int extensionPos = filename.lastIndexOf(".");
		if(extensionPos == -1) {
			return filename;
		}
		else {
			return filename.substring(0, extensionPos);
		}
	}
	
	/**
	 * File.delete removes a directory only when it is empty, and it returns false rather than
	 * throwing.
	 */
	public static boolean rmFile(String path) {
		return new File(path).delete();
	}
	
	/**
	 * A missing file counts as success, so this returns false only when an existing file could not
	 * be deleted.
	 */
	public static boolean rmFileIfExists(String targetFile) {

		if (!fileExists(targetFile)) {
			return true;
		} else {
			if (rmFile(targetFile)) {
				Logger.log(Logger.debug, "Removed successfully {}",
						targetFile);
				return true;
			} else {
				Logger.log(Logger.debug, "Remove unsuccessful for file {}",
						targetFile);
				return false;
			}
		}
	}

	/**
	 * Only an empty folder can be removed this way. rmFolderContent deletes regular files only, so
	 * a folder that still holds subdirectories stays in place and this returns false.
	 */
	public static boolean rmFolder(String path) {

		if (!isDirectory(path)) {
			Logger.log(Logger.warn,"file {} is not a folder", path);
			return false;
		} 
		else {
			
			File tmpDir = new File(path);

			Boolean deleted = tmpDir.delete();
			if(deleted){
				Logger.log(Logger.debug, "folder {} deleted", path);
			}
			else {
				Logger.log(Logger.debug, "folder {} could NOT be deleted", path);
			}
			return deleted;
		}				
	}
	
	public static boolean rmFolderContent(String folderPath){
		
		if (!isDirectory(folderPath)){
			return false;
		}
		else {
			
			// getDirContent lists regular files only, so subdirectories are never deleted here. A
			// null result is reached only for a null path.
			final List<String> allFiles = getDirContent(folderPath);
			if(allFiles == null) {
				Logger.log(Logger.error, "error in getting content for folder:{}",folderPath);
				return false;
			}
			Logger.log(Logger.debug, "removing folder content for dir:{}",folderPath);
			Iterator<String> it = allFiles.iterator();
			boolean fileRemoveStatus;
			while (it.hasNext()) {
				String fileName = it.next();
				String targetFile = folderPath + "/" + fileName;				
				File file = new File(targetFile);
				Logger.log(Logger.debug, "deleting file:{}",targetFile);
				fileRemoveStatus = file.delete();
				
				if(!fileRemoveStatus){
					Logger.log(Logger.error, "failed to remove file:{}  from folder:{}",targetFile, folderPath);
					// Stops at the first file that cannot be deleted, and files already removed
					// stay removed.
					return false;
				}
				else{
					Logger.log(Logger.trace, "{} file removed successfully in folder:{}  ",fileName,folderPath);
				}
			}
			Logger.log(Logger.debug, "content removed for dir:{}",folderPath);
		}
		return true;
	}
	/**
	 * The regex must match the whole entry name, because matches() is used rather than find().
	 * Directories that match are returned as well. An invalid regex throws PatternSyntaxException,
	 * and listFiles may return null on an I/O error.
	 */
	public static File[] searchForFilesUsingRegex(String regex, String path) {
		
		if (!isDirectory(path)) {
			throw new IllegalArgumentException(path + " is no directory.");
		} else {
			File targetFolder = new File(path);
			final Pattern pattern = Pattern.compile(regex);
			FileFilter filter = new FileFilter() {

				public boolean accept(File pathname) {
					Matcher match = pattern.matcher(pathname.getName());
					if (match.matches()) {
						return true;
					}

					return false;
				}
			};
			return targetFolder.listFiles(filter);
		}
	}
	public static String stringFromFile(String path) 
			throws IOException 
	{
		byte[] fileBytes = readFile(path);

		// create string from file
		return new String(fileBytes, Charset.forName("UTF-8"));
	}
	/**
	 * Keeps each character of text that does not appear in chars. For example, stripChars("a-b_c",
	 * "-_") gives "abc".
	 */
	public static String stripChars(String text, String chars) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (chars.indexOf(c) == -1) {
				sb.append(c);
			}
		}

		return sb.toString();
	}

	
	/**
	 * Missing parent folders are created first. If mkdirs fails, opening the file throws
	 * FileNotFoundException. An existing file is overwritten.
	 */
	public static void writeByteBufferToFile(final byte[] aBuffer, final File file) throws IOException {
	    FileOutputStream out = null;
	    OutputStream buf = null;
		try {
			File parent = file.getParentFile();
			if(parent != null) {
				file.getParentFile().mkdirs();
			}
			out = openFileForWriting(file);
			buf = new BufferedOutputStream(out);
			buf.write(aBuffer);
			// Closing buf flushes its buffered bytes into out, so it must come before out is
			// closed in finally. Otherwise the data would be lost.
			buf.close();
		} finally {
			closeFileForWriting(out);
			if(buf != null) {
				buf.close();
			}
		}
	}
	
	public static void writeStringToFile(String aString, final File file) throws IOException {
		byte[] byteString = aString.getBytes("UTF-8");
		writeByteBufferToFile(byteString,file);
	}
	
	public static String appendToAppFileSystemRoot(String aPathComponent) {
		return appendPathComponentToPath(aPathComponent, getAppFileSystemRoot());
	}
	/**
	 * Joins as path + File.separator + component. For example, ("x", "/root") gives "/root/x", and
	 * a base that already ends with a separator ends up with a doubled one.
	 */
	public static String appendPathComponentToPath(String component, String path) {
		return String.format("%s%s%s",path,File.separator,component);
	}
	/**
	 * Always adds "/", even when the path already ends with one.
	 */
	public static String appendSlash(String path) {
		return String.format("%s/",path);
	}

	/**
	 * A path without a non-empty extension is returned whole, so "dir/README" stays "dir/README",
	 * while "dir/a.txt" gives "a.txt".
	 */
	public static String getFilenameFromPath(String path) {
		if(!isFileNonEmptyExtension(path)) {
			return path;
		}
		int i = path.lastIndexOf(File.separator);
		if(i != -1) {
			path = path.substring(	i + 1);
		}
		return path;
	}
	/**
	 * Returns null when the path has no parent component, such as a bare "a.txt".
	 */
	public static String getFolderFromPath(String path) {
		File f = new File(path);
		return f.getParent();
	}

	/**
	 * Both mkdirs and mkdir return false when the folder already exists, so the failure log also
	 * records whether it exists.
	 */
	public static boolean mkdirWithPath(final File targetFolder, boolean withPrecedingDirs) {

	    Boolean success;
	    if(withPrecedingDirs) {
	    	success = targetFolder.mkdirs();
	    }
	    else {
	    	success = targetFolder.mkdir();
	    }
	    if (success)
	    	Logger.log(Logger.debug,"folder {} successfully created", 
	    			targetFolder.getAbsoluteFile());
	    else
	         Logger.log(Logger.debug,"folder {} could NOT be created, " + 
	        		"does the folder exist?:{}", targetFolder.getAbsoluteFile(), targetFolder.exists());
	    return success;
	} 

	
	
}
