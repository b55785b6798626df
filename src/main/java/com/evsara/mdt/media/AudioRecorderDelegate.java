/*
 * Callbacks telling a delegate that a given recorder finished, successfully or with an error.
 */
package com.evsara.mdt.media;

public interface AudioRecorderDelegate {

    void audioRecorderDidFinishRecording_successfully(AudioRecorder arec, boolean atTheEnd);

    void audioRecorderDidFinishRecording_error(AudioRecorder arec);
}
