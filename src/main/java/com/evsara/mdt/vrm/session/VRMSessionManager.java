/*
 * Builds the single Retrofit VRMAPI client, which adds basic-auth credentials and standard headers
 * to every request. It also drives the offline upload of captured frames. storeMediaFrame writes
 * each frame to a file whose name encodes its metadata. isUploadVRMFramesAndFinalizeSession later
 * lists those files in sequence order and uploads each one, trying up to ten times. When no frame
 * files are left and the session state is COMPLETED or ABORTED, it finalizes the session on the
 * server and records FINALIZED in the test descriptor. Dates in JSON and in timestamps share one
 * UTC SimpleDateFormat that is guarded by locking.
 */
package com.evsara.mdt.vrm.session;

import retrofit2.converter.gson.GsonConverterFactory;

import android.os.Build;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.evsara.mdt.config.NetworkConfig;
import com.evsara.mdt.cryptor.Cryptor;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.operations.NetworkOperation;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.system.Session;
import com.evsara.mdt.test.TestDescriptor;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.vrm.dto.Enums;
import com.evsara.mdt.vrm.dto.MediaFrame;
import com.evsara.mdt.vrm.dto.SendMediaFrameResponse;
import com.evsara.mdt.vrm.dto.SendSessionMediaFrameRequest;
import com.evsara.mdt.vrm.dto.SessionFinalizeRequest;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cryptonode.jncryptor.CryptorException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class VRMSessionManager {

    // Upload attempts per frame before the frame file is dropped
    private static final int FRAME_UPLOAD_REPEAT_COUNT = 10;

    /**
     * Groups: sequence number, reference flag 0 or 1, size, creation time in ms, test item written
     * with dashes, image extension, optional ".enc". Example: "7_1_2048_5000_2-3.jpg" parses to
     * sequence 7, reference frame, 2048 bytes, created at 5000 ms, item "2.3", Jpg, not encrypted.
     */
    private static final Pattern VRM_FILENAME_PATTERN = Pattern.compile("(\\d+)_([01])_(\\d+)_(\\d+)_([0-9-]+).(\\w+)(\\.enc)?");
    /**
     * "enc" is listed so that encrypted frame files ending in .enc pass the listing filter
     * together with the plain image files.
     */
    private static final List<String> ALLOWED_FRAME_FILE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "enc");
    private static final String FRAME_STORE_DIR = "vrm";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static VRMSessionManager sInstance;

    private final VRMAPI vrmAPI;

    /**
     * Assigned inside createVRMAPI while the client is built.
     */
    private OkHttpClient okHttpClient;

    public VRMSessionManager() {
        vrmAPI = createVRMAPI();
    }

    /**
     * True only when FileMgr.getDirContent reports no entries for the session folder. The upload
     * loop checks this after every attempt and stops with false as soon as it fails.
     */
    private boolean canProceedWithFramesUpload(String sessionFolder) {
        return FileMgr.getDirContent(sessionFolder).size() == 0;
    }

    private VRMAPI createVRMAPI() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request original = chain.request();

                    Request.Builder builder = original.newBuilder()
                            .addHeader("Authorization", Credentials.basic(NetworkConfig.getInstance().getVRMUsername(),
                                    NetworkConfig.getInstance().getVRMPassword()));
                    for (Map.Entry<String, String> header : NetworkOperation.getStandardNonAuthRequestHeaders().entrySet()) {
                        builder.addHeader(header.getKey(), header.getValue());
                    }

                    Request request = builder.build();

                    return chain.proceed(request);
                });

        // Connect, read, write and overall call time are each capped at 90 seconds. The call
        // timeout also limits the time spent on connection retries.
        httpClient.connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .callTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        // The base URL is read only once, here. The singleton keeps using it even if the
        // configured URL changes later.
        String baseUrl = NetworkConfig.getInstance().getVRMServiceUrl();

        okHttpClient = httpClient.build();

        Retrofit.Builder builder = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().registerTypeAdapter(Date.class, new GsonUTCDateAdapter()).setLenient().create()))
                .baseUrl(baseUrl);

        Logger.log(Logger.info, "[VRM] service url {}", baseUrl);

        return builder.build().create(VRMAPI.class);
    }

    /**
     * Any extension other than jpg, jpeg or png (case-insensitive) yields null, which becomes the
     * frame's media format.
     */
    private static Enums.MediaFormat fileExtensionToMediaFormat(String extension) {
        switch (extension.toLowerCase(Locale.ROOT)) {
            case "jpg":
            case "jpeg":
                return Enums.MediaFormat.Jpg;
            case "png":
                return Enums.MediaFormat.Png;
            default:
                return null;
        }
    }

    /**
     * Reports the number of frames the device counted as submitted. The modality is always
     * VersantMobile.
     */
    private Call<Void> finalizeSession(String pin, String sessionKey, int submittedFramesCnt) {
        return this.vrmAPI.sessionFinalize(new SessionFinalizeRequest(
                pin,
                sessionKey,
                submittedFramesCnt,
                Enums.Modality.VersantMobile,
                VRMSession.getTime()
        ));
    }

    static String formatTimestamp(Date date) {
        return GsonUTCDateAdapter.formatTimestamp(date);
    }

    /**
     * Locking on the class makes concurrent first calls share a single instance.
     */
    public static VRMSessionManager getInstance() {
        synchronized (VRMSessionManager.class) {
            if (sInstance == null) {
                sInstance = new VRMSessionManager();
            }

            return sInstance;
        }
    }

    public static File getVRMSessionFramesDir(File sessionDir) {
        return new File(sessionDir, FRAME_STORE_DIR);
    }

    /**
     * Keeps files with an allowed extension and drops any name the filename pattern rejects. A
     * missing or unreadable directory makes list() return null, which gives an empty result.
     */
    public static Collection<VRMFile> listVRMFrameFiles(File framesDir) {
        String[] filenames = framesDir.list((dir, name) -> {
            String extension = FileMgr.getFileExtension(name);
            return ALLOWED_FRAME_FILE_EXTENSIONS.contains(extension);
        });

        List<VRMFile> result = new ArrayList<>();

        if (filenames != null) {
            for (String filename : filenames) {
                VRMFile vrmFile = VRMFile.parseFrameFilename(filename);
                if (vrmFile != null) {
                    result.add(vrmFile);
                }
            }
        }

        // Ascending sequence order makes frames upload in the order they were captured.
        Collections.sort(result, (f1, f2) -> Integer.compare(f1.sequenceNumber, f2.sequenceNumber));

        return result;
    }

    /**
     * Only Png and Jpg have an extension. Other formats yield null, which String.format writes
     * into the filename as the text "null".
     */
    private static String mediaFormatToFileExtension(Enums.MediaFormat mediaFormat) {
        switch (mediaFormat) {
            case Png:
                return "png";
            case Jpg:
                return "jpg";
            default:
                return null;
        }
    }

    /**
     * The filename records the length of the in-memory data, not the size on disk. Returns true
     * only if the frame was fully written. On any failure the file is removed.
     */
    public static boolean storeMediaFrame(File framesDir, VRMSession.MediaFrameItem item) {
        File frameFile = new File(framesDir, VRMFile.createFrameFilename(
                item.mediaFrame.getSequenceNum(),
                item.mediaFrame.getMediaFormat(),
                item.mediaFrame.isReferenceFrame(),
                item.data.length,
                item.mediaFrame.getCapturedAtTestItem(),
                item.mediaFrame.isEncrypted(),
                item.mediaFrame.getRecordingTimePT()
        ));
        boolean mediaFrameStored = false;
        try {
            boolean written;
            // The stream is opened before either branch, so the file is created even when the
            // encrypted branch has Cryptor write to the same path instead.
            try (FileOutputStream fos = new FileOutputStream(frameFile)) {
                if (item.mediaFrame.isEncrypted()) {
                    written = Cryptor.encryptDataToFile(item.data, frameFile.getPath());
                } else {
                    fos.write(item.data);
                    written = true;
                }

                Logger.log(Logger.info, "[VRM] Media frame stored {}", frameFile);
            }
            // success is only reported once the stream has been closed
            mediaFrameStored = written;
        } catch (IOException | StackOverflowError | CryptorException e) {
            Logger.log(Logger.error, "[VRM] Error while storing media frame {}", e);
        }
        // Removing a partly written file keeps later listings from finding a frame that was never
        // stored completely.
        if (!mediaFrameStored) {
            frameFile.delete();
        }
        return mediaFrameStored;
    }

    public VRMSession createVRMSession(String sessionKey) {
        return new VRMSession(vrmAPI, Enums.Modality.VersantMobile, sessionKey);
    }

    /**
     * Reads the pin, key and submitted frame count from a read-only copy and posts the finalize
     * request synchronously. Only on an HTTP success does it record FINALIZED. Returns true only
     * if both the commit and closing the transaction succeed. A non-success status or any
     * exception returns false.
     */
    public boolean finalizeVRMSession(String testPath) {
        TestDescriptor testDescriptor = TestDescriptor.getReadOnlyCopy(testPath);
        String sessionKey = testDescriptor.getVRMSessionKey();
        boolean finalized = false;
        try {
            Call<Void> finalizeRequestCall = finalizeSession(testDescriptor.getPin(), sessionKey, testDescriptor.getVRMSubmittedFramesCnt());
            Response<Void> responseCall = finalizeRequestCall.execute();
            if (responseCall.isSuccessful()) {
                testDescriptor =TestDescriptor.openForExclusiveTransaction(testPath);
                boolean committed = false;
                try {
                    testDescriptor.setVRMSessionState(VRMSessionState.FINALIZED);
                    testDescriptor.commit();
                    committed = true;
                } finally {
                    // Closing in finally releases the exclusive transaction even when setting or
                    // committing throws. That exception then reaches the outer catch and the
                    // method returns false.
                    boolean closed = testDescriptor.closeTransaction();
                    finalized = committed && closed;
                }
                Logger.log(Logger.info, "[VRM][SessionKey={}] Session finalized.", sessionKey);
            } else {
                Logger.log(Logger.error, "[VRM][SessionKey={}] Session finalize ERROR: {}.", sessionKey, responseCall.code());
            }
        } catch (Exception e) {
            Logger.log(Logger.error, "[VRM][SessionKey={}] Session finalize ERROR: {}.", sessionKey, e);
        }
        return finalized;
    }

    /**
     * Returns false at once when the frames directory is missing or the VRM server is unreachable.
     * The pin and test code used to find the descriptor are taken from the session folder name.
     */
    public boolean isUploadVRMFramesAndFinalizeSession(String sessionKey, String sessionFolder, UploadFrameListener uploadFrameListener) {
        boolean success = false;

        File vrmSessionFramesDir = getVRMSessionFramesDir(new File(sessionFolder));
        if (vrmSessionFramesDir.exists() && isVRMServiceAvailable()) {
            String pin = Session.extractPinFromSessionFolderName(sessionFolder);
            String testPath = TestMgr.getTestPath(Session.extractTestCodeFromSessionFolderName(sessionFolder), pin);
            Collection<VRMFile> vrmFiles = listVRMFrameFiles(vrmSessionFramesDir);
            for (VRMFile vrmFile : vrmFiles) {
                if (vrmFile == null) {
                    continue;
                }
                File mediaFrameFile = new File(vrmSessionFramesDir, vrmFile.filename);
                MediaFrame mediaFrame = new MediaFrame(
                        vrmFile.isReferenceFrame,
                        vrmFile.sequenceNumber,
                        Enums.FrameType.Monitoring,
                        Enums.MediaType.Picture,
                        vrmFile.mediaFormat,
                        vrmFile.isEncrypted,
                        vrmFile.fileSize,
                        vrmFile.capturedAtTestItem,
                        vrmFile.dateCreated
                );
                // A success sets this to 0, which ends the loop. Each HTTP error or IOException
                // subtracts one. After ten failures in a row it reaches 0, the frame file is
                // deleted and the next frame starts.
                int uploadAttempts = FRAME_UPLOAD_REPEAT_COUNT;
                do {
                    try {
                        // Sent from the file on disk, because the in-memory data argument is null.
                        Response<SendMediaFrameResponse> sendMediaFrameResponse = VRMSessionManager.getInstance().sendMediaFrame(sessionKey, mediaFrame, null, mediaFrameFile)
                                .execute();
                        if (sendMediaFrameResponse.isSuccessful()) {
                            uploadAttempts = 0;
                            Logger.log(Logger.info, "[VRM][SessionKey={}][SequenceNumber={}][isReferenceFrame={}] Frame uploaded success {}",
                                    sessionKey, mediaFrame.getSequenceNum(), mediaFrame.isReferenceFrame());
                            // Every successful upload raises the descriptor's submitted count by
                            // one. finalizeVRMSession later sends that total to the server.
                            TestDescriptor testDescriptor = TestDescriptor.openForExclusiveTransaction(testPath);
                            if (testDescriptor != null) {
                                int vrmSubmittedFramesCnt = testDescriptor.getVRMSubmittedFramesCnt();
                                testDescriptor.setVRMSubmittedFramesCnt(vrmSubmittedFramesCnt + 1);
                                testDescriptor.commit();
                                testDescriptor.closeTransaction();
                            }
                            uploadFrameListener.onFrameUploaded(mediaFrame);
                        } else {
                            uploadAttempts--;
                            Logger.log(Logger.error,
                                    "[VRM][SessionKey={}][SequenceNumber={}][isReferenceFrame={}] Frame upload HTTP error: {}",
                                    sessionKey, mediaFrame.getSequenceNum(), mediaFrame.isReferenceFrame(), sendMediaFrameResponse.code());
                        }
                    } catch (IOException e) {
                        uploadAttempts--;
                        Logger.log(Logger.error,
                                "[VRM][SessionKey={}][SequenceNumber={}][isReferenceFrame={}] Frame upload error: {}",
                                sessionKey, mediaFrame.getSequenceNum(), mediaFrame.isReferenceFrame(), e);
                    }

                    if (uploadAttempts == 0) {
                        // uploaded or out of attempts: the frame file is no longer kept
                        mediaFrameFile.delete();
                    }

                    // Checked after every attempt, successful or not. Returning false here leaves
                    // the remaining frame files on disk for a later run.
                    if (!canProceedWithFramesUpload(sessionFolder)) {
                        return false;
                    }
                } while (uploadAttempts > 0);
            }

            // Finalization needs the directory to hold no listable frame files and the state to be
            // COMPLETED or ABORTED. Otherwise the method returns false while the uploads stay
            // counted.
            TestDescriptor readOnlyCopy = TestDescriptor.getReadOnlyCopy(testPath);
            if (readOnlyCopy != null) {
                VRMSessionState vrmSessionState = readOnlyCopy.getVRMSessionState();
                if (listVRMFrameFiles(vrmSessionFramesDir).size() == 0 &&
                        (vrmSessionState == VRMSessionState.COMPLETED || vrmSessionState == VRMSessionState.ABORTED)) {
                    if (finalizeVRMSession(testPath)) {
                        // File.delete removes only an empty directory. Files that do not pass the
                        // listing filter keep the directory in place, though success is still
                        // reported.
                        vrmSessionFramesDir.delete();
                        success = true;
                    }
                }
            }
        }

        return success;
    }

    public boolean isVRMServiceAvailable() {
        return Reachability.getInstance().isVRMServerReachable();
    }

    /**
     * In-memory bytes take precedence over the file when both are given. The Call is returned
     * unexecuted, so the caller decides whether to run it synchronously or asynchronously.
     */
    public Call<SendMediaFrameResponse> sendMediaFrame(String sessionKey, MediaFrame mediaFrame, byte[] mediaFrameData, File mediaFrameFile) {
        String mediaType = VRMSession.getMediaTypeFromFormat(mediaFrame.getMediaFormat());
        MultipartBody.Part attachment = MultipartBody.Part.createFormData("msgPayload", "msgPayload",
                mediaFrameData != null ?
                RequestBody.create(MediaType.parse(mediaType), mediaFrameData) :
                RequestBody.create(MediaType.parse(mediaType), mediaFrameFile));
        Logger.log(Logger.info, "[VRM][SessionKey={}][SequenceNumber={}][isReferenceFrame={}] Uploading frame...",
                    sessionKey, mediaFrame.getSequenceNum(), mediaFrame.isReferenceFrame());
        SendSessionMediaFrameRequest msgPayload = new SendSessionMediaFrameRequest(sessionKey, mediaFrame, VRMSession.getTime());
        return vrmAPI.sendMediaFrame(attachment, msgPayload);
    }

    private static class GsonUTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        /**
         * Chooses an ISO 8601 pattern with milliseconds and a zone offset. The offset is written
         * with XXX on API level N and later, and with ZZZZZ on older levels.
         */
        private final static String DATE_FORMAT_STRING = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"
                : "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";

        /**
         * One SimpleDateFormat is shared by all users. SimpleDateFormat is not thread-safe, so
         * every use is wrapped in synchronized(dateFormat).
         */
        private final static DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STRING, Locale.US);

        /**
         * The UTC zone is set on the shared formatter whenever an adapter is constructed, which
         * createVRMAPI does while the manager is built.
         */
        public GsonUTCDateAdapter() {
            synchronized (dateFormat) {
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
        }

        static String formatTimestamp(Date date) {
            synchronized (dateFormat) {
                return dateFormat.format(date);
            }
        }

        @Override
        public synchronized Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                synchronized (dateFormat) {
                    return dateFormat.parse(json.getAsString());
                }
            } catch (ParseException e) {
                // A parse failure is wrapped so that Gson reports it as a JSON conversion error.
                throw new JsonParseException(e);
            }
        }

        @Override
        public synchronized JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            synchronized (dateFormat) {
                return new JsonPrimitive(dateFormat.format(src));
            }
        }
    }

    /**
     * Called once for each frame that uploads successfully, on the thread running the upload loop.
     */
    public interface UploadFrameListener {

        void onFrameUploaded(MediaFrame mediaFrame);

    }

    public static class VRMFile {

        public final String filename;
        public final int sequenceNumber;
        public final boolean isReferenceFrame;
        public final long fileSize;
        public final Enums.MediaFormat mediaFormat;
        public final boolean isEncrypted;
        public final String capturedAtTestItem;
        /**
         * Private, but the upload loop in the outer class can still read it to build the
         * MediaFrame.
         */
        private final Date dateCreated;

        public VRMFile(String filename, int sequenceNumber, boolean isReferenceFrame, long fileSize, Enums.MediaFormat mediaFormat,
                       Date dateCreated, boolean isEncrypted, String capturedAtTestItem) {
            this.filename = filename;
            this.sequenceNumber = sequenceNumber;
            this.isReferenceFrame = isReferenceFrame;
            this.fileSize = fileSize;
            this.dateCreated = dateCreated;
            this.mediaFormat = mediaFormat;
            this.isEncrypted = isEncrypted;
            this.capturedAtTestItem = capturedAtTestItem;
        }

        /**
         * Example: sequence 7, Jpg, reference, 2048 bytes, created at 5000 ms, no test item, not
         * encrypted gives "7_1_2048_5000_0-0.jpg". A test item with anything but digits and dashes
         * produces a name the pattern rejects, so that file is never listed.
         */
        public static String createFrameFilename(int sequenceNumber, Enums.MediaFormat mediaFormat, boolean isReferenceFrame,
                                                 long fileSize, String capturedAtTestItem, boolean isEncrypted, Date dateCreated) {

            return String.format(Locale.US, "%d_%d_%d_%d_%s.%s%s",
                    sequenceNumber,
                    isReferenceFrame ? 1 : 0,
                    fileSize,
                    dateCreated.getTime(),
                    capturedAtTestItem == null ? "0-0" : capturedAtTestItem,
                    mediaFormatToFileExtension(mediaFormat),
                    isEncrypted ? ".enc" : "");
        }

        public static VRMFile parseFrameFilename(String filename) {
            final Matcher matcher = VRM_FILENAME_PATTERN.matcher(filename);
            // matches() requires the whole name to fit the pattern. Any other name yields null and
            // is skipped by the listing.
            if (!matcher.matches() || matcher.groupCount() < 6) {
                return null;
            }

            // A number above the int range makes parseInt throw NumberFormatException, which is
            // not caught here or in listVRMFrameFiles.
            final int sequenceNumber = Integer.parseInt(matcher.group(1));
            final boolean isReferenceFrame = Integer.parseInt(matcher.group(2)) == 1;
            final long fileSize = Long.parseLong(matcher.group(3));
            final long dateCreatedMsec = Long.parseLong(matcher.group(4));
            // Dashes become dots again: "2-3" becomes "2.3", and the "0-0" written for a missing
            // item comes back as "0.0".
            final String capturedAtTestItem = matcher.group(5).replace("-", ".");
            final Enums.MediaFormat mediaFormat = fileExtensionToMediaFormat(matcher.group(6));
            // the optional ".enc" group is null for unencrypted frames
            final boolean isEncrypted = matcher.groupCount() == 7 ? ".enc".equals(matcher.group(7)) : false;

            return new VRMFile(
                    filename,
                    sequenceNumber,
                    isReferenceFrame,
                    fileSize,
                    mediaFormat,
                    new Date(dateCreatedMsec),
                    isEncrypted,
                    capturedAtTestItem);
        }
    }

}
