/*
 * Records 16-bit mono microphone audio at 8000 Hz on a background thread, can spool it to a
 * temporary PCM file, and ends when a Group's silence and duration criteria are met. The record
 * method sets up the group, temp files and stream, stops and joins any earlier thread, then starts
 * a thread running startAudioRecording. That loop reads buffers, computes their dB power and, once
 * a second, feeds that power to isDoneWithGroup. pause, resume and stop change the shared
 * isRecording and isRecordingPaused flags from other threads; the loop then waits on this or
 * exits, converts the PCM through UlawCodecHelper, calls the listener and releases the
 * AudioRecord.
 */
package com.evsara.mdt.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.media.codec.UlawCodecHelper;
import com.evsara.mdt.test.responses.AudioResponse;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class AudioRecorderImpl implements AudioRecorder {

	/**
	 * A buffer power at or below this many dB counts as a silent second in isDoneWithGroup.
	 */
	private static final int MIN_VOLUME_LEVEL = -80;
	private static final int DEFAULT_BUFFER_SIZE = 2048;
	/**
	 * The static initializer replaces this with the platform minimum. It is used both as the
	 * AudioRecord buffer size and as the length, in shorts, of recorderBuffer.
	 */
	private static int BUFFER_SIZE = 2048;
	public static final int SAMPLE_RATE_IN_HZ = 8000;
	/**
	 * Full-scale 16-bit magnitude. calculatePowerDb divides by its square to bring power into the
	 * range 0 to 1.
	 */
	public static final int MAX_AMPLITUDE = 32768;
	/**
	 * File names inside FileMgr.getTmpDir(). They are deleted and reused at each new recording.
	 */
	public static String tempPCMFileName = "rec.pcm";
	public static String tempAUFileName = "rec.au";
	
	private Group currentGroup;
	private File    file;
	private File tempPCMFile;
	private File tempRecFile;
	private AudioRecorder.AudioRecorderListener listener;
	private boolean isRecording;
	
	private long timeLastCheck = 0;
	
	/**
	 * Latest buffer power in dB. The recording thread writes it; getAveragePower and
	 * isDoneWithGroup read it; it is reset to 0 when a recording is finalised or stopped.
	 */
	private double averagePower;
	private Thread recordingThread;
	private AudioRecord recorder;
	private DataOutputStream dosTempPCMFile;
	
	private final Object timerGuard = new Object();
	/**
	 * Static initialization finishes before any instance exists, so this length is the adjusted
	 * BUFFER_SIZE.
	 */
	private short [] recorderBuffer = new short[BUFFER_SIZE];
	private AudioResponse response;
	
	private boolean isRecordingPaused = false;
	/**
	 * dB values of audible seconds only, collected for checkForCalibration. A fresh list is
	 * created for each recording.
	 */
	private ArrayList<Double> entries;
	
		
	static {
		// get 16-bit frame size for recording
		int recordingBufferSize = android.media.AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, 
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// getMinBufferSize returns a negative error code for unsupported parameters, in which case
		// the fixed 2048 is used.
		if (recordingBufferSize != AudioRecord.ERROR_BAD_VALUE && recordingBufferSize != AudioRecord.ERROR)
			BUFFER_SIZE = recordingBufferSize;
		else
			BUFFER_SIZE = DEFAULT_BUFFER_SIZE;
	}
	
	/**
	 * Calculate Power of 16bit PCM sound stored in samples 
	 * @param samples the PCM samples
	 * @param offset index of the first sample to use
	 * @param count number of samples to use
	 */
	public static double calculatePowerDb(short[] samples, int offset, int count) {
        // Computes the variance (mean of squares minus square of mean), which removes any DC
        // offset, then normalises it and takes 20·log10. Example: samples alternating +32767 and
        // -32767 give power of about 1, so the result is about 0.6 dB. A constant buffer gives
        // variance 0, and log10(0) is negative infinity, which is below MIN_VOLUME_LEVEL.
        double sum = 0;
        double sqsum = 0;
        for (int i = 0; i < count; i++) {
        	final long v = samples[offset + i];
            sum += v;
            sqsum += v * v;
        }
        double power;
        power = (sqsum - sum * sum / count) / count;
        power /= MAX_AMPLITUDE * MAX_AMPLITUDE;
        return 20 * Math.log10(power) + 0.6f;
    }
	
	/**
	 * Runs from the recording loop both while it is running and while it is paused. While paused
	 * the AudioRecord is stopped, so isDoneWithGroup returns false and paused seconds are not
	 * counted. A done group triggers stop, which ends the loop at its next test.
	 */
	private void checkIfDoneWithGroup() {
		// on every second of recording check if we're done with the group of criterias
		if (System.currentTimeMillis() - timeLastCheck > 1000) {
			if (isDoneWithGroup(currentGroup)) {
				this.stop();
			}
			
			timeLastCheck = System.currentTimeMillis();
		}
	}
	
	private String getRecordingThreadInfo() {
		// Copies the field first because other threads set it to null.
		Thread thread = recordingThread;
		if (thread != null) {
			return thread.toString();
		}
		return "";
	}
	
	private void startAudioRecording() throws IOException  {
		// create new Recorder
		Logger.log(Logger.info, "AudioRecorder start recording: thread: {} recorder: {}", getRecordingThreadInfo(), recorder);
		// A new AudioRecord is created for each recording and released at the end of this method.
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, 
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
				
		// start recording
		recorder.startRecording();
		isRecording = true;
		averagePower = 0;
		
		int bufferReadResult;
		// check the maximum amplitude
		float maxAmplitude = -160;
		float minAmplitude = 0;
		timeLastCheck = System.currentTimeMillis();
		while (isRecording) {
			// reads the data from the microphone and reports the average power
			bufferReadResult = recorder.read(recorderBuffer, 0, recorderBuffer.length);
			
			if (dosTempPCMFile != null) {
				for (int i=0; i<bufferReadResult; i++)
					dosTempPCMFile.writeShort(recorderBuffer[i]);
			}
			
			// get the average power
			averagePower = calculatePowerDb(recorderBuffer, 0, recorderBuffer.length);
			maxAmplitude = (float) Math.max(averagePower, maxAmplitude);
			minAmplitude = (float) Math.min(averagePower, minAmplitude);
			Logger.log(Logger.trace, "AudioRecorder power{} min {} max {}", averagePower, minAmplitude, maxAmplitude);
			
			if (isRecordingPaused) {
				try {
					// Waits while holding this object's monitor, so resume's notify wakes the
					// thread. The loop re-checks the flag after each wake, and the 1000 ms timeout
					// lets checkIfDoneWithGroup run during the pause.
					synchronized (this) {
						// this will wait until other thread will call notify on this object
						Logger.log(Logger.info, "AudioRecorder pause recording: thread: {}, recorder: {}",
									getRecordingThreadInfo(), recorder);
						while (isRecordingPaused) {
							this.wait(1000l);
							
							// every second check if we should not stop the recording
							checkIfDoneWithGroup();
						}
						
						Logger.log(Logger.info, "AudioRecorder resume recording after pause: thread: {}, recorder: {}",
								getRecordingThreadInfo(), recorder);

					}
				} catch (InterruptedException ex) { Logger.log(Logger.error, "AudioRecorder error in wait", ex); }
			}
			
			// on every second of recording check if we're done with the group of criterias
			checkIfDoneWithGroup();
		}
		
		Logger.log(Logger.info, "AudioRecorder finished recording: thread: {}, recorder: {}", getRecordingThreadInfo(), recorder);
		
		// still being paused here shouldn't ever happen
		if (!isRecordingPaused) {
			Logger.log(Logger.info, "AudioRecorder finalize recording: thread: {}, recorder: {}", getRecordingThreadInfo(), recorder);
			
			// Write the data to au file
			averagePower = 0;
			
			if (dosTempPCMFile != null) {
				dosTempPCMFile.close();
			
				// The buffer is sized to the whole PCM file in bytes. Only the bufferRead bytes
				// the codec produced are written to tempRecFile.
				int size = (int) FileMgr.getFileSize(tempPCMFile.getPath());
				FileInputStream fis = new FileInputStream(tempPCMFile);
				byte [] buffer = new byte [size];
				
				// pack the data to 8-bit au-u-law format
				int bufferRead;
				try {
					UlawCodecHelper codec = new UlawCodecHelper(fis, false);
					bufferRead = codec.read(buffer);
				} finally {
					fis.close();
				}
				FileMgr.writeByteBufferToFile(Arrays.copyOf(buffer, bufferRead), tempRecFile);
			}
			
			// post notification that we done with recording
			Logger.log(Logger.info, "AudioRecorder posting callback to audio recording listener: thread: {}, recorder: {}, doneWithGroup: {}",
					getRecordingThreadInfo(), recorder, currentGroup.isDone());
			// Success is reported when the group criteria ended the recording or both flags are
			// clear. The file is then cleared, so getFile returns null afterwards.
			listener.audioRecorderDidFinishRecording_successfully(currentGroup.isDone() || isStopped(), getFile(), getTempFile(), getResponse());
			setFile(null);
		} else
			Logger.log(Logger.error, "AudioRecorder shouldn't reach here: {}", new Object[]{Thread.currentThread().getStackTrace()});
			
		// Runs on both branches. Releasing and nulling the recorder makes isRecording() and
		// isPaused() report false.
		recorder.stop();
		recorder.release();
		recorder = null;
		recordingThread = null;
	}

	/**
	 * Classifies the recording level from the average of the audible seconds
	 */
	@Override
	public String checkForCalibration()
	{
		// Example: audible seconds of -50 and -20 dB average to -35, which returns "noisy"; an
		// average of -45 returns "normal". With no audible seconds the result is "soft".
		if (entries.size() == 0)
			return "soft";
		
		double avg = 0;
		for (int i = 0; i < entries.size(); i++) {
			avg += entries.get(i);
		}
		
		int value = 0;
		if (entries.size() > 0)
			value = (int) (avg / entries.size());
		
		Logger.log(Logger.trace, "AudioRecorder average value of recording: {}", value);

		if (value < -40)
			return "normal";
		else
			return "noisy";
	}
	
	@Override
	public double getAveragePower() {
		return averagePower;
	}
	
	public File getFile () {		
		return file;
	}
	
	public double getMovieCurrentPlaybackTime() {
		return 0;
	}

	public double getPlaybackDuration() {
		return 0;
	}

	public AudioResponse getResponse() {
		return response;
	}
	
	public File getTempFile () {
		return tempRecFile;
	}
	
	/**
	 * Each call counts one second into g, so its timeouts depend on being called about once a
	 * second. Silent seconds are not added to entries.
	 */
	public boolean isDoneWithGroup(Group g) {
		if (!isRecording()) {
			Logger.log(Logger.info, "AudioRecorder timer not recording");
			return false;
		}
		
		// A local copy keeps the test and the log on the same value while the recording thread
		// keeps writing.
		double averagePower = this.averagePower;
		if (averagePower <= MIN_VOLUME_LEVEL)
		{
			Logger.log(Logger.debug, "AudioRecorder found silent second!, val={}", averagePower);
			g.addSilentSecond();
		} else {
			entries.add(averagePower);
			Logger.log(Logger.debug, "AudioRecorder found audible second!, val={}", averagePower);
			g.addAudibleSecond();
		}
		
		return g.isDone();
	}

	@Override
	public boolean isPaused() {
		if (recorder != null) {
			Logger.log(Logger.debug, "AudioRecorder check recorder is paused {}", isRecordingPaused);
			return isRecordingPaused;
		}

		Logger.log(Logger.debug, "AudioRecorder check recorder is paused false");
		return false;
	}

	@Override
	public boolean isPlaying() {
		return this.isRecording();
	}

	/**
	 * Checks the AudioRecord state rather than the isRecording field, so it is false after pause
	 * has stopped the recorder.
	 */
	public boolean isRecording() {
		AudioRecord current = recorder;
		return current != null && current.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
	}
	
	/**
	 * True after stop; false while recording or paused.
	 */
	public boolean isStopped() {
		return !isRecording && !isRecordingPaused;
	}

	@Override
	public void pause() {
		Logger.log(Logger.info, "AudioRecorder pause recording: thread: {} recorder: {}", getRecordingThreadInfo(), recorder);
		// Only a running recording can be paused. The loop sees isRecordingPaused once read
		// returns.
		if (isRecording) {
			isRecordingPaused = true;
			isRecording = false;
			AudioRecord current = recorder;
			if (current != null)
				current.stop(); // unblock the recording thread
		}
	}

	public void recordWithDestinationFile_andGroup_andBitRate_andSampleRate_andType(File file, Group group,
			int bitRate, float sampleRate, RecordingType type) throws FileNotFoundException {
		Logger.log(Logger.info, "AudioRecorder record audio: {}", file);
		
		Thread previousThread = recordingThread;
		// Stops the previous thread, paused or not, and waits for it to end, so it never shares
		// the recorder and the stream with the new one.
		if (previousThread != null && previousThread.isAlive()){
			try {
				stop();
				Thread runningThread = recordingThread;
				if (runningThread != null)
				{
					// stop has cleared both flags, so a paused thread leaves its timed wait and
					// this join returns.
					runningThread.join();
					recordingThread = null;
				}
			} catch (Exception ex) { Logger.log(Logger.error, "AudioRecorder stopping thread exception: {}", ex); }
		}
		
		currentGroup = group;
		this.file = file;
		if (file != null) {
			// The same fixed names are used each time, and the files are deleted first so each
			// recording starts empty.
			tempPCMFile = new File(FileMgr.getTmpDir(), tempPCMFileName);
			tempRecFile = new File(FileMgr.getTmpDir(), tempAUFileName);
			
			try {
				tempPCMFile.delete();
				tempRecFile.delete();
			} catch (Exception ex) { Logger.log(Logger.error, "Error during deleting temp file {}", ex); };
			dosTempPCMFile = new DataOutputStream(new FileOutputStream(tempPCMFile));
		} else 
			dosTempPCMFile = null;
		
		// Reset before the thread starts, so a new recording never begins in the paused state.
		isRecordingPaused = false;
		entries = new ArrayList<Double>();
		
		recordingThread = new Thread(() -> {
			try {
				startAudioRecording();
			} catch (IOException | IllegalStateException ex) { 
				Logger.log(Logger.error, "AudioRecorder error in recording thread {}", ex);
				listener.audioRecorderDidFinishRecording_error(getFile(), getTempFile());
			}
		}, "AudioRecorderThread");
		
		recordingThread.start();
		Logger.log(Logger.info, "AudioRecorder returning to main thread after starting recording thread: thread: {}, recorder: {}",
				getRecordingThreadInfo(), recorder);
	}

	/**
	 * Variant that builds the group from the given timeouts
	 */
	public void recordWithDestinationFile_andInitSilence_andEndSilence_andMaxDuration_andBitRate_andSampleRate_andType( File file, int initialTimeout, int endTimeout, int maxTime, int bitRate, float sampleRate, RecordingType type )
			throws FileNotFoundException 
	{
		this.recordWithDestinationFile_andGroup_andBitRate_andSampleRate_andType(file, new Group(initialTimeout, endTimeout, maxTime), bitRate, sampleRate, type);
	}
	
	@Override
	public void recordWithDestinationFile_andInitSilence_andEndSilence_andMaxDuration_andType(File file, int initialTimeout, int endTimeout, int maxTime, RecordingType type)
			throws FileNotFoundException {
		// Fixed values of 8 and 8000 are passed for bit rate and sample rate.
		this.recordWithDestinationFile_andGroup_andBitRate_andSampleRate_andType(file, new Group(initialTimeout, endTimeout, maxTime), 8, 8000.f, type);
	}

	@Override
	public void resume() {
		Logger.log(Logger.info, "AudioRecorder resume recording: thread: {} recorder: {}", getRecordingThreadInfo(), recorder);

		// The flags change before notify, so the waiting thread sees the pause has ended when it
		// re-checks. Restarting the AudioRecord first gives its next read data.
		isRecordingPaused = false;
		isRecording = true;
				
		AudioRecord current = recorder;
		if (current != null)
			current.startRecording();
		
		synchronized (this) {
			Logger.log(Logger.info, "AudioRecorder notify paused thread to resume: thread: {} recorder: {}", getRecordingThreadInfo(), recorder);
			this.notify(); // resume the recording thread
		}
	}

	public void setCurrentPlaybackTime(float seconds) {
	}
	
	public void setFile (File file) {		
		this.file = file;
	}

	@Override
	public void setListener(AudioRecorder.AudioRecorderListener listener) {
		this.listener = listener;
	}

	@Override
	public void setResponse(AudioResponse response) {
		this.response = response;
	}

	public void setTempFile(File file) {
		tempRecFile = file;
	}

	@Override
	public void stop() {
		Logger.log(Logger.info, "AudioRecorder stop recording: thread: {} recorder: {}", getRecordingThreadInfo(), recorder);
		// Only sets flags. The recording thread notices them at its next loop test or wait
		// timeout, then finalises and releases the recorder itself.
		synchronized (timerGuard) {
			isRecording = false;
			isRecordingPaused = false;
			averagePower = 0;
		}
	}
	
}
