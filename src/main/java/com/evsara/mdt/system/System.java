/*
 * Builds and holds the process-wide setup as a lazily created singleton. Construction points
 * configuration at the var config directory, loads it, applies log levels from the app config,
 * then builds the test resource manager and fetches the network manager. A failure in resource
 * setup is kept as initError instead of being thrown, and isSystemInitialized records whether the
 * first creation succeeded. Static helpers compute the device name when the class loads, and they
 * also read the app version, detect emulators and format build details.
 */
package com.evsara.mdt.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.config.Config;
import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.logger.LoggerContext;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.resources.SystemResourceMgr;
import com.evsara.mdt.utils.Stopwatch;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * This class provides functions and information about the MDT system and provides access to the
 * execution configuration, and the test resource manager.
 */

public class System {

    private static final String DEFAULT_UNKNOWN_DEVICE_MODEL_NAME = "unknown_model";
    /**
     * The limit is applied before URL encoding, so the encoded name can be longer.
     */
    private static final int DEVICENAME_MAX_LENGTH = 100;
    private static final String UTF_8 = "UTF-8";
    /**
     * Replaced inside getInstance before the first construction; until then callers see this
     * placeholder.
     */
    private static String MDTAppVersion = "Not Initialized";
    private static boolean isSystemInitialized = false;
    private static System system = null;
    private static String deviceName = null;

    static {
        // Runs when the class loads, so SystemConfig.context must already be set. A null context
        // throws inside constructDeviceName and gives the default name.
        setupDeviceName(SystemConfig.context);
    }

    private FileStructure mdtSFS = null;
    private String systemOS = Build.VERSION.RELEASE;
    private SystemResourceMgr systemTestResourceMgr = null;
   	private NetworkMgr mdtNetworkMgr = null;
    /**
     * Set only by the constructor's resource setup, and cleared only by clearInitError.
     */
    private Error initError = null;

    protected System(){
        Stopwatch initWatch = new Stopwatch();
        initWatch.start();

        Logger.log(Logger.info,"initializing system ...");
        this.mdtSFS=FileStructure.getInstance();

        // The config directory must be set before Config.init, and logging is configured only
        // after init so it can read AppConfig.
        Config.setExecConfigDirPath(this.mdtSFS.getMDTVarConfigDirectory());

        // read in the configuration files
        Config.init();
        Logger.setDefaultLogLevel(AppConfig.getInstance().getDefaultLogLevel());
        Logger.setLogLevel_withExpirationInSecs(AppConfig.getInstance().getCurrentLogLevel(),
                                                AppConfig.getInstance().getCurrentLogLevelDurationInSecs());
        Logger.setTestLoggingTokens_With_deviceUUID();
        LoggerContext.setCurrentLogContext();

		// set up the system test resource manager to access the resources
        try {
            initSystemTestResourceMgr();
        } catch (OutOfMemoryError e) {
            initError = Error.NotEnoughFreeSpaceOnDevice;
            Logger.log(Logger.error, "Initialization failed, setting initError");
        } catch (IOException e) {
            initError = Error.CorruptedTest;
            Logger.log(Logger.error, "Initialization failed, setting initError");
        }
        initMdtNetworkMgr();
		
		initWatch.stop();
        Logger.log(Logger.info,"initialization done ... in {}",initWatch.getRuntimeInString());
    }

    /**
     * Constructs a URL-encoded device name from the device model and a hash of the Android ID
     * @return URL-encoded device name
     */
    public static String constructDeviceName(Context context) {
        try {
            String deviceModelName = Build.MODEL;
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // A null Android ID throws here and falls back to the default name. Math.abs leaves
            // Integer.MIN_VALUE negative, so that one hash keeps a minus sign.
            String transformedAndroidId = new Integer(Math.abs(androidId.hashCode())).toString();

            // For example, model "X 1" with hash 12345 gives "Android_X 1_12345", which is
            // URL-encoded to "Android_X+1_12345".
            String calcDeviceName = String.format("Android_%s_%s", deviceModelName, transformedAndroidId);

            String finalDeviceName = limitText(calcDeviceName, DEVICENAME_MAX_LENGTH);
            String urlEncodedDeviceName = URLEncoder.encode(finalDeviceName, UTF_8);

            return urlEncodedDeviceName;
        } catch (Exception ex) {
            // Just in case
            Logger.log(Logger.error, "Error getting device name", ex);
            return DEFAULT_UNKNOWN_DEVICE_MODEL_NAME;
        }
    }

    public static String getAppName() {
        return AppConfig.getInstance().getApplicationName();
    }

    public static String getAppVersion() {
        return MDTAppVersion;
    }

    public static String getDeviceName() {
        return deviceName;
    }

