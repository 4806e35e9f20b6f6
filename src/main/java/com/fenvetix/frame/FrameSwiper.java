package com.fenvetix.frame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.fenvetix.decode.DecodeBuffer;
import com.fenvetix.decode.PulseDecoder2;
import com.fenvetix.decoder.audio.RecordThread;
import com.fenvetix.decoder.config.DecodeParams;
import com.fenvetix.encode.FrameEncoder;
import com.fenvetix.encode.SignalEncoder;

/**
 * Audio-jack reader speaking the frame protocol (FrameCodec). Commands go out as FrameEncoder
 * tones; replies are captured by RecordThread, cut into bytes by PulseDecoder2 and parsed by
 * FrameCodec. A swipe asks the reader for its id (the KSN), then for a card, then waits for the
 * card data; a missing reply is asked for again twice before the reader counts as absent.
 */
public class FrameSwiper {
	private static final byte ADDRESS = 0x01;
	private static final long REPLY_TIMEOUT = 3000;
	private static final int SAMPLE_RATE = 44100;

	public enum State {
		STATE_IDLE, STATE_WAITING_FOR_DEVICE, STATE_RECORDING, STATE_DECODING
	}

	public enum DecodeError {
		DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_COMM_ERROR, DECODE_UNKNOWN_ERROR
	}

	public interface SwiperListener {
		void onCardSwipeDetected();

		void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length,
				int track2Length, int track3Length, String randomNumber, String maskedPAN,
				String expiryDate, String cardHolderName);

		void onDecodeError(DecodeError error);

		void onDecodingStart();

		void onDevicePlugged();

		void onDeviceUnplugged();

		void onError(int errorCode, String errorMessage);

		void onInterrupted();

		void onNoDeviceDetected();

		void onTimeout();

		void onWaitingForCardSwipe();

