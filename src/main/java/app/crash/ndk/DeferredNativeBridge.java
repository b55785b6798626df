/*
 * Lets callers use the NativeCrashBridge interface before the native crash component exists. When
 * the Deferred delivers its provider, onNativeReady stores the component in an atomic reference.
 * The query methods read that reference and return empty files or false while it is still null.
 * Opening a session is not answered from the reference; it is handed to its own subscription on
 * the Deferred, so it runs against the real component once that arrives.
 */
package app.crash.ndk;

import crashmodel.CrashReport;
import crashmodel.SessionData;
import deferred.Deferred;
import deferred.Provider;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

// Forwards calls to the native crash component once it has become available.
public final class DeferredNativeBridge implements NativeCrashBridge {
    /**
     * Shared by all instances; every accessor returns null, so callers get no files until the
     * component is set.
     */
    private static final NativeFiles emptyFiles = new NoOpNativeFiles();
    /**
     * Stays null until onNativeReady runs; the AtomicReference publishes the component set on the
     * callback's thread to readers on other threads.
     */
    private final AtomicReference<NativeCrashBridge> nativeBridgeRef = new AtomicReference<>(null);
    private final Deferred<NativeCrashBridge> nativeProvider;

    public DeferredNativeBridge(Deferred<NativeCrashBridge> deferredBridge) {
        this.nativeProvider = deferredBridge;
        // Subscribing in the constructor captures the component as soon as the Deferred delivers
        // it.
        deferredBridge.subscribe(handle -> {
            onNativeReady(handle);
        });
    }

    private void onNativeReady(Provider<NativeCrashBridge> handle) {
        CrashLogger.getLogger().debug("Crashlytics native component now available.");
        this.nativeBridgeRef.set(handle.get());
    }

    private static void openNativeSession(String sessionId, String label, long startTime, SessionData sessionData, Provider<NativeCrashBridge> handle) {
        handle.get().openSession(sessionId, label, startTime, sessionData);
    }

    @Override
    public void openSession(String sessionId, String label, long startTime, SessionData sessionData) {
        CrashLogger.getLogger().verbose("Deferring native open session: " + sessionId);
        // The session id, label, start time and data are captured by the lambda, so an open
        // requested before the component arrives is kept and replayed on delivery.
        this.nativeProvider.subscribe(handle -> {
            openNativeSession(sessionId, label, startTime, sessionData, handle);
        });
    }

    @Override
    public NativeFiles getSessionFiles(String sessionId) {
        NativeCrashBridge nativeCrashBridge = this.nativeBridgeRef.get();
        // Reads the reference once, so the null check and the call use the same component.
        return nativeCrashBridge == null ? emptyFiles : nativeCrashBridge.getSessionFiles(sessionId);
    }

    @Override
    public boolean isNativeReady() {
        NativeCrashBridge nativeCrashBridge = this.nativeBridgeRef.get();
        // False both before the component arrives and when it reports itself not ready.
        return nativeCrashBridge != null && nativeCrashBridge.isNativeReady();
    }

    @Override
    public boolean hasCrashData(String sessionId) {
        NativeCrashBridge nativeCrashBridge = this.nativeBridgeRef.get();
        // No crash data is reported for any session until the component is set.
        return nativeCrashBridge != null && nativeCrashBridge.hasCrashData(sessionId);
    }

    private static final class NoOpNativeFiles implements NativeFiles {
        @Override
        public File getMinidumpFile() {
            return null;
        }

        @Override
        public File getMetadataFile() {
            return null;
        }

        @Override
        public File getSessionFile() {
            return null;
        }

        @Override
        public CrashReport.Details getReport() {
            return null;
        }

        @Override
        public File getLogFile() {
            return null;
        }

        @Override
        public File getDeviceFile() {
            return null;
        }

        @Override
        public File getUserFile() {
            return null;
        }
    }
}
