/*
 * Contract for a recorder that writes to a destination file with initial and end silence times, a
 * maximum duration and an AU or WAV type, and reports the finished or failed recording to an
 * AudioRecorderListener.
 */
package com.evsara.mdt.media;

import com.evsara.mdt.test.responses.AudioResponse;
import com.evsara.mdt.test.responses.Response;

import java.io.File;
import java.io.FileNotFoundException;

public interface AudioRecorder extends MediaObject {

    /**
     * Default names for the temporary AU and raw PCM recordings.
     */
    String tempAUFileName = "rec.au";
    String tempPCMFileName = "rec.pcm";

    void recordWithDestinationFile_andInitSilence_andEndSilence_andMaxDuration_andType(File outputFile, int initSilenceMs, int endSilenceMs, int maxUserRecordingDurationInMs, RecordingType type) throws FileNotFoundException;

    double getAveragePower();

    void setListener(AudioRecorder.AudioRecorderListener listener);

    void setResponse(AudioResponse response);

    String checkForCalibration();

    enum RecordingType {
        RECORDING_TYPE_AU,
        RECORDING_TYPE_WAV
    }

    /**
     * Listener notified once a recording has finished.
     */
    interface AudioRecorderListener {
        void audioRecorderDidFinishRecording_successfully(boolean isMaxDurationSeconds, File audioRecording, File audioRawRecording, Response response);

        void audioRecorderDidFinishRecording_error(File audioRecording, File audioRawRecording);
    }
}
