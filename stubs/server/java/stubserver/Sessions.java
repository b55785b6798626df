package stubserver;

/*
 * Part of the stand-in for the test-delivery backend (see StubServer): what it holds about each
 * test session, and the store folder where it keeps it so a run can be read afterwards.
 *   sessions.json                              every test's starts (master calls), uploads, state
 *                                              updates and finalize; read back at the next start
 *   tests/<tin>/<masterCall>/<file name>       each uploaded response, decrypted
 *   logs/<device name>/<file name>             each uploaded log, decrypted and unzipped
 *   vrm/<session key>/<seq>.<jpg|png>, .json   each VRM frame (decrypted) and its message;
 *   vrm/<session key>/finalize.json            the session's finalize message
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.cryptonode.jncryptor.CryptorException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

final class Sessions {

    /** A request the protocol answers with 400 and one of its error codes (101..116). */
    static final class Refusal extends Exception {
        final int errorCode;

        Refusal(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }
    }

    static final class TestSession {
        String tin;
        String status = "AVAILABLE";            // AVAILABLE, STARTED, FINALIZED, CANCELLED
        List<Call> calls = new ArrayList<>();
        List<Upload> uploads = new ArrayList<>();
        List<StateUpdate> states = new ArrayList<>();
        Finalization finalization;
    }

    static final class Call {
        String masterCall;
        String localCall;
        String telServer;
        String deviceName;
        String deviceTime;
        boolean addNewCall;
        String receivedAt;
    }

    static final class Upload {
        String masterCall;
        String fileName;
        String fileType;
        int checksum;
        long recTime;
        boolean encrypted;
        int bytesReceived;
        int clearBytes;
        String storedAs;
        String receivedAt;
    }

    static final class StateUpdate {
        String state;
        String reason;
        long timestamp;
        String deviceName;
        String receivedAt;
    }

    static final class Finalization {
        String masterCall;
        String status;
        long endTime;
        String callAttributes;
        String receivedAt;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final long FIRST_MASTER_CALL = 1000001;

    private final File storeDir;
    private final File sessionsFile;
    private final Map<String, TestSession> byTin;
    private long lastMasterCall = FIRST_MASTER_CALL - 1;

    Sessions(File storeDir) throws IOException {
        this.storeDir = storeDir;
        this.sessionsFile = new File(storeDir, "sessions.json");
        Files.createDirectories(storeDir.toPath());
        if (sessionsFile.isFile()) {
            byTin = GSON.fromJson(new String(Files.readAllBytes(sessionsFile.toPath()), StandardCharsets.UTF_8),
                    new TypeToken<TreeMap<String, TestSession>>() { }.getType());
            for (TestSession session : byTin.values()) {
                for (Call call : session.calls) {
                    lastMasterCall = Math.max(lastMasterCall, Long.parseLong(call.masterCall));
                }
            }
        } else {
            byTin = new TreeMap<>();
        }
    }

    File storeDir() {
        return storeDir;
    }

    synchronized String status(String tin) {
        TestSession session = byTin.get(tin);
        return session == null ? "AVAILABLE" : session.status;
    }

    synchronized TestSession snapshot(String tin) {
        TestSession session = byTin.get(tin);
        return session == null ? null : GSON.fromJson(GSON.toJson(session), TestSession.class);
    }

    /** Starts a test: a new master call, kept. A started test takes another call only when asked. */
    synchronized long start(String tin, String localCall, String telServer, String deviceName, String deviceTime,
                            boolean addNewCall) throws Refusal, IOException {
        TestSession session = session(tin);
        if ("FINALIZED".equals(session.status)) {
            throw new Refusal(106, "Test ID already completed");
        }
        if ("STARTED".equals(session.status) && !addNewCall) {
            throw new Refusal(105, "Test ID is already used");
        }
        Call call = new Call();
        call.masterCall = Long.toString(++lastMasterCall);
        call.localCall = localCall;
        call.telServer = telServer;
        call.deviceName = deviceName;
        call.deviceTime = deviceTime;
        call.addNewCall = addNewCall;
        call.receivedAt = now();
        session.calls.add(call);
        session.status = "STARTED";
        save();
        return lastMasterCall;
    }

    /** Checks and stores one uploaded response under its test and master call. */
    synchronized Upload upload(String tin, String masterCall, String fileName, String fileType, int checksum,
                               long recTime, boolean encrypted, byte[] body, Codec codec) throws Refusal, IOException {
        TestSession session = startedSession(tin, masterCall);
        if (body.length == 0) {
            throw new Refusal(108, "Upload byte stream is empty");
        }
        if (!fileType.equals("AU") && !fileType.equals("WAV") && !fileType.equals("TEXT")) {
            throw new Refusal(110, "Unknown file type " + fileType);
        }
        byte[] clear = body;
        if (encrypted) {
            try {
                clear = codec.decrypt(body);
            } catch (CryptorException e) {
                throw new Refusal(111, "Uploaded response does not decrypt: " + e.getMessage());
            }
        }
        if (Codec.crc16(clear) != checksum) {
            throw new Refusal(111, "Checksum mismatch on uploaded response");
        }
        File target = new File(new File(new File(storeDir, "tests"), tin), masterCall + "/" + safeName(fileName));
        write(target, clear);

        Upload upload = new Upload();
        upload.masterCall = masterCall;
        upload.fileName = fileName;
        upload.fileType = fileType;
        upload.checksum = checksum;
        upload.recTime = recTime;
        upload.encrypted = encrypted;
        upload.bytesReceived = body.length;
        upload.clearBytes = clear.length;
        upload.storedAs = storeDir.toPath().relativize(target.toPath()).toString();
        upload.receivedAt = now();
        session.uploads.add(upload);
        save();
        return upload;
    }

    synchronized void state(String tin, String state, String reason, long timestamp, String deviceName) throws IOException {
        StateUpdate update = new StateUpdate();
        update.state = state;
        update.reason = reason;
        update.timestamp = timestamp;
        update.deviceName = deviceName;
        update.receivedAt = now();
        session(tin).states.add(update);
        save();
    }

    synchronized void finalizeSession(String tin, String masterCall, long endTime, String status, String callAttributes)
            throws Refusal, IOException {
        TestSession session = startedSession(tin, masterCall);
        if (!status.equals("COMPLETED") && !status.equals("ABORTED")) {
            throw new Refusal(110, "Unknown status " + status);
        }
        Finalization finalization = new Finalization();
        finalization.masterCall = masterCall;
        finalization.status = status;
        finalization.endTime = endTime;
        finalization.callAttributes = callAttributes;
        finalization.receivedAt = now();
        session.finalization = finalization;
        session.status = "FINALIZED";
        save();
    }

    /** Stores a log upload: decrypted, and unzipped when it is gzip data. Returns the stored file. */
    synchronized File log(String deviceName, String fileName, byte[] clear) throws IOException {
        String name = safeName(fileName).replaceAll("\\.enc$", "");
        byte[] content = clear;
        if (clear.length > 2 && (clear[0] & 0xFF) == 0x1f && (clear[1] & 0xFF) == 0x8b) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(clear))) {
                content = in.readAllBytes();
                name = name.replaceAll("\\.gz$", "");
            }
        }
        File target = new File(new File(new File(storeDir, "logs"), safeName(deviceName)), name);
        write(target, content);
        return target;
    }

    synchronized void vrmFrame(String sessionKey, long sequenceNum, String extension, byte[] frame, String message)
            throws IOException {
        File dir = new File(new File(storeDir, "vrm"), safeName(sessionKey));
        write(new File(dir, sequenceNum + "." + extension), frame);
        write(new File(dir, sequenceNum + ".json"), message.getBytes(StandardCharsets.UTF_8));
    }

    synchronized void vrmFinalize(String sessionKey, String message) throws IOException {
        File dir = new File(new File(storeDir, "vrm"), safeName(sessionKey));
        write(new File(dir, "finalize.json"), message.getBytes(StandardCharsets.UTF_8));
    }

    /** The backend's operators cancel a test: every later call for it is refused (TestHasBeenCanceled). */
    synchronized void cancel(String tin) throws IOException {
        session(tin).status = "CANCELLED";
        save();
    }

    private TestSession session(String tin) {
        return byTin.computeIfAbsent(tin, t -> {
            TestSession session = new TestSession();
            session.tin = t;
            return session;
        });
    }

    /** The session of a started (or finalized) test whose calls include this master call. */
    private TestSession startedSession(String tin, String masterCall) throws Refusal {
        TestSession session = byTin.get(tin);
        if (session != null && "FINALIZED".equals(session.status)) {
            throw new Refusal(106, "Test ID already completed");
        }
        if (session == null || session.calls.stream().noneMatch(call -> call.masterCall.equals(masterCall))) {
            throw new Refusal(107, "Test session is invalid");
        }
        return session;
    }

    private void save() throws IOException {
        File tmp = new File(storeDir, "sessions.json.tmp");
        Files.write(tmp.toPath(), GSON.toJson(byTin).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), sessionsFile.toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
    }

    private static void write(File target, byte[] data) throws IOException {
        Files.createDirectories(target.getParentFile().toPath());
        Files.write(target.toPath(), data);
    }

    /** A path segment from a request, kept to one plain file name. */
    private static String safeName(String name) {
        String safe = name.replaceAll("[^A-Za-z0-9._+-]", "_");
        return safe.startsWith(".") ? "_" + safe : safe;
    }

    private static String now() {
        return Instant.now().toString();
    }
}
