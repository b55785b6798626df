/*
 * Reads and writes app settings stored in App-Config.plist under the directory given to
 * setConfigDirPath, through one shared instance. Config.init sets that directory and then calls
 * getInstance. The constructor writes the current app version into the plist and saves it, and
 * Config compares that value on the next start. Getters read one key each: some return a fixed
 * default when the key is absent, while others cast straight to NSNumber or String and need the
 * key to exist. Every setter writes one key and saves at once, so each change is stored on its
 * own.
 */
package com.evsara.mdt.config;

import com.evsara.mdt.utils.PFileUtility;

import java.util.HashMap;
import java.util.Map;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.NSObject;
import com.dd.plist.NSNumber;

/**
 * Extends PFileUtility, so every getter and setter goes through the inherited plist accessors; the
 * directory and the singleton are static, while the plist data belongs to the instance.
 */
public class AppConfig extends PFileUtility {
    /**
     * Key names must match the plist entries exactly; setCheckForUpdate and
     * setConfigActiveResourceStorageLocation write the same strings as literals, so renaming a
     * constant here does not rename those writes.
     */
    private static final String APP_CONFIG_ApplicationName_KEY                       = "applicationName";
    private static final String APP_CONFIG_CacheDefaultSize_KEY                      = "cacheDefaultSize";
    private static final String APP_CONFIG_CheckForUpdate_KEY                        = "checkForUpdate";
    private static final String APP_CONFIG_ConfigActiveResourceStorageLocation_KEY   = "configActiveResourceStorageLocation";
    private static final String APP_CONFIG_CurrentLogLevelDurationInSecs_KEY         = "currentLogLevelDurationInSecs";
    private static final String APP_CONFIG_CurrentLogLevel_KEY                       = "currentLogLevel";
    private static final String APP_CONFIG_DefaultLogLevel_KEY                       = "defaultLogLevel";
    private static final String APP_CONFIG_EXAMPLE_KEY                               = "EXAMPLE";
    private static final String APP_CONFIG_ExpiredTestDayLimit_KEY                   = "expiredTestDayLimit";
    private static final String APP_CONFIG_MaxAllowedInterruptionCount_KEY           = "maxAllowedInterruptionCount";
    private static final String APP_CONFIG_MaxAllowedInterruptionTimeInSec_KEY       = "maxAllowedInterruptionTimeInSec";
    private static final String APP_CONFIG_MinDiskSpaceForTestDownload_KEY           = "minimumDiskSpaceForTestDownload";
    private static final String APP_CONFIG_MinDiskSpaceForTestExecution_KEY          = "minimumDiskSpaceForTestExecution";
    private static final String APP_CONFIG_MinDiskSpaceForVRMSessionExecution_KEY        = "minimumDiskSpaceForVRMSessionExecution";
    private static final String APP_CONFIG_PracticePins_KEY                          = "practicePins";
    private static final String APP_CONFIG_ProctorCachingServiceEnabled_KEY          = "proctorCachingServiceEnabled";
    private static final String APP_CONFIG_ProxyAddress_KEY                          = "proxyAddress";
    private static final String APP_CONFIG_ProxyPort_KEY                             = "proxyPort";
    private static final String APP_CONFIG_ResumeTestTimeLimit_KEY                   = "resumeTestTimeLimit";
    private static final String APP_CONFIG_SafetySpaceBufferOnDevice_KEY             = "safetySpaceBufferOnDevice";
    private static final String APP_CONFIG_UseCache_KEY                              = "useCache";
    private static final String APP_CONFIG_UseRefCount_KEY                           = "useRefCount";
    private static final String APP_CONFIG_RetryLimit_KEY                            = "retryLimit";
    private static final String APP_CONFIG_suspiciousActivityFrameCaptureFrequency_KEY   = "suspiciousActivityFrameCaptureFrequency";
    private static final String APP_CONFIG_suspiciousActivityTimeout_KEY                 = "suspiciousActivityTimeout";


