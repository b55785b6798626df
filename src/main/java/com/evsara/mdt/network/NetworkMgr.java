/*
 * Lazily created singleton that wires the network layer together and supervises its background
 * threads. The constructor points Reachability at the primary, secondary and VRM ping hosts from
 * NetworkConfig and sets static timeouts and URLs on each service operation class, with URL
 * switching turned off for all of them. It then creates the download manager and, unless uploads
 * are disabled, the response-upload, test-state, log-upload and upload-status managers. Last, it
 * starts a watchdog thread that re-checks reachability and logs download, proxy and memory
 * statistics every 22 seconds. checkDaemons restarts dead threads, shutdown stops them through
 * flags, and reInit rebuilds the managers and starts a fresh watchdog.
 */
package com.evsara.mdt.network;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.config.NetworkConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.logger.LoggerContext;
import com.evsara.mdt.network.operations.AssetDownloadUrl;
import com.evsara.mdt.network.operations.CyclicalDownload;
import com.evsara.mdt.network.operations.DownloadAsset;
import com.evsara.mdt.network.operations.DownloadExam;
import com.evsara.mdt.network.operations.DownloadResources;
import com.evsara.mdt.network.operations.FinalizeSession;
import com.evsara.mdt.network.operations.StartExam;
import com.evsara.mdt.network.operations.UpdateState;
import com.evsara.mdt.network.operations.UploadLog;
import com.evsara.mdt.network.operations.UploadResponse;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.resources.SystemResource;
import com.evsara.mdt.test.ExecutionDetour;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.utils.ImpulseCounter;
import com.evsara.mdt.utils.SystemMemoryUtils;
import com.evsara.mdt.utils.UploadStatusMgr;

import java.io.IOException;

public class NetworkMgr {
    /* Default connection timeouts */
    public static final double DefaultConnectionTimeout = 90;
    /**
     * Exam download gets the longer 120 timeout and asset downloads the shorter 30; most other
     * operations use DefaultConnectionTimeout.
     */
    public static final double DefaultLongConnectionTimeout = 120;
    public static final double DefaultGetAssetsConnectionTimeout = 30;
    public static final double DefaultPingConnectionTimeout = 3;
    public static final double DefaultNominalConnectionTimeout = 60;
    /**
     * Watchdog pause between cycles: 22 × ONE_SEC_IN_MILLISECONDS = 22000 ms.
     */
    public static final int NetworkWatchdogWakeupIntervalInSeconds = 22;
    /**
     * Written into the static interval fields of the upload managers before they are constructed,
     * because their constructors start their threads.
     */
    public static final int UploadDaemonWakeupIntervalInSeconds = 33;
    public static final int LogUploadDaemonWakeupIntervalSeconds = 33;
    /**
     * Number of worker threads handed to each new NetworkResourceDownloadMgr.
     */
    public static final int NumberOfDownloadWorkerThreads = 5;
    public static final int ONE_SEC_IN_MILLISECONDS = 1000;
    /**
     * Written by shutdown and reInit and read by the watchdog thread; volatile so the loop sees
     * the change at its next condition check.
     */
    private volatile Boolean isShuttingDown = false;

    // Singleton instance
    private static NetworkMgr mdtNMgr=null;
    // Reachability checker
    private Reachability mdtReachability;
    // Worker delegates
    private NetworkResourceDownloadMgr downloadMgr;
    /**
     * These four stay null if uploads were disabled at construction; checkDaemons and shutdown
     * call uploadMgr and logUploadMgr directly, and checkDaemons also calls testStateUpdateMgr, so
     * those methods expect the managers to be set.
     */
    private NetworkResponseUploadMgr uploadMgr;
    private NetworkTestStateUpdateMgr testStateUpdateMgr;
    private NetworkLogUploadMgr logUploadMgr;
    private UploadStatusMgr uploadStatusMgr;
    // Network watchdog wake-up interval in seconds
    private int networkWatchdogWakeupInterval;
    // BackgroundConfiguration Session Manager active/idle control
    private boolean isBackgroundSessionMgrActive;
    // Background watchdog daemon
    private Thread watchdogDaemon;

    private DownloadedResourceDelegate delegate;

