/*
 * Times network requests and keeps counts and byte and second totals for them. A caller starts a
 * request with startRecordingRequestStats or startRecordingProxyStats, which bump numberOfRequests
 * and start the stopwatch. It then ends the request with completeRecordingRequestStats,
 * endRecordingProxyStats or endRecordingRequestStatsWithError, which stop the stopwatch and update
 * the success or error counters and streaks. Static helpers turn byte counts and seconds into
 * 1024-based sizes and bit rates for the summary strings. Cache hits sit in a static field shared
 * by all instances, while misses and all other state belong to one instance.
 */
package com.evsara.mdt.network.utils;

import android.text.TextUtils;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.utils.Stopwatch;

import java.util.List;

public class NetworkStats {
    public long numberOfRequests;
    public long numberOfSuccessfulRequests;
    public long numberOfErrorRequests;
    public long numberOfConsecutiveSuccessfulRequests;
    public long numberOfConsecutiveErrorRequests;
    /**
     * Starts true, so a first request that fails resets the error streak to 0 before counting it
     * as 1.
     */
    public boolean isLastRequestSucess;
    public float requestThroughputInSecs;
    public int bytesPerRequest;
    public long totalBytes;
    public double requestSeconds;
    public double totalSeconds;
    public Stopwatch stopWatch;
    public long numberOfCacheMisses;
    /**
     * Static, so every instance reads and adds to the same count, and resetStats leaves it as it
     * is.
     */
    public volatile static int numberOfCacheHits = 0;

    /**
     * requestSeconds, the streak counters and numberOfCacheMisses are not set here and keep Java's
     * default of 0.
     */
    public NetworkStats()
    {
        stopWatch = new Stopwatch();
        setNumberOfRequests(0);
        setNumberOfSuccessfulRequests(0);
        setNumberOfErrorRequests(0);
        setIsLastRequestSucess(true);
        setRequestThroughputInSecs(0);
        setBytesPerRequest(0);
        setTotalBytes(0);
        setTotalSeconds(0);
    }

    public static double getSizeInGBs(int bytesPerRequest)
    {
        // Each step divides by 1024, so 2048 bytes is 2.0 KB, 1,048,576 bytes is 1.0 MB, and
        // 1,073,741,824 bytes is 1.0 GB.
        double sizeInGBs = getSizeInMBs(bytesPerRequest) / 1024.0;
        return sizeInGBs;
    }

    public static double getSizeInKBs(int bytesPerRequest)
    {
        double sizeInKbits = bytesPerRequest / 1024.0;
        return sizeInKbits;
    }

    public static double getSizeInMBs(int bytesPerRequest)
    {
        double sizeInMbits = getSizeInKBs(bytesPerRequest) / 1024.0;
        return sizeInMbits;
    }

    public static String getSizeInString(int bytesPerRequest)
    {
        String returnString;
        double sizeInGBs = getSizeInGBs(bytesPerRequest);
        // Picks the largest unit whose value is at least 1: 5,242,880 bytes is 0.00488 GB, so it
        // prints "5.00 MB", and 500 bytes prints "0.49 KB". The format uses the default locale.
        if (sizeInGBs >= 1.0)
        {
            returnString = String.format("%.02f GB", sizeInGBs);
        }
        else if (sizeInGBs >= 0.0009765625) //  anything less than 0.000976562 = 1/1024 GB
        {
            double sizeInMBs = sizeInGBs * 1024.0;
            returnString = String.format("%.02f MB", sizeInMBs);
        }
        else
        {
            double sizeInKBs =  sizeInGBs * 1024.0 * 1024.0;
            returnString = String.format("%.02f KB", sizeInKBs);
        }

        return returnString;
    }

    /**
     * Uses double division, so 0 seconds gives Infinity, or NaN when the byte count is also 0,
     * rather than an exception. For example, 1,048,576 bytes in 2 s is 4,194,304 bits/s.
     */
    public static double getThroughputInBitsps(int bytesPerRequest, double requestSeconds)
    {
        // bytes * 8 bits / seconds
        double throughputbps = (bytesPerRequest * 8.0) / requestSeconds;
        return throughputbps;
    }

    public static double getThroughputInKbps(int bytesPerRequest, double requestSeconds)
    {
        // bytes * 8 bits / 1024 / seconds
        double throughoutKbps = getThroughputInBitsps(bytesPerRequest, requestSeconds) / 1024.0;
        return throughoutKbps;
    }

    public static double getThroughputInMbps(int bytesPerRequest, double requestSeconds)
    {
        // bytes * 8 bits / 1024 / 1024 /seconds
        double throughputMbps = getThroughputInKbps(bytesPerRequest, requestSeconds) / 1024.0;
        return throughputMbps;
    }