    private static final String appConfigFilename = "App-Config.plist";

    /**
     * Created lazily by getInstance and never reset, so the directory seen when it is first
     * created is the one used for the life of the process.
     */
    private static AppConfig appConfig = null;
    /**
     * Must be set before the first getInstance; if it is still null, string concatenation turns
     * the path into "null/App-Config.plist".
     */
    private static String configDirPath = null;

    public static String getAppConfigFilename() {
        return appConfigFilename;
    }

    public static AppConfig getInstance() {
        // The lock makes concurrent first calls build a single instance; the return outside the
        // block is unguarded, but the field is only assigned while it is null.
        synchronized (AppConfig.class) {
            if (appConfig == null)
                appConfig = new AppConfig();
        }
        return appConfig;
    }

    public AppConfig() {
        super(configDirPath + "/" + appConfigFilename);
        // Writing the version on every construction marks the writable copy as current, so
        // Config.versionCheckAndOverwriteConfigFile keeps it on the next start instead of
        // replacing it with the bundled plist.
        this.setPlistValueForKey_object("version", com.evsara.mdt.system.System.getAppVersion());
        this.save();
    }

    /**
     * Takes effect only before the first getInstance, because the constructor reads the path once.
     */
    public static void setConfigDirPath(String path) {
        configDirPath = path;
    }

    public String getApplicationName() {
        // Returns an empty string rather than reading the key when the key is absent.
        if (getPlistValueForKey(APP_CONFIG_ApplicationName_KEY) != null)
            return getPlistStringValueForKey(APP_CONFIG_ApplicationName_KEY);
        else
            return "";
    }

    public String getCacheDefaultSize() {
        return this.getPlistStringValueForKey(APP_CONFIG_CacheDefaultSize_KEY);
    }
    
    /**
     * The value must be stored as a NSNumber. An absent key throws NullPointerException and
     * another plist type throws ClassCastException. The same holds for the log level, disk space
     * and shouldCheckForUpdate getters below.
     */
    public int getCheckForUpdate() {
        return((NSNumber)this.getPlistValueForKey(APP_CONFIG_CheckForUpdate_KEY)).intValue();
    }

    public String getConfigActiveResourceStorageLocation(){
        // Falls back to "INTERNAL_STORAGE" when no location is stored;
        // setConfigActiveResourceStorageLocation writes this same key.
        if(getPlistValueForKey(APP_CONFIG_ConfigActiveResourceStorageLocation_KEY) != null){
            return getPlistStringValueForKey(APP_CONFIG_ConfigActiveResourceStorageLocation_KEY);
        }
        else return "INTERNAL_STORAGE";
    }
    
    public int getCurrentLogLevel() {
        return((NSNumber)this.getPlistValueForKey(APP_CONFIG_CurrentLogLevel_KEY)).intValue();
    }
    
    public int getCurrentLogLevelDurationInSecs() {
        return((NSNumber)this.getPlistValueForKey(APP_CONFIG_CurrentLogLevelDurationInSecs_KEY)).intValue();
    }
    
    public int getDefaultLogLevel() {
        return((NSNumber)this.getPlistValueForKey(APP_CONFIG_DefaultLogLevel_KEY)).intValue();
    }
    
    public String getExpiredTestDayLimit() {
        return this.getPlistStringValueForKey(APP_CONFIG_ExpiredTestDayLimit_KEY);
    }

    public boolean getIsProctorCachingServiceEnabled() {
        // Defaults to true when the key is absent; the key is looked up twice, once for the check
        // and once for the cast.
        return this.getPlistValueForKey(APP_CONFIG_ProctorCachingServiceEnabled_KEY) != null ? ((NSNumber) this.getPlistValueForKey(APP_CONFIG_ProctorCachingServiceEnabled_KEY)).boolValue() : true;
    }

