/*
 * Tracks whether the device has a usable connection and whether three configured servers answer,
 * and holds transfer threads until the server or connection they need is available. Connectivity
 * broadcasts reach onReceive, which runs checkNetworkStatus on one background thread: it
 * classifies the connection through ConnectivityManager, sets the reachability flags, pings the
 * servers and signals the lock conditions, after which the listener hears the outcome on the main
 * looper. getTransferPermission matches a URL against the primary and secondary hostnames and
 * waits on that server's condition, or on the Internet one otherwise; shutdown releases every
 * waiter.
 */
package com.evsara.mdt.network.reachability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.utils.UrlConnection;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Reachability extends BroadcastReceiver {
	public enum ReachabilityStatus {
		/**
		 * Codes come from the static methods: NotReachable 0, ReachableViaWiFi 1, ReachableViaWAN
		 * 2, UnknownStatus -1; checkNetworkStatus logs the code for a status it does not
		 * recognise.
		 */
		NotReachable(NotReachable_ID(), "No Reachable"), ReachableViaWiFi(ReachableViaWiFi_ID(), "Reachable via WiFi"), ReachableViaWAN(ReachableViaWAN_ID(), "Reachable via WAN"),

		UnknownStatus(UnknownStatus_ID(), "Unknown Status");

		public static final int NotReachable_ID() {
			return  0;
		}

		public static final int ReachableViaWAN_ID() {
			return 2;
		}

		public static final int ReachableViaWiFi_ID() {
			return 1;
		}

		public static final int UnknownStatus_ID() {
			return -1;
		}

		private int code;

		private String msg;

		private ReachabilityStatus(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}
	}

	public interface ReachabilityListener {
		void onNetworkAvailable();
		void onNetworkUnavailable();
	}

	private static Reachability mdtReachability;
	/**
	 * The instance is created on the first call while holding the class monitor; every later call
	 * returns that same instance, and the private constructor allows no other.
	 */
	public static Reachability getInstance() {
		synchronized (Reachability.class) {
			if (Reachability.mdtReachability == null) Reachability.mdtReachability = new Reachability();
		}
		return Reachability.mdtReachability;
	}


	/**
	 * Volatile so a shutdown on one thread is seen by the background check and by transfer
	 * threads.
	 */
	private volatile boolean isShutdown = false;
	private boolean isInternetReachable;
	private boolean isPrimaryServerReachable;
	private boolean isSecondaryServerReachable;
	private boolean isVRMServerReachable;
	/**
	 * When false, a mobile-data connection does not count as effective Internet access; see
	 * isInternetEffectivelyReachable.
	 */
	private boolean isAccessOverWANPermitted = true;
	/**
	 * Three lock and condition pairs: threads waiting for the Internet, the primary server or the
	 * secondary server park on the matching condition until checkNetworkStatus or shutdown signals
	 * it.
	 */
	private Lock internetAvailableLock = new ReentrantLock();
	private Condition internetAvailableCondition = this.internetAvailableLock.newCondition();
	private Lock primaryServerAvailableLock = new ReentrantLock();
	private Condition primaryServerAvailableCondition = this.primaryServerAvailableLock.newCondition();
	private Lock secondaryServerAvailableLock = new ReentrantLock();
	private Condition secondaryServerAvailableCondition = this.secondaryServerAvailableLock.newCondition();

	/**
	 * One worker thread, so checks started by successive broadcasts run one at a time in arrival
	 * order.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Null until checkNetworkStatus first sets it.
	 */
	ReachabilityStatus reachabilityStatus;
	public ReachabilityListener listener;

	private String primaryServerHostname;
	private String secondaryServerHostname;
	private String vrmServerHostname;

	private Reachability() {
	}

	/**
	 * Recomputes every flag from the current connection, then wakes the threads waiting on
	 * whatever became reachable. Does nothing after shutdown.
	 */
	public void checkNetworkStatus() {
		if (this.isShutdown) {
			Logger.log(Logger.warn, "shutdown requested, ignoring changes to the network");
			return;
		}
		Logger.log(Logger.debug, "state changed");
		// WiFi and mobile only set the Internet flag here; the server flags are settled by the
		// step below.
		this.reachabilityStatus = getReachabilityStatus();
		switch (this.reachabilityStatus) {
			case NotReachable:
				Logger.log(Logger.debug, "not reachable");
				this.setIsInternetReachable(false);
				this.setIsPrimaryServerReachable(false);
				this.setIsSecondaryServerReachable(false);
				this.setIsVRMServerReachable(false);
				break;
			case ReachableViaWiFi:
				Logger.log(Logger.debug, "reachable via WiFi");
				this.setIsInternetReachable(true);
				break;
			case ReachableViaWAN:
				Logger.log(Logger.debug, "reachable via WAN");
				this.setIsInternetReachable(true);
				break;
			// Any other status counts as a connection, so the server checks below still run.
			default:
				Logger.log(Logger.warn, "unknown network status:{}", this.reachabilityStatus.code);
				this.setIsInternetReachable(true);
				break;
		}
		// With mobile data and WAN access not permitted, the Internet flag is true but this test
		// is false, so server flags are cleared and no waiter is released.
		if (!this.isInternetEffectivelyReachable()) {
			Logger.log(Logger.trace, "internet effectively not reachable, setting 'unreachable flags' for primary/secondary servers");
			this.setIsPrimaryServerReachable(false);
			this.setIsSecondaryServerReachable(false);
			this.setIsVRMServerReachable(false);
		}
		else {
			Logger.log(Logger.trace, "network effectively reachable, releasing threads blocked on Internet availability");

			// Released Internet waiters can return from getTransferPermission before the server
			// pings below finish.
			this.internetAvailableLock.lock();
			this.internetAvailableCondition.signalAll();
			this.internetAvailableLock.unlock();

			// servers cannot be pinged from the main thread, so they are assumed reachable there
			if (com.evsara.mdt.system.System.isExecutionOnMainThread()){
				Logger.log(Logger.warn, "cannot check if servers reachable - execution on main thread");
				Logger.log(Logger.info, "assuming servers are reachable");
				this.setIsPrimaryServerReachable(true);
				this.setIsSecondaryServerReachable(true);
				this.setIsVRMServerReachable(true);
			}
			else{
				// Each flag is cleared before its blocking ping, so while the ping runs other
				// readers see unreachable rather than the previous result; primary and secondary
				// are pinged with HEAD, the VRM server with GET.
				this.setIsPrimaryServerReachable(false);
				this.setIsPrimaryServerReachable(pingService(this.getPrimaryServerHostname()));

				this.setIsSecondaryServerReachable(false);
				this.setIsSecondaryServerReachable(pingService(this.getSecondaryServerHostname()));

				this.setIsVRMServerReachable(false);
				this.setIsVRMServerReachable(pingService(this.getVrmServerHostname(),"GET"));
			}
			// Only servers found reachable are signalled; the VRM server has no condition, so
			// nothing waits on it.
			if (this.isPrimaryServerReachable()) {
				this.primaryServerAvailableLock.lock();
				this.primaryServerAvailableCondition.signalAll();
				this.primaryServerAvailableLock.unlock();
			}
			if (this.isSecondaryServerReachable()) {
				this.secondaryServerAvailableLock.lock();
				this.secondaryServerAvailableCondition.signalAll();
				this.secondaryServerAvailableLock.unlock();
			}
		}
		this.logReachability();
	}

	public String getPrimaryServerHostname() {
		return this.primaryServerHostname;
	}

	public ReachabilityStatus getReachabilityStatus() {
		return getReachabilityStatus(null);
	}

	public String getSecondaryServerHostname() {
		return this.secondaryServerHostname;
	}

	/**
	 * Primary is tested first, so a URL containing both hostnames maps to the primary; matching is
	 * a plain substring test, and null comes back for an empty URL or when no set hostname is
	 * contained in it.
	 */
	public String getServerHostname(String serviceUrl) {
		if (isUrlEmpty(serviceUrl)) return null;
		if (!this.isUrlEmpty(this.getPrimaryServerHostname()) && serviceUrl.contains(this.getPrimaryServerHostname())) return this.getPrimaryServerHostname();
		if (!this.isUrlEmpty(this.getSecondaryServerHostname()) && serviceUrl.contains(this.getSecondaryServerHostname())) return this.getSecondaryServerHostname();
		return null;
	}

	/**
	 * Blocks without interruption until the matching condition is signalled, then always returns
	 * true, including when woken by shutdown, and at once after shutdown.
	 */
	public boolean getTransferPermission(String serviceUrl, String requestingThreadName) {
		// Routing follows the same order as getServerHostname: primary hostname, then secondary,
		// then the Internet condition for any other URL, including null or empty ones.
		if (this.isServiceOnPrimaryServer(serviceUrl)) {
			this.primaryServerAvailableLock.lock();
			if (this.isPrimaryServerReachable() || this.isShutdown) {
				Logger.log(Logger.trace, "primary server {} available, transfer permission granted for thread:{}", this.getPrimaryServerHostname(), requestingThreadName);
			}
			else {
				Logger.log(Logger.info, "primary server {} NOT available, thread:{} waiting for connectivity", this.getPrimaryServerHostname(), requestingThreadName);
				// A single wait, ended by the next signalAll on this condition; the flag is not
				// read again afterwards, and the lock is released while parked.
				this.primaryServerAvailableCondition.awaitUninterruptibly();
				Logger.log(Logger.info, "primary server {} available now, thread:{} granted transfer permissions", this.getPrimaryServerHostname(), requestingThreadName);
			}
			this.primaryServerAvailableLock.unlock();
		}
		else if (this.isServiceOnSecondaryServer(serviceUrl)) {
			this.secondaryServerAvailableLock.lock();
			if (this.isSecondaryServerReachable() || this.isShutdown) {
				Logger.log(Logger.trace, "secondary server {} available, transfer permission granted for thread:{}", this.getSecondaryServerHostname(), requestingThreadName);
			}
			else {
				Logger.log(Logger.info, "secondary server {} NOT available, thread:{} waiting for connectivity", this.getSecondaryServerHostname(), requestingThreadName);
				this.secondaryServerAvailableCondition.awaitUninterruptibly();
				Logger.log(Logger.info, "secondary server {} available now, thread:{} granted transfer permissions", this.getSecondaryServerHostname(), requestingThreadName);
			}
			this.secondaryServerAvailableLock.unlock();
		}
		else {
			Logger.log(Logger.debug, "no backing server for this url:{} ... will use on the Internet cond variable", serviceUrl);
			this.internetAvailableLock.lock();
			if (this.isInternetEffectivelyReachable() || this.isShutdown) {
				Logger.log(Logger.trace, "internet effectively available, transfer permission granted for thread:{}", requestingThreadName);
			} else {
				Logger.log(Logger.info, "internet effectively NOT available, thread:{} waiting for connectivity", requestingThreadName);
				this.internetAvailableCondition.awaitUninterruptibly();
				Logger.log(Logger.info, "internet available, thread:{} granted transfer permissions", requestingThreadName);
			}
			this.internetAvailableLock.unlock();
		}
		return true;
	}

	public String getVrmServerHostname() {
		return this.vrmServerHostname;
	}

	public boolean isAccessOverWANPermitted() {
		return this.isAccessOverWANPermitted;
	}

	public boolean isInternetEffectivelyReachable() {
		// Examples: WiFi gives true; mobile data gives true only while WAN access is permitted; no
		// connection gives false; unknown status with the flag set gives true.
		if (!this.isInternetReachable()) return false;
		return this.isAccessOverWANPermitted() || (this.reachabilityStatus != ReachabilityStatus.ReachableViaWAN);
	}

	public boolean isInternetReachable() {
		return this.isInternetReachable;
	}

	public boolean isPrimaryServerReachable() {
		return this.isPrimaryServerReachable;
	}

	public boolean isSecondaryServerReachable() {
		return this.isSecondaryServerReachable;
	}

	public boolean isServiceOnPrimaryServer(String serviceUrl) {
		if (this.isUrlEmpty(serviceUrl)) return false;
		return (!this.isUrlEmpty(this.getPrimaryServerHostname())) && serviceUrl.contains(this.getPrimaryServerHostname());
	}

	public boolean isServiceOnSecondaryServer(String serviceUrl) {
		if (this.isUrlEmpty(serviceUrl)) return false;
		return (!this.isUrlEmpty(this.getSecondaryServerHostname())) && serviceUrl.contains(this.getSecondaryServerHostname());
	}

	/**
	 * Unlike the flag getters, this pings the matched server at call time; with effective
	 * Internet, a URL matching neither hostname is reported reachable without any check.
	 */
	public boolean isServiceReachable(String relativeServiceUrl) {
		// assume that if device itself cannot access the Internet then services are *not* available
		if (!this.isInternetEffectivelyReachable()) return false;

		String serverHost = getServerHostname(relativeServiceUrl);
		if (serverHost != null) {
			Logger.log(Logger.debug, "pinging active service: ... {}", serverHost);
			return this.pingService(serverHost);
		}
		Logger.log(Logger.warn, "service:{} not served by primary/secondary server, Internet reachable so service assumed to be reachable too", relativeServiceUrl);
		return true;
	}

	/**
	 * Also applied to hostnames, so a hostname shorter than five characters is treated as unset
	 * and never matches a URL.
	 */
	public boolean isUrlEmpty(String url) {
		if (url == null) return true;
		// anything shorter than five characters counts as empty
		return url.length() < 5;
	}

	public boolean isVRMServerReachable() {
		return this.isVRMServerReachable;
	}

	public void logInternetReachability() {
		// Needs checkNetworkStatus to have run first; switching on a null reachabilityStatus
		// throws NullPointerException.
		switch (this.reachabilityStatus) {
			case NotReachable:
				Logger.log(Logger.info, "No Internet connection");
				break;
			case ReachableViaWiFi:
				Logger.log(Logger.info, "Internet reachable via WiFi");
				break;
			case ReachableViaWAN:
				if (this.isInternetEffectivelyReachable())
					Logger.log(Logger.info, "Internet reachable via WAN");
				else
					Logger.log(Logger.info, "No Effective Internet connection permitted, but reachable via WAN");
				break;
			default:
				Logger.log(Logger.info, "Unknown Status");
				break;
		}
	}

	public void logReachability() {
		this.logInternetReachability();
		this.logServicesReachability();
	}

	public void logServicesReachability() {
		if (this.isPrimaryServerReachable()) Logger.log(Logger.info, "primary server {} reachable", this.getPrimaryServerHostname());
		else Logger.log(Logger.info, "primary server {} NOT reachable", this.getPrimaryServerHostname());
		if (this.isSecondaryServerReachable()) Logger.log(Logger.info, "secondary server {} reachable", this.getSecondaryServerHostname());
		else Logger.log(Logger.info, "secondary server {} NOT reachable", this.getSecondaryServerHostname());
		if (this.isVRMServerReachable()) Logger.log(Logger.info, "[VRM] server {} reachable", this.getVrmServerHostname());
		else Logger.log(Logger.info, "[VRM] server {} NOT reachable", this.getVrmServerHostname());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log(Logger.info, "notification of change in network state");
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.submit(() -> {
			Reachability.this.checkNetworkStatus();
			final boolean available = Reachability.this.isInternetEffectivelyReachable();
			mainHandler.post(() -> {
				if (listener != null) {
					if (available) listener.onNetworkAvailable();
					else listener.onNetworkUnavailable();
				}
			});
		});
	}

	/**
	 * Defaults to a HEAD request.
	 */
	public boolean pingService(String serviceUrl) {
		return this.pingService(serviceUrl, "HEAD");
	}

	public void setIsAccessOverWANPermitted(boolean isAccessOverWANPermitted) {
		this.isAccessOverWANPermitted = isAccessOverWANPermitted;
	}

	public void setIsInternetReachable(boolean isNetworkReach) {
		this.isInternetReachable = isNetworkReach;
	}

	public void setIsPrimaryServerReachable(boolean isPrimaryServerReach) {
		this.isPrimaryServerReachable = isPrimaryServerReach;
	}

	public void setIsSecondaryServerReachable(boolean isSecondaryServerReach) {
		this.isSecondaryServerReachable = isSecondaryServerReach;
		Logger.log(Logger.trace, "secondary server hostname set to:{}", this.secondaryServerHostname);
	}

	public void setIsVRMServerReachable(boolean isVRMServerReach) {
		this.isVRMServerReachable = isVRMServerReach;
	}

	public void setPrimaryServerHostname(String primaryServerHostname) {
		this.primaryServerHostname = primaryServerHostname;
		Logger.log(Logger.trace, "primary server hostname set to:{}", primaryServerHostname);
	}

	public void setSecondaryServerHostname(String secondaryServerHostname) {
		this.secondaryServerHostname = secondaryServerHostname;
	}

	public void setVrmServerHostname(String vrmServerHostname) {
		this.vrmServerHostname = vrmServerHostname;
	}

	/**
	 * The flag is set before signalling, so released threads and every later getTransferPermission
	 * call return at once, and later network changes are ignored.
	 */
	public void shutdown() {
		this.isShutdown = true;
		this.internetAvailableLock.lock();
		this.internetAvailableCondition.signalAll();
		this.internetAvailableLock.unlock();
		this.primaryServerAvailableLock.lock();
		this.primaryServerAvailableCondition.signalAll();
		this.primaryServerAvailableLock.unlock();
		this.secondaryServerAvailableLock.lock();
		this.secondaryServerAvailableCondition.signalAll();
		this.secondaryServerAvailableLock.unlock();
		Logger.log(Logger.warn, "shutting down reachability, unblocks all download and upload threads ...");
	}

	/**
	 * Unlike shutdown, this only sets the flag and signals no waiting thread; setting it back to
	 * false lets checkNetworkStatus act again.
	 */
	public void setIsShutdown(boolean isShutdown) {
		this.isShutdown = isShutdown;
	}

	/**
	 * A null context falls back to SystemConfig.context; WiFi is tested before mobile, so a device
	 * connected through both reports WiFi, and only three of the four statuses can come back.
	 */
	private ReachabilityStatus getReachabilityStatus(Context context) {
		if (context == null) context = SystemConfig.context;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null && wifi.isConnected()) return ReachabilityStatus.ReachableViaWiFi;

		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobile != null && mobile.isConnected()) return ReachabilityStatus.ReachableViaWAN;

		return ReachabilityStatus.NotReachable;
	}

	/**
	 * An IOException from the ping counts as unreachable instead of propagating; otherwise the
	 * result is the response's isTransferOK.
	 */
	public boolean pingService(String serviceUrl, String reqMethod) {
		boolean isServerReachable;
		try {
			isServerReachable = new UrlConnection().ping(serviceUrl, reqMethod).isTransferOK();
		} catch (IOException e) {
			Logger.log(Logger.error, "handling and ignoring IOException in pinging server:{}", e.getMessage());
			isServerReachable = false;
		}
		if (isServerReachable) {
			Logger.log(Logger.debug, "successful ping for service:{}", serviceUrl);
		} else {
			Logger.log(Logger.debug, "service not reachable:{}", serviceUrl);
		}
		return isServerReachable;
	}

}
