/*
 * Drives a card reader over a serial port by passing numbered commands through a shared command
 * queue and reacting to their replies in a Handler. A swipe starts in startSwipe, which sends
 * command 4; each successful reply in the handler sends the next command (4 then 5 then 6), and
 * the final reply is split into fields for the listener. The handler also processes test reports
 * (129, 130), interrupts (7), worker-thread registration (10) and a key-file download (11). The
 * field state gates new swipes, and every command takes a fresh sequence number from
 * ReaderCommands.ackCount. The constructor power-cycles the port asynchronously, so getKsn and
 * checkDevice wait for the ready flag before using the port.
 */
package com.fenvetix.cswiper2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvetix.cswiper.util.CryptoUtil;
import com.fenvetix.cswiper.util.DebugLog;
import com.fenvetix.cswiper.util.ReaderCommands;
import com.fenvetix.cswiper2.command.CommandMessage;
import com.fenvetix.cswiper2.command.CommandQueue;
import com.lorriren.jnilib.Uart;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SwiperController2 {
	/**
	 * Holds the last raw comma-separated reply string from the track-data (6) or test-report (130)
	 * reply; each such reply overwrites it.
	 */
	public String cardData;
	/**
	 * Set true only by the constructor's second timer once the UART is open; getKsn and
	 * checkDevice poll it before talking to the device.
	 */
	private boolean ready;
	// 状态机
	public enum SwiperState {
		STATE_IDLE, // 空闲,初始状态
		STATE_WAITING_FOR_DEVICE, // 等待刷卡器插入
		STATE_RECORDING, // 等待刷卡器开始
		STATE_DECODING, // 解码
		STATE_MAX, // 未使用
	}

	// 解码错误类型
	public enum DecodeError {
		DECODE_SWIPE_FAIL, // 检测刷卡失败
		DECODE_CRC_ERROR, // 刷卡数据CRC错误
		DECODE_COMM_ERROR, // 与刷卡头通信错误
		DECODE_UNKNOWN_ERROR, // 未知错误
	}

	public class SwiperException extends Exception {
		public SwiperException(String msg) {
			super(msg);
		}
	}

	// 刷卡结果监听（回调）接口
	public interface SwiperListener {
		public void onWaitingForCardSwipe(); // 等待下次刷卡

		public void onCardSwipeDetected(); // 检测到刷卡

		public void onDecodingStart(); // 正在解码

		public void onTimeout(); // 刷卡超时

		public void onDecodeError(DecodeError error); // 解码失败

		public void onDecodeCompleted(String formatID, String ksn,
                                      String encTracks, int track1Length, int track2Length,
                                      int track3Length, String maskedPAN, String expiryDate,
                                      String cardHolderName, String encPAN); // 解码成功

		public void onInterrupted(); // 刷卡过程中断

		public void onError(int code, String errmsg); // 控制类错误回调

		public void onWaitingForDevice(); // 等待设备被插入

		public void OnTestReport(int recode, int esn, int reportcode,

                                 int doSomethingcode);
	}

	private SwiperListener listener = null;
	private Context context;
	/**
	 * Only STATE_IDLE lets startSwipe begin; reply handlers move it forward and put it back to
	 * idle on completion, error or interrupt.
	 */
	private SwiperState state;

	// 控制类线程对象
	public static Thread workerThread;
	// 占位密钥，需替换为实际的MAC密钥
	public byte[] key = new byte[16];
	// log日志对象
	private DebugLog logger = DebugLog.getInstance();
	private String logTag = "controller";
	/**
	 * msg.what is the code of the command whose reply this is, and msg.obj is normally a Bundle
	 * with booValue, bArrayValue and strValue. The no-argument Handler binds to the Looper of the
	 * thread that builds the controller, so most listener callbacks run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When obj is not a Bundle, rmessage stays null and the reply cases below do nothing.
			Bundle rmessage = null;
			if (msg.obj instanceof Bundle) {
				rmessage = (Bundle) msg.obj;
			}
			switch (msg.what) {
				// 开始刷卡应答
				case 4: {
					if (rmessage != null) {
                        boolean flag = rmessage
                                .getBoolean("booValue");
                        if (flag) {
                            state = SwiperState.STATE_RECORDING;
                            listener.onWaitingForCardSwipe();
                            CommandMessage cmd = new CommandMessage(
                                    5, null,
                                    handler);
                            CommandQueue.getInstance().enqueue(cmd);
                        }else {
                            // A non-zero first byte means the device sent a reason code in byte 1,
                            // and only codes 1 to 3 reach the listener; a zero first byte is
                            // reported as a communication error. With no byte array there is no
                            // callback, but the state still returns to idle.
                            if (rmessage.getByteArray("bArrayValue") != null){
                                byte errCode = rmessage.getByteArray("bArrayValue")[1];
                                if (rmessage.getByteArray("bArrayValue")[0] != 0) {
                                    switch (errCode) {
                                        case 1:
                                            listener.onError(-1,
                                                    "模组未灌装密钥，不允许刷卡");
                                            break;
                                        case 2:
                                            listener.onError(-1,
                                                    "刷卡请求重复");
                                            break;
                                        case 3:
                                            listener.onError(-1,
                                                    "硬件故障无法启动刷卡槽，请退出重新登录");
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    listener.onError(-1, "通信错误");
                                }
                            }
                            state = SwiperState.STATE_IDLE;
                        }
                    }
				}
                    break;
				// 刷卡测试
				case 129: {
					// Unlike case 4, success jumps straight to STATE_DECODING and queues 130 to
					// fetch the report, and the first error byte is not checked.
					if (rmessage != null) {
                        boolean flag = rmessage
                                .getBoolean("booValue");
                        if (flag) {
                            state = SwiperState.STATE_DECODING;
                            listener.onWaitingForCardSwipe();
                            CommandMessage cmd = new CommandMessage(
                                    130, null,
                                    handler);
                            CommandQueue.getInstance().enqueue(cmd);
                        }else {
                            if (rmessage.getByteArray("bArrayValue") != null){
                                byte errCode = rmessage.getByteArray("bArrayValue")[1];
                                switch (errCode) {
                                    case 2:
                                        listener.onError(-1,
                                                "刷卡请求重复");
                                        break;
                                    case 3:
                                        listener.onError(-1,
                                                "硬件故障无法启动刷卡槽，请退出重新登录");
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // 返回接收数据错误
                            state = SwiperState.STATE_IDLE;
                        }
                    }

				}break;
				// 开启取磁道数据应答
				case 5: {
					if (rmessage != null) {
                        boolean flag = rmessage
                                .getBoolean("booValue");
                        Log.i("controller","取磁道数据"+flag);
                        if (flag) {
                            state = SwiperState.STATE_DECODING;
                            listener.onCardSwipeDetected();
                            CommandMessage cmd = new CommandMessage(
                                    6, null,
                                    handler);
                            CommandQueue.getInstance().enqueue(cmd);
                            listener.onDecodingStart();
                        }else {
                            // If an interrupt (case 7) has already reset the state, a late failure
                            // reply causes no second callback.
                            if (state != SwiperState.STATE_IDLE) {
                                state = SwiperState.STATE_IDLE;
                                // Missing error bytes count as 0, so they are reported as a swipe
                                // failure; only byte 0x03 is a timeout.
                                byte errCode = (rmessage.getByteArray("bArrayValue") != null) ? rmessage.getByteArray("bArrayValue")[1] : 0;
                                if (errCode == (byte) 0x03) {
                                    listener.onTimeout();
                                } else {
                                    listener.onDecodeError(DecodeError.DECODE_SWIPE_FAIL);
                                }
                            }
                        }
                    }
				}
                    break;
				// 取磁道数据应答
				case 6:
					if (rmessage != null) {
						cardData = rmessage.getString("strValue");
						if (cardData != null) {
							// Expects at least 10 comma-separated fields: format, KSN, three track
							// lengths, encrypted PAN, masked PAN, expiry, holder name, then
							// encrypted tracks. For example, "f,k,10,20,0,ep,p,e,n,et" passes 10,
							// 20, 0 as the lengths. Fewer fields or non-numeric lengths throw on
							// the handler thread.
							String datas[] = cardData.split(",");
							// State is reset before the callback so the listener can call
							// startSwipe again from inside onDecodeCompleted.
							state = SwiperState.STATE_IDLE;
							listener.onDecodeCompleted(datas[0], datas[1],
									datas[9], Integer.valueOf(datas[2]),
									Integer.valueOf(datas[3]),
									Integer.valueOf(datas[4]), datas[6],
									datas[7], datas[8], datas[5]);
						} else {
							state = SwiperState.STATE_IDLE;
							// In reason 1, a zero first byte means a communication error and any
							// other value a swipe failure; codes other than 1, 2 and 4 give no
							// callback.
							if (rmessage.getByteArray("bArrayValue") != null) {
								byte errCode = rmessage
										.getByteArray("bArrayValue")[1];
								switch (errCode) {
								case 1: {
                                    DecodeError error = (rmessage
                                            .getByteArray("bArrayValue")[0] == 0) ? DecodeError.DECODE_COMM_ERROR
                                            : DecodeError.DECODE_SWIPE_FAIL;
                                    listener.onDecodeError(error);
                                }
									break;
								case 2: {
                                    // It's crc error, please continue.
                                    listener.onDecodeError(DecodeError.DECODE_CRC_ERROR);
                                }
                                    break;
								case 4: {
                                    listener.onDecodeError(DecodeError.DECODE_COMM_ERROR);
                                }
                                    break;

								default:
									break;
								}
							}
						}

					}
					break;
				case 11: {
					// Unlike the other cases, msg.obj is cast without a check, so this message
					// must carry a Bundle with verify and filename.
					Bundle bundle = (Bundle) msg.obj;
					boolean verify = bundle.getBoolean("verify");
					String verFileName = bundle.getString("filename");
					if (verify) {
						InputStream in = null;
						try {
							in = context.getAssets().open(verFileName);
						} catch (IOException e) {
							e.printStackTrace();
							listener.onError(0, "检测密钥失败!");

						}
						if (in != null) {
							String[] keys = CryptoUtil.readKeyFile(in);
							// Only a file with exactly 14 entries goes ahead; any other count ends
							// with no callback.
							if (keys.length == 14) {
								// The serial exchanges run on a new thread, off the handler's
								// thread, so the listener calls made from here also run on that
								// thread.
								new Thread() {
									public void run() {
										// The sequence number wraps from 255 back to 1 and never
										// reuses 0; for example 255 becomes 256 and is reset to 1.
										ReaderCommands.ackCount++;
										if (ReaderCommands.ackCount > 0xFF) {
											ReaderCommands.ackCount = 1;
										}
										ReaderCommands
												.sendCommand134(ReaderCommands.ackCount);
										ReaderCommands.ackCount++;
										if (ReaderCommands.ackCount > 0xFF) {
											ReaderCommands.ackCount = 1;
										}
										byte[] sn = ReaderCommands
												.sendAndGetBytes(
														4,
														ReaderCommands.ackCount);
										// Only a 4-byte reply, used below as the encryption input,
										// starts the download; other lengths end the thread
										// silently.
										if (sn.length == 4) {
											Log.i("controller",
													"下载随机数"
															+ ReaderCommands
																	.bytesToHex(sn));

											for (int i = 0; i < 14; i++) {
												byte[] cd = null;
												// Entry 0 is hex-decoded, and its first 8 bytes are
												// placed after a leading -12 byte in an array one
												// byte longer than the decoded entry.
												if (i == 0) {
													byte[] key = CryptoUtil
															.hexToBytes(keys[i]);
													byte[] cmd = new byte[key.length + 1];

													cmd[0] = -12;
													System.arraycopy(key, 0,
															cmd, 1, 8);
													cd = cmd;
												} else if (i == 1) {
													// Entry 1 is sent as the raw bytes of its characters
													// after a leading -13 byte.
													byte[] sign = keys[i]
															.getBytes();
													byte[] cmd = new byte[sign.length + 1];
													cmd[0] = -13;
													System.arraycopy(sign, 0,
															cmd, 1, sign.length);
													cd = cmd;
												} else {
													// Entries 2 to 13 are each encrypted with the 4-byte
													// reply and MACed with the controller's key field,
													// because the i == 0 local is out of scope here. The
													// 25-byte frame holds the index i - 2 in byte 0 (i =
													// 5 gives 3), the 16 MAC bytes in 1 to 16 and 8
													// encrypted bytes in 17 to 24.
													byte[] data = CryptoUtil
															.hexBytesToBytes(CryptoUtil
																	.hexToBytes(keys[i]));
													byte[] result = CryptoUtil
															.encrypt(sn, data);
													byte[] mac = CryptoUtil
															.mac(key, data);
													byte[] cmd = new byte[25];
													cmd[0] = (byte) (i - 2);
													System.arraycopy(mac, 0,
															cmd, 1, 16);
													System.arraycopy(result, 0,
															cmd, 17,
															8);
													cd = cmd;
												}
												boolean result = false;
												ReaderCommands.ackCount++;
												if (ReaderCommands.ackCount > 0xFF) {
													ReaderCommands.ackCount = 1;
												}

												result = ReaderCommands
														.writeData(cd,
																ReaderCommands.ackCount);

												Log.i("controller",
														"下载随机数" + result);
												if (!result) {
													/* 写入失败，中断操作 */
													listener.onError(0,
															"检测密钥失败!");
													// Returning ends the thread, so later entries are
													// not written.
													return;
												}
												// Success is reported once i reaches 13, after
												// every entry has been written.
												if (i == 13 && result) {
													listener.onError(0,
															"检测密钥成功!");
												}
											}
										}
									}
								}.start();
							}
						} else {
							listener.onError(0, "检测密钥失败!");
						}
					}
				}
					break;
				/*----------------------异常----------------------*/
				case 7:
					// Reply to the interrupt that stopSwipe sends; a swipe or test in progress
					// ends here.
					state = SwiperState.STATE_IDLE;
					listener.onInterrupted();
					break;
				case 10:
					if (msg.obj != null) {
						// Kept so that stopSwipe can interrupt this thread.
						workerThread = (Thread) msg.obj;
					}
					break;
				// 解析刷卡测试数据
				case 130:
					if (rmessage != null) {
						cardData = rmessage.getString("strValue");
						if (cardData != null) {
							String datas[] = cardData.split(",");
							// A test report needs four integer fields; fewer fields or non-numbers
							// throw on the handler thread.
							listener.OnTestReport(Integer.valueOf(datas[0]),
									Integer.valueOf(datas[1]),
									Integer.valueOf(datas[2]),
									Integer.valueOf(datas[3]));
							state = SwiperState.STATE_IDLE;
						} else {
							Log.i("controller", "解析测试数据" + cardData);
							state = SwiperState.STATE_IDLE;
							if (rmessage.getByteArray("bArrayValue") != null) {
								// The reason is read from byte 0 here, not byte 1 as in case 6, so
								// under case 1 the test of byte 0 is false and gives
								// DECODE_SWIPE_FAIL. Unlisted codes are reported through onError.
								byte errCode = rmessage
										.getByteArray("bArrayValue")[0];
								Log.i("controller", "解析测试数据" + errCode);
								switch (errCode) {
								case 1:
									DecodeError error = (rmessage
											.getByteArray("bArrayValue")[0] == 0) ? DecodeError.DECODE_COMM_ERROR
											: DecodeError.DECODE_SWIPE_FAIL;
									listener.onDecodeError(error);
									break;
								case 2:
									listener.onDecodeError(DecodeError.DECODE_CRC_ERROR);
									break;
								case 4:
									listener.onDecodeError(DecodeError.DECODE_COMM_ERROR);
									break;
								default:
									listener.onError(-1, 
											"解析刷卡测试数据失败！");
									break;
								}
								state = SwiperState.STATE_IDLE;
							}
						}
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Throws on null arguments. It powers the UART off, powers it on 100 ms later, then after
	 * another 20 ms opens port 1 at 9600 baud and sets both ready flags. The shared
	 * CommandMessage.ready is cleared first, so it stays false until the port is reopened.
	 */
	public SwiperController2(Context context, SwiperListener handler) {
		if (context == null || handler == null) {
			throw new NullPointerException(new String(
					"the paramers are null!"));
		}
		this.context = context;
		this.state = SwiperState.STATE_IDLE;
		listener = handler;
		ready = false;
		CommandMessage.ready = false;
		Uart.PowerOff();
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				Uart.PowerOn();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						Uart.open(1, 9600, 1, 8);
						ready = true;
						CommandMessage.ready = true;
					}
				};
				new Timer().schedule(task, 20);
			}
		}, 100);

	}

	/**
	 * Returns false on every call.
	 */
	public boolean isSupported(){
	    return false;
    }
	/**
	 * Throws SwiperException unless the state is idle, so a swipe cannot be started twice. The
	 * reply to command 4 is handled in case 4 of the handler.
	 */
	public void startSwipe() throws SwiperException {
		if (listener == null) {
            throw new NullPointerException("CSwiperStateChangedListener should not be null");
        }

		if (SwiperState.STATE_IDLE != state) {
			throw new SwiperException("Cswiper had been started!");
		}

		state = SwiperState.STATE_WAITING_FOR_DEVICE;

		listener.onWaitingForDevice();
		// 发送开始刷卡命令
		CommandMessage message = new CommandMessage(
				4, null,
				handler);
		CommandQueue.getInstance().enqueue(message);
	}

	/**
	 * Works in any state; the reply to command 7 resets the state to idle and calls onInterrupted.
	 * The worker thread is the one registered through case 10.
	 */
	public void stopSwipe() {
		if (workerThread != null) {
			workerThread.interrupt();
			workerThread = null;
			logger.log(logTag, "等待刷卡的线程停掉");
		}
		ReaderCommands.responseFlag = true;
		CommandMessage message = new CommandMessage(
				7, null, handler);
		CommandQueue.getInstance().enqueue(message);
	}

	/**
	 * Resetting ackCount to 0 makes the next command after reopening use sequence number 1.
	 */
	public void close() {
		Uart.close();
		Uart.PowerOff();
		ReaderCommands.ackCount = 0;
	}

	public void reset(){

	}

	/**
	 * Holds this object's monitor while it polls ready every 20 ms, so it blocks the caller for up
	 * to about 120 ms after construction. A null reply is reported as error -3 and turned into an
	 * empty string.
	 */
	public String getKsn() {
		synchronized (this) {
			while (!ready) {
				try {
					wait(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		ReaderCommands.ackCount++;
		if (ReaderCommands.ackCount > 0xFF) {
			ReaderCommands.ackCount = 1;
		}
		String ksn = ReaderCommands.readDataHex(ReaderCommands.ackCount);
		if (ksn == null) {
			listener.onError(-3, "获取ksn失败");
			return "";
		}
		return ksn;
	}

	public SwiperState getState() {
		return state;
	}

	/**
	 * Waits for ready like getKsn but polls every 10 ms, then asks the device with a fresh
	 * sequence number whether it is present.
	 */
	public boolean checkDevice() {
		synchronized (this) {
			while (!ready) {
				try {
					wait(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		ReaderCommands.ackCount++;
		if (ReaderCommands.ackCount > 0xFF) {
			ReaderCommands.ackCount = 1;
		}
		return ReaderCommands.isDevicePresent(ReaderCommands.ackCount);
	}

}
