/*
 * Prepares the writable config files at startup and then creates the AppConfig and NetworkConfig
 * singletons from them. setExecConfigDirPath must be called and SystemConfig.assetManager must be
 * set before init. For each file, init copies the bundled plist from the assets into that
 * directory, unless a copy with the current app version is already there. It then points both
 * config classes at that directory.
 */
package com.evsara.mdt.config;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.utils.PFileUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.slf4j.LoggerFactory;

import com.dd.plist.NSDictionary;

public class Config {

    private static org.slf4j.Logger logger = LoggerFactory.getLogger(Logger.class);
    private static String execConfigDirPath = null;
    private static String configDirPath = null;
    private static Map plistDict = null;

    public static void init() {
        Logger.log(Logger.debug, "execution config path {}", execConfigDirPath);
        try {
            // Both checks share one try, so an IOException from the app config check skips the
            // network config check; the singletons below are still created either way.
            versionCheckAndOverwriteConfigFile(AppConfig.getAppConfigFilename());
            versionCheckAndOverwriteConfigFile(NetworkConfig.getNetworkConfigFilename());
        } catch (IOException e) {
            Logger.log(Logger.error, "Error opening file {}:- {}", AppConfig.getAppConfigFilename(), e.getMessage());
        }
        // Each directory is set before its getInstance because each constructor reads the path
        // only once.
        NetworkConfig.setConfigDirPath(execConfigDirPath);
        NetworkConfig.getInstance();
        AppConfig.setConfigDirPath(execConfigDirPath);
        AppConfig.getInstance();

    }

    public static void setConfigDirPath(String path) {
        configDirPath = path;
    }

    public static void setExecConfigDirPath(String path) { execConfigDirPath = path; }

    private static void versionCheckAndOverwriteConfigFile(String filename) throws IOException {
        // check version and overwrite plist files
        boolean shouldOverwrite = true;

        InputStream in = SystemConfig.assetManager.open(filename);
        String execConfigFilePath = execConfigDirPath + '/' + filename;

        PFileUtility embeddedPlist = new PFileUtility(in);
        NSDictionary embeddedPlistDict = embeddedPlist.getPlistDict();

        // When no writable copy exists, shouldOverwrite stays true and the bundled plist is
        // copied.
        if (FileMgr.fileExists(execConfigFilePath)) {
            PFileUtility extractedPlist = new PFileUtility(execConfigFilePath);
            final NSDictionary extractedPlistDict = extractedPlist.getPlistDict();

            // An existing copy is replaced only when its stored version string differs from the
            // running app version.
            if (extractedPlistDict != null && !extractedPlistDict.get("version").toString().equals(com.evsara.mdt.system.System.getAppVersion())) {
                shouldOverwrite = true;
            } else {
                shouldOverwrite = false;
            }
        } else {
            Logger.log(Logger.debug, "making writable copy of config file:%s to:%s", filename, execConfigFilePath);
        }

        if (shouldOverwrite) {
            // The copy is made by constructing a PFileUtility from the bundled dictionary and the
            // writable path.
            PFileUtility nonVolatilePlist = new PFileUtility(embeddedPlistDict, execConfigFilePath);
        }
    }

}