		void onWaitingForDevice();
	}

	private final Context context;
	private final SwiperListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final DecodeParams params = new DecodeParams();
	private final FrameCodec codec = new FrameCodec(ADDRESS);
	private final SignalEncoder encoder = new FrameEncoder();
	private final BroadcastReceiver headsetReceiver;
	private volatile State state = State.STATE_IDLE;
	private volatile boolean ksnOnly;
	private volatile String ksn = "";
	private boolean detectDeviceChange = true;
	private RecordThread recorder;
	private Thread decodeThread;
	private FrameProtocol.Command lastCommand;
	private int retries;
	private final Runnable replyTimeout = new Runnable() {
		@Override
		public void run() {
			if (state == State.STATE_IDLE) {
				return;
			}
			if (++retries < 3) {
				send(lastCommand);
			} else {
				finish();
				post(new Runnable() {
					@Override
					public void run() {
						listener.onNoDeviceDetected();
					}
				});
			}
		}
	};

	public FrameSwiper(Context context, SwiperListener listener) {
		this.context = context;
		this.listener = listener;
		headsetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				if (isInitialStickyBroadcast()) {
					return;
				}
				if (isHeadset(intent)) {
					if (detectDeviceChange) {
						FrameSwiper.this.listener.onDevicePlugged();
					}
				} else {
					stopCSwiper();
					if (detectDeviceChange) {
						FrameSwiper.this.listener.onDeviceUnplugged();
					}
				}
			}
		};
		context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	private static boolean isHeadset(Intent intent) {
		return intent != null && intent.getIntExtra("state", 0) > 0 && intent.getIntExtra("microphone", 0) > 0;
	}

	public State getCSwiperState() {
		return state;
	}

	public boolean isDevicePresent() {
		return isHeadset(context.registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG)));
	}

	public void setDetectDeviceChange(boolean enable) {
		detectDeviceChange = enable;
	}

	public boolean detectDeviceChange() {
		return detectDeviceChange;
	}

	public void startCSwiper() {
		if (state != State.STATE_IDLE) {
			return;
		}
		if (!isDevicePresent()) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onNoDeviceDetected();
				}
			});
			return;
		}
		begin(false);
	}

	/** Reads the reader's id; waits at most for the three tries of the request. */
	public String getCSwiperKsn() {
		if (state == State.STATE_IDLE && isDevicePresent()) {
			begin(true);
			long deadline = System.currentTimeMillis() + 3 * REPLY_TIMEOUT + 500;
			while (state != State.STATE_IDLE && System.currentTimeMillis() < deadline) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					break;
				}
			}
			stopCSwiper();
		}
		return ksn;
	}

	public void stopCSwiper() {
		if (state != State.STATE_IDLE) {
			send(FrameProtocol.Command.CMD_TO_FINISH);
			finish();
		}
	}

	public void deleteCSwiper() {
		stopCSwiper();
		try {
			context.unregisterReceiver(headsetReceiver);
		} catch (IllegalArgumentException ignored) {
		}
	}

	private synchronized void begin(boolean idOnly) {
		ksnOnly = idOnly;
		state = State.STATE_WAITING_FOR_DEVICE;
		if (!idOnly) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onWaitingForDevice();
				}
			});
		}
		recorder = new RecordThread(params);
		recorder.start();
		final RecordThread input = recorder;
		decodeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				input.resumeRecording();
				decodeLoop(input);
			}
		}, "frame-decoder");
		decodeThread.start();
		retries = 0;
		send(FrameProtocol.Command.CMD_TO_ID);
	}

	private synchronized void finish() {
		handler.removeCallbacks(replyTimeout);
		state = State.STATE_IDLE;
		if (recorder != null) {
			recorder.terminate();
			recorder = null;
		}
		if (decodeThread != null) {
			decodeThread.interrupt();
			decodeThread = null;
		}
	}

	/** Plays a command frame; commands that expect a reply arm the reply timeout. */
	private void send(FrameProtocol.Command command) {
		final byte[] frame = codec.encode(command);
		if (command != FrameProtocol.Command.CMD_TO_FINISH) {
			lastCommand = command;
			handler.removeCallbacks(replyTimeout);
			handler.postDelayed(replyTimeout, REPLY_TIMEOUT);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				play(frame);
			}
		}, "frame-sender").start();
	}

	private void play(byte[] frame) {
		short[] samples = new short[encoder.estimateLength(frame) + 2 * 441];
		int pos = encoder.fillSilence(samples, 0, 441);
		pos = encoder.encode(samples, pos, frame, frame.length);
		encoder.fillSilence(samples, pos, samples.length - pos);
		byte[] pcm = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			pcm[2 * i] = (byte) samples[i];
			pcm[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STATIC);
		try {
			track.write(pcm, 0, pcm.length);
			track.play();
			Thread.sleep(samples.length * 1000L / SAMPLE_RATE);
		} catch (Exception ignored) {
		} finally {
			track.release();
		}
	}

	private void decodeLoop(RecordThread input) {
		PulseDecoder2 decoder = new PulseDecoder2();
		decoder.configure(params);
		DecodeBuffer buffer = new DecodeBuffer();
		while (!Thread.currentThread().isInterrupted()) {
			short[] chunk = input.read();
			if (chunk == null) {
				return;
			}
			buffer.setSamples(chunk);
			buffer.setPos(0);
			buffer.setLimit(chunk.length);
			while (buffer.getPos() < buffer.getLimit()) {
				com.fenvetix.decode.AbstractDecoder.DecodeState result = decoder.process(buffer);
				if (result == com.fenvetix.decode.AbstractDecoder.DecodeState.DECODE_COMPLETE) {
					byte[] frame = new byte[buffer.getOutLen()];
					System.arraycopy(buffer.getOutBits(), 0, frame, 0, frame.length);
					onFrame(frame);
				}
				if (result == com.fenvetix.decode.AbstractDecoder.DecodeState.DECODE_COMPLETE
						|| result == com.fenvetix.decode.AbstractDecoder.DecodeState.DECODE_ERROR) {
					int pos = buffer.getPos();
					buffer.reset();
					buffer.setPos(pos);
					buffer.setLimit(chunk.length);
					decoder.configure(params);
				}
			}
		}
	}

	private synchronized void onFrame(byte[] frame) {
		if (state == State.STATE_IDLE) {
			return;
		}
		FrameProtocol.Command command = codec.parse(frame);
		switch (command) {
			case CMD_FROM_ID:
				handler.removeCallbacks(replyTimeout);
				ksn = codec.getId();
				if (ksnOnly) {
					finish();
				} else {
					retries = 0;
					send(FrameProtocol.Command.CMD_TO_CARD);
				}
				break;
			case CMD_FROM_CARD:
				handler.removeCallbacks(replyTimeout);
				state = State.STATE_RECORDING;
				post(new Runnable() {
					@Override
					public void run() {
						listener.onWaitingForCardSwipe();
					}
				});
				break;
			case CMD_FROM_DATA:
				state = State.STATE_DECODING;
				final String id = codec.getId().length() > 0 ? codec.getId() : ksn;
				final String encTracks = codec.getTlv80(), random = codec.getTlv815F(), pan = codec.getTlv9F();
				final String expiry = codec.getFixedField(), holder = codec.getTlvsF();
				final int t1 = codec.getFirstValue(), t2 = codec.getSecondValue(), t3 = codec.getThirdValue();
				send(FrameProtocol.Command.CMD_TO_FINISH);
				finish();
				post(new Runnable() {
					@Override
					public void run() {
						listener.onCardSwipeDetected();
						listener.onDecodingStart();
						listener.onDecodeCompleted("", id, encTracks, t1, t2, t3, random, pan, expiry, holder);
					}
				});
				break;
			case CMD_FROM_TIMEOUT:
				finish();
				post(new Runnable() {
					@Override
					public void run() {
						listener.onTimeout();
					}
				});
				break;
			case CMD_FROM_ABNORMAL:
				finish();
				reportDecodeError(DecodeError.DECODE_SWIPE_FAIL);
				break;
			default:
				// A damaged frame only matters while card data is awaited; a damaged reply to a
				// command is asked for again by the reply timeout.
				if (state == State.STATE_RECORDING) {
					finish();
					reportDecodeError(codec.getResult() == FrameProtocol.ErrorCode.ERROR_CHECK
							? DecodeError.DECODE_CRC_ERROR : DecodeError.DECODE_COMM_ERROR);
				}
				break;
		}
	}

	private void reportDecodeError(final DecodeError error) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onDecodeError(error);
			}
		});
	}

	private void post(Runnable event) {
		handler.post(event);
	}
}
