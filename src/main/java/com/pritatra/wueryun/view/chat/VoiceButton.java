/*
 * Hold-to-record voice button. A press creates a cache file named by the press time, starts
 * SoundMeter writing to it, vibrates, shows the hint view, and schedules a 59 s auto-stop plus 100
 * ms volume polling. Moving above the button's top edge switches the hint to the cancel look.
 * Releasing within 2000 ms deletes the file and shows a too-short hint; a later release either
 * deletes the file (finger above the edge) or reports its path and whole seconds through the
 * callback. mCanRecord allows one recording at a time, and setHintView must be called before the
 * first press because the hint views are used without null checks.
 */
package com.pritatra.wueryun.view.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatra.wueryun.R;
import com.pritatra.wueryun.global.AppConfig;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StorageUtils;

import java.io.File;

public class VoiceButton extends Button {

	/**
	 * True from the start of a recording until it ends; while the too-short hint is shown it stays
	 * true, so a new press in that window starts nothing.
	 */
	private boolean mCanRecord;
	private SoundMeter mSoundMeter;
	private long mPressTime;
	private long mVoiceStartTime;
	private View mHintView;
	private File mTmpAudioFile;
	/**
	 * Filled by getLocationInWindow at record start; index 1, the button's top y, is the line
	 * above which a raw touch Y counts as cancel.
	 */
	private int[] mVoiceBtnLocation = new int[2];
	private View mLayoutTooShortHint;
	private ImageView mImgCancel;
	private View mLayoutVoiceHint;
	private ImageView mImgVoice;
	private ImageView mImgVolume;
	private TextView mTvVoiceHint;
	/**
	 * Last MOVE event, reused by the auto-stop task as a synthetic UP.
	 */
	private MotionEvent mMotionEvent;
	private Runnable mVoiceTimerTask;
	private VoiceButtonCallBack mCallBack;

	/**
	 * Main-looper handler, so the timer, the volume polling and the too-short delay all run on the
	 * thread that delivers touch events.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public VoiceButton(Context context) {
		super(context);
		init(context);
	}

	public VoiceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VoiceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mSoundMeter = new SoundMeter();
	}

	public void setHintView(View hintView) {
		this.mHintView = hintView;
		this.mLayoutTooShortHint = mHintView.findViewById(R.id.ll_voice_hint_too_short);
		this.mLayoutVoiceHint = mHintView.findViewById(R.id.ll_voice_hint);
		this.mImgCancel = (ImageView)mHintView.findViewById(R.id.iv_voice_hint_cancel);
		this.mImgVoice = (ImageView)mHintView.findViewById(R.id.iv_voice_hint);
		this.mImgVolume = (ImageView)mHintView.findViewById(R.id.iv_voice_volume);
		this.mTvVoiceHint = (TextView)mHintView.findViewById(R.id.tv_voice_hint_text);
	}
	
	public void setVoiceButtonCallback(VoiceButtonCallBack callback) {
		this.mCallBack = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundResource(R.drawable.bg_voice_pressed);
			setText("松开  发送");
			// Skipped while mCanRecord is set; clearing mMotionEvent makes the too-short check and
			// the auto-stop treat the press as unmoved until a MOVE arrives.
			if (!mCanRecord) {
				mPressTime = System.currentTimeMillis();
				mMotionEvent = null;
				File cacheDir = StorageUtils.getOwnCacheDirectory(getContext(),
						AppConfig.AUDIO_CACHE_PATH);
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				// The file name is the press time in milliseconds, with no extension.
				mTmpAudioFile = new File(cacheDir, mPressTime + "");
				startRecord(mTmpAudioFile.getAbsolutePath());
				Logger.d("Voice", "start record...");
				if(mCallBack != null) {
				    mCallBack.onStartRecord();
				}
				mCanRecord = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mCanRecord) {
				onMove(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mCanRecord) {
			    // Example: a release 1500 ms after the press goes to tooShort, and one at 2500 ms
			    // goes to finishRecord; tooShort leaves mCanRecord set for its own delayed reset.
			    if(System.currentTimeMillis() - mPressTime < 2000) { 
			        if(mVoiceTimerTask != null) {
			            mHandler.removeCallbacks(mVoiceTimerTask);
			            mVoiceTimerTask = null;
			        }
			        tooShort();
			    } else {
			        finishRecord(event);
			        mCanRecord = false;
			    }
			    // Called for both short and full recordings; onRecordSucc is the only signal that
			    // a file was kept.
			    if(mCallBack != null) {
			        mCallBack.onFinishRecord();
			    }
			}
			Logger.d("Voice", "stop record.");
			// Stops the meter and the volume polling on every UP, including when nothing was
			// recording.
			mSoundMeter.stop();
			mHandler.removeCallbacks(mUpdateVolumeTask);
			setBackgroundResource(R.drawable.bg_voice_normal);
			setText("按住  说话");
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mCanRecord) {
				cancelRecord();
				mCanRecord = false;
				if(mCallBack != null) {
					mCallBack.onCancelRecord();
				}
			}
			mHandler.removeCallbacks(mUpdateVolumeTask);
			setBackgroundResource(R.drawable.bg_voice_normal);
			setText("按住  说话");
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Stops and deletes any recording and always notifies onCancelRecord, whether or not a
	 * recording was in progress.
	 */
	public void release() {
	    cancelRecord();
	    if(mCallBack != null) {
	        mCallBack.onCancelRecord();
	    }
	}
	