    /**
     * Reachability hosts are configured before the watchdog starts, since the watchdog's first
     * action is a network status check.
     */
    public NetworkMgr() {
        // get Reachability instances
        mdtReachability = Reachability.getInstance();
        NetworkConfig networkConfig = NetworkConfig.getInstance();
        Logger.log(Log.VERBOSE,"Reachability {} networkConfig {}",mdtReachability, networkConfig);
        mdtReachability.setPrimaryServerHostname(networkConfig.getPrimaryServicePingUrl());
        mdtReachability.setSecondaryServerHostname(networkConfig.getSecondaryServicePingUrl());
        mdtReachability.setVrmServerHostname(networkConfig.getVRMServicePingUrl());
        // setup service operation defaults
        DownloadExam.setDefaultConnectionTimeout(DefaultLongConnectionTimeout);
        DownloadExam.setServiceRelativeUrl(networkConfig.getExamRelativeUrl());
        DownloadExam.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        // Every operation is configured with URL switching off, so each one stays on the root URL
        // set here.
        DownloadExam.isServiceUrlSwitchable(false);
        Logger.log(Logger.trace,"exam download primary server:{}",DownloadExam.getActiveServiceUrl());

        StartExam.setDefaultConnectionTimeout(DefaultConnectionTimeout);
        StartExam.setServiceRelativeUrl(networkConfig.getStartRelativeUrl());
        StartExam.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        StartExam.isServiceUrlSwitchable(false);

        AssetDownloadUrl.setDefaultConnectionTimeout(DefaultConnectionTimeout);
        AssetDownloadUrl.setServiceRelativeUrl(networkConfig.getResourceFetchRelativeUrl());
        // The proctor caching setting comes from AppConfig rather than NetworkConfig and is
        // applied before the root URL.
        AssetDownloadUrl.isProctorCachingServiceEnabled(AppConfig.getInstance().getIsProctorCachingServiceEnabled());
        AssetDownloadUrl.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        AssetDownloadUrl.isServiceUrlSwitchable(false);
        Logger.log(Logger.trace,"asset primary server:{}",AssetDownloadUrl.getActiveServiceUrl());

        // Asset downloads only get a timeout and the switch setting here; no root or relative URL
        // is set for them in this constructor.
        DownloadAsset.setDefaultConnectionTimeout(DefaultGetAssetsConnectionTimeout);
        DownloadAsset.isServiceUrlSwitchable(false);

        UploadResponse.setDefaultConnectionTimeout(DefaultConnectionTimeout);
        UploadResponse.setServiceRelativeUrl(networkConfig.getUploadRelativeUrl());
        UploadResponse.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        UploadResponse.isServiceUrlSwitchable(false);

        FinalizeSession.setDefaultConnectionTimeout(DefaultConnectionTimeout);
        FinalizeSession.setServiceRelativeUrl(networkConfig.getFinalizeRelativeUrl());
        FinalizeSession.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        FinalizeSession.isServiceUrlSwitchable(false);

        DownloadResources.setDefaultConnectionTimeout(DefaultConnectionTimeout);
        DownloadResources.setServiceRelativeUrl(networkConfig.getResourcesRelativeUrl());
        DownloadResources.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        DownloadResources.setDownloadResourceRelativeUrl(networkConfig.getDownloadResourceRelativeUrl());
        DownloadResources.isServiceUrlSwitchable(false);

        UpdateState.setDefaultConnectionTimeout(DefaultConnectionTimeout);
        UpdateState.setServiceRelativeUrl(networkConfig.getUpdateStateRelativeUrl());
        UpdateState.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        UpdateState.isServiceUrlSwitchable(false);

        UploadLog.setDefaultConnectionTimeout(DefaultConnectionTimeout);
        UploadLog.setServiceRelativeUrl(networkConfig.getUploadLogRelativeUrl());
        // Log uploads go to their own root URL from NetworkConfig instead of the primary service
        // root used by the other operations.
        UploadLog.setPrimaryServiceRootUrl(networkConfig.getLogUploadServiceRootUrl());
        UploadLog.isServiceUrlSwitchable(false);

        CyclicalDownload.setDefaultConnectionTimeout(DefaultConnectionTimeout);
        CyclicalDownload.setServiceRelativeUrl(networkConfig.getScoreReportETARelativeUrl());
        CyclicalDownload.setPrimaryServiceRootUrl(networkConfig.getPrimaryServiceRootUrl());
        CyclicalDownload.isServiceUrlSwitchable(false);

        // initialization of background Download Session Mgr is done on demand;
        // set to active when such a session is started and to inactive to pause and background session's operations
        isBackgroundSessionMgrActive = false;
        // initialize self
        downloadMgr = new NetworkResourceDownloadMgr(NumberOfDownloadWorkerThreads);
        // launch periodic daemons
        if (!ExecutionDetour.isNetworkUploadDisabled()) {
            // The intervals must be assigned before the constructors run, because each constructor
            // starts its daemon.
            NetworkResponseUploadMgr.uploadDaemonWakeupInterval = UploadDaemonWakeupIntervalInSeconds;
            uploadMgr = new NetworkResponseUploadMgr();
            Logger.log(Log.DEBUG, "Starting upload delegate!");
            testStateUpdateMgr = new NetworkTestStateUpdateMgr();
            NetworkLogUploadMgr.logUploadDaemonWakeupInterval = LogUploadDaemonWakeupIntervalSeconds;
            logUploadMgr = new NetworkLogUploadMgr();
            uploadStatusMgr = new UploadStatusMgr();
        }

        // setup and launch watchdag
        setNetworkWatchdogWakeupInterval(NetworkWatchdogWakeupIntervalInSeconds);
        watchdogDaemon = new Thread( new Runnable() {
            @Override
            public void run() {
                NetworkMgr.this.networkWatchdog();
            }
        }, "NetworkMgr.Watchdog");
        watchdogDaemon.start();
        Logger.log(Log.DEBUG, "Initialization of NetworkMgr done");
    }

