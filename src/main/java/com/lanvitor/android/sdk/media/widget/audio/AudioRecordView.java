/*
 * Provides a hold-to-record button that captures microphone audio into a WAV file and reports the
 * result through a Callback. A long press checks permissions, creates a timestamped file in the
 * public DCIM folder and calls startRecording, which starts an OmRecorder pipeline and a 60-second
 * CountDownTimer. Releasing the finger, or the timer running out, calls stopRecording.
 * stopRecording either reports the local path at once or, with upload enabled, passes it to
 * uploadAudio. uploadAudio runs the upload and speech-to-text processors on an IO thread and
 * reports back on the main thread. mAudioFile, mAudioRecorder and the hint dialog are shared
 * across these steps: the dialog is dismissed by stopRecording, or by the upload observer when an
 * upload takes over.
 */
package com.lanvitor.android.sdk.media.widget.audio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanvitor.android.sdk.media.R;
import com.lanvitor.android.sdk.media.SCPicker;
import com.lanvitor.android.sdk.media.core.listener.Processor;
import com.lanvitor.android.sdk.media.core.model.MediaEntity;
import com.lanvitor.android.sdk.media.core.model.MimeType;
import com.lanvitor.android.sdk.media.core.util.ReflectUtils;
import com.lanvitor.android.sdk.media.permissions.RxPermissions;
import com.lanvitor.android.sdk.media.widget.audio.model.AudioChannel;
import com.lanvitor.android.sdk.media.widget.audio.model.AudioSampleRate;
import com.lanvitor.android.sdk.media.widget.audio.model.AudioSource;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import omrecorder.AudioChunk;
import omrecorder.AudioRecordConfig;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.PullableSource;
import omrecorder.Recorder;

public class AudioRecordView extends LinearLayout {

	/**
	 * Error codes passed to Callback.onRecordError by uploadAudio: the first when upload is
	 * enabled and no online path came back, the second when speech-to-text yielded no text or the
	 * pipeline failed after a successful upload.
	 */
	public static final String ERROR_CODE_UPLOAD = "ERROR_CODE_UPLOAD";
	public static final String ERROR_CODE_TRANSFOMER = "ERROR_CODE_TRANSFOMER";
	private static final String TAG = "AudioRecord";

	private boolean autoStart;
	private boolean keepDisplayOn;


	private int color;
	private boolean mEnableUpload;
	private boolean mEnableTransform;

	// ==============  RECORD ===============
	private AudioChannel channel;
	private AudioSource source;
	private AudioSampleRate sampleRate;

	/**
	 * The countdown in startRecording lasts RECORD_TIME_MAX and ticks every RECORD_TIME_INTERVAL,
	 * so the hint dialog counts whole seconds up to 60 before onFinish stops the recording.
	 */
	private static final long RECORD_TIME_MAX = 60 * 1000;
	private static final long RECORD_TIME_INTERVAL = 1000;
	private File mAudioFile;

	//use to check permission
	private Activity mActivity;
	/**
	 * Set true by checkPermission, either at once when both permissions are held or later from the
	 * RxPermissions result; nothing in this class sets it back to false.
	 */
	private boolean mIsPermissionGranted = false;

	/**
	 * Holds the subscription of the most recent uploadAudio run, assigned in its onSubscribe.
	 */
	private Disposable mDisposable;

	private Callback mCallback;

	private OnRecordPress mOnRecordPress;

	/**
	 * Gives checkPermission an Activity to request permissions from when the view's context is not
	 * itself an Activity; checkPermission replaces it whenever the context is one.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Every constructor ends by calling setupView, which inflates the layout, creates the hint
	 * dialog and wires the record button.
	 */
	public AudioRecordView(Context context) {
		super(context);
		setupView();
	}

	public AudioRecordView(Context context, Activity activity, @Nullable AttributeSet attrs, int
			defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupView();
	}

