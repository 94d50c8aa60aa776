package com.pritatra.wueryun.view.chat;

import android.media.MediaRecorder;

/**
 * Voice recorder for VoiceButton: records the microphone as AMR to a file and reports the current
 * amplitude (0-32767).
 */
public class SoundMeter {

	private MediaRecorder mRecorder;
	private boolean mIsRecording;

	public void start(String filePath) {
		if (mRecorder != null) {
			stop();
		}
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(filePath);
			mRecorder.prepare();
			mRecorder.start();
			mIsRecording = true;
		} catch (Exception e) {
			// e.g. no microphone permission
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** Safe to call when nothing is recording. */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// stop right after start throws, since no data was recorded
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
		mIsRecording = false;
	}

	public boolean isRecording() {
		return mIsRecording;
	}

	public int getAmplitude() {
		return mRecorder != null ? mRecorder.getMaxAmplitude() : 0;
	}
}