    /**
     * The whole construction, including thread start-up, runs under the class lock, so concurrent
     * first callers get the same instance.
     */
    public static NetworkMgr getInstance()
    {
        synchronized (NetworkMgr.class) {
            if (mdtNMgr == null) {
                mdtNMgr = new NetworkMgr();
            }
        }
        return mdtNMgr;
    }

    public static String getServiceAuthorizationToken() {
        return NetworkConfig.getInstance().getBasicAuthToken();
    }
    /*
     * is airplaneMode on ??
     */
    public static boolean isAirplaneModeOn(Context context) {

        // Reads the airplane-mode setting, defaulting to 0 when absent; any non-zero value counts
        // as on.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

    }

    public static boolean isHttpConnection(String url) {

        return (url.toLowerCase().startsWith("http")
                && !NetworkMgr.isHttpsConnection(url));
    }

    public static boolean isHttpsConnection(String url) {

        return (url.toLowerCase().startsWith("https"));
    }

    /**
     * The managers are checked first, even during shutdown; each one applies its own exit rule,
     * and only the watchdog restart here is skipped once isShuttingDown is set.
     */
    public void checkDaemons() {
        Logger.log(Log.DEBUG, "CHECKING DAEMONS");
        downloadMgr.checkDaemons();
        uploadMgr.checkDaemons();
        logUploadMgr.checkDaemons();
        testStateUpdateMgr.checkDaemons();
        if(isShuttingDown)
            return;
        /* The reference is null when first time the process is started */
        if(watchdogDaemon == null){
            watchdogDaemon = new Thread( new Runnable() {
                @Override
                public void run() {
                    NetworkMgr.this.networkWatchdog();
                }
            }, "NetworkMgr.Watchdog");
            watchdogDaemon.start();
            Logger.log(Log.DEBUG, "Started Watchdog, found null reference!");
        }
        else if(!watchdogDaemon.isAlive()){
            /* Thread was stopped somehow, restart it; a terminated thread cannot be started again. */
            Logger.log(Log.DEBUG, "Restarting a stopped thread");
            watchdogDaemon = new Thread( new Runnable() {
                @Override
                public void run() {
                    NetworkMgr.this.networkWatchdog();
                }
            }, "NetworkMgr.Watchdog");
            watchdogDaemon.start();
        }
        else
            Logger.log(Log.DEBUG, "Watchdog looks fine!");
    }

    /**
     * Forwards to the download manager, which owns the queue and worker threads.
     */
    public void downloadResource(SystemResource sysResource) throws InterruptedException {
        downloadMgr.downloadResource(sysResource);
    }

    public NetworkResourceDownloadMgr getDownloadMgr() {
        return downloadMgr;
    }

