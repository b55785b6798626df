/*
 * Polls one service URL on a fixed cycle and fills a dashboard object from the JSON replies. Two
 * threads share a request queue and a response queue. The update daemon queues the URL, waits for
 * the reply, parses it into the dashboard under the instance lock, and then sleeps. The download
 * daemon takes each URL, runs execute, and queues the reply. Without a dashboard, callers feed the
 * download daemon through putNetworkRequest and poll for replies with getNetworkReply. The service
 * URLs are static, so the static setters must run before the four-argument constructor builds its
 * request URL; stopCyclicalService ends both loops with an exit flag plus end-of-stream tasks.
 */
package com.evsara.mdt.network.operations;

import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.network.utils.JsonDashboard;
import com.evsara.mdt.network.utils.JsonDashboardScoringETA;
import com.evsara.mdt.network.utils.ServiceResponse;
import com.evsara.mdt.utils.PriorityProducerConsumerQueue;
import com.evsara.mdt.utils.QueueTask;

import java.io.IOException;

/**
 * Keeps one dashboard up to date by polling a service URL. A download daemon takes URLs from
 * requestQueue, runs them, and puts a reply for each on responseQueue. The optional
 * update daemon feeds it one request per cycle.
 */
public class CyclicalDownload extends NetworkOperation {

	/**
	 * Only the download daemon takes from requestQueue and puts normal replies on responseQueue;
	 * stopCyclicalService also puts end-of-stream tasks on both queues.
	 */
	private PriorityProducerConsumerQueue requestQueue;
	private PriorityProducerConsumerQueue responseQueue;

	/**
	 * Built by setActiveServiceUrl as activeServiceRootUrl/serviceRelativeUrl; being static, it is
	 * shared by every instance and is read when the four-argument constructor builds requestUrl.
	 */
	private static String activeServiceUrl;
	private static double defaultConnectionTimeout = 90; // seconds
	private static String primaryServiceRootUrl;
	private static String secondaryServiceRootUrl;
	private static String activeServiceRootUrl;
	private static String serviceRelativeUrl;
	private static boolean isServiceSwitchable;
	
	/**
	 * Fixed phase lengths for the simulated countdown: 180 seconds queued, then 120 grading, 300
	 * in total. The counters below are static, so every instance and every caller of
	 * getCurrentDashboardSimulated advances the same clock.
	 */
	static int gradingTimeFixed = 120; // seconds
	static int queueTimeFixed = 180; // seconds
	static int totalTimeFixed = 300; // seconds
	static int gradingTime = 0;
	static int queueTime = 0;
	static int elapsedTime = 0;

	private JsonDashboard dashboard;
	private int dashboardUpdateFrequency;

	// Download daemon
	private Thread downloadDaemon;
	/**
	 * Volatile because stopCyclicalService sets it on the caller's thread while both daemon
	 * threads read it at the top of their loops.
	 */
	private volatile boolean isNetworkOperationDownloadDaemonExit = false;

	// Periodic dashboard update daemon
	private Thread updateDaemon;

	/**
	 * Delegates with capacity 0 for both queues and starts only the download daemon.
	 */
	public CyclicalDownload() {
		this(0,0);
	}

	/**
	 * With an active service URL A/svc, relativeUrl status and masterCall m, requestUrl becomes
	 * A/svc/status?masterCall=m; without masterCall it becomes A/svc/status.
	 */
	public CyclicalDownload(JsonDashboard dashboard, int dashboardUpdateFrequency, String relativeUrl, String masterCall) {
		this.numberOfRequests = 0;

		this.requestQueue = new PriorityProducerConsumerQueue(1);
		this.responseQueue = new PriorityProducerConsumerQueue(1);
		
		this.downloadDaemon = new Thread(new Runnable() {
			@Override
			public void run() {
				networkOperationDownloadDaemon();
			}
		}, "CyclicalDownload.networkOperationDownloadDaemon");

		this.downloadDaemon.start();
		Logger.log(Logger.info, "Started networkOperationDownloadDaemon");

		this.dashboardUpdateFrequency = dashboardUpdateFrequency;
		this.dashboard = dashboard;

		if(masterCall != null) {
			this.requestUrl = String.format("%s/%s?masterCall=%s", CyclicalDownload.getActiveServiceUrl(), relativeUrl, masterCall);
		}
		else {
			this.requestUrl = String.format("%s/%s", CyclicalDownload.getActiveServiceUrl(), relativeUrl);
		}

		Logger.log(Logger.debug, "request url for cyclical operation:{}", this.requestUrl);

		// Started only after requestUrl and dashboard are assigned; Thread.start makes those
		// writes visible to the new thread.
		this.updateDaemon = new Thread(new Runnable() {
			@Override
			public void run() {
				updateDashboardDaemon();
			}
		}, "CyclicalDownload.updateDashboardDaemon");

		this.updateDaemon.start();
		Logger.log(Logger.info, "Started updateDashboardDaemon");
	}

