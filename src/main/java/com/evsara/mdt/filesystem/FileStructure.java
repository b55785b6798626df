/*
 * Defines the app's folder layout on disk and prepares it once per process. getInstance lazily
 * builds a single instance. Its constructor creates missing var, exams, sessions, caches and log
 * folders, empties the decrypted-files folder, then renames pin folders to test keys. Path getters
 * rebuild each location on every call by appending fixed components to the app file system root,
 * the temporary folder path or the SD card root. Static helpers map a path to its encrypted form
 * through a trailing 'enc' extension, and check free disk space against configured minimums for
 * downloading or running a test.
 */
package com.evsara.mdt.filesystem;

import android.text.TextUtils;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.StorageMgr;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;

import java.io.File;

public class FileStructure {

    private static final float minimumDiskSpaceForTestExecution = 200;
    /**
     * Compared with the sessions folder's free space after conversion by FileMgr.getSpaceInMBytes,
     * as the second check in isEnoughSpaceForTestExecution.
     */
    private static final float minimumDiskSpaceForTestResponses = 50;

    /**
     * Assigned only inside getInstance while holding the class lock, and never reset afterwards.
     */
    private static FileStructure mdtSFS;
    /**
     * Stored without a dot: getEncryptedFileFilepath inserts the dot itself, while isFileEncrypted
     * only tests the suffix.
     */
    private static final String encryptedFileExtension = "enc";
    private static final String SFS_DIR_4decryptedFiles = ".inclear";

    private static final String SFS_DIR_system = "system";

    private static final String SFS_DIR_data = "data";
    private static final String SFS_DIR_exams = "exams";
    private static final String SFS_DIR_exams_resources = "exams/resources";
    private static final String SFS_DIR_exams_pins = "exams/pins";
    private static final String SFS_DIR_exams_externalpins = "exams/externalpins";
    private static final String SFS_DIR_exams_bands = "exams/bands";
	private static final String SFS_DIR_config = "config";
    private static final String SFS_DIR_docs = "docs";

    private static final String SFS_DIR_caches = "caches";
    private static final String SFS_DIR_var = "var";
    private static final String SFS_DIR_templates = "templates";
    private static final String SFS_DIR_sessions = "sessions";
    private static final String SFS_DIR_tmp = "tmp";
    private static final String SFS_DIR_logs = "logs";
    private static final String SFS_DIR_archived= "archived";
    private static final String SFS_DIR_archived_encrypted= "archived_encrypted";

    private static final String SFS_DIR_resources = "app-resources";