    public static System getInstance() {
    	// The class lock keeps construction to a single instance. isSystemInitialized is computed
    	// once here, so a later clearInitError does not change it.
    	synchronized (System.class) {
    		if (system == null) {
                setAppVersion();
                system = new System();
                isSystemInitialized = system.getInitError() == null;
            }
		}
        return system;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private void initMdtNetworkMgr() {
		this.mdtNetworkMgr = NetworkMgr.getInstance();
    }

    // initialize the system test resource manager
    private void initSystemTestResourceMgr() throws IOException {
		this.systemTestResourceMgr = new SystemResourceMgr(mdtSFS.getMDTVarExamsResourcesDirectory(), mdtSFS.getMDTDecryptedFilesDirectory(), false, true, true);
		this.systemTestResourceMgr.addContentFolder(mdtSFS.getMDTVarExamsResourcesDirectory());
		this.systemTestResourceMgr.setResourceCache();     
    }

    public static boolean isExecutionOnMainThread() {
        return (Looper.getMainLooper() == Looper.myLooper());
    }

    public static boolean isOnEmulator()
    {
        // Each check returns true on its first match; the product check at the end decides the
        // result only when no earlier check matched.
        if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
            return true;
        }
        String FINGERPRINT = Build.FINGERPRINT;
        if(FINGERPRINT.startsWith("generic") || FINGERPRINT.startsWith("unknown")){
            return true;
        }
        String HARDWARE = Build.HARDWARE;
        if(HARDWARE.contains("goldfish") || HARDWARE.contains("ranchu")){
            return true;
        }
        String MODEL = Build.MODEL;
        if(MODEL.contains("google_sdk") || MODEL.contains("Emulator") || MODEL.contains("Android SDK built for x86")){
            return true;
        }
        String MANUFACTURER = Build.MANUFACTURER;
        if(MANUFACTURER.contains("Genymotion")){
            return true;
        }

        String PRODUCT = Build.PRODUCT;
        return PRODUCT.contains("sdk_google")
                || PRODUCT.contains("google_sdk")
                || PRODUCT.contains("sdk")
                || PRODUCT.contains("sdk_x86")
                || PRODUCT.contains("vbox86p")
                || PRODUCT.contains("emulator")
                || PRODUCT.contains("simulator");
    }

    public static boolean isSystemInitialized() {
        return isSystemInitialized;
    }

    private static String limitText(String text, int maxLength) {
        // Truncates by char count, for example a 120-char name keeps its first 100 chars.
        if (text.length() > maxLength) {
           return text.substring(0, maxLength);
        }
        return text;
    }

    public static String printSystemInfo() {
        String retVal="";
        // Builds one comma-separated line from the os.version property and Build fields, for
        // logging.
        retVal=retVal+"OS Version="+java.lang.System.getProperty("os.version")+"("+Build.VERSION.INCREMENTAL+")";
        retVal=retVal+", OS API Level="+Build.VERSION.SDK_INT;
        retVal=retVal+", Device="+Build.DEVICE;
        retVal=retVal+", Model (and Product)="+Build.MODEL+" ("+ Build.PRODUCT + ")";
        retVal=retVal+", RELEASE="+Build.VERSION.RELEASE;
        retVal=retVal+", BRAND="+Build.BRAND;
        retVal=retVal+", DISPLAY="+Build.DISPLAY;
        retVal=retVal+", CPU_ABI="+Build.CPU_ABI;
        retVal=retVal+", CPU_ABI2="+Build.CPU_ABI2;
        retVal=retVal+", UNKNOWN="+Build.UNKNOWN;
        retVal=retVal+", HARDWARE="+Build.HARDWARE;
        retVal=retVal+", Build ID="+Build.ID;
        retVal=retVal+", MANUFACTURER="+Build.MANUFACTURER;
        retVal=retVal+", USER="+Build.USER;
        retVal=retVal+", HOST="+Build.HOST;
        return retVal;
    }

    private static void setAppVersion() {
        // Cleared first, so if the package is not found the version becomes empty rather than the
        // placeholder.
        MDTAppVersion = "";

        try {
            PackageInfo pkgInfo = SystemConfig.packageManager.getPackageInfo(
                    SystemConfig.context.getPackageName(), PackageManager.GET_META_DATA);
            MDTAppVersion = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            Logger.log(Logger.error, "Error retrieving package info", nnfe);
        }

        Logger.log(Logger.debug, "App Version: {}", MDTAppVersion);
    }

    public static void setupDeviceName(Context context) {
        deviceName = constructDeviceName(context);
    }

    public void clearInitError() {
        this.initError = null;
    }

    public Error getInitError() {
        return this.initError;
    }

    public FileStructure getMDTSFS() {
    	return this.mdtSFS;
    }

    public NetworkMgr getNetworkMgr() {
    	return mdtNetworkMgr;
    }

    public String getSystemOS() {
    	return this.systemOS;
    }

    public SystemResourceMgr getSystemTestResourceMgr() {
    	return this.systemTestResourceMgr;
    }

    /**
     * Re-creates only the references that are still null; an IOException from resource setup
     * propagates, and initError is left unchanged.
     */
    public void recreateInternalReferencesFine() throws IOException {
        if(this.systemTestResourceMgr == null) {
            Logger.log(Logger.warn, "systemTestResourceMgr not initialized ... initializing now");
            initSystemTestResourceMgr();
        }

        if(this.mdtNetworkMgr==null) {
            Logger.log(Logger.warn, "mdtNetworkMgr not initialized ... initializing now");
            initMdtNetworkMgr();
        }
    }
}