	/**
	 * Queue-driven mode with no dashboard and no update daemon. The request count starts at 0
	 * whatever numberOfRequests is passed.
	 */
	public CyclicalDownload(int numberOfRequests, int capacity){
		this.numberOfRequests = 0;

		this.requestQueue = new PriorityProducerConsumerQueue(capacity);
		this.responseQueue = new PriorityProducerConsumerQueue(capacity);
		this.dashboardUpdateFrequency = 0;
		
		this.downloadDaemon = new Thread(new Runnable() {
			@Override
			public void run() {
				networkOperationDownloadDaemon();
			}
		}, "CyclicalDownload.networkOperationDownloadDaemon");

		this.downloadDaemon.start();
		Logger.log(Logger.info, "Started networkOperationDownloadDaemon");
	}

	/**
	 * Downloads requestUrl into memory with the standard request. It updates the response's stats
	 * from the connection before resetting the connection's stats. A success is recorded with its
	 * byte count; a failure first goes through processServiceError and is then recorded as an
	 * error.
	 */
	public ServiceResponse execute() throws IOException {
		
		startRecordingRequestStats();
		this.urlRequest = getStandardUrlRequest();
		
		ServiceResponse serviceResponse = new ServiceResponse(this.urlConn.download(this.urlRequest));
		serviceResponse.getHttpResponse().updateStats(this.urlConn);
		this.urlConn.resetStats();
		
		if(serviceResponse.isSuccess())
		{
			Logger.log(Logger.trace, "initialized serviceResponse for successful transfer:{}", new String(serviceResponse.getHttpResponse().getResponseData()));
			completeRecordingRequestStats(serviceResponse.getHttpResponse().getBytesPerRequest());
		}
		else
		{
			processServiceError(serviceResponse);
			
			Logger.log(Logger.trace, "initialized serviceResponse for bad transfer, error:{}",serviceResponse.getError());
			endRecordingRequestStatsWithError();
		}
		
		return serviceResponse;
	}
	
	/**
	 * Takes copy() while holding the same lock the update daemon holds during setValues, so a
	 * reply is never read half applied.
	 */
	public JsonDashboard getCurrentDashboard() {
		// Synchronized so as to read all values at once
		synchronized (this) {
			return dashboard.copy();
		}
	}

	// Used for displaying continuous countdown
	// elapsed = delta seconds from elapsed ticker
	public JsonDashboard getCurrentDashboardSimulated(int elapsed) {
		// The dashboard must be a JsonDashboardScoringETA; any other type makes this cast throw
		// ClassCastException.
		JsonDashboardScoringETA dash = (JsonDashboardScoringETA) dashboard;
		synchronized (this) {
			dash = dash.copy();
		}

		// Trace with elapsed=60 on each call: totals of 60, 120 and 180 give queued with 120, 60
		// and 0 seconds left, and grading stays at 120. A total of 240 gives grading with 60 left.
		// A total of 300 gives complete and is rolled back to 240, so every later call lands on
		// 300 again and stays complete.
		elapsedTime += elapsed;
		if(elapsedTime <= queueTimeFixed) {
			queueTime += elapsed;
			dash.setCurrentState("queued");
			dash.setQueueingTime(queueTimeFixed-queueTime);
			dash.setGradingTime(gradingTimeFixed);
			dash.setTotalTime(dash.getQueueingTime() + dash.getGradingTime());
		}
		else if (elapsedTime >= totalTimeFixed) {
			// Restores the previous total so the shared clock stops growing once complete.
			elapsedTime -= elapsed;
			dash.setCurrentState("complete");
			dash.setQueueingTime(0);
			dash.setGradingTime(0);
			dash.setTotalTime(0);
		}
		else {
			gradingTime += elapsed;
			dash.setCurrentState("grading");
			dash.setQueueingTime(0);
			dash.setGradingTime(gradingTimeFixed - gradingTime);
			dash.setTotalTime(dash.getQueueingTime() + dash.getGradingTime());
		}
		return dash;
	}
	