    /**
     * Runs only from getInstance. Parents are checked before children: var before config, exams
     * and sessions; var/exams before its resources, pins, externalpins and bands folders; logs
     * before its archived folders. An existing folder keeps its content, and a missing one is
     * created through FileMgr.mkdirWithPath.
     */
    private FileStructure() {
        if (FileMgr.isFolder(getMDTVarDirectory())) {
            Logger.log(Logger.debug, " var folder is there it, proceeding ...", new Object[0]);
        } else {
            Logger.log(Logger.debug, "var does not exist ... creating in {}", new Object[]{getMDTVarDirectory()});
            FileMgr.mkdirWithPath(getMDTVarDirectory(), true);
        }
		
		if (FileMgr.isFolder(getMDTVarConfigDirectory())) {
            Logger.log(Logger.debug, " config folder is there it, proceeding ...", new Object[0]);
        } else {
            Logger.log(Logger.debug, "config does not exist ... creating in {}", new Object[]{getMDTVarConfigDirectory()});
            FileMgr.mkdirWithPath(getMDTVarConfigDirectory(), true);
        }
		
        if (FileMgr.isFolder(getMDTVarExamsDirectory())) {
            Logger.log(Logger.debug, " var/exams folder is there it, proceeding ...", new Object[0]);
        } else {
            Logger.log(Logger.debug, "var/exams does not exist ... creating in {}", new Object[]{getMDTVarExamsDirectory()});
            FileMgr.mkdirWithPath(getMDTVarExamsDirectory(), true);
        }

        if (FileMgr.isFolder(getMDTVarExamsResourcesDirectory())) {
            Logger.log(Logger.debug, " var/exams/resources folder is there it, proceeding ...", new Object[0]);
        } else {
            Logger.log(Logger.debug, "var/exams/resources does not exist ... craeting in {}", new Object[]{getMDTVarExamsResourcesDirectory()});
            FileMgr.mkdirWithPath(getMDTVarExamsResourcesDirectory(), true);
        }

        if (FileMgr.isFolder(getMDTVarExamsPinsDirectory())) {
            Logger.log(Logger.debug, " var/exams/pins folder is there it, proceeding ...", new Object[0]);
        } else {
            Logger.log(Logger.debug, "var/exams/pins does not exist ... creating in {}", new Object[]{getMDTVarExamsPinsDirectory()});
            FileMgr.mkdirWithPath(getMDTVarExamsPinsDirectory(), true);
        }

        if (FileMgr.isFolder(getMDTVarExamsExternalPinsDirectory())) {
            Logger.log(Logger.debug, " var/exams/externalpins folder is there it, proceeding ...", new Object[0]);
        } else {
            Logger.log(Logger.debug, "var/exams/externalpins does not exist ... creating in {}", new Object[]{getMDTVarExamsExternalPinsDirectory()});
            FileMgr.mkdirWithPath(getMDTVarExamsExternalPinsDirectory(), true);
        }

        if (FileMgr.isFolder(getMDTVarExamsBandsDirectory())) {
            Logger.log(Logger.debug, " var/exams/bands folder is there it, proceeding ...", new Object[0]);
        } else {
            Logger.log(Logger.debug, "var/exams/bands does not exist ... creating in {}", new Object[]{getMDTVarExamsBandsDirectory()});
            FileMgr.mkdirWithPath(getMDTVarExamsBandsDirectory(), true);
        }
		
		
        // the old exams/pins folder is only checked against var/exams/pins;
        // creating of the old exams folder is NOT enforced
        if (FileMgr.isDirectory(getExamsPinsDirectory())) {

            // For each entry of the old pins folder, this only logs whether an entry of the same
            // name exists in var/exams/pins. Nothing is copied, moved or deleted.
            for (String examPkgName : FileMgr.getDirContent(getExamsPinsDirectory())) {
                FileMgr.appendPathComponentToPath(examPkgName, getExamsPinsDirectory());
                if (FileMgr.fileExists(FileMgr.appendPathComponentToPath(examPkgName, getMDTVarExamsPinsDirectory()))) {
                    Logger.log(Logger.debug, "{} exists in var/exams/pins, proceeding ... ", examPkgName);
                } else {
                    Logger.log(Logger.debug, "{} does not exist in var/exams/pins ", examPkgName);
                }
            }
        }

        // Unlike every other folder here, the decrypted-files folder is emptied when it already
        // exists, so clear copies left by an earlier run do not survive startup.
        if (FileMgr.isFolder(getMDTDecryptedFilesDirectory())) {
            Logger.log(Logger.debug, " *** folder is there it, cleaning existing content and proceeding ...", new Object[0]);
            FileMgr.rmFolderContent(getMDTDecryptedFilesDirectory());
        } else {
            Logger.log(Logger.debug, " creating *** folder in {}", new Object[]{getMDTDecryptedFilesDirectory()});
            FileMgr.mkdirWithPath(getMDTDecryptedFilesDirectory(), true);
        }

        if (FileMgr.isFolder(getMDTVarSessionsDirectory())) {
            Logger.log(Logger.debug, " var/sessions folder is there it, proceeding ...", new Object[0]);
        } else {
            FileMgr.mkdirWithPath(getMDTVarSessionsDirectory(), true);
            Logger.log(Logger.debug, "creating var/sessions in {}", new Object[]{getMDTVarSessionsDirectory()});
        }

        if (FileMgr.isFolder(getMDTVarCachesDirectory())) {
            Logger.log(Logger.debug, " var/caches folder is there it, proceeding ...", new Object[0]);
        } else {
            FileMgr.mkdirWithPath(getMDTVarCachesDirectory(), true);
            Logger.log(Logger.debug, "creating var/caches in {}", new Object[]{getMDTVarCachesDirectory()});
        }

        if (FileMgr.isFolder(getMDTLogsDirectory())) {
            Logger.log(Logger.debug, " logs folder is there it, proceeding ...", new Object[0]);
        } else {
            FileMgr.mkdirWithPath(getMDTLogsDirectory(), true);
            Logger.log(Logger.debug, "creating logs in {}", new Object[]{getMDTLogsDirectory()});
        }

        if (FileMgr.isFolder(getMDTLogsArchivedDirectory())) {
            Logger.log(Logger.debug, " archived logs folder is there it, proceeding ...", new Object[0]);
        } else {
            FileMgr.mkdirWithPath(getMDTLogsArchivedDirectory(), true);
            Logger.log(Logger.debug, "creating archived logs folder in {}", new Object[]{getMDTLogsArchivedDirectory()});
        }

        if (FileMgr.isFolder(getMDTLogsArchivedEncryptedDirectory())) {
            Logger.log(Logger.debug, " archived Encrypted logs folder is there it, proceeding ...", new Object[0]);
        } else {
            FileMgr.mkdirWithPath(getMDTLogsArchivedEncryptedDirectory(), true);
            Logger.log(Logger.debug, "creating archived Encryptedlogs folder in {}", new Object[]{getMDTLogsArchivedEncryptedDirectory()});
        }

        // Runs after the var/exams/pins check above, which creates that folder if it was missing.
        // A null listing is still handled inside the method.
        doExamsPinsFolderMigration();

        Logger.log(Logger.debug, "initialization done ", new Object[0]);
    }
    
