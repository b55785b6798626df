package app.crash.ndk;

import crashmodel.CrashReport;

import java.io.File;

/**
 * The files the native crash component keeps for one session.
 */
public interface NativeFiles {
    File getMinidumpFile();

    File getMetadataFile();

    File getSessionFile();

    CrashReport.Details getReport();

    File getLogFile();

    File getDeviceFile();

    File getUserFile();
}