	/**
	 * Non-blocking: returns null when no reply is waiting or the request failed with an IO error.
	 */
	public ServiceResponse getNetworkReply(String uri) {
		QueueTask replyTask = responseQueue.tryDequeue();
		if(replyTask == null)
			return null;
		return (ServiceResponse) replyTask.getPayload();
	}

	public static String getActiveServiceUrl() {
		return activeServiceUrl;
	}

	public static double getDefaultConnectionTimeout() {
		return defaultConnectionTimeout;
	}

	public static String getPrimaryServiceRootUrl() {
		return primaryServiceRootUrl;
	}

	public static String getSecondaryServiceRootUrl() {
		return secondaryServiceRootUrl;
	}

	public static String getServiceRelativeUrl() {
		return serviceRelativeUrl;
	}

	public static boolean isServiceUrlSwitchable() {
		return isServiceSwitchable;
	}

	/**
	 * Runs until the exit flag is set or an EOS task arrives. Every response is put on the
	 * response queue; after an IOException the reply carries a null payload.
	 */
	public void networkOperationDownloadDaemon() {
		try {
			Thread.sleep(500);
			Logger.log(Logger.debug, "daemon starting");
			Reachability reach = Reachability.getInstance();

			while(!isNetworkOperationDownloadDaemonExit) {
				final QueueTask requestSvc = requestQueue.dequeue();
				// The flag is checked again after dequeue because stopCyclicalService sets it
				// before queuing the end-of-stream task that releases this call.
				if(isNetworkOperationDownloadDaemonExit || (requestSvc.getCommand() == QueueTask.MDTQueueTask_Command.Command_EOS)){
					break;
				}

				// payload is request url
				this.requestUrl = (String) requestSvc.getPayload();

				reach.getTransferPermission(this.requestUrl, "4096");
				try {
					ServiceResponse serviceResponse = execute();
					requestSvc.setPayload(serviceResponse);

					responseQueue.enqueue(requestSvc);
				}
				catch (final IOException e) {
					Logger.log(Logger.error, "IO exception:{}", e.getMessage());
					requestSvc.setPayload(null);
					responseQueue.enqueue(requestSvc);
				}
			}

			Logger.log(Logger.info, "daemon exiting");
			Thread.sleep(1000);
		} catch (Exception ex) {
			Logger.log(Logger.error, "exception:{}", ex.getMessage());
		}
	}

	/**
	 * Queues one URL for the download daemon at default priority; the reply comes back through
	 * getNetworkReply.
	 */
	public void putNetworkRequest(String uri)
	{
		QueueTask q = new QueueTask(
				"network-request-task", 
				QueueTask.MDTQueueTask_Type.NetworkCyclicOperation,
				QueueTask.MDTQueueTask_Command.SendNetworkRequest, 
				QueueTask.MDTQueueTask_Priority.DEFAULT,
				uri);

		requestQueue.enqueue(q);
	}

	public void setDashboardUpdateFrequency(int frequency) {
		this.dashboardUpdateFrequency = frequency;
	}

	public static void setDefaultConnectionTimeout(double time) {
		CyclicalDownload.defaultConnectionTimeout = time;
	}

	/**
	 * Makes the primary root active and rebuilds activeServiceUrl at once, so call
	 * setServiceRelativeUrl first; String.format writes a null relative part as the text null.
	 */
	public static void setPrimaryServiceRootUrl(String primaryServiceRootUrl) {
		CyclicalDownload.primaryServiceRootUrl = primaryServiceRootUrl;
		CyclicalDownload.activeServiceRootUrl = primaryServiceRootUrl;
		CyclicalDownload.setActiveServiceUrl();
	}

	public static void setSecondaryServiceRootUrl(String secondaryServiceRootUrl) {
		CyclicalDownload.secondaryServiceRootUrl = secondaryServiceRootUrl;
	}

	/**
	 * Does not rebuild activeServiceUrl; it takes effect only at the next setPrimaryServiceRootUrl
	 * or setActiveServiceUrl.
	 */
	public static void setServiceRelativeUrl(String serviceRelativeUrl) {
		CyclicalDownload.serviceRelativeUrl = serviceRelativeUrl;
	}

	public static void setActiveServiceUrl() {
		activeServiceUrl = String.format("%s/%s", CyclicalDownload.activeServiceRootUrl, CyclicalDownload.serviceRelativeUrl);
	}