    /**
     * Example: a folder named 'examA' whose descriptor reports a test code and a pin is renamed to
     * the key TestMgr.constructTestKey builds from them. A folder named '1234_5678' is left as it
     * is, and plain files are skipped.
     */
    private void doExamsPinsFolderMigration(){
        // Pin folders not named by the default pattern (testcode_pin) are renamed to their test key
        
        File pwsFolder = new File(getMDTVarExamsPinsDirectory());
        // list() returns bare names, so each one is resolved against pwsFolder. It returns null
        // when the folder can't be read, and then nothing is migrated.
        String[] pwPaths = pwsFolder.list();
        if (pwPaths == null) {
            return;
        }
        for (String pwPath : pwPaths){
            File pwFolder = new File(pwsFolder, pwPath);
            if (pwFolder.isDirectory()){
                if (!isPinDirectoryWithoutTestCode(pwFolder.getName())){
                    continue;
                } 
                
                // When the descriptor can't be read (null), the folder is skipped and keeps its
                // current name.
                TestDescriptor testDescriptor = TestDescriptor.getReadOnlyCopy(pwFolder.getPath());
                
                if (testDescriptor == null){
                    continue;
                } else {
                    String testCode = testDescriptor.getTestCode();
                    String pin = testDescriptor.getPin();
                    // The code and the pin must both be non-empty, or the folder keeps its name.
                    // The new name is a sibling inside var/exams/pins, so the folder stays in the
                    // same parent.
                    if (!TextUtils.isEmpty(testCode) && !TextUtils.isEmpty(pin)){
                        String testkey = TestMgr.constructTestKey(testCode, pin);
                        pwFolder.renameTo(new File(pwsFolder, testkey));
                    }
                }
            }
        }
    }
    
