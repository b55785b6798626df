/*
 * Supplies service root, ping and relative endpoint URLs read from MDTNetwork-Config.plist,
 * through one shared instance set up the same way as AppConfig. Config.init sets the directory and
 * then calls getInstance, and the constructor writes the current app version into the plist and
 * saves it. Credentials, meaning a basic auth token and a VRM username and password, are not read
 * from the plist. They live in static fields filled by static setters and are returned by instance
 * getters. So they are shared across the process and stay null until set.
 */
package com.evsara.mdt.config;

import com.evsara.mdt.utils.PFileUtility;

/**
 * Inherits the plist accessors; every URL getter except the two VRM ones passes its key straight
 * to getPlistStringValueForKey without checking that the key exists.
 */
public class NetworkConfig extends PFileUtility {
    /**
     * Key names must match the plist entries; the primary, secondary and VRM getters use the same
     * strings as literals rather than these constants.
     */
    private static final String NETWORK_CONFIG_VRMServicePing_KEY               = "vrmServicePingUrl";
    private static final String NETWORK_CONFIG_VRMServiceUrl_KEY                = "vrmServiceUrl";
    private static final String NETWORK_CONFIG_appUpdateServiceUrl_KEY          = "appUpdateServiceRootUrl";
    private static final String NETWORK_CONFIG_assetRelativeUrl_KEY             = "assetRelativeUrl";
    private static final String NETWORK_CONFIG_downloadResourceRelativeUrl_KEY  = "downloadResourceRelativeUrl";
    private static final String NETWORK_CONFIG_examRelativeUrl_KEY              = "examRelativeUrl";
    private static final String NETWORK_CONFIG_finalizeRelativeUrl_KEY          = "finalizeRelativeUrl";
    private static final String NETWORK_CONFIG_logUploadServiceUrl_KEY          = "logUploadServiceRootUrl";
    private static final String NETWORK_CONFIG_primaryServicePingUrl_KEY        = "primaryServicePingUrl";
    private static final String NETWORK_CONFIG_primaryServiceRootUrl_KEY        = "primaryServiceRootUrl";
    private static final String NETWORK_CONFIG_resourceFetchRelativeUrl_KEY     = "resourceFetchRelativeUrl";
    private static final String NETWORK_CONFIG_resourcesRelativeUrl_KEY         = "resourcesRelativeUrl";
    private static final String NETWORK_CONFIG_scoreReportETARelativeUrl_KEY    = "scoreReportETARelativeUrl";
    private static final String NETWORK_CONFIG_secondaryServicePingUrl_KEY      = "secondaryServicePingUrl";
    private static final String NETWORK_CONFIG_secondaryServiceRootUrl_KEY      = "secondaryServiceRootUrl";
    private static final String NETWORK_CONFIG_showScoreReportRelativeUrl_KEY   = "showScoreReportRelativeUrl";
    private static final String NETWORK_CONFIG_startRelativeUrl_KEY             = "startRelativeUrl";
    private static final String NETWORK_CONFIG_updateStateRelativeUrl_KEY       = "updateStateRelativeUrl";
    private static final String NETWORK_CONFIG_uploadLogRelativeUrl_KEY         = "uploadLogRelativeUrl";
    private static final String NETWORK_CONFIG_uploadRelativeUrl_KEY            = "uploadRelativeUrl";
    private static final String NETWORK_CONFIG_uploadResponseRelativeUrl_KEY    = "uploadResponseRelativeUrl";
    
    private static final String networkConfigFilename = "MDTNetwork-Config.plist";

    /**
     * Read once by the constructor, so it must be set before the first getInstance; if it is null,
     * the path becomes "null/MDTNetwork-Config.plist".
     */
    private static String configDirPath     = null;
    private static NetworkConfig networkConfig   = null;
    /**
     * Kept only in memory and never written to the plist by this class, so these values do not
     * survive the process.
     */
    private static String basicAuthToken    = null;
    private static String vrmUsername       = null;
    private static String vrmPassword       = null;

    public static String getNetworkConfigFilename() {
        return networkConfigFilename;
    }

    public static NetworkConfig getInstance() {
        // The lock makes concurrent first calls build a single instance, which is not replaced
        // afterwards.
        synchronized (NetworkConfig.class) {
            if (networkConfig == null)
                networkConfig = new NetworkConfig();
        }
        return networkConfig;
    }

    public NetworkConfig() {
        super(configDirPath + "/" + networkConfigFilename);
        // Writes the current app version so that Config keeps this copy on the next start rather
        // than overwriting it from the bundled asset.
        this.setPlistValueForKey_object("version", com.evsara.mdt.system.System.getAppVersion());
        this.save();
    }

