/*
 * Turns a test definition JSON file into a TellTest model and manages the running test as the
 * single TestMgr instance. getRepresentationFromFile registers four custom Gson deserializers
 * (test, section, item, active frame). These hand nested elements to one another through the
 * deserialization context, and the finished model is passed to TELLTestDefinitionValidator. The
 * manager side prepares a test in initTest or restoreTest by loading it, building a fresh
 * ExecutionQueue and, where needed, blocking until its resources are local. startTest then runs
 * it. getUploadStatusInfo reads the saved TestDescriptor of every test directory to report upload
 * progress, and a map of download workers is kept in step by a finish listener.
 */
package com.melvivik.tell.test;

import android.graphics.RectF;

import app.tell.model.ActiveFrameResource;
import app.tell.model.AudioResource;
import app.tell.model.TellItem;
import app.tell.model.TellResource;
import app.tell.model.TellSection;
import app.tell.model.TellTest;
import app.tell.model.TextResource;
import app.tell.model.VideoResource;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvivik.tell.components.asynctasks.AsyncDownloadTest;
import com.melvivik.tell.test.representation.TELLTestDefinitionValidator;
import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.system.Error;
import com.evsara.mdt.system.Result;
import com.evsara.mdt.test.ExecutionDetour;
import com.evsara.mdt.test.ExecutionQueue;
import com.evsara.mdt.test.ExecutionQueueResourceDownloadDelegate;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.test.UploadState;
import com.evsara.mdt.utils.DateUtil;
import com.evsara.mdt.utils.MdtStateModule;
import com.evsara.mdt.utils.Stopwatch;
import com.dd.plist.NSDate;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TELLTestMgr extends TestMgr {

	/**
	 * Keyed by the id given to addDownloadWorker, but entries are removed by the finishing task's
	 * getTestId(). A worker is only dropped on completion if it was registered under its own test
	 * id.
	 */
	private Map<String, AsyncDownloadTest> downloadWorkers = new HashMap<String, AsyncDownloadTest>();

	/**
	 * returns a TellTest object built from the given test definition file
	 */
	public static TellTest buildTestRepresentation(String representationJson) throws IOException {
		// The argument is used as a file name and passed through unchanged.
		return getRepresentationFromFile(representationJson);
	}

	/**
	 * Reads the file's JSON and builds a Gson with the four deserializers below, so every nested
	 * section, item and active frame goes through its own adapter. Each adapter first fills scalar
	 * fields with a plain new Gson(), which uses reflection only. Calling the context for the same
	 * type instead would re-enter the adapter itself.
	 */
	public static TellTest getRepresentationFromFile(String fileName) throws IOException {
		String json = TestMgr.getJsonStringFromFile(fileName);
		GsonBuilder gsonBuilder = new GsonBuilder();
		JsonDeserializer testDeserializer = new JsonDeserializer() {
			@Override
			public TellTest deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
				JsonObject testJsonObject = element.getAsJsonObject();
				// Some files wrap the definition in a "test" object. That inner object is handed
				// back to the context, which runs this same deserializer again on the unwrapped
				// element.
				if(testJsonObject.get("test")!=null){
					return context.deserialize(testJsonObject.get("test"), TellTest.class);
				}
				// Plain Gson fills the simple fields; the resource and section lists are then
				// rebuilt from the nested "resources" and "sections" objects below and replace
				// whatever reflection produced.
				TellTest test= new Gson().fromJson(element, TellTest.class);
				JsonObject resourcesJsonObject=testJsonObject.getAsJsonObject("resources");
				JsonObject sectionJsonObject=testJsonObject.getAsJsonObject("sections");
				if(resourcesJsonObject!=null){
					List<TellResource> resources=new ArrayList<TellResource>();
					Map<String,TellResource> instResources=new HashMap<String,TellResource>();
					JsonElement resourceElement=resourcesJsonObject.get("resource");
					JsonArray resourceArray;
					// The "resource" key may hold one object or an array. A single object is
					// wrapped in a one-element array so the loop below handles both shapes the
					// same way.
					if(resourceElement!=null&&resourceElement.isJsonObject()){
						resourceArray=new JsonArray();
						resourceArray.add(resourceElement);
					}else{
						resourceArray=resourceElement.getAsJsonArray();
					}
					for(JsonElement resource:resourceArray){
						TellResource tellResource = context.deserialize(resource, TellResource.class);
						resources.add(tellResource);
						String rid = tellResource.getRid();
						// Instruction-type resources are indexed by rid as well as kept in the
						// full list. For example, a rid "S1.Inst" lands in both collections and
						// "S1.Main" only in the list. "OverallVideo" must match exactly, while
						// "CalibrationVideo" may appear anywhere in the rid.
						if(rid.contains(".Inst")||rid.contentEquals("OverallVideo")||rid.contains("CalibrationVideo")){
							instResources.put(rid, tellResource);
						}
					}
					test.setResources(resources);
					test.setInstResources(instResources);
				}
				if(sectionJsonObject!=null){
					List<TellSection> sections= new ArrayList<TellSection>();
					JsonElement sectionElement = sectionJsonObject.get("section");
					// A single section object gives a one-element list. Any other shape leaves the
					// list empty, and the empty list is still set on the test.
					if(sectionElement instanceof JsonObject){
						sections.add(context.deserialize(sectionJsonObject.get("section").getAsJsonObject(), TellSection.class));
					} else if(sectionElement instanceof JsonArray){
						for(JsonElement sectionJsonEl:sectionJsonObject.get("section").getAsJsonArray()){
							TellSection section = context.deserialize(sectionJsonEl, TellSection.class);
							sections.add(section);
						}
					}
					test.setSections(sections);
				}
				return test;
			}
		};

		JsonDeserializer sectionDeserializer= new JsonDeserializer() {
			@Override
			public TellSection deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
				JsonObject sectionJsonObject=element.getAsJsonObject();
				TellSection section=new Gson().fromJson(element, TellSection.class);
				// The description is read straight from the JSON "description" key as a string and
				// stored through setSectionDescription.
				section.setSectionDescription(element.getAsJsonObject().get("description").getAsString());
				JsonElement itemJsonElement=sectionJsonObject.get("item");
				// itemCount counts top-level items. questionCount adds the sub-item count for
				// items that have sub-items and 1 for items that do not. Two items, one with three
				// sub-items, give itemCount 2 and questionCount 4. Both counts are only set when
				// an "item" key exists.
				int questionCount=0;
				int itemCount=0;
				List<TellItem> items = new ArrayList<TellItem>();
				if(itemJsonElement!=null){
					if(itemJsonElement.isJsonArray()){
						for(JsonElement itemJson:itemJsonElement.getAsJsonArray()){
							itemCount++;
							TellItem item = context.deserialize(itemJson, TellItem.class);
							// The section's item type and group overwrite the values on each item
							// and on its direct sub-items. The item deserializer itself never sets
							// them.
							item.setItemType(section.getItemType());
							item.setGroup(section.getGroup());
							if (item.getSubItems()!=null){
								questionCount=questionCount+item.getSubItems().size();
								for(TellItem subItem:item.getSubItems()){
									subItem.setItemType(section.getItemType());
									subItem.setGroup(section.getGroup());
								}
							}else{
								questionCount++;
							}
							items.add(item);
						}
					} else{
						// A lone "item" object is handled like one array entry, so the counts come
						// out as 1 item and either 1 or its sub-item count as questions.
						TellItem item = context.deserialize(itemJsonElement, TellItem.class);
						item.setItemType(section.getItemType());
						item.setGroup(section.getGroup());
						itemCount++;
						if (item.getSubItems()!=null){
							questionCount+=item.getSubItems().size();
							for(TellItem subItem:item.getSubItems()){
								subItem.setItemType(section.getItemType());
								subItem.setGroup(section.getGroup());
							}
						}else{
							questionCount++;
						}
						items.add(item);
					}
					section.setQuestionCount(questionCount);
					section.setItemCount(itemCount);
				}
				section.setItems(items);
				return section;
			}
		};

		// Builds an item whose media maps are filled from the "resources" object. Each of "image",
		// "text", "video" and "audio" may be one object or an array, and keys are numbered from 1,
		// e.g. "image1", "image2". Instruction media is merged in afterwards, and nested sub-items
		// recurse through the context.
		JsonDeserializer itemDeserializeer= new JsonDeserializer() {
			@Override
			public TellItem deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
				JsonObject itemJsonObject = element.getAsJsonObject();
				Gson gson = new Gson();
				TellItem item = new Gson().fromJson(element, TellItem.class);
				JsonElement resourcesJsonObject = itemJsonObject.get("resources");
				List<String> responses = new ArrayList<String>();
				JsonElement instructionResources = itemJsonObject.get("instructionResources");
				if(resourcesJsonObject!=null && resourcesJsonObject.isJsonObject()){
					JsonObject resObject = resourcesJsonObject.getAsJsonObject();
					JsonElement imageElement = resObject.get("image");
					if(imageElement!=null){
						HashMap<String,TellResource> images=new HashMap<String,TellResource>();
						if(imageElement.isJsonArray()){
							for(int i=0;i<resObject.get("image").getAsJsonArray().size();i++){
								// Going through the context lets the registered
								// ActiveFrameResource deserializer build each image's frame from
								// its position and size fields.
								TellResource image = context.deserialize(resObject.get("image").getAsJsonArray().get(i), ActiveFrameResource.class);
								images.put(String.format("image%d",i+1), image);
							}
						}else{
							TellResource image=gson.fromJson(imageElement, ActiveFrameResource.class);
							images.put("image1", image);
						}
						item.setImageResources(images);
					}
					JsonElement textElement=resObject.get("text");
					if(textElement!=null){
						HashMap<String,TellResource> texts=new HashMap<String,TellResource>();
						if(textElement.isJsonArray()){
							for(int i=0;i<resObject.get("text").getAsJsonArray().size();i++){
								// Text, video and audio have no registered adapter, so plain Gson
								// reading them into their concrete classes gives the same result
								// as the context would.
								TellResource text=gson.fromJson(resObject.get("text").getAsJsonArray().get(i), TextResource.class);
								texts.put(String.format("text%d",i+1), text);
							}
						}else{
							texts.put("text1", gson.fromJson(textElement, TextResource.class));
						}
						item.setTextResources(texts);
					}
					JsonElement videoElement=resObject.get("video");
					if(videoElement!=null){
						HashMap<String,TellResource> videos=new HashMap<String,TellResource>();
						if(videoElement.isJsonArray()){
							for(int i=0;i<resObject.get("video").getAsJsonArray().size();i++){
								TellResource video=gson.fromJson(resObject.get("video").getAsJsonArray().get(i), VideoResource.class);
								videos.put(String.format("video%d", i+1), video);
							}
						}else{
							videos.put("video1", gson.fromJson(videoElement, VideoResource.class));
						}
						item.setVideoResources(videos);
					}
					JsonElement audioElement= resObject.get("audio");
					if(audioElement!=null){
						HashMap<String,TellResource> audios= new HashMap<String,TellResource>();
						if(audioElement.isJsonArray()){
							for(int i=0;i<resObject.get("audio").getAsJsonArray().size();i++){
								TellResource audio=gson.fromJson(resObject.get("audio").getAsJsonArray().get(i), AudioResource.class);
								audios.put(String.format("audio%d",i+1), audio);
							}
						}else{
							audios.put("audio1",gson.fromJson(audioElement,AudioResource.class));
						}
						item.setAudioResources(audios);
					}
				}
				// Instruction video and audio go into the same maps as the ordinary media, under
				// "instructionalVideo…" and "instructionalAudio…" keys so they do not replace
				// "video1" or "audio1". This runs after the resources block, so an existing map
				// from it is added to rather than replaced.
				if(instructionResources!=null){
					JsonObject ir=instructionResources.getAsJsonObject();
					JsonElement video=ir.get("video");
					if(video!=null){
						if(video.isJsonArray()){
							video.getAsJsonArray();
							if(item.getVideoResources()!=null){
								for(int i= 0;i<video.getAsJsonArray().size();i++){
									item.getVideoResources().put(String.format("instructionalVideo%d",i), (TellResource) context.deserialize(video.getAsJsonArray().get(i), VideoResource.class));
								}
							}else{
								HashMap<String,TellResource> vResources = new HashMap<String,TellResource>();
								for(int i= 0;i<video.getAsJsonArray().size();i++){
									vResources.put(String.format("instructionalVideo%d",i), (TellResource) context.deserialize(video.getAsJsonArray().get(i), VideoResource.class));
								}
								item.setVideoResources(vResources);
							}
						}else{
							if(item.getVideoResources()!=null){
								item.getVideoResources().put("instructionalVideo1", (TellResource) context.deserialize(video, VideoResource.class));
							}else{
								HashMap<String, TellResource> videos= new HashMap<String,TellResource>();
								videos.put("instructionalVideo1",(TellResource) context.deserialize(video, VideoResource.class));
								item.setVideoResources(videos);
							}
						}
					}
					JsonElement audio = ir.get("audio");
					if(audio!=null){
						if(audio.isJsonArray()){
							audio.getAsJsonArray();
							if(item.getAudioResources()!=null){
								for(int i=0;i<audio.getAsJsonArray().size();i++){
									// Array entries are numbered from 1 here: three instruction
									// audios become "instructionalAudio1" to
									// "instructionalAudio3".
									item.getAudioResources().put(String.format("instructionalAudio%d", i+1), (TellResource) context.deserialize(audio.getAsJsonArray().get(i), AudioResource.class));
								}
							}else {
								HashMap<String, TellResource> audios= new HashMap<String,TellResource>();
								for(int i=0;i<audio.getAsJsonArray().size();i++){
									audios.put(String.format("instructionalAudio%d", i+1), (TellResource) context.deserialize(audio.getAsJsonArray().get(i), AudioResource.class));
								}
								item.setAudioResources(audios);
							}
						}else{
							if(item.getAudioResources()!=null){
								item.getAudioResources().put("instructionalAudio1", (TellResource) context.deserialize(audio, AudioResource.class));
							}else{
								HashMap<String, TellResource> audios= new HashMap<String, TellResource>();
								audios.put("instructionalAudio1", (TellResource) context.deserialize(audio, AudioResource.class));
								item.setAudioResources(audios);
							}
						}
					}
				}

				// "subItems" must be an object whose "item" key holds one item or an array. Each
				// entry goes back through the context, so sub-items get the same media and
				// instruction handling as top-level items.
				JsonElement subItemsElement=itemJsonObject.get("subItems");
				if(subItemsElement!=null){
					ArrayList<TellItem> subItems=new ArrayList<TellItem>();
					JsonObject subItemsObject=subItemsElement.getAsJsonObject();
					JsonElement subItemsElemnt=subItemsObject.get("item");
					if(subItemsElemnt.isJsonArray()){
						for(JsonElement sie :subItemsElemnt.getAsJsonArray()){
							TellItem subItem= context.deserialize(sie, TellItem.class);
							subItems.add(subItem);
						}
					}else{
						TellItem subItem=context.deserialize(subItemsElemnt, TellItem.class);
						subItems.add(subItem);
					}
					item.setSubItems(subItems);
				}
				return item;
			}
		};

		JsonDeserializer activeFrameDeserializeer= new JsonDeserializer() {
			@Override
			public ActiveFrameResource deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
				JsonObject activeFrameJsonObject = element.getAsJsonObject();
				ActiveFrameResource activeFrameResource=new Gson().fromJson(element, ActiveFrameResource.class);

				JsonElement widthElement=activeFrameJsonObject.get("width");
				JsonElement heightElement=activeFrameJsonObject.get("height");
				JsonElement xPosition=activeFrameJsonObject.get("X");
				JsonElement yPosition=activeFrameJsonObject.get("Y");
				// The frame is always non-null afterwards. When X or Y is missing it stays the
				// empty RectF, all four edges 0.
				activeFrameResource.setFrame(new RectF());
				if(xPosition!=null&&yPosition!=null){
					if(widthElement!=null&&heightElement!=null){
						// The right and bottom edges add the width and height. For example, X=10,
						// Y=20, width=100 and height=50 give the frame (10, 20, 110, 70).
						// With X and Y but no size, the frame is a zero-size rectangle at that
						// point.
						activeFrameResource.getFrame().set(xPosition.getAsFloat(), yPosition.getAsFloat(), xPosition.getAsFloat()+widthElement.getAsFloat(), yPosition.getAsFloat()+heightElement.getAsFloat());
					}else{
						activeFrameResource.getFrame().set(xPosition.getAsFloat(), yPosition.getAsFloat(), xPosition.getAsFloat(), yPosition.getAsFloat());
					}
				}
				return activeFrameResource;
			}
		};

		// Registration is what routes the context.deserialize calls inside the adapters to the
		// matching deserializer; an unregistered type falls back to Gson's reflection.
		gsonBuilder.registerTypeAdapter(TellTest.class,testDeserializer);
		gsonBuilder.registerTypeAdapter(TellSection.class,sectionDeserializer);
		gsonBuilder.registerTypeAdapter(TellItem.class,itemDeserializeer);
		gsonBuilder.registerTypeAdapter(ActiveFrameResource.class,activeFrameDeserializeer);
		Gson testDefGson = gsonBuilder.create();
		TellTest test = testDefGson.fromJson(json, TellTest.class);
		// Validation runs on the fully assembled model, after every nested adapter has finished.
		TELLTestDefinitionValidator validator = new TELLTestDefinitionValidator();
		validator.validate(test);
		return test;
	}

	// =====================
	// singleton management
	// =====================
	/**
	 * returns the singleton instance object
	 */
	public static TELLTestMgr getInstance(){
		// Locks on TestMgr.class, the shared base class, around the check and the creation so only
		// one instance is made. The cast requires that any instance already stored in the
		// inherited testMgr field is a TELLTestMgr.
		synchronized (TestMgr.class) {
			if(testMgr == null) {
				Logger.log(3, "need to initialize TELLTestMgr");
				testMgr=new TELLTestMgr();
				Logger.log(3, "re-initialization done");
			}
			else {
				Logger.log(5,"no need to initialize, will check MDT TestMgr state ");
			}
			return (TELLTestMgr) testMgr;
		}
	}
	
	/**
	 * will return a TellTestMgr instance and restore the current test for the given stateModule
	 * @param stateModule
	 * @return
	 */
	public static TELLTestMgr getInstance(MdtStateModule stateModule) {
		// When a state module is given, restoreState runs with reboot set to true. The intact-test
		// shortcut is then skipped, and the test is reloaded whenever a pin was saved.
		TELLTestMgr mgr = getInstance();
		
		if(stateModule!=null){
			mgr.restoreState(stateModule, true);
		}
		
		return mgr;
	}
	
	/**
	 * checks if test Manager has been previously initialized or not.
	 */
	public static boolean isTestMgrInialized() {
	    // Reads the shared field without taking the lock used by getInstance.
	    return (testMgr != null);
	}
	
    /**
     * Restores the MDT state and resets the Test and queue.
     * @param stateModule will be used to restore previous MDT state
     */
    private void restoreState(MdtStateModule stateModule, boolean reboot) {
    		// check if we have  test pin saved
        String testPin = stateModule.getString("TestMgr_CurrentTestId_Key", null);
        // Both values come from keys written elsewhere under the TestMgr_ prefix. A missing pin
        // ends the restore, while a missing access code is passed on as null.
        String accessCode = stateModule.getString("TestMgr_CurrentAccessCode_Key", null);
        Logger.log(3,"");
        if (testPin == null) {
            Logger.log(3, "no need to restore Test, preserved testId:{}", testPin);
            return;
        }
        
        // Skipping the reload needs all four conditions to hold: a current test exists, its pin
        // and access code equal the saved ones, and a queue is present. Any mismatch, or reboot
        // being true, reloads.
        if ((!reboot) && 
        	 	(getCurrentTest() 		!= null) 				&&
        	 	(getCurrentPin().equals(testPin))				&& 
        	 	(getCurrentAccessCode().equals(accessCode))	&&
        	 	(currentExecutionQueue != null)) {
        	Logger.log(3, "no need to restore test for pin:{}, all test constructs seems to be intact", testPin);
        } else {
        	Logger.log(3, "need to restore Test, preserved testId:{}", testPin);
        	Result result_r = Result.createInstance();
        	try {
				// Restores to the saved queue position, or position 0 when none was saved, with no
				// download delegate. A failure is logged and never passed to the caller.
				int executionQueueIndex = stateModule.getInt("TestMgr_CurrentExecutionQueueIndex_Key", 0);
				if(! restoreTest(testPin, accessCode, executionQueueIndex, null, result_r)){
					Logger.log(5, "error in re-initializing test", result_r.getUserError());
				}
			} catch (Exception e) {
				Logger.log(5, "Exception:{}", e);
			}
        }
    }	
    
    /**
     * Attaching the shared listener is what later removes the worker from the map once its
     * download finishes.
     */
    public void addDownloadWorker(String id, AsyncDownloadTest worker){
    	downloadWorkers.put(id, worker);
    	worker.addFinishedListener(downloadWorkerFinishListener);
    }
    
    public com.melvivik.tell.components.asynctasks.AsyncDownloadTest getExistingDownloadWorker(String id){
    	return downloadWorkers.get(id);
    }
    
	/**
	 * On completion the listener first detaches itself from the task, then drops the map entry
	 * keyed by the task's test id.
	 */
	private final com.melvivik.tell.components.asynctasks.AsyncDownloadTest.FinishedListener downloadWorkerFinishListener = 
		new com.melvivik.tell.components.asynctasks.AsyncDownloadTest.FinishedListener() {

			@Override
			public void onDownloadFinished(AsyncDownloadTest task) {
				task.removeFinishedListener(this);
				downloadWorkers.remove(task.getTestId());
			}
	};
		
	/*
     * Returns the upload status of the tests that have a master call id, filtered by the given access code
     * when it is valid; cancelled and expired tests are left out
     */
    @Override
    public ArrayList<UploadState> getUploadStatusInfo(String filterAccessCode) {
		// A filter shorter than two characters, or null, counts as no filter, and every test
		// passes the access code check.
		boolean validAC = (filterAccessCode != null && filterAccessCode.length() >= 2);
    	ArrayList<UploadState> pendingUploads = new ArrayList<UploadState>();
        List<String> testPaths = FileMgr.getDirsInDir(FileStructure.getInstance().getMDTVarExamsPinsDirectory());
        
        for (String path : testPaths) {
            TestDescriptor td = TestDescriptor.getReadOnlyCopy(FileMgr.appendPathComponentToPath(path, FileStructure.getInstance().getMDTVarExamsPinsDirectory()));
            if (td != null) {
        		String accessCode = td.getTestCode();
            	String masterCallId = td.getMasterCallId();
            	boolean allowTest = false;
            	if ((masterCallId != null) && (masterCallId.length() > 0)) {
            		allowTest = !validAC || filterAccessCode.equals(accessCode);
            		// The configured limit is multiplied by 1000 to get milliseconds, so it is
            		// read as seconds. For example, "86400" gives 86,400,000 ms, one day. A
            		// non-numeric value makes parseLong throw.
            		long expirationDay = Long.parseLong(AppConfig.getInstance().getExpiredTestDayLimit()) * 1000L;
	            	// Expiry is measured from the upload completion date for finalized tests and
	            	// from the start date for aborted ones. It is applied only when that date is
	            	// valid. Other states, apart from cancelled, never expire here.
	            	if (td.getCallState().equals(getCallStateFinalizedName())) {
		            	if (DateUtil.isValidDate(td.getUploadCompletedDate().getDate())) {
		                	Date today = new Date();
		                	Date uploadDate= td.getUploadCompletedDate().getDate();
		                	if ( today.after(new Date(uploadDate.getTime() + expirationDay) ) ) {
		                		allowTest = false;
		                	}
		            	}	            	
				    } 
				    else if (td.getCallState().equals(getCallStateAbortedName())) {
				    	if (DateUtil.isValidDate(td.getStartDate().getDate())) {
		                	Date today = new Date();
		                	Date startedDate= td.getStartDate().getDate();
		                	if ( today.after(new Date(startedDate.getTime() + expirationDay) ) ) {
		                		allowTest = false;
		                	}
		            	}
				    } 
				    else if (td.getCallState().equals(getCallStateCancelledName())) {
				    	allowTest=false;
				    }
            	}
            	
            	if (allowTest) {    
	            	UploadState us = new UploadState();
	            	us.setTestCode(accessCode);
	            	
	            	// The reported pin is the test ID when it is non-empty, otherwise the
	            	// descriptor's pin.
	            	if (td.getTestID().length() > 0) 
	            		us.setPin(td.getTestID());
		            else
		            	us.setPin(td.getPin());
	
		           	// Finalized tests report COMPLETE. Otherwise fewer responses than questions
		           	// means TEST_UNFINISHED, e.g. 8 responses for 10 questions, and an equal or
		           	// higher count means PENDING.
		           	if (td.getCallState().equals(getCallStateFinalizedName())) {		           		
		            	us.setUploadStatus(UploadState.UploadStatus.COMPLETE);
		            } else if (td.getResponseCnt() < td.getNumberOfQuestions()) {	        
		            	us.setUploadStatus(UploadState.UploadStatus.TEST_UNFINISHED);
		            } else 
		            	us.setUploadStatus(UploadState.UploadStatus.PENDING);
	
		            us.setStartDate(td.getStartDate().getDate());
		            // The end date is optional, while the start date is read unconditionally.
		            NSDate endDate = td.getEndDate();
		            if (endDate != null)
		            	us.setEndDate(endDate.getDate());
		            
		            pendingUploads.add(us);
            	}
        	}
        }
        
        return pendingUploads;
    }
	
    // Loads and prepares the test for the given pin and test code
    @Override
	public boolean initTest(String testID, String testCode,
			ExecutionQueueResourceDownloadDelegate delegate, Result result_r) throws IOException, InterruptedException { 
		Error err;
		// Clearing the current test first means a failed pin or code check leaves no previous test
		// in place.
		setCurrentTest(null);
		Stopwatch stopWatch = new Stopwatch();
		stopWatch.start();
		
		String cleansedTestID = TestMgr.cleanseAccessCodeTestID(testID);

		Logger.log(1,"validating cleansedTestID {}", cleansedTestID);
		if (!TestMgr.isPinValueValid(cleansedTestID)){
			// The pin is checked after cleansing, and the test code only for null and a minimum
			// length of 2.
			return Error.fillMDTError(Error.WrongPinFormat_ID(),  result_r);
		}
		
		Logger.log(1,"checking testCode {}", testCode);
		if (testCode == null || testCode.length() < 2) {
			return Error.fillMDTError(Error.WrongTestCodeFormat_ID(),  result_r);
		}
		Logger.log(1, "testCode:{} OK", testCode);
		
		setCurrentTest(new com.melvivik.tell.test.TellTest(cleansedTestID, TestMgr.cleanseAccessCodeTestID(testCode),  getResourceMgr()));
		
		Logger.log(2, "loading test for pin:{} access code:{}", getCurrentTest().getPin(), getCurrentTest().getAccessCode());
		
		// preload the Test
		StringBuilder json = new StringBuilder();
		// Loads the definition with the last flag false, where restoreTest passes true, and fills
		// json with the internal JSON used below for the descriptor path and the notification.
		if(! getCurrentTest().load( result_r, json, false)){
			Logger.log(5,"Error:{}",result_r.getUserError());
			return false; // error is logged and returned
		}

		String internalJson = json.toString();

		// Each call builds a new queue, replacing any earlier one, and the test populates it in
		// build.
		currentExecutionQueue = new ExecutionQueue(resourceMgr, false);
		currentExecutionQueue.setDownloadDelegate(delegate);
		getCurrentTest().build(currentExecutionQueue);
		// Without a saved descriptor the start index stays 0 and the queue starts from the
		// beginning.
		TestDescriptor testDescriptor = TestDescriptor.getReadOnlyCopy( TestMgr.getTestPath(testCode, internalJson) );
		int startIndex = 0;

		if (testDescriptor != null) {
			startIndex = testDescriptor.getCurrentSectionIndex();           
		}

		Logger.log(3, "restored section index:{}", startIndex);

		// Jumps to the saved section only when it is past the first one and the test's own queue
		// start index is not negative.
		if (getCurrentTest().getExecutionQueueStartIndex() > -1 && startIndex > 0 ){
			Logger.log(3, "starting test from different index:{}",startIndex);
			currentExecutionQueue.jumpToSection(startIndex);
		}

		// A streamable test returns without waiting. Otherwise a downloading notification is sent,
		// then the call blocks until every queued resource is local, and a download error's code
		// is copied into result_r.
		if (ExecutionDetour.isTestStreamable()){	
			Logger.log(3, "streaming test");
		} else{
			NetworkMgr.getInstance().getTestStateUpdateMgr(). sendDownloadingStateNotification(  testCode, internalJson , "");
			Logger.log(3, "will play test once all content is local");			
			err = currentExecutionQueue._waitForQueueResources(false);
			if(err!=null){
				return Error.fillMDTError(err.getCode(),  result_r);
			}	
			Logger.log(3, "all resources are local");
		}

		Logger.log(3, "{}", currentExecutionQueue);
		
		return true;
	}

	/**
     * Reloads a previously started test and moves its execution queue to the given index.
     */
    @Override
    public boolean restoreTest(String testID, String testCode, int queueIndex, ExecutionQueueResourceDownloadDelegate delegate, Result result_r) throws IOException, InterruptedException { 
		// Follows the same validation, load and build steps as initTest. Resources are always
		// awaited, and the queue index is set directly instead of jumping to a saved section.
		Error err;
		setCurrentTest(null);
		Stopwatch stopWatch = new Stopwatch();
		stopWatch.start();
		
		String cleansedTestID = TestMgr.cleanseAccessCodeTestID(testID);
		
		Logger.log(1,"validating cleansedTestID {}",cleansedTestID);
		if (!TestMgr.isPinValueValid(cleansedTestID)){
			return Error.fillMDTError(Error.WrongPinFormat_ID(),  result_r);			
		}
		
		Logger.log(1, "checking testCode {}", testCode);
		if (testCode == null || testCode.length() < 2 ){
			return Error.fillMDTError(Error.WrongTestCodeFormat_ID(),  result_r);
		}

		Logger.log(1, "testCode:{} OK",testCode);
		
		setCurrentTest(new com.melvivik.tell.test.TellTest(cleansedTestID, TestMgr.cleanseAccessCodeTestID(testCode), getResourceMgr()));
		
		Logger.log(2, "loading test for pin:{} access code:{}", getCurrentTest().getPin(), getCurrentTest().getAccessCode());
		
		// preload the Test
		StringBuilder json = new StringBuilder();
		// The last load argument is true here, while initTest passes false.
		if(! getCurrentTest().load( result_r, json, true)){
			Logger.log(5,"Error:{}",result_r.getUserError());
		    return false; // error is logged and returned
		}
				
		currentExecutionQueue = new ExecutionQueue(resourceMgr, false);
		currentExecutionQueue.setDownloadDelegate(delegate);
		getCurrentTest().build(currentExecutionQueue);
		
		Logger.log(3, "will play test once all content is local");			
		err = currentExecutionQueue._waitForQueueResources(false);
		if(err!=null){
			return Error.fillMDTError(err.getCode(),  result_r);
		}	
		Logger.log(3, "all resources are local");
		Logger.log(1, "{}", currentExecutionQueue);

		// The saved position is applied only after all resources are local. It is the raw queue
		// index, not a section index.
		currentExecutionQueue.setQueueIndex(queueIndex);
		Logger.log(3, "execution queue index set to:{}", currentExecutionQueue.getQueueIndex());
		
		return true;
	}
    
    /*
     * Starts the current test
     */
    @Override
    public boolean startTest(Result result_r){
    	// Needs the current test set by a successful initTest or restoreTest.
    	return getCurrentTest().startTest(result_r);	    	
    }

}