    /**
     * A path that doesn't end in the encrypted extension comes back unchanged. Otherwise its last
     * extension is removed by FileMgr.removeLastFileExtension. A null path throws
     * NullPointerException inside isFileEncrypted.
     */
    public static String getClearFileFilepath(String fileFullPath) {
        if (!isFileEncrypted(fileFullPath)) {
            return fileFullPath;
        } else {
            String clearFilename = FileMgr.removeLastFileExtension(fileFullPath);
            return clearFilename;
        }
    }

    public static String getEncryptedFileExtension() {
        return encryptedFileExtension;
    }

    /**
     * Calling this twice gives the same result. A path already ending in 'enc' is returned as is;
     * otherwise '.enc' is appended, so 'results/answers.json' becomes 'results/answers.json.enc'.
     */
    public static String getEncryptedFileFilepath(String fileFullPath) {
        if (isFileEncrypted(fileFullPath)) {
            return fileFullPath;
        } else {
            return String.format("%s.%s", fileFullPath, getEncryptedFileExtension());
        }
    }

    /**
     * The null check and the construction run under the class lock, so concurrent first callers
     * construct only one instance, and later calls return the stored one.
     * isEnoughSpaceForTestExecution calls this too, so a space check can be what triggers the
     * folder setup.
     */
    public static FileStructure getInstance() {
        synchronized (FileStructure.class) {
            if (null == mdtSFS) {
                mdtSFS = new FileStructure();
            }
        }
        return mdtSFS;
    }