    public int getMaxAllowedInterruptionCount() {
        // Defaults to 10 when the key is absent; a value of another plist type throws
        // ClassCastException.
        return (this.getPlistValueForKey(APP_CONFIG_MaxAllowedInterruptionCount_KEY) != null) ? ((NSNumber) this.getPlistValueForKey(APP_CONFIG_MaxAllowedInterruptionCount_KEY)).intValue() : 10;
    }

    public int getMaxAllowedInterruptionTimeInSec(){
        // Defaults to 300 seconds when the key is absent.
        return (this.getPlistValueForKey(APP_CONFIG_MaxAllowedInterruptionTimeInSec_KEY) != null) ? ((NSNumber) this.getPlistValueForKey(APP_CONFIG_MaxAllowedInterruptionTimeInSec_KEY)).intValue() : 300;
    }

    public long getMinDiskSpaceForTestDownload() {
        return((NSNumber)this.getPlistValueForKey(APP_CONFIG_MinDiskSpaceForTestDownload_KEY)).longValue();
    }

    public long getMinDiskSpaceForTestExecution() {
        return( (NSNumber) this.getPlistValueForKey(APP_CONFIG_MinDiskSpaceForTestExecution_KEY)).longValue();
    }

    public long getMinDiskSpaceForVRMSessionExecution(){
        // Reads the key once into a local and falls back to 0 when it is absent, unlike the other
        // two disk space getters, which require the key.
        NSObject plistValue = this.getPlistValueForKey(APP_CONFIG_MinDiskSpaceForVRMSessionExecution_KEY);
        return plistValue != null ? ( (NSNumber) plistValue ).longValue() : 0;
    }
    
    /**
     * Returns a new map, so changing it never alters the config. The map is empty when the key is
     * absent. Every entry value must be a NSString, or a ClassCastException is thrown.
     */
    public Map<String,String> getPracticePins() {
        Map<String,String> retval = new HashMap<String,String>();
        if (this.getPlistValueForKey(APP_CONFIG_PracticePins_KEY) != null ) {
            // The value must be a dictionary; any other plist type throws ClassCastException here.
            NSDictionary pracPins = ((NSDictionary) this.getPlistValueForKey(APP_CONFIG_PracticePins_KEY));

            if (pracPins != null) {
                for (Map.Entry<String, NSObject> entry : pracPins.entrySet())
                    retval.put(entry.getKey(), ((NSString) entry.getValue()).getContent());
            }
            return retval;
        } else {
            return retval;
        }
    }
    
    public String getProxyAddress(){
        // The key must be present: an absent key makes toString throw NullPointerException,
        // whereas getProxyPort returns -1 in that case.
        return this.getPlistValueForKey(APP_CONFIG_ProxyAddress_KEY).toString();
    }
    
    public int getProxyPort(){
        if(this.getPlistValueForKey(APP_CONFIG_ProxyPort_KEY) != null ) {
            // Reads the port as a string and parses it, so a stored "8080" gives 8080; a
            // non-numeric string throws NumberFormatException, and -1 means no port is set.
            String value = this.getPlistStringValueForKey(APP_CONFIG_ProxyPort_KEY);

            if (value != null)
                return Integer.parseInt(value);
        }
        return -1;
    }
    
    public String getResumeTestTimeLimit() {
        return this.getPlistStringValueForKey(APP_CONFIG_ResumeTestTimeLimit_KEY);
    }

  public int getRetryLimit() {
    // Defaults to 200 when the key is absent.
    final NSObject plistValue = this.getPlistValueForKey(APP_CONFIG_RetryLimit_KEY);
    if (plistValue != null) {
      return ((NSNumber) plistValue).intValue();
    } else {
      return 200;
    }
  }

    public long getSafetySpaceBufferOnDevice() {
      // Defaults to 0 when the key is absent.
      return (this.getPlistValueForKey(APP_CONFIG_SafetySpaceBufferOnDevice_KEY) != null)? ((NSNumber) this.getPlistValueForKey(APP_CONFIG_SafetySpaceBufferOnDevice_KEY)).longValue(): 0;
    }