    public static String getThroughputInString(int bytesPerRequest, double requestSeconds)
    {
        String returnString;
        // 1,048,576 bytes in 2 s gives 4.0 here and prints "4.00 Mb/s". Infinity passes the first
        // test and prints "Infinity Mb/s", while NaN fails every test and prints "NaN bits/s".
        double throughputInMBs = getThroughputInMbps(bytesPerRequest, requestSeconds);
        if (throughputInMBs >= 1.0)
        {
            returnString = String.format("%.02f Mb/s", throughputInMBs);
        }
        else if (throughputInMBs >= 0.0009765625)//  anything less than 0.000976562 = 1/1024 MB
        {
            double sizeInKBs = throughputInMBs * 1024.0;
            returnString = String.format("%.02f Kb/s", sizeInKBs);
        }
        else
        {
            double throughputbps =  throughputInMBs * 1024.0 * 1024.0;
            returnString = String.format("%.02f bits/s", throughputbps);
        }

        return returnString;
    }

    /**
     * Success path that does not count the request, since the start method already did. The last
     * request's bytes and seconds replace the previous ones while the totals add them, e.g. 1000
     * then 500 bytes leave bytesPerRequest at 500 and totalBytes at 1500.
     */
    public void completeRecordingRequestStats(int bytesPerRequest)
    {
        stopWatch.stop();
        setBytesPerRequest(bytesPerRequest);
        setRequestSeconds(stopWatch.getRuntimeInSeconds());

        setTotalBytes(getTotalBytes() + bytesPerRequest);
        setTotalSeconds(getTotalSeconds() + stopWatch.getRuntimeInSeconds());

        recordConsecutiveSuccessfulRequest();
    }

    public void endRecordingProxyStats(Object serviceResponseObject)
    {
        // Any other argument type throws ClassCastException here.
        ServiceResponse serviceResponse = (ServiceResponse) serviceResponseObject;
        if (serviceResponse.isSuccess())
        {
            // This log shows the hit count from before this response is classified.
            Logger.log(Logger.debug, "proxy hit#:{} - {}",
                    getNumberOfCacheHits(),
                    serviceResponse.getHttpResponse().getHttpHeaderFields());

            String key = "X-Cache-Lookup";
            // Looked up by this exact key in the header map. A missing header gives "" and counts
            // as a miss, and a list of values is joined with no separator.
            List headerField = (List) serviceResponse.getHttpResponse().getHttpHeaderFields().get(key);
            String xCacheLookup = headerField == null ? "" : TextUtils.join("", headerField);
            Logger.log(Logger.trace, "X-Cache-Lookup:{}", xCacheLookup);

            // Runs before the cache check, so hits and misses both count as successful requests,
            // with their transfer size added.
            this.completeRecordingRequestStats((int) serviceResponse.getHttpResponse().getTransferSize());
            // Case-insensitive prefix test: "HIT from proxy" is a hit, and "MISS from proxy" is a
            // miss.
            if (xCacheLookup.toLowerCase().startsWith("hit"))
            {
                numberOfCacheHits++;
                Logger.log(Logger.debug, "proxy hit#:{} - {}",
                        numberOfCacheHits,
                        serviceResponse.getHttpResponse().getHttpHeaderFields());
            }
            else
            {
                numberOfCacheMisses++;
                Logger.log(Logger.debug, "proxy miss#:{} - {}",
                        numberOfCacheMisses,
                        serviceResponse.getHttpResponse().getHttpHeaderFields());
            }
        }
        else
        {
            // A failed response stops the stopwatch and counts an error, adding nothing to the
            // byte or second totals.
            endRecordingRequestStatsWithError();
        }
    }

    public void endRecordingRequestStatsWithError()
    {
        stopWatch.stop();

        recordConsecutiveErrorRequest();
    }

    public int getBytesPerRequest()
    {
        return bytesPerRequest;
    }

    public boolean getIsLastRequestSuccess()
    {
        return isLastRequestSucess;
    }

    public long getNumberOfCacheHits()
    {
        return numberOfCacheHits;
    }

    public long getNumberOfCacheMisses()
    {
        return numberOfCacheMisses;
    }

    public long getNumberOfConsecutiveErrorRequests()
    {
        return numberOfConsecutiveErrorRequests;
    }

    public long getNumberOfConsecutiveSuccessfulRequests()
    {
        return numberOfConsecutiveSuccessfulRequests;
    }

    public long getNumberOfErrorRequests()
    {
        return numberOfErrorRequests;
    }

    public long getNumberOfRequests()
    {
        return numberOfRequests;
    }

    public long getNumberOfSuccessfulRequests()
    {
        return numberOfSuccessfulRequests;
    }

    public double getRequestSeconds()
    {
        return requestSeconds;
    }

    public String getRequestStatsSummary()
    {
        // Describes only the most recent completed request, from bytesPerRequest and
        // requestSeconds.
        String requestStatsSummary = String.format("%s bytes in %f seconds, throughput:%s",
                NetworkStats.getSizeInString(getBytesPerRequest()),
                getRequestSeconds(),
                NetworkStats.getThroughputInString(getBytesPerRequest(), getRequestSeconds()));
        return requestStatsSummary;
    }