    /**
     * Compares raw device free space with the configured download minimum. The test is strictly
     * less-than, so free space equal to the minimum counts as enough.
     */
    public static boolean isEnoughSpaceForTestDownload() {
        long availableFreeSpace = FileMgr.getFreeSpaceOnDevice();
        if (availableFreeSpace < AppConfig.getInstance().getMinDiskSpaceForTestDownload()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Both checks must pass. First, device free space must reach the configured execution minimum
     * plus the safety buffer, plus the VRM session minimum only for VRM tests. With 500, a buffer
     * of 100 and a VRM minimum of 300, a VRM test needs 900 and any other test needs 600. Second,
     * the free space at the var/sessions path, converted by FileMgr.getSpaceInMBytes, must be at
     * least minimumDiskSpaceForTestResponses.
     */
    public static boolean isEnoughSpaceForTestExecution(boolean isVRMtest) {
        double availableFreeSpace = FileMgr.getFreeSpaceOnDevice();
        if (availableFreeSpace < AppConfig.getInstance().getMinDiskSpaceForTestExecution() + (isVRMtest ? AppConfig.getInstance().getMinDiskSpaceForVRMSessionExecution() : 0L) + AppConfig.getInstance().getSafetySpaceBufferOnDevice()) {
            return false;
        } else if (FileMgr.getSpaceInMBytes(FileMgr.getFreeSpaceWithPath(getInstance().getMDTVarSessionsDirectory())) < minimumDiskSpaceForTestResponses) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Plain suffix test on 'enc': 'answers.json.enc' gives true and 'answers.json' gives false. A
     * null path throws NullPointerException.
     */
    public static boolean isFileEncrypted(String filePath) {
        return filePath.endsWith(getEncryptedFileExtension());
    }
    
    /**
     * String.matches must match the whole name. So only digits, one underscore and digits, such as
     * '1234_5678', give false. 'examA' or '1234_5678_old' give true and become candidates for
     * renaming.
     */
    private boolean isPinDirectoryWithoutTestCode(String directoryName){
        return !directoryName.matches("\\d+_\\d+");
    }

    public String getBundleRoot() {
        return FileMgr.getAppFileSystemRoot();
    }

    /**
     * Returns the bare app file system root, the same value as getBundleRoot, so
     * getMDTLogsDirectory resolves to <root>/logs rather than to a caches subfolder.
     */
    public String getCachesDirectory() {
        return FileMgr.getAppFileSystemRoot();
    }

    public String getConfigDirectory() {
        return FileMgr.appendPathComponentToPath("config", getDirectory());
    }

    public String getDataDirectory() {
        return FileMgr.appendPathComponentToPath("data", getDirectory());
    }

    public String getDataExamsDirectory() {
        return FileMgr.appendPathComponentToPath("exams", getDataDirectory());
    }

    /**
     * Top of the 'system' tree. Data, config and docs sit under it, and getMDTVarDirectory builds
     * on data, so every var path starts with <root>/system/data/var.
     */
    public String getDirectory() {
        return FileMgr.appendPathComponentToPath("system", getBundleRoot());
    }

    public String getDocsDirectory() {
        return FileMgr.appendPathComponentToPath("docs", getDirectory());
    }

    /**
     * Old pins location, <root>/system/data/exams/pins. The constructor lists it if present but
     * never creates it.
     */
    public String getExamsPinsDirectory() {
        return FileMgr.appendPathComponentToPath("exams/pins", getDataDirectory());
    }

    public String getExamsResourcesDirectory() {
        return FileMgr.appendPathComponentToPath("exams/resources", getDataDirectory());
    }

    /**
     * Decrypted copies live under FileMgr's temporary folder rather than the var tree, and the
     * constructor empties this folder each time an instance is built.
     */
    public String getMDTDecryptedFilesDirectory() {
        return FileMgr.appendPathComponentToPath(".inclear", FileMgr.getTmpDirPath());
    }

    public String getMDTLogsArchivedDirectory() {
        return FileMgr.appendPathComponentToPath("archived", getMDTLogsDirectory());
    }

    public String getMDTLogsArchivedEncryptedDirectory() {
        return FileMgr.appendPathComponentToPath("archived_encrypted", getMDTLogsDirectory());
    }

    public String getMDTLogsDirectory() {
        return FileMgr.appendPathComponentToPath("logs", getCachesDirectory());
    }

    public String getMDTVarCachesDirectory() {
        return FileMgr.appendPathComponentToPath("caches", getMDTVarDirectory());
    }

    public String getMDTVarConfigDirectory() {
        return FileMgr.appendPathComponentToPath("config", getMDTVarDirectory());
    }

    /**
     * The var subfolders for caches, config, exams, sessions, templates and tmp all derive from
     * this path. The constructor does not create the templates and tmp folders.
     */
    public String getMDTVarDirectory() {
        return FileMgr.appendPathComponentToPath("var", getDataDirectory());
    }

    public String getMDTVarExamsBandsDirectory() {
        return FileMgr.appendPathComponentToPath("exams/bands", getMDTVarDirectory());
    }

    public String getMDTVarExamsDirectory() {
        return FileMgr.appendPathComponentToPath("exams", getMDTVarDirectory());
    }

    public String getMDTVarExamsExternalPinsDirectory() {
        return FileMgr.appendPathComponentToPath("exams/externalpins", getMDTVarDirectory());
    }

    public String getMDTVarExamsPinsDirectory() {
        return FileMgr.appendPathComponentToPath("exams/pins", getMDTVarDirectory());
    }

    public String getMDTVarExamsResourcesDirectory() {
        return FileMgr.appendPathComponentToPath("exams/resources", getMDTVarDirectory());
    }

    public String getMDTVarSessionsDirectory() {
        return FileMgr.appendPathComponentToPath("sessions", getMDTVarDirectory());
    }

    public String getMDTVarTemplatesDirectory() {
        return FileMgr.appendPathComponentToPath("templates", getMDTVarDirectory());
    }

    public String getMDTVarTmpDirectory() {
        return FileMgr.appendPathComponentToPath("tmp", getMDTVarDirectory());
    }

    public String getSDDirectory() {
        return StorageMgr.getSDCardRootDirectory();
    }

    /**
     * Resolves under the SD card root from StorageMgr, independent of the app file system root
     * used everywhere else.
     */
    public String getSDResourcesDirectory() {
        return FileMgr.appendPathComponentToPath("app-resources", getSDDirectory());
    }

}