    public boolean getIsBackgroundSessionMgrActive() {
        return isBackgroundSessionMgrActive;
    }

    public Reachability getMDTReachability() {
        return mdtReachability;
    }

    public int getNetworkWatchdogWakeupInterval() {
        return networkWatchdogWakeupInterval;
    }

    public NetworkTestStateUpdateMgr getTestStateUpdateMgr() {
        return testStateUpdateMgr;
    }

    public NetworkResponseUploadMgr getUploadMgr() {
        return uploadMgr;
    }

    public UploadStatusMgr getUploadStatusMgr() {
        return uploadStatusMgr;
    }

    public void networkWatchdog() {
        // force an initial network reachability test at the beginning of the daemon
        mdtReachability.checkNetworkStatus();

        try {
            // A failure to refresh the asset base URL is only logged, and the watchdog continues
            // with whatever URL it already had.
            AssetDownloadUrl.refreshAssetDownloadBaseUrl();
        } catch ( IOException e) {
            Logger.log(Log.WARN,"IOException:{} ... ignoring for the time being",e.getMessage());
        }

        // Baseline for the byte counter, so throughput is logged only after new bytes have been
        // downloaded.
        long totalBytesReported = downloadMgr.getTotalBytes();
        int noReportUpTo = 15;
        int noDetHistoricInfoUpTo = 30;
        // Reachability is logged only when this counter signals (threshold 15), and memory stats
        // only when the second counter does (threshold 30), which keeps both out of most cycles.
        ImpulseCounter reportNextTimeImpulseCounter = new ImpulseCounter(noReportUpTo,1);
        ImpulseCounter determineHostoricImpulseCounter = new ImpulseCounter(noDetHistoricInfoUpTo,1);

        Logger.log( Log.DEBUG, "watchdog starting watch ... will sleep for {}s after work", getNetworkWatchdogWakeupInterval());

        // Exits when network use is disabled or shutdown is requested; both are checked once per
        // cycle, so a stop can take up to one 22 s sleep to be noticed.
        while (!ExecutionDetour.isNetworkDisabled() && !this.isShuttingDown) {
            LoggerContext.setCurrentLogContext();

            // Gives a temporary log level set with an expiry, such as one requested by the
            // log-upload response, a chance to lapse once per cycle.
            Logger.expireCurrentLogLevelIfApplicable();

            try {
                // The server checks are repeated only when the internet is reachable; if both
                // servers are down, checkNetworkStatus runs twice in that cycle.
                if (mdtReachability.isInternetEffectivelyReachable()) {
                    if ( !mdtReachability.isPrimaryServerReachable() ) {
                        Logger.log( Log.DEBUG,"internet reachable but primary service not ... checking status again");
                        mdtReachability.checkNetworkStatus();
                    }
                    if ( !mdtReachability.isSecondaryServerReachable() ) {
                        Logger.log( Log.DEBUG,"internet reachable but secondary service not ... checking status again");
                        mdtReachability.checkNetworkStatus();
                    }
                }

                int runningThreads = downloadMgr.getNumOfDownloadThreadsAtWork();
                int missingResources = 0;
                // There may be no current execution queue, and then missing resources are reported
                // as 0.
                if(TestMgr.getInstance().getCurrentExecutionQueue() != null)
                    missingResources = TestMgr.getInstance().getCurrentExecutionQueue().getNumOfResourcesWaitedFor();
                int totalWorkToDo = downloadMgr.getDownloadQueueSize();

                Logger.log( Log.VERBOSE, "watching ... download threads at work:{}, missing resources in current exec queue:{}, download tasks remaining:{}",
                        runningThreads,
                        missingResources,
                        totalWorkToDo);

                if (reportNextTimeImpulseCounter.isSignalledAddNominalImpuls()) {
                    mdtReachability.logReachability();
                }

                // Throughput stats are logged only when the byte total has changed since the last
                // report, and the stored total is then updated.
                boolean isDifferentTotalBytesReported = (downloadMgr.getTotalBytes() != totalBytesReported);
	            if (isDifferentTotalBytesReported) {
                    totalBytesReported    = downloadMgr.getTotalBytes();
                    Logger.log(Log.DEBUG, "download stats:[request throughput:{}] [avg request throughput:{}]",
                        downloadMgr.getRequestStatsSummary(), downloadMgr.getTotalStatsSummary());
                    if (AssetDownloadUrl.getProxy().isProxyInUse())
                        Logger.log(Log.DEBUG, "proxy:ON # of hits:{} # of misses:{}",AssetDownloadUrl.getProxy().getNumberOfCacheHits(),AssetDownloadUrl.getProxy().getNumberOfCacheMisses());
                }

                // This proxy line is logged every cycle while the proxy is in use, independent of
                // any change in bytes.
                if (AssetDownloadUrl.getProxy().isProxyInUse())
                    Logger.log(Log.DEBUG, "proxy:ON # of hits:{} # of misses:{}",AssetDownloadUrl.getProxy().getNumberOfCacheHits(),AssetDownloadUrl.getProxy().getNumberOfCacheMisses());

                if(determineHostoricImpulseCounter.isSignalledAddNominalImpuls()) {
                        Logger.log(Log.DEBUG, "checking memory:{}", SystemMemoryUtils.getMemoryStatsInString());
                }

                Logger.log( Log.VERBOSE, "waking up in {} seconds", getNetworkWatchdogWakeupInterval());
                // The sleep sits inside the try, so an interrupt or an exception thrown earlier in
                // the cycle skips the sleep and starts the next cycle at once.
                Thread.sleep(getNetworkWatchdogWakeupInterval() * ONE_SEC_IN_MILLISECONDS);
            }
            catch (Exception e) {    //masking all exception situations; report anyway
                Logger.log(Log.WARN,"exception:{}",e.getMessage());
            }
        }
    }