	public AudioRecordView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		setupView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);


	}

	/**
	 * Returns with the flag set when RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are both already
	 * granted. Otherwise it starts an RxPermissions request whose result arrives through the
	 * observer, so the flag may still be false when the long-press handler checks it right after
	 * this returns. With no Activity available, no request is made and the flag stays as it was.
	 */
	private void checkPermission(){
		int audioPermission = ContextCompat.checkSelfPermission(getContext(),
				Manifest.permission.RECORD_AUDIO);

		int externalStoragePermission = ContextCompat.checkSelfPermission(getContext(),
				Manifest.permission
				.WRITE_EXTERNAL_STORAGE);

		//already obtain permissions
		if (audioPermission == PackageManager.PERMISSION_GRANTED
				&& externalStoragePermission == PackageManager.PERMISSION_GRANTED) {
			mIsPermissionGranted = true;
			return;
		}

		if(getContext() instanceof Activity){
			mActivity = (Activity) getContext();
		}

		//obtain permission
		if (mActivity != null) {
			RxPermissions rxPermissions = new RxPermissions(mActivity);
			rxPermissions.request(Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
				@Override
				public void onSubscribe(Disposable d) {

				}

				@Override
				public void onNext(Boolean granted) {
					if (granted) {
						mIsPermissionGranted = true;
					}
				}

				@Override
				public void onError(Throwable e) {

				}

				@Override
				public void onComplete() {

				}
			});
		}

	}

	private ImageButton mIbRecord;

	@SuppressLint("ClickableViewAccessibility")
	private void setupView() {

		// Inflated with attachToRoot false and then added explicitly, so the layout root is placed
		// in this LinearLayout with wrap-content size.
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_audio_record, this, false);
		mIbRecord = rootView.findViewById(R.id.audio_record);

		// One dialog is created per view and reused for every recording and upload.
		mAudioRecordHintDialog = new AudioRecordHintDialog(getContext());

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(rootView, params);

		mIbRecord.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.d(TAG, "AudioRecordView is long click");
              checkPermission();
				if(mIsPermissionGranted){
					// Each recording gets a new file named AUDIO_ plus the current time in
					// milliseconds with a .wav suffix, in the public DCIM directory.
					mAudioFile = new File(Environment.getExternalStoragePublicDirectory(Environment
							                                                                    .DIRECTORY_DCIM) + "/AUDIO_" + System.currentTimeMillis() +
							                      ".wav");

					if (!mAudioFile.exists()) {
						try {
							// A failure to create the file is only logged; recording still starts
							// with the same path.
							mAudioFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					startRecording(mAudioFile);
				}

				// Returning true consumes the long press, so the click listener does not also fire
				// when the finger is lifted.
				return true;
			}
		});

		mIbRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//回调给调用方
				if (mOnRecordPress != null) {
					// Only short taps reach here, since a long press is consumed above.
					mOnRecordPress.onRecordPress();
				}
			}
		});

		mIbRecord.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This runs on every release, including a short tap with no recording.
				// stopRecording reports a file only once, since it clears mAudioFile afterwards.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					//stop record
					stopRecording();
					Log.d(TAG, "AudioRecordView is action up");
				}

				// Returning false leaves the event to the button's own handling, which is what
				// still drives the click and long-click listeners.
				return false;
			}
		});
	}

	/* ========================================  Audio Record  ====================================== */

	private Recorder mAudioRecorder;

	private int mRecordTime;

	private boolean mIsRecording;

	private CountDownTimer mCountDownTimer;

	public void startRecording(File audioFile) {

		// Starts at -1 because CountDownTimer fires its first onTick right at start(). That tick
		// raises the count to 0 and shows nothing. The tick one second later raises it to 1 and
		// opens the dialog showing 1, and so on.
		mRecordTime = -1;

		mCountDownTimer = new CountDownTimer(RECORD_TIME_MAX, RECORD_TIME_INTERVAL) {
			@Override
			public void onTick(long millisUntilFinished) {
				mRecordTime ++;
				if (mRecordTime > 0) {
					mAudioRecordHintDialog.show();
					mAudioRecordHintDialog.showTime(mRecordTime);
				}
			}

			@Override
			public void onFinish() {
				// Reached when 60 seconds pass while the button is still held; stopRecording then
				// reports the file just as a finger release would.
				Toast.makeText(getContext(), "最多可录制60秒", Toast.LENGTH_SHORT).show();
				stopRecording();
			}
		};

		// The recorder is built only when none exists, and stopRecording clears it, so each
		// press-and-release builds a new recorder bound to the file passed in this call.
		if (mAudioRecorder == null) {
			PullableSource source = mic();
			PullTransport dataSource = new PullTransport.Default(source, new PullTransport.OnAudioChunkPulledListener() {
				@Override
				public void onAudioChunkPulled(AudioChunk audioChunk) {
					// The chunk's peak is doubled and then bucketed. For example, a peak of 85
					// doubles to 170, which is inside the 160–180 band and gives level 2. Any
					// value not strictly inside one of the three bands keeps level 0.
					double amplitude = audioChunk.maxAmplitude() * 2;

					// map the chunk amplitude to a volume level for the hint dialog
					int level = 0;
					if (!(amplitude > 0 && amplitude < 140)) {
						if (amplitude > 140 && amplitude < 160) {
							level = 1;
						} else if (amplitude > 160 && amplitude < 180) {
							level = 2;
						} else if (amplitude > 180 && amplitude < 200) {
							level = 3;
						}
					}

					// Levels are pushed to the dialog only while mIsRecording is true, so chunks
					// pulled after stopRecording are not shown.
					if (mIsRecording) {
						mAudioRecordHintDialog.showVoice(level);
					}
				}
			});
			mAudioRecorder = OmRecorder.wav(dataSource, audioFile);
		}

		// mIsRecording is set once the recorder has started; it guards the recorder stop in
		// stopRecording and the level display.
		mAudioRecorder.startRecording();
		mIsRecording = true;
		mCountDownTimer.start();
	}

	public void stopRecording() {
		// Cancelling first keeps onFinish from calling stopRecording again after a finger release.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}

		// The recorder is stopped at most once per recording, because mIsRecording is cleared
		// after the first stop; it is then dropped so the next startRecording builds a fresh one.
		if (mAudioRecorder != null) {
			try {
				if (mIsRecording) {
					mAudioRecorder.stopRecording();
					mIsRecording = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			//release
			mAudioRecorder = null;
		}

		//callback to the caller
		if (mCallback != null) {
			// With a callback set, upload mode hands the path to uploadAudio, which reports later;
			// otherwise the local path is reported at once with null text. uploadAudio relies on
			// mCallback being non-null, and this branch guarantees it.
			if (mEnableUpload) {
				//upload audio file
				if(mAudioFile != null) {
					uploadAudio(mAudioFile.getAbsolutePath());
				}
			}else {
				if(mAudioFile != null) {
					//callback
					mCallback.onRecordSucess(mAudioFile.getAbsolutePath(), null);
				}
			}
		}

		// Dismissed here unless uploadAudio took over the dialog and dismisses it later.
		if (!mEnableUpload || mCallback == null || mAudioFile == null) {
			mAudioRecordHintDialog.dismiss();
		}
		// The path has already been passed on as a string, so clearing the field does not disturb
		// an upload in progress.
		mAudioFile = null;
	}


	/**
	 * Wraps the local path in an audio MediaEntity and runs upload, then speech-to-text, on an IO
	 * thread. That order matters because AudioToTextProcessor needs the online path the upload
	 * fills in. Each processor is loaded by class name, and its step is skipped when the load
	 * yields null. Results are delivered on the main thread.
	 */
	private void uploadAudio(String localAudioPath) {
		final MediaEntity mediaEntity = MediaEntity.newBuilder()
		                                           .fileType(MimeType.ofAudio())
		                                           .localPath(localAudioPath)
		                                           .build();

		final Processor uploadMediaProcessor = ReflectUtils.loadProcessor("com.lanvitor.android.sdk.media.upload.MediaUploadProcessor");
		final Processor audioToTextProcessor = ReflectUtils.loadProcessor("com.lanvitor.android.sdk.media.widget.audio.AudioToTextProcessor");

		Observable.create(new ObservableOnSubscribe<MediaEntity>() {
			@Override
			public void subscribe(ObservableEmitter<MediaEntity> e) throws Exception {
				if(mEnableUpload && uploadMediaProcessor != null){
					uploadMediaProcessor.syncProcess(getContext(), mediaEntity, SCPicker.with());
				}

				if(mEnableTransform && audioToTextProcessor != null){
					audioToTextProcessor.syncProcess(getContext(), mediaEntity, SCPicker.with());
				}

				// The same entity instance is emitted, carrying whatever online path and text the
				// processors set on it.
				e.onNext(mediaEntity);
				e.onComplete();
			}
		}).subscribeOn(Schedulers.io())
		  .observeOn(AndroidSchedulers.mainThread())
		  .subscribe(new Observer<MediaEntity>() {
			  @Override
			  public void onSubscribe(Disposable disposable) {
				  mDisposable = disposable;
				  // Switches the hint dialog to its loading state until onComplete or onError
				  // dismisses it.
				  mAudioRecordHintDialog.showLoading();
			  }

			  @Override
			  public void onNext(MediaEntity entity) {
				  //callback
				  if(TextUtils.isEmpty(entity.getOnlinePath()) && mEnableUpload){
					  mCallback.onRecordError(ERROR_CODE_UPLOAD, "上传失败");
				  }else if(TextUtils.isEmpty(entity.getAudioText()) && mEnableTransform){
					  mCallback.onRecordError(ERROR_CODE_TRANSFOMER, "语音转文字失败");
				  }else {
					  mCallback.onRecordSucess(entity.getOnlinePath(), entity.getAudioText());
				  }

				  mAudioFile = null;
			  }

			  @Override
			  public void onError(Throwable e) {
				  if(mAudioRecordHintDialog != null) {
					  mAudioRecordHintDialog.dismiss();
				  }
				  // A processor exception lands here. The shared entity is inspected, so a failure
				  // after the upload has set an online path is reported as a transform error.
				  if(TextUtils.isEmpty(mediaEntity.getOnlinePath()) && mEnableUpload){
					  mCallback.onRecordError(ERROR_CODE_UPLOAD, "上传失败");
				  }else {
					  mCallback.onRecordError(ERROR_CODE_TRANSFOMER, "语音转文字失败");
				  }
			  }

			  @Override
			  public void onComplete() {
				  if(mAudioRecordHintDialog != null) {
					  mAudioRecordHintDialog.dismiss();
				  }
			  }
		  });
	}

	/**
	 * Read by stopRecording at release time, so the value at that moment decides how the recording
	 * is reported.
	 */
	public void enableUpload(boolean enable) {
		mEnableUpload = enable;
	}

	/**
	 * Only consulted inside uploadAudio, which runs only when upload is enabled.
	 */
	public void enableTransform(boolean enable) {
		mEnableTransform = enable;
	}

	/**
	 * onRecordSucess receives either the local file path with null text (upload off) or the online
	 * path and recognized text; onRecordError receives one of the ERROR_CODE_ constants with a
	 * message.
	 */
	public interface Callback {
		void onRecordSucess(String onlinePath, String audioText);
		void onRecordError(String errorCode, String message);
	}

	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}

	/**
	 * Called on a short tap on the record button; a long press is consumed and does not reach it.
	 */
	public interface OnRecordPress{
		void onRecordPress();
	}

	public void setOnRecordPress(OnRecordPress onRecordPress){
		mOnRecordPress = onRecordPress;
	}

	/**
	 * Mono 16-bit PCM at 8000 Hz. AudioToTextProcessor sends the same 8000 rate to the speech
	 * service, so the two values must change together.
	 */
	private PullableSource mic() {
		return new PullableSource.Default(
				new AudioRecordConfig.Default(MediaRecorder.AudioSource.MIC,
				                              AudioFormat.ENCODING_PCM_16BIT,
				                              AudioFormat.CHANNEL_IN_MONO,
				                              8000));
	}

	private AudioRecordHintDialog mAudioRecordHintDialog;

}