	/**
	 * onRecordSucc receives the file path and the duration in whole seconds.
	 */
	public interface VoiceButtonCallBack {
	    void onRecordSucc(String audioFilePath, int audioTimeStamp);
	    void onCancelRecord();
	    void onStartRecord();
	    void onFinishRecord();
	}

	private void initVoiceView() {
	    Logger.d("Voice", "init voice view");
		mHintView.setVisibility(View.VISIBLE);
		mLayoutVoiceHint.setVisibility(View.VISIBLE);
		mLayoutTooShortHint.setVisibility(View.GONE);
		mImgCancel.setVisibility(View.GONE);
		mImgVolume.setVisibility(View.VISIBLE);
		mImgVoice.setVisibility(View.VISIBLE);
	}

	private void showRecordingView() {
		setText("松开  发送");
		mLayoutTooShortHint.setVisibility(View.GONE);
		mLayoutVoiceHint.setVisibility(View.VISIBLE);
		mTvVoiceHint.setVisibility(View.VISIBLE);
		mImgVoice.setVisibility(View.VISIBLE);
		mImgCancel.setVisibility(View.GONE);
		mImgVolume.setVisibility(View.VISIBLE);
		// Clears the red background that showCancelView sets.
		mTvVoiceHint.setBackgroundResource(android.R.color.transparent);
	}

	private void showCancelView() {
		setText("松开手指  取消发送");
		mLayoutTooShortHint.setVisibility(View.GONE);
		mLayoutVoiceHint.setVisibility(View.VISIBLE);
		mTvVoiceHint.setVisibility(View.VISIBLE);
		mImgVoice.setVisibility(View.GONE);
		mImgCancel.setVisibility(View.VISIBLE);
		mImgVolume.setVisibility(View.GONE);
		mTvVoiceHint.setBackgroundResource(R.drawable.voice_bg_rectangle_red);
	}

	public void startRecord(String fileName) {
	    initVoiceView();
		Vibrator vibrator = (Vibrator) getContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		vibrator.vibrate(300);
		getLocationInWindow(mVoiceBtnLocation);
		mSoundMeter.start(fileName);
		mVoiceStartTime = System.currentTimeMillis();
		// Ends the recording automatically when the time limit is reached
		mVoiceTimerTask = new Runnable() {
			@Override
			public void run() {
				if(mMotionEvent != null) {
					mMotionEvent.setAction(MotionEvent.ACTION_UP);
					onTouchEvent(mMotionEvent);
				}
				mVoiceTimerTask = null;
			}
		};
		// After 59000 ms the task replays the last MOVE event as UP; with no MOVE recorded it only
		// clears itself.
		mHandler.postDelayed(mVoiceTimerTask, 59000);
		// Removing first keeps a single polling chain even if one was left running.
		mHandler.removeCallbacks(mUpdateVolumeTask);
		mHandler.post(mUpdateVolumeTask);
	}
	