    public boolean getUseCache() {
        // useCache defaults to true and useRefCount to false when their keys are absent.
        return this.getPlistValueForKey(APP_CONFIG_UseCache_KEY) != null ? ((NSNumber)this.getPlistValueForKey(APP_CONFIG_UseCache_KEY)).boolValue(): true;
    }
    
    public boolean getUseRefCount() {
        return this.getPlistValueForKey(APP_CONFIG_UseRefCount_KEY) != null ? ((NSNumber)this.getPlistValueForKey(APP_CONFIG_UseRefCount_KEY)).boolValue(): false;
    }

    public Integer getVRMSuspiciousActivityFrameCaptureFrequency(){
        // Both VRM getters return a boxed Integer that is never null: the frequency defaults to 1
        // and the timeout to 3.
        return ( this.getPlistValueForKey(APP_CONFIG_suspiciousActivityFrameCaptureFrequency_KEY) != null ) ? ((NSNumber)this.getPlistValueForKey(APP_CONFIG_suspiciousActivityFrameCaptureFrequency_KEY)).intValue() : 1 ;
    }

    public Integer getVRMSuspiciousActivityTimeoutInSecs(){
        return ( this.getPlistValueForKey(APP_CONFIG_suspiciousActivityTimeout_KEY) != null ) ? ((NSNumber)this.getPlistValueForKey(APP_CONFIG_suspiciousActivityTimeout_KEY)).intValue() : 3 ;
    }

    public boolean shouldCheckForUpdate() {
        // Reads the same key as getCheckForUpdate, which setCheckForUpdate fills with 1 or 0.
        return((NSNumber)this.getPlistValueForKey(APP_CONFIG_CheckForUpdate_KEY)).boolValue();
    }

    public void setCheckForUpdate(boolean checkIt) {
        // Stores the flag as 1 or 0 rather than as a boolean, so getCheckForUpdate can read it as
        // an int and shouldCheckForUpdate as a boolean.
        this.setPlistValueForKey_object("checkForUpdate", new Integer(checkIt ? 1 : 0));
        this.save();
    }

    public void setConfigActiveResourceStorageLocation(String type){
        this.setPlistValueForKey_object("configActiveResourceStorageLocation", type);
        super.save();
    }

    public void setCurrentLogLevel(int level) {
        // Each setter saves at once, so setting several values in a row writes the file once per
        // call.
        this.setPlistValueForKey_object(APP_CONFIG_CurrentLogLevel_KEY, new Integer(level));
        this.save();
    }

    public void setCurrentLogLevelDurationInSecs(int duration) {
        this.setPlistValueForKey_object(APP_CONFIG_CurrentLogLevelDurationInSecs_KEY, new Integer(duration));
        this.save();
    }

    public void setDefaultLogLevel(int level) {
        this.setPlistValueForKey_object(APP_CONFIG_DefaultLogLevel_KEY, new Integer(level));
        this.save();
    }

    public void setMinDiskSpaceForTestDownload(int space) {
        // Takes an int while the getter returns a long, so values above Integer.MAX_VALUE cannot
        // be stored through this setter.
        this.setPlistValueForKey_object(APP_CONFIG_MinDiskSpaceForTestDownload_KEY, new Integer(space));
        this.save();
    }

    public void setMinDiskSpaceForTestExecution(int space) {
        this.setPlistValueForKey_object(APP_CONFIG_MinDiskSpaceForTestExecution_KEY, new Integer(space));
        this.save();
    }

    public void setProxyAddress(String address){
        this.setPlistValueForKey_object(APP_CONFIG_ProxyAddress_KEY, address);
        this.save();
    }

    public void setProxyPort(int port){
        // Stores the port as an Integer; getProxyPort reads it back through the string accessor
        // and parses it.
        this.setPlistValueForKey_object(APP_CONFIG_ProxyPort_KEY, new Integer(port));
        this.save();
    }

}