    public float getRequestThroughputInSecs()
    {
        return requestThroughputInSecs;
    }

    public Stopwatch getStopwatch()
    {
        return stopWatch;
    }

    public long getTotalBytes()
    {
        return totalBytes;
    }

    public double getTotalSeconds()
    {
        return totalSeconds;
    }

    public String getTotalStatsSummary()
    {
        // The totals are narrowed to int to fit the static helpers' parameter.
        String totalStatsSummary = String.format("%s bytes in %f seconds, throughput:%s",
                NetworkStats.getSizeInString((int) getTotalBytes()),
                getTotalSeconds(),
                NetworkStats.getThroughputInString((int)getTotalBytes(), getTotalSeconds()));
        return totalStatsSummary;
    }

    /**
     * Each streak resets only when its own kind resumes after the other kind. After S, S, E the
     * success streak still reads 2 and the error streak 1, and a following S resets the success
     * streak and makes it 1.
     */
    public void recordConsecutiveErrorRequest()
    {
        numberOfErrorRequests++;
        if (this.getIsLastRequestSuccess()) this.setNumberOfConsecutiveErrorRequests(0);
        numberOfConsecutiveErrorRequests++;
        setIsLastRequestSucess(false);
    }

    public void recordConsecutiveSuccessfulRequest()
    {
        numberOfSuccessfulRequests++;
        if (!this.getIsLastRequestSuccess()) this.setNumberOfConsecutiveSuccessfulRequests(0);
        numberOfConsecutiveSuccessfulRequests++;
        setIsLastRequestSucess(true);
    }

    public void resetStats()
    {
        // Leaves both streak counters and both cache counters unchanged.
        stopWatch.stop();
        setNumberOfRequests(0);
        setNumberOfSuccessfulRequests(0);
        setNumberOfErrorRequests(0);
        setIsLastRequestSucess(true);
        setRequestThroughputInSecs(0);
        setBytesPerRequest(0);
        setTotalBytes(0);
        setRequestSeconds(0);
        setTotalSeconds(0);
    }

    public void setBytesPerRequest(int bytesPerRequest)
    {
        this.bytesPerRequest = bytesPerRequest;
    }

    public void setIsLastRequestSucess(boolean isLastRequestSucess)
    {
        this.isLastRequestSucess = isLastRequestSucess;
    }

    public void setNumberOfCacheMisses(long newNumberOfCacheMisses)
    {
        numberOfCacheMisses = newNumberOfCacheMisses;
    }

    public void setNumberOfConsecutiveErrorRequests(long newErrorCount)
    {
        this.numberOfConsecutiveErrorRequests = newErrorCount;
    }

    public void setNumberOfConsecutiveSuccessfulRequests(long newSuccessCount)
    {
        this.numberOfConsecutiveSuccessfulRequests = newSuccessCount;
    }

    public void setNumberOfErrorRequests(long newNumberOfErrorRequests)
    {
        this.numberOfErrorRequests = newNumberOfErrorRequests;
    }

    public void setNumberOfRequests(long newNumberOfRequests)
    {
        this.numberOfRequests = newNumberOfRequests;
    }

    public void setNumberOfSuccessfulRequests(long newNumberOfSuccessfulRequests)
    {
        this.numberOfSuccessfulRequests = newNumberOfSuccessfulRequests;
    }

    public void setRequestSeconds(double requestSeconds)
    {
        this.requestSeconds = requestSeconds;
    }

    public void setRequestThroughputInSecs(float requestThroughputInSecs)
    {
        this.requestThroughputInSecs = requestThroughputInSecs;
    }

    public void setTotalBytes(long totalBytes)
    {
        this.totalBytes = totalBytes;
    }

    public void setTotalSeconds(double totalSeconds)
    {
        this.totalSeconds = totalSeconds;
    }

    /**
     * Takes the same steps as startRecordingRequestStats.
     */
    public void startRecordingProxyStats()
    {
        numberOfRequests++;

        stopWatch.start();
    }

    public void startRecordingRequestStats()
    {
        numberOfRequests++;

        stopWatch.start();
    }

    public void stopwatchStart()
    {
        stopWatch.start();
    }

    public void stopwatchStop()
    {
        stopWatch.stop();
    }

    /**
     * Adds the other instance's success, error, byte and second totals and copies its last-request
     * bytes and seconds. numberOfRequests, the streaks and the cache misses are not merged.
     */
    public void updateStats(NetworkStats newStats)
    {
        setNumberOfSuccessfulRequests(this.getNumberOfSuccessfulRequests() + newStats.getNumberOfSuccessfulRequests());
        setNumberOfErrorRequests(this.getNumberOfErrorRequests() + newStats.getNumberOfErrorRequests());
        setBytesPerRequest(newStats.getBytesPerRequest());
        setRequestSeconds(newStats.getRequestSeconds());
        setTotalBytes(this.getTotalBytes() + newStats.getTotalBytes());
        setTotalSeconds(this.getTotalSeconds() + newStats.getTotalSeconds());
    }

}