	public void finishRecord(MotionEvent event) {
		if(mVoiceTimerTask != null) {
			mHandler.removeCallbacks(mVoiceTimerTask);
			mVoiceTimerTask = null;
		}
		mHintView.setVisibility(View.GONE);
		// Releasing above the button's top edge discards the file instead of reporting it.
		if (event.getRawY() < mVoiceBtnLocation[1]) {
			if(mTmpAudioFile != null && mTmpAudioFile.exists()) {
				mTmpAudioFile.delete();
				mTmpAudioFile = null;
			}
		} else {
			// Measured from the meter start and truncated: 4700 ms gives 4.
			int duration = (int) ((System.currentTimeMillis() - mVoiceStartTime) / 1000);
			if(mCallBack != null && mTmpAudioFile != null) {
				mCallBack.onRecordSucc(mTmpAudioFile.getAbsolutePath(), duration);
			}
		}
	}

	public void cancelRecord() {
		if(mVoiceTimerTask != null) {
			mHandler.removeCallbacks(mVoiceTimerTask);
			mVoiceTimerTask = null;
		}
		mSoundMeter.stop();
		mHintView.setVisibility(View.GONE);
		if(mTmpAudioFile != null && mTmpAudioFile.exists()) {
			mTmpAudioFile.delete();
			mTmpAudioFile = null;
		}
	}
	
	public void onMove(MotionEvent event) {
		mMotionEvent = event;
		// The two branches are complementary: above the top edge shows the cancel view, at or
		// below it shows the recording view.
		if (event.getRawY() < mVoiceBtnLocation[1]) {
			showCancelView();
		} else if (event.getRawY() >= mVoiceBtnLocation[1]) {
			showRecordingView();
		}
	}

	public void tooShort() {
	    if(mTmpAudioFile != null && mTmpAudioFile.exists()) {
        	mTmpAudioFile.delete();
        	mTmpAudioFile = null;
        }
		// In the cancel area the hint hides at once. Otherwise (also after a tap without any move)
		// the too-short hint shows for 1000 ms before hiding.
		if (mMotionEvent != null && mMotionEvent.getRawY() < mVoiceBtnLocation[1]) {
			mHintView.setVisibility(View.GONE);
			mCanRecord = false;
		} else {
			mLayoutVoiceHint.setVisibility(View.GONE);
			mLayoutTooShortHint.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mHintView.setVisibility(View.GONE);
					// mCanRecord is cleared only after the hint hides, 1000 ms later.
					mCanRecord = false;
				}
			}, 1000);
		}
	}

	// Maps the recorder amplitude to one of seven volume images, every 100 ms while recording
	private Runnable mUpdateVolumeTask = new Runnable() {
		@Override
		public void run() {
			if (mSoundMeter.isRecording()) {
				int ampl = mSoundMeter.getAmplitude();
				Logger.d("Voice", "ampl : " + ampl);
				// Integer scaling by 7/32768: 10000 gives 70000/32768 = 2 and voice_ic_amp3; 32767
				// gives 6, and any result of 6 or more shows voice_ic_amp7.
				int realAmplitude = ampl * 7 / 32768;
				if (realAmplitude == 0) {
					mImgVolume.setImageResource(R.drawable.voice_ic_amp1);
				} else if (realAmplitude == 1) {
					mImgVolume.setImageResource(R.drawable.voice_ic_amp2);
				} else if (realAmplitude == 2) {
					mImgVolume.setImageResource(R.drawable.voice_ic_amp3);
				} else if (realAmplitude == 3) {
					mImgVolume.setImageResource(R.drawable.voice_ic_amp4);
				} else if (realAmplitude == 4) {
					mImgVolume.setImageResource(R.drawable.voice_ic_amp5);
				} else if (realAmplitude == 5) {
					mImgVolume.setImageResource(R.drawable.voice_ic_amp6);
				} else {
					mImgVolume.setImageResource(R.drawable.voice_ic_amp7);
				}
				// Reposts only while recording, so the loop ends by itself once the meter stops.
				mHandler.postDelayed(mUpdateVolumeTask, 100);
			}
		}
	};
}
