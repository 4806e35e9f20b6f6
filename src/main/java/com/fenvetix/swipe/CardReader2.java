/*
 * Drives a card-swipe reader reached over Wi-Fi. A background thread listens for UDP beacons to
 * track whether the reader is present and free, and each command runs as a short TCP session to
 * the Wi-Fi gateway on port 9888. waitForKsn and startSwipe each fill the six-byte command buffer,
 * then start a UDP heartbeat sender and a thread running runSession. runSession sends the command,
 * collects one reply frame, validates it through parseFrames and decodes it into shared fields.
 * Results reach the listener only as numbered messages posted to eventHandler, and startSwipe
 * fetches a KSN itself when none is stored.
 */
package com.fenvetix.swipe;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class CardReader2 {
	// 事件处理Handler
	Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// 设备接入
					listener.onDevicePlugged();
					break;
				case 1:
					// 设备断开
					listener.onDeviceUnplugged();
					break;
				case 2:
					// 等待设备就绪
					listener.onWaitingForDevice();
					break;
				case 3:
					listener.onNoDeviceDetected();
					break;
				case 4:
					listener.onWaitingForCardSwipe();
					break;
				case 5:
					listener.onDecodingStart();
					break;
				case 7:
					listener.onInterrupted();
					break;
				case 8:
					listener.onTimeout();
					break;
				case 9:
					listener.onDecodeCompleted("formatID", ksn, trackData, status1, status2, status3, randomNumber, maskedCardNo, expiryDate, "持卡人姓名");
					break;
				case 10:
					listener.onDecodeError(DecodeError.DECODE_SWIPE_FAIL);
					break;
				case 11:
					listener.onDecodeError(DecodeError.DECODE_UNKNOWN_ERROR);
					break;
				case 12:
					listener.onError(-4, "设备被占用");
					break;
				case 13:
					listener.onError(-3, "ERROR_FAIL_TO_GET_KSN");
					break;
				case 14:
					listener.onCardSwipeDetected();
					break;
			}
		}
	};

	private ReaderState state;
	private CardReaderListener listener = null;
	private String ksn = null;
	private String maskedCardNo = null;
	private String randomNumber = null;
	private String trackData = null;
	private String expiryDate = null;

	public enum ReaderState {
		STATE_IDLE,
		STATE_WAITING_FOR_DEVICE,
		STATE_RECORDING,
		STATE_DECODING
	}

	public interface CardReaderListener {
		void onDevicePlugged();

		void onDeviceUnplugged();

		void onInterrupted();

		void onTimeout();

		void onDecodeCompleted(String formatID, String ksn,
							   String encTrack, int trackRandomNumberLength, int trackDataLength, int iccRandomNumberLength,
							   String randomNumber,
							   String maskedPAN, String expiryDate, String cardHolderName);

		void onDecodeError(DecodeError error);

		void onWaitingForCardSwipe();

		void onWaitingForDevice();

		void onCardSwipeDetected();

		void onError(int error, String message);

		void onNoDeviceDetected();

		void onDecodingStart();
	}

	public enum DecodeError {
		DECODE_SWIPE_FAIL,
		DECODE_CRC_ERROR,
		DECODE_COMM_ERROR,
		DECODE_UNKNOWN_ERROR,
	}

	/**
	 * Posts 0 (plugged) or 1 (unplugged), then returns readiness. isDeviceReady is evaluated
	 * twice, so an occupied reader also posts message 12 twice around the 1.
	 */
	public boolean notifyPlugStatus() {
		if (isDeviceReady()) {
			eventHandler.sendEmptyMessage(0);
		} else {
			eventHandler.sendEmptyMessage(1);
		}
		return isDeviceReady();
	}

	private Context context;
	private WifiManager wifiManager;
	private final String logTag = "koalsc";

	/**
	 * Starting the discovery thread here means presence tracking begins before any command. The
	 * WifiManager is later used for the multicast lock and the gateway address.
	 */
	public CardReader2(Context context, CardReaderListener listener) {
		state = ReaderState.STATE_IDLE;

		this.context = context;
		this.listener = listener;
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		receiver = new DiscoveryThread();
		receiver.start();

	}

	private DiscoveryThread receiver;


	public void setKeepAlive(boolean keepAlive) {
	}

	class DiscoveryThread extends Thread {
		/**
		 * deviceAvailable and connected are read from other threads by isDeviceReady, startSwipe
		 * and waitForKsn. This connected tracks beacons and is separate from the outer class's TCP
		 * connected flag.
		 */
		boolean deviceAvailable = false;
		String lastMessage = "";
		String receivedText = "";
		DatagramSocket s;
		DatagramPacket pack;
		int idleTicks = 0;
		boolean firstConnect = true;

		boolean connected = false;
		boolean pendingDisconnect = true;
		int port = 9889;

		public void run() {

			// The lock is held while listening so broadcast beacons are delivered to the socket.
			// It is released when the loop exits and briefly cycled on a beacon timeout.
			multicastLock = wifiManager.createMulticastLock("LKL_IDT_MOFI");
			multicastLock.acquire();
			// The buffer is exactly the length of the beacon strings. new String reads the whole
			// buffer, so a match needs a packet that fills all 14 bytes.
			byte[] data = new byte[14];

			try {
				s = new DatagramSocket(port);
				pack = new DatagramPacket(data, data.length);
				// Watchdog firing every 1200 ms after 500 ms. lastMessage is "" while receive
				// blocks and idleTicks resets on each packet, so ticks count silence since the
				// last beacon. The tick that finds idleTicks at 5 reports the unplug, and
				// pendingDisconnect limits this to once per outage. Resetting firstConnect makes
				// the next beacon report plugged again.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						if (lastMessage.equalsIgnoreCase("")) {
							if (idleTicks > 4) {
								if (pendingDisconnect) {
									eventHandler.sendEmptyMessage(1);
									firstConnect = true;
									connected = false;

									pendingDisconnect = false;
									Log.d(logTag, "断开了..0=" + idleTicks);
									disconnect();
									multicastLock.release();
									multicastLock.acquire();
								}
							} else {
								idleTicks++;
								pendingDisconnect = true;
								Log.d(logTag, "1=..." + idleTicks);
							}
						}

					}

				}, 500, 1200);
				// running is checked only after receive returns, so stop() ends this loop only
				// once the next packet arrives.
				while (running) {
					lastMessage = "";
					s.receive(pack);

					receivedText = new String(pack.getData());
					idleTicks = 0;
					lastMessage = receivedText;

					// A "-1" beacon counts as available only while this object's own TCP session
					// is open (CardReader2.this.connected).
					if ("LKL_IDT_MOFi-0".equals(receivedText) || "LKL_IDT_MOFi-1".equals(receivedText)) {
						if (firstConnect) {
							eventHandler.sendEmptyMessage(0);
							firstConnect = false;
							Log.d(logTag, "通知监听器设备连接了....");
						}
						connected = true;
						if ("LKL_IDT_MOFi-0".equals(receivedText)) {
							deviceAvailable = true;
						}

						if ("LKL_IDT_MOFi-1".equals(receivedText)) {
							if (CardReader2.this.connected) {
								deviceAvailable = true;
							} else {
								// 已被其他终端连接
								deviceAvailable = false;
							}
						}

					}

				}
				s.close();
				s = null;
				multicastLock.release();
			} catch (Exception e) {
				e.printStackTrace();
			}


		}

	}

	private DatagramSocket sendSocket = null;
	private DatagramPacket heartbeatPacket = null;
	private byte[] cmdbuff = new byte[6];
	private boolean heartbeatRunning = false;

	/**
	 * May block first in waitForKsn, for a 1200 ms first-call sleep plus up to 1500 ms polling and
	 * a 1500 ms join. Throws IllegalStateException unless state is IDLE. The listener sees 2
	 * (waiting) and then 4 (waiting for swipe) once both threads are started.
	 */
	public void startSwipe() {
		if (ksn == null) {
			ksn = waitForKsn();
		}
		if (receiver.connected) {
			if (!receiver.deviceAvailable) {
				eventHandler.sendEmptyMessage(12);
				Log.d(logTag, "设备被占用");
				return;
			}

			if (state != ReaderState.STATE_IDLE)
				throw new IllegalStateException("设备状态非空闲");
			state = ReaderState.STATE_WAITING_FOR_DEVICE;

			eventHandler.sendEmptyMessage(2);

			// Command code 0x0A pairs with the 0x0A00–0x0A03 reply types. The trailing zero is
			// replaced by runSession's checksum.
			cmdbuff[0] = (byte) 0xAA;
			cmdbuff[1] = (byte) 0x02;
			cmdbuff[2] = (byte) 0x0A;
			cmdbuff[3] = (byte) 0x00;
			cmdbuff[4] = (byte) 0x0F;
			cmdbuff[5] = (byte) 0x00;

			// Sends "LKL_IDT_MOFi-3" every 800 ms to gatewayIp:9889 until heartbeatRunning is
			// cleared by disconnect or by a completed reply frame. gatewayIp holds whatever
			// runSession last stored.
			new Thread() {
				public void run() {
					heartbeatRunning = true;
					try {
						sendSocket = new DatagramSocket();
						heartbeatPacket = new DatagramPacket("LKL_IDT_MOFi-3".getBytes(),
								"LKL_IDT_MOFi-3".length(), InetAddress.getByName(gatewayIp), 9889);

						while (heartbeatRunning) {
							try {
								sleep(800);
								sendSocket.send(heartbeatPacket);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
			new Thread(new Runnable() {
				@Override
				public void run() {
					runSession();
				}
			}).start();

			eventHandler.sendEmptyMessage(4);
		} else {
			eventHandler.sendEmptyMessage(3);
			state = ReaderState.STATE_IDLE;
		}
	}

	boolean firstCall = true;

	/**
	 * Clears ksn, then sleeps 1200 ms on the first call per instance so the discovery thread can
	 * hear a beacon before connected is checked. Returns the KSN, "" when the reader is occupied,
	 * and null when it is not connected or no KSN arrives in time.
	 */
	public String waitForKsn() {
		ksn = null;
		if (firstCall) {
			try {
				firstCall = false;
				Thread.sleep(1200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		if (receiver.connected) {
			if (receiver.deviceAvailable) {
				Thread session = null;
				if (state == ReaderState.STATE_IDLE) {

					// KSN request. Its checksum is AA^02^03^00^0F = 0xA4.
					cmdbuff[0] = (byte) 0xAA;
					cmdbuff[1] = (byte) 0x02;
					cmdbuff[2] = (byte) 0x03;
					cmdbuff[3] = (byte) 0x00;
					cmdbuff[4] = (byte) 0x0F;
					cmdbuff[5] = (byte) 0x00;

					new Thread() {
						public void run() {
							heartbeatRunning = true;
							try {
								sendSocket = new DatagramSocket();
								heartbeatPacket = new DatagramPacket("LKL_IDT_MOFi-3".getBytes(),
										"LKL_IDT_MOFi-3".length(), InetAddress.getByName(gatewayIp), 9889);

								while (heartbeatRunning) {
									try {
										sleep(800);
										sendSocket.send(heartbeatPacket);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}.start();
					session = new Thread(new Runnable() {
						@Override
						public void run() {
							runSession();
						}
					});
					session.start();
				} else {
					Log.d(logTag, "设备非空闲！");
				}
				if (ksn == null) {

					// Busy-polls ksn, which the session thread writes, for up to 1500 ms. On
					// timeout it posts 13 and calls disconnect, which ends the session loop. When
					// state was not IDLE, no session started, but the wait still runs.
					long loopfalg = System.currentTimeMillis();
					while (ksn == null) {
						if ((System.currentTimeMillis() - loopfalg) > 1500) {
							Log.d(logTag, "获取KSN超时！");
							eventHandler.sendEmptyMessage(13); // 设备无响应
							if (session != null) {
								disconnect(); // 结束取KSN的会话
							}
							break;
						}
					}
					if (session != null) {
						// 等取KSN的会话退出（最多1.5秒），免得startSwipe再开的会话与它共用socket和流
						try {
							session.join(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					return ksn;
				} else {
					// Reached only if a session stored the KSN between the reset at the top and
					// this check.
					state = ReaderState.STATE_IDLE;
					return ksn;
				}
			} else {
				eventHandler.sendEmptyMessage(12);
				Log.d(logTag, "设备被占用！");
				return "";
			}
		} else {
			Log.d(logTag, "设备没有连接！");
			eventHandler.sendEmptyMessage(3);
			state = ReaderState.STATE_IDLE;
			ksn = null;
			return ksn;
		}

	}

	/**
	 * Clearing connected ends runSession's loop, and closing the streams makes its pending
	 * available() call fail. Interrupt (7) is reported only when a swipe was waiting or decoding;
	 * state always returns to IDLE.
	 */
	public void disconnect() {
		try {
			connected = false;
			heartbeatRunning = false;
			connected = false;
			heartbeatRunning = false;
			if (inputStream != null && outputStream != null) {
				inputStream.close();
				outputStream.close();
			}
			if (state == ReaderState.STATE_DECODING) {
				eventHandler.sendEmptyMessage(7); // 中断异常
			}
			if (state == ReaderState.STATE_WAITING_FOR_DEVICE) {
				eventHandler.sendEmptyMessage(7); // 中断异常
			}
			state = ReaderState.STATE_IDLE;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	WifiManager.MulticastLock multicastLock = null;

	private boolean running = true;

	private String gatewayIp;

	/**
	 * Stops discovery after its next packet and ends any TCP session loop through the connected
	 * flag.
	 */
	public void stop() {
		running = false;
		connected = false;
		if (inputStream != null && outputStream != null) {
			try {
				inputStream.close();
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public ReaderState getState() {
		return state;
	}

	/**
	 * Besides returning the result, posts 12 whenever the reader answers beacons but is occupied.
	 */
	public boolean isDeviceReady() {
		if (receiver.connected) {
			if (receiver.deviceAvailable) {
				return true;
			} else {
				eventHandler.sendEmptyMessage(12);
				Log.d(logTag, "设备被占用");
				return false;
			}
		}
		return false;
	}

	//　创建客户端Socket
	private Socket socket = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;


	private boolean connected = false;

	/**
	 * Connects to the DHCP gateway on port 9888 with a 1500 ms read timeout. Setting connected
	 * also lets "-1" beacons count as available.
	 */
	public void runSession() {
		gatewayIp = Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
		//设置IP地址，端口号
		String address = gatewayIp + ":" + "9888";
		// Splitting the joined string gives back gatewayIp and 9888.
		int pos = address.indexOf(":");
		String sip = address.substring(0, pos);
		Log.d(logTag, "sip" + sip);
		int sport = Integer.parseInt(address.substring(pos + 1));
		Log.d(logTag, "port" + sport);

		try {
			//创建一个Socket对象，并指定服务端的IP及端口号
			socket = new Socket(sip, sport);
			socket.setSoTimeout(1500);
			//创建一个输出流准备发送数据
			outputStream = socket.getOutputStream();
			//创建一个输入流接收数据
			inputStream = socket.getInputStream();
			connected = true;
		} catch (IOException io) {
			io.printStackTrace();
			Log.d(logTag, "socket连接失败了.");
			disconnect();
			return;

		}
		// XOR over all six bytes. Callers zero byte 5 first, so the result is the XOR of the first
		// five; for the swipe command, AA^02^0A^00^0F = 0xAD.
		byte temp = (byte) 0x00;
		for (int i = 0; i < cmdbuff.length; i++) {
			temp ^= cmdbuff[i];
		}
		cmdbuff[5] = temp;
		if (outputStream != null) {
			try {
				outputStream.write(cmdbuff);
				outputStream.flush();
			} catch (IOException io) {
				eventHandler.sendEmptyMessage(7); // 发送指令失败
				io.printStackTrace();
			}
		} else {
			Log.d(logTag, "数据发送失败，Socket没有连接");
		}

		//定义存储接收过来的输入流的byte数组
		byte[] readBuffer = new byte[256];
		int i = 0, len = 0, length = 0;
		// Polls available() instead of blocking in read, so the socket timeout rarely applies. The
		// loop ends only when connected goes false.
		while (connected) {

			// 接收数据
			try {
				if (inputStream != null) {
					if (inputStream.available() > 0) {
						byte[] bytes = new byte[64];  // 数据可能需要分多次读取
						int read = inputStream.read(bytes);  // 获取实际读取的数据
						// The length byte is taken only from the first chunk, since i grows with
						// each partial chunk. A frame is length+4 bytes: 0x55 start, length byte,
						// length bytes starting with the two type bytes, 0x0F end, checksum.
						if (i == 0) {
							length = (bytes[1] & 0xff);
						}
						// If the accumulated bytes or the declared frame would overflow
						// readBuffer, everything gathered so far is dropped and the frame
						// restarts.
						if (read > 0 && (len + read > readBuffer.length || length + 4 > readBuffer.length)) {
							i = 0;
							len = 0;
							length = 0;
							continue;
						}
						len += read;

						for (int t = 0; t < read; t++) {
							readBuffer[len - read + t] = bytes[t];
						}
						// Once complete, exactly length+4 bytes are copied into the ring at
						// w_Rx_Data, and any bytes beyond that are discarded.
						if (len >= (length + 4)) {
							if (read > 0) {
								for (int g = 0; g < (length + 4); g++) {
									ringBuffer[w_Rx_Data++] = readBuffer[g];
									w_Rx_Data %= BUFFER_SIZE;
								}
								Log.d(logTag, "w_Rx_Data = " + w_Rx_Data);
								String data = parseFrames();
								if (data != null) {
									rxBuffer += data;
								} else {
									rxBuffer = "";
									Type = 0;
									state = ReaderState.STATE_IDLE;
								}

								// rxBuffer is never null here, so every complete frame closes the
								// session: one reply per session.
								if (rxBuffer != null) {
									if (Type == 0x0300)//下载KSN
									{
										// For a KSN reply, ksn becomes the hex payload returned by
										// extractPayload.
										if (!"".equals(ksn) && ksn != null) {
											ksn = "";
										}

										ksn = rxBuffer;
										rxBuffer = "";
									}

									if (Type == 0x0A00)//刷卡成功
									{
										eventHandler.sendEmptyMessage(9);
										rxBuffer = "";
										state = ReaderState.STATE_IDLE;
									}

									if (Type == 0x0A02)//超时退出
									{
										eventHandler.sendEmptyMessage(8); // 超时退出
										rxBuffer = "";
										state = ReaderState.STATE_IDLE;
									}

									if (Type == 0x0A03)//刷卡错误
									{
										eventHandler.sendEmptyMessage(10); // 刷卡错误
										rxBuffer = "";
										state = ReaderState.STATE_IDLE;
									}

									if (Type == 0x0B00)// 成功结束命令
									{
										rxBuffer = "";
										state = ReaderState.STATE_IDLE;
									}

									if (Type == 0x0B01)// 失败结束命令
									{
										rxBuffer = "";
										state = ReaderState.STATE_IDLE;
									}
									connected = false;
									inputStream.close();
									outputStream.close();
									heartbeatRunning = false;
								}
							}
						} else {
							i++;
						}
					}
				} else {
					Log.d(logTag, "接收不了数据，Socket是关闭的");
				}
			} catch (IOException io) {
				io.printStackTrace();
				disconnect();
			}
		}
	}

	private int Type = 0;
	private String rxBuffer = "";
	private int status1 = 0;
	private int status2 = 0;
	private int status3 = 0;

	private final int BUFFER_SIZE = 256; //定义缓冲区大小

	private byte ringBuffer[] = new byte[256];
	private int w_Rx_Data = 0; //存数据到缓存区的下标
	private int r_Rx_Data = 0; //从缓存区取数据

	/**
	 * count is the distance from the read index to the write index. Every offset is tried as a
	 * frame start, and the first valid frame clears the ring and both indices. Returns null when
	 * no valid frame is found.
	 */
	public String parseFrames()
	{
		String rData = null;
		int count = 0;
		int rCurrentPosition = r_Rx_Data;
		while (rCurrentPosition != w_Rx_Data) {
			rCurrentPosition++;
			rCurrentPosition = rCurrentPosition % BUFFER_SIZE;
			count++;

		}

		if (count == 0) {
			return rData;
		}

		byte[] frameBuffer = new byte[BUFFER_SIZE];

		boolean frameFound = false;
		for (int i = 0; i < count; i++) {
			int startPos = ringBuffer[(r_Rx_Data + i) % BUFFER_SIZE];
			int lenPos = ringBuffer[(r_Rx_Data + i + 1) % BUFFER_SIZE] & 0xff;
			int endPos = ringBuffer[(r_Rx_Data + i + lenPos + 2) % BUFFER_SIZE];
			int crcPos = ringBuffer[(r_Rx_Data + i + lenPos + 3) % BUFFER_SIZE];

			// Valid means a 0x55 start, a 0x0F end at offset len+2, and an XOR of the first len+3
			// bytes equal to the byte after the end marker.
			if (lenPos + 4 <= BUFFER_SIZE && (0x55 == (0xff & startPos)) && (0x0F == (0xff & endPos))) {

				for (int j = 0; j < (lenPos + 4); j++) {
					frameBuffer[j] = ringBuffer[(r_Rx_Data + i + j) % BUFFER_SIZE];
				}
				byte crcResult = 0x00;
				for (int k = 0; k < (lenPos + 3); k++) {
					crcResult ^= frameBuffer[k];
				}
				if (crcResult == crcPos) {
					frameFound = true;
					for (int p = 0; p < BUFFER_SIZE; p++) {
						ringBuffer[p] = 0x00;
					}
					w_Rx_Data = 0;
					r_Rx_Data = 0;
					rData = bytesToHex(frameBuffer);
					// bytesToHex encodes the whole 256-byte buffer, so the string is cut to the
					// frame's 2*(len+4) hex characters.
					rData = rData.substring(0, (lenPos + 4) * 2);

					break;
				}
			}
		}

		if (frameFound) {
			// Type comes from the two bytes after the length; for example, bytes 0A 02 give
			// 0x0A02.
			int ln = frameBuffer[2] * 256 + frameBuffer[3];

			Type = ln & 0xFFFF;
			// 0x0A00 and 0x0A03 post 14 and move to RECORDING before decoding. Unlisted types
			// return the raw hex frame, which runSession still appends and closes on.
			switch (Type) {
				case 0x0300:
					rData = extractPayload(rData);
					break;
				case 0x0A00:
					eventHandler.sendEmptyMessage(14); //　有刷卡动作
					state = ReaderState.STATE_RECORDING;
					rData = decodeCardData(rData);
					break;
				case 0x0A02:
					rData = decodeTimeout(rData);

					break;
				case 0x0A03:
					eventHandler.sendEmptyMessage(14); //　有刷卡动作
					state = ReaderState.STATE_RECORDING;
					rData = decodeSwipeError(rData);
					break;
				case 0x0B00:
					rData = "取消成功";
					break;
				case 0x0B01:
					rData = "取消成功";
					break;
				default:
					break;
			}

			return rData;
		} else {
			return null;
		}

	}

	/**
	 * Removes 8 hex characters (start, length, two type bytes) and the trailing 4 (end, checksum).
	 * With a length of 0x0C, the 32-character frame yields characters 8–27, which is 10 payload
	 * bytes.
	 */
	public String extractPayload(String str) {
		return str.substring(8, str.length() - 4);
	}


	/**
	 * Payload layout: three status bytes, 10 card-number bytes, 8 random bytes, track data, then 4
	 * expiry bytes. cdl is the frame's length byte.
	 */
	public String decodeCardData(String str) {
		eventHandler.sendEmptyMessage(5); //　开始解析
		state = ReaderState.STATE_DECODING;
		int cdl = Integer.parseInt(str.substring(2, 4), 16);
		String content = str.substring(8, str.length() - 4);
		status1 = Integer.parseInt(content.substring(0, 2), 16);
		status2 = Integer.parseInt(content.substring(2, 4), 16);
		status3 = Integer.parseInt(content.substring(4, 6), 16);
		String cardNO = content.substring(6, 26);
		// bytesToHex emits lowercase, so an 'a' nibble pads short numbers, and the number is cut
		// at its first 'a'.
		if (cardNO.endsWith("a")) {
			cardNO = cardNO.substring(0, cardNO.indexOf("a"));
		}
		//卡星号化处理
		String starNum = "";
		// Replaces everything between the first 6 and last 4 digits; a 16-digit number gets 6
		// stars.
		for (int i = 0; i < cardNO.length() - 10; i++) {
			starNum += "*";
		}
		String maskNO = cardNO.substring(6, cardNO.length() - 4);
		cardNO = cardNO.replace(maskNO, starNum);

		String randomNumber = content.substring(26, 42).toUpperCase();

		// Track bytes equal cdl minus 2 type bytes and 25 bytes of fixed fields. For cdl 0x3F that
		// is 61−25 = 36 bytes, so endindex = 114.
		int endindex = 42 + 2 * ((cdl - 2) - 3 - 10 - 8 - 4);
		trackData = content.substring(42, endindex);

		String last = content.substring(endindex, content.length());
		// Keeps the low hex digit of each expiry byte, so "32353132" becomes "2512".
		expiryDate = last.substring(1, 2).concat(last.substring(3, 4))
				.concat(last.substring(5, 6)).concat(last.substring(7));

		// This text only goes into rxBuffer, which runSession clears. The listener receives the
		// stored fields through message 9.
		String rData = "刷卡成功" + "：" + "\n";
		rData += "银行卡号：" + cardNO + "\n";
		maskedCardNo = cardNO;
		rData += "随机数：" + randomNumber + "\n";
		this.randomNumber = randomNumber;
		rData += "T1：" + status1 + "\n";
		rData += "T2：" + status2 + "\n";
		rData += "T3：" + status3 + "\n";

		return rData;
	}

	public String decodeTimeout(String str) {
		// A timeout frame returns the reader to IDLE; only fixed text is returned.
		state = ReaderState.STATE_IDLE;

		return "刷卡超时：" + "请在启动后30秒内刷卡！";

	}

	public String decodeSwipeError(String str) {
		// Posts 5 and 14. parseFrames already posted 14 for this type, so the listener receives
		// onCardSwipeDetected twice.
		eventHandler.sendEmptyMessage(5); //　开始解析
		state = ReaderState.STATE_DECODING;
		eventHandler.sendEmptyMessage(14); //　有刷卡动作
		return "刷卡错误：" + "请注意刷卡姿势及速度！";

	}

	/**
	 * 字节数组转16进制字符串
	 *
	 * @param bytes 需要转换的byte数组
	 * @return 转换后的Hex字符串
	 */
	public static String bytesToHex(byte[] bytes) {
		// Negative bytes are shifted by 256 and values under 16 are zero-padded. Integer.toString
		// with radix 16 yields lowercase digits, which decodeCardData's 'a' check depends on.
		StringBuffer hexStr = new StringBuffer(bytes.length * 2);
		//把数组每一字节换成16进制连成字符串
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];

			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				hexStr.append("0");
			}
			hexStr.append(Integer.toString(digital, 16));
		}
		return hexStr.toString();
	}
}