    /**
     * Rebuilds the network layer after a shutdown: it clears the Reachability shutdown state,
     * creates fresh managers in place of the old references, and starts a new watchdog.
     */
    public void reInit() {
        // kick the network reachability to early start for network situation
        mdtReachability.setIsShutdown(false);
        mdtReachability.checkNetworkStatus();
        // TODO: here should go log upload mgr getter and similar

        // # initialize background Download Session Mgr to inactive
        setIsBackgroundSessionMgrActive(false);
        // # initialize self
        downloadMgr = new NetworkResourceDownloadMgr(NumberOfDownloadWorkerThreads);
        if (!ExecutionDetour.isNetworkUploadDisabled()) {
            uploadMgr = new NetworkResponseUploadMgr();
            testStateUpdateMgr = new NetworkTestStateUpdateMgr();
            logUploadMgr = new NetworkLogUploadMgr();
            uploadStatusMgr = new UploadStatusMgr();
        }

        // Must be cleared before the new watchdog starts; otherwise its loop condition fails at
        // once and the thread ends.
        this.isShuttingDown = false;
        setNetworkWatchdogWakeupInterval(NetworkWatchdogWakeupIntervalInSeconds);
        // start watchdog loop
        watchdogDaemon = new Thread( new Runnable() {
            @Override
            public void run() {
                NetworkMgr.this.networkWatchdog();
            }
        }, "NetworkMgr.Watchdog");
        watchdogDaemon.start();

        Logger.log(Log.DEBUG, "Re-initialization done ");
    }

    public void resourceDownloadCompleted(SystemResource sysResource) throws IOException, InterruptedException {
        // Completion is passed synchronously to the system's test resource manager, so the caller
        // blocks until that manager has handled the resource.
        Logger.log( Log.VERBOSE, "MDTSystemNetworkMgr.resourceDownloadCompleted:resource {} downloaded ",sysResource.getKey());
        com.evsara.mdt. system.System.getInstance().getSystemTestResourceMgr().resourceDownloadedSynchronousCall(sysResource);
    }

    public void setIsBackgroundSessionMgrActive(boolean value) {
        isBackgroundSessionMgrActive = value;
    }

    public void setNetworkWatchdogWakeupInterval(int intervalInSeconds) {
        networkWatchdogWakeupInterval = intervalInSeconds;
    }

    public void shutdown() throws InterruptedException {
        // The flag is set first so the watchdog stops at its next loop check, and checkDaemons
        // will no longer restart it.
        this.isShuttingDown = true;
        mdtReachability.shutdown();
        downloadMgr.shutdown();
        uploadMgr.shutdown();
        logUploadMgr.shutdown();

        Logger.log(Log.INFO, "shutting down the network ");
    }
}