	public static void isServiceUrlSwitchable(boolean isServiceSwitchable) {
		CyclicalDownload.isServiceSwitchable = isServiceSwitchable;
	}

	/**
	 * Pending requests are drained so that the MAX-priority end-of-stream task is what the
	 * download daemon takes next. The flag is set before that task so the loop exits once
	 * released. Old replies are drained before a fresh end-of-stream reply is queued for the
	 * update daemon.
	 */
	public void stopCyclicalService() {
		requestQueue.drain();
		isNetworkOperationDownloadDaemonExit = true;

		// Send EOS to indicate exit from daemon
		QueueTask q = new QueueTask(
				"network-request-task", 
				QueueTask.MDTQueueTask_Type.NetworkCyclicOperation,
				QueueTask.MDTQueueTask_Command.Command_EOS, 
				QueueTask.MDTQueueTask_Priority.MAX,
				null);
		requestQueue.enqueue(q);
		responseQueue.drain();

		// Send EOS to release the update daemon if it waits for a reply
		if(updateDaemon != null) {
			QueueTask eos = new QueueTask(
					"network-request-task", 
					QueueTask.MDTQueueTask_Type.NetworkCyclicOperation,
					QueueTask.MDTQueueTask_Command.Command_EOS, 
					QueueTask.MDTQueueTask_Priority.MAX,
					null);
			responseQueue.enqueue(eos);
		}
	}

	/**
	 * Each cycle queues this.requestUrl, waits for the reply, applies a successful body to the
	 * dashboard under the instance lock, and sleeps for dashboardUpdateFrequency seconds, so a
	 * frequency of 0 polls without a pause. A null payload from an IO error is skipped without
	 * logging, and the cycle still sleeps.
	 */
	public void updateDashboardDaemon() {
		try {
			Thread.sleep(500);
			Logger.log(Logger.info, "daemon starting");

			while(!isNetworkOperationDownloadDaemonExit) {
				
				QueueTask q = new QueueTask(
						"network-request-task", 
						QueueTask.MDTQueueTask_Type.NetworkCyclicOperation,
						QueueTask.MDTQueueTask_Command.SendNetworkRequest, 
						QueueTask.MDTQueueTask_Priority.DEFAULT,
						this.requestUrl);

				requestQueue.enqueue(q);
				Logger.log(Logger.debug, "queueing request, waiting for reply");

				QueueTask replyTask = responseQueue.dequeue();
				if(replyTask.getCommand() == QueueTask.MDTQueueTask_Command.Command_EOS) {
					break;
				}
				ServiceResponse serviceResponse = (ServiceResponse) replyTask.getPayload();
				// Counts every reply, failed ones too, so the first-iteration block below runs
				// only when the very first reply succeeded.
				numberOfRequests++;

				if(serviceResponse != null && serviceResponse.isSuccess()){
					String dashboardString = new String(serviceResponse.getHttpResponse().getResponseData());
					Logger.log(Logger.debug, "successful response received, body:{}", dashboardString);
					Logger.log(Logger.trace, "parsing response, result:{}", dashboardString);

					// Synchronized so as to update all values at once
					synchronized (this) {
						// Update dashboard from json response during CYCLICAL download
						dashboard.setValues(dashboardString);
						Logger.log(Logger.debug, "de-serialized scoring ETA:{}",((JsonDashboardScoringETA)dashboard));

						// First iteration
						if(numberOfRequests == 1) {
							JsonDashboardScoringETA dash = (JsonDashboardScoringETA) dashboard;
							JsonDashboardScoringETA initialDash = (JsonDashboardScoringETA) getCurrentDashboard();
							dash.setCurrentState("grading");
							dash.setGradingTime(dashboardUpdateFrequency);
							dash.setTotalTime(dash.getQueueingTime() + dash.getGradingTime());
							
							Logger.log(Logger.debug, "simulating remaining time, \n original values values:{} \n simulated values:{}",initialDash.toString(),dash.toString());
						}
					}
				}
				else if(serviceResponse != null)
				{
					Logger.log(Logger.error,"Found Service Error: {}", serviceResponse.getError());
				}

				// Update frequency is in seconds
				Thread.sleep(dashboardUpdateFrequency * 1000);
			}

			Logger.log(Logger.info, "daemon exiting");
			Thread.sleep(1000);
		} catch (Exception ex) {
			Logger.log(Logger.error, "exception:{}", ex.getMessage());
		}
	}
}