    /**
     * A static setter paired with an instance getter: the value is shared by every caller,
     * whichever instance they hold.
     */
    public static void setBasicAuthToken(String authToken) { basicAuthToken = authToken; }

    public static void setConfigDirPath(String path) {
        configDirPath = path;
    }

    public static void setVRMPassword(String password) { vrmPassword = password; }

    public static void setVRMUsername(String username) { vrmUsername = username; }

    public String getAppUpdateServiceRootUrl() {
        return this.getPlistStringValueForKey(NETWORK_CONFIG_appUpdateServiceUrl_KEY);
    }
    
    public String getAssetRelativeUrl() {
        return this.getPlistStringValueForKey(NETWORK_CONFIG_assetRelativeUrl_KEY);
    }

    public String getBasicAuthToken() { return basicAuthToken; }

    public String getDownloadResourceRelativeUrl() {
        return this.getPlistStringValueForKey(NETWORK_CONFIG_downloadResourceRelativeUrl_KEY);
    }

    public String getExamRelativeUrl() {
        return this.getPlistStringValueForKey(NETWORK_CONFIG_examRelativeUrl_KEY);
    }

    public String getFinalizeRelativeUrl() {
        return this.getPlistStringValueForKey(NETWORK_CONFIG_finalizeRelativeUrl_KEY);
    }

    public String getLogUploadServiceRootUrl() {
        return this.getPlistStringValueForKey(NETWORK_CONFIG_logUploadServiceUrl_KEY);
    }

    public String getResourceFetchRelativeUrl() {
        return this.getPlistStringValueForKey(NETWORK_CONFIG_resourceFetchRelativeUrl_KEY);
    }

    public String getResourcesRelativeUrl() {
        return this.getPlistStringValueForKey(NETWORK_CONFIG_resourcesRelativeUrl_KEY);
    }

    public String getScoreReportETARelativeUrl() {
        return this.getPlistStringValueForKey(NETWORK_CONFIG_scoreReportETARelativeUrl_KEY);
    }

    public String getShowScoreReportRelativeUrl() {
        return this.getPlistStringValueForKey(NETWORK_CONFIG_showScoreReportRelativeUrl_KEY);
    }

    public String getStartRelativeUrl() {
        return this.getPlistStringValueForKey(NETWORK_CONFIG_startRelativeUrl_KEY);
    }

    public String getUpdateStateRelativeUrl() {
        return this.getPlistStringValueForKey(NETWORK_CONFIG_updateStateRelativeUrl_KEY);
    }

    public String getUploadLogRelativeUrl() {
        return this.getPlistStringValueForKey(NETWORK_CONFIG_uploadLogRelativeUrl_KEY);
    }

    public String getUploadRelativeUrl() {
        return this.getPlistStringValueForKey(NETWORK_CONFIG_uploadRelativeUrl_KEY);
    }

    public String getUploadResponseRelativeUrl() {
        return this.getPlistStringValueForKey(NETWORK_CONFIG_uploadResponseRelativeUrl_KEY);
    }

    /**
     * Returns the in-memory value from setVRMPassword, which is null until that setter is called.
     */
    public String getVRMPassword() { return vrmPassword; }

    public String getPrimaryServiceRootUrl() {
        return this.getPlistStringValueForKey("primaryServiceRootUrl");
    }

    public String getPrimaryServicePingUrl() {
        return this.getPlistStringValueForKey("primaryServicePingUrl");
    }

    public String getSecondaryServiceRootUrl() {
        return this.getPlistStringValueForKey("secondaryServiceRootUrl");
    }

    public String getSecondaryServicePingUrl() {
        return this.getPlistStringValueForKey("secondaryServicePingUrl");
    }

    /**
     * Returns an empty string when vrmServiceUrl is absent.
     */
    public String getVRMServiceUrl() { return this.getPlistValueForKey("vrmServiceUrl") != null ? this.getPlistStringValueForKey("vrmServiceUrl") : ""; }

    /**
     * Only vrmServiceUrl is checked. When it is present, the result joins it to vrmServicePingUrl
     * with a slash, so "base" and "ping" give "base/ping". When it is absent, the result is empty
     * even if a ping path is set.
     */
    public String getVRMServicePingUrl() { return this.getPlistValueForKey("vrmServiceUrl") != null ? String.format("%s/%s", this.getPlistStringValueForKey("vrmServiceUrl"), this.getPlistStringValueForKey("vrmServicePingUrl")) : ""; }

    public String getVRMUsername() { return vrmUsername; }
}
