/*
 * Samples the app's heap use and the device's memory into static fields that every caller shares,
 * and formats them as one text line. gatherAppMemoryStats takes the Runtime heap in use (total
 * minus free), moves the old value into the previous slot, works out the change and raises the
 * running maximum when needed. gatherDevMemoryStats reads total and available memory from the
 * ActivityManager, so SystemConfig.context must be set before it runs. getMemoryStatsInString runs
 * both gathers and then formats each value with FileMgr.getSpaceInString, so every call to it also
 * moves the current, previous and delta values forward one step.
 */
package com.evsara.mdt.utils;

import android.app.Activity;
import android.app.ActivityManager;

import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.filesystem.FileMgr;

public class SystemMemoryUtils extends Activity{

	static long appCurrResidentMemUsage = 0; // in Bytes
	static long appPrevResidentMemUsage = 0; // in Bytes
	/**
	 * The change can be negative when the heap shrinks: current 40 MB after a previous 50 MB gives
	 * -10 MB. On the first gather the previous value is 0, so the change equals the current value.
	 */
	static long appDeltaResidentMemUsage = 0; // in Bytes
	/**
	 * High-water mark of the current value; it only ever grows.
	 */
	static long appMaxResidentMemUsage = 0; // in Bytes
	static long appVirtualmemory = 0;
	static long devFreeMemory;
	static long devTotalMemory;
	/**
	 * In-use device memory is derived as totalMem minus availMem from ActivityManager.MemoryInfo.
	 */
	static long devInUseMemory;
	
	public SystemMemoryUtils(){
		
	}
	
	public static long getAppCurrResidentMemUsage() {
		return appCurrResidentMemUsage;
	}

	public static long getAppPrevResidentMemUsage() {
		return appPrevResidentMemUsage;
	}

	public static long getAppDeltaResidentMemUsage() {
		return appDeltaResidentMemUsage;
	}

	public static long getAppMaxResidentMemUsage() {
		return appMaxResidentMemUsage;
	}

	public static long getAppVirtualmemory() {
		return appVirtualmemory;
	}

	public static long getDevFreeMemory() {
		return devFreeMemory;
	}

	public static long getDevTotalMemory() {
		return devTotalMemory;
	}

	public static long getDevInUseMemory() {
		return devInUseMemory;
	}

	public static boolean gatherAppMemoryStats(){
		boolean success = false;
		Runtime instance = Runtime.getRuntime();
		// The previous value has to be saved before the current one is overwritten, or the change
		// would always be 0.
		appPrevResidentMemUsage = appCurrResidentMemUsage;
		appCurrResidentMemUsage = instance.totalMemory() - instance.freeMemory();
		appDeltaResidentMemUsage = appCurrResidentMemUsage - appPrevResidentMemUsage;
		if(appMaxResidentMemUsage < appCurrResidentMemUsage ){
			 appMaxResidentMemUsage = appCurrResidentMemUsage;
		}
		success = true;
		return success;
	}
	
	public static boolean gatherDevMemoryStats(){
		// SystemConfig.context is dereferenced here without a check, so it must already be set.
		ActivityManager activityManager = (ActivityManager) SystemConfig.context.getSystemService(SystemConfig.context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		devTotalMemory = memoryInfo.totalMem ;
		devFreeMemory = memoryInfo.availMem;
		devInUseMemory = devTotalMemory - devFreeMemory;
		return true;
	}
	
	public static String getMemoryStatsInString(){
		// The && short-circuits: device stats are gathered only when the app gather returns true,
		// and each gather returns true when it finishes.
		return gatherAppMemoryStats() && gatherDevMemoryStats() ?
				String.format("resident memory:%s curr/prev resident memory delta:%s max resident memory:%s virtual memory:%s "
							   + "free dev memory:%s total dev memory:%s",
							   FileMgr.getSpaceInString(getAppCurrResidentMemUsage()),
							   FileMgr.getSpaceInString(getAppDeltaResidentMemUsage()), FileMgr.getSpaceInString(
			                   getAppMaxResidentMemUsage()), FileMgr.getSpaceInString(getAppVirtualmemory()),
			                   FileMgr.getSpaceInString(getDevFreeMemory()), FileMgr.getSpaceInString(getDevTotalMemory())):
            "Not Available";
	} 
}
