/*
 * Runs a card swiper attached through the headset jack. Starting a swipe wires one shared
 * SampleQueue between an AudioRecorder that produces samples and a ReaderChannel that consumes
 * them, together with a HeadsetMonitor and, for reader type 1, an AudioTonePlayer. The
 * SwipeSession carries card data, flags and timeouts shared by all these workers. Two states are
 * kept side by side: cswiperState is reported to callers, and readerState tracks start-up. Under
 * readerState, 0 means stopped, 1 or 2 means a start is in progress, and 3 means no device. A
 * headset broadcast receiver is registered at construction and removed by deleteCSwiper.
 */
package com.newland.mobjack.inner;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvetix.cswiper.CSwiperReader.CardSwipeListener;
import com.fenvetix.cswiper.CSwiperReader.CSwiperState;
import com.newland.mobjack.MobileMSR;

import java.util.Timer;
import java.util.TimerTask;

public final class AudioCSwiper extends MobileMSR
{
    /**
     * Reader type 0 selects an AudioReader channel. Type 1 selects a PollingThread plus an
     * AudioTonePlayer and arms a 5 s timeout when recording starts. The constructor rejects any
     * other value.
     */
    private int readerType = 1;
    private Context context;
    private AudioRecorder audioRecorder;
    private SampleQueue audioQueue;
    private ReaderChannel channel;
    CardSwipeListener listener;
    private Timer timer = null;
    private TimerTask timeoutTask = null;
    private HeadsetPlugReceiver headsetReceiver;
    CSwiperState cswiperState;
    HeadsetMonitor plugDetector;
    boolean deviceChangeEnabled;
    /**
     * Takes the value 0 when stopped, 1 or 2 while a start is in progress (startRecording refuses
     * to run again), and 3 when beginSwipe found no device.
     */
    int readerState;
    AudioTonePlayer modeSwitcher;
    int retryCount = 0;
    /**
     * When set, the next beginSwipe consumes the flag and resumes the existing session instead of
     * starting the recorder. stopCSwiper does nothing while it is set.
     */
    boolean pendingStart = false;

    SwipeSession session = null;
    boolean waitForCard = false;

    /**
     * Returned by getCSwiperKsn, and written into the session, when no card info arrived.
     */
    String fallbackKsn = "";
    boolean cancelled = false;

    Runnable cardTask = new DevicePluggedNotifier(this);
    Runnable wakeTask = new DeviceUnpluggedNotifier(this);
    Runnable pollTask = new WaitingForDeviceNotifier(this);
    Runnable resetTask = new NoDeviceNotifier(this);
    Runnable sleepTask = new WaitingForSwipeNotifier(this);
    Runnable stopTask = new CardSwipeNotifier(this);
    Runnable keyTask = new DecodingStartNotifier(this);
    Runnable finishTask = new DecodeCompletedNotifier(this);
    Runnable idleTask = new DecodeErrorNotifier(this);
    Runnable notifyTimeout = new TimeoutNotifier(this);
    Runnable cancelTask = new InterruptNotifier(this);
    Runnable recordTask = new ErrorNotifier(this);
    Runnable errorTask = new ClearResultTask(this);

    /**
     * The public constructor always uses reader type 1.
     */
    public AudioCSwiper(Context context, CardSwipeListener listener)
    {
        this(context, listener, 1);
    } // init

    private AudioCSwiper(Context context, CardSwipeListener listener, int readerType)
    {
        if ((readerType != 0) && (readerType != 1))
        {
            throw new IllegalStateException("Reader Type Error");
        } // if

        this.readerType = readerType;
        this.listener = listener;
        this.context = context;
        // The session must exist before init, because init hands it to every worker it builds.
        this.session = new SwipeSession(this, context);
        init();
    }

    /**
     * Returns true when recording started or a pending start was consumed. Returns false when no
     * device is present or a start is already running. Throws IllegalStateException if the swiper
     * is not idle and nothing is pending.
     */
    private boolean beginSwipe(final boolean waitForCard)
    {
        if (this.pendingStart)
        {
            this.pendingStart = false;

            if (this.cswiperState != CSwiperState.STATE_IDLE)
            {
                // Both branches enter the waiting state, but only a session that has already
                // received data is restarted.
                if (!this.session.dataReceived)
                {
                    this.session.setWaitingState();
                }
                else
                {
                    this.session.setWaitingState();
                    this.session.startSession();
                } // if
            }

            return true;
        } // if

        if (this.cswiperState != CSwiperState.STATE_IDLE)
        {
            throw new IllegalStateException();
        } // if

        // The empty cardInfo is what getCSwiperKsn polls on, so it must be cleared before
        // recording begins.
        this.session.cardInfo = "";
        this.session.keyIndex = 0;
        this.waitForCard = waitForCard;
        this.plugDetector.start();

        // The plug detector has already been started here, but with no device the recorder is
        // never started and readerState becomes 3.
        if (!isDevicePresent())
        {
            this.readerState = 3;
            return false;
        }

        // When waitForCard is true (the call from getCSwiperKsn), the session is not put into the
        // waiting state.
        if (!this.waitForCard)
        {
            this.session.setWaitingState();
        } // if

        return startRecording();
    }

    private void init()
    {
        if (this.session.isSupported())
        {
            System.out.println("MANUFACTURER: " + android.os.Build.MANUFACTURER);
            System.out.println("BRAND       : " + android.os.Build.BRAND);
            System.out.println("PRODUCT     : " + android.os.Build.PRODUCT);
            System.out.println("MODEL       : " + android.os.Build.MODEL);
            System.out.println("BOARD       : " + android.os.Build.BOARD);
            System.out.println("DEVICE      : " + android.os.Build.DEVICE);
            System.out.println("DISPLAY     : " + android.os.Build.DISPLAY);
        } // if

        this.cswiperState = CSwiperState.STATE_IDLE;
        this.readerState = 0;
        this.audioQueue = new SampleQueue();
        this.audioRecorder = new AudioRecorder(this.session, this.audioQueue);
        this.plugDetector = new HeadsetMonitor(this.session);

        if (this.readerType == 0)
        {
            this.channel = new AudioReader(this.session, this.audioQueue);
        }
        else
        {
            this.channel = new PollingThread(this.session, this.audioQueue);
            this.modeSwitcher = new AudioTonePlayer(this.session);
        }

        setDetectDeviceChange(true);
        registerHeadsetReceiver();
    }

    /**
     * Replaces any earlier timer, then schedules a TimeoutTask after 5000 ms and passes it the
     * stop flag.
     */
    private void scheduleTimeout(final boolean stop)
    {
        if (this.timer != null)
        {
            cancelTimeout();
        }

        this.timer = new Timer();

        this.timeoutTask = new TimeoutTask(this, stop);

        this.timer.schedule(this.timeoutTask, 5000L);
    }

    private boolean startRecording()
    {
        // Refuses a second start while one is in progress, so the recorder and channel threads are
        // not started twice.
        if ((this.readerState == 2) || (this.readerState == 1))
        {
            return false;
        }

        this.readerState = 2;
        this.retryCount = 0;

        // For type 1, readerState stays at 2 and cswiperState is left unchanged here. For type 0,
        // the swiper is marked as recording and readerState returns to 0 at once. In both paths
        // the queue is cleared before the recorder starts, so stale samples are never consumed.
        if (this.readerType == 1)
        {
            scheduleTimeout(this.waitForCard);
            this.audioQueue.clear();
            this.audioRecorder.start();
            this.channel.start();
            this.modeSwitcher.start();
            this.session.scheduleTimeout(2000L);
        }
        else
        {
            this.audioQueue.clear();
            this.audioRecorder.start();
            this.channel.start();
            this.session.startRecording();
            this.cswiperState = CSwiperState.STATE_RECORDING;
            this.readerState = 0;
        } // if

        return true;
    }

    private void registerHeadsetReceiver()
    {
        try
        {
            if (this.headsetReceiver == null)
            {
                this.headsetReceiver = new HeadsetPlugReceiver(this);

                IntentFilter localIntentFilter = new IntentFilter();
                localIntentFilter.addAction("android.intent.action.HEADSET_PLUG");
                localIntentFilter.addAction("android.intent.action.MEDIA_BUTTON");
                // The highest priority lets this receiver get the headset and media-button
                // broadcasts ahead of receivers with lower priority.
                localIntentFilter.setPriority(Integer.MAX_VALUE);

                this.context.registerReceiver(this.headsetReceiver, localIntentFilter);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void unregisterHeadsetReceiver()
    {
        try
        {
            if (this.headsetReceiver != null)
            {
                this.context.unregisterReceiver(this.headsetReceiver);
            }
            // Clearing the reference lets registerHeadsetReceiver register a new receiver later.
            this.headsetReceiver = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The timer is torn down only when cancel() returns true, meaning the task had not yet run.
     * Otherwise both fields are kept as they are.
     */
    final void cancelTimeout()
    {
        if ((this.timeoutTask != null) && (this.timeoutTask.cancel()))
        {
            this.timer.purge();
            this.timer.cancel();
            this.timeoutTask = null;
            this.timer = null;
        }
    }

    // 获取状态监听器
    @Override
    protected CardSwipeListener getConfig()
    {
        return listener;
    } // getConfig

    // 设置状态监听器
    @Override
    protected void setConfig(final CardSwipeListener cardSwipeListener)
    {
        this.listener = cardSwipeListener;
    } // setConfig

    @Override
    public void deleteCSwiper()
    {
        // The swiper is stopped before the receiver is unregistered, so no plug event arrives
        // mid-teardown.
        stopCSwiper();
        unregisterHeadsetReceiver();

        super.deleteCSwiper();
    } // deleteCSwiper

    @Override
    public boolean detectDeviceChange()
    {
        return this.deviceChangeEnabled;
    } // detectDeviceChange

    /**
     * If the reader is busy, it is stopped and given 500 ms to settle. Then a swipe starts with
     * waitForCard true, and the method busy-waits in 1 ms steps until cardInfo is non-empty or
     * readerState returns to 0.
     */
    @Override
    public String getCSwiperKsn()
    {
        if (readerState != 0)
        {
            stopCSwiper();

            try
            {
                Thread.sleep(500L);
            }
            catch (InterruptedException localInterruptedException)
            {
                localInterruptedException.printStackTrace();
            }
        }

        if (beginSwipe(true))
        {
            while (("".equals(this.session.cardInfo)) && (this.readerState != 0))
            {
                try
                {
                    Thread.sleep(1L);
                }
                catch (InterruptedException localInterruptedException)
                {
                    localInterruptedException.printStackTrace();
                }
            }
        }

        if ("".equals(this.session.cardInfo))
        {
            this.session.cardInfo = this.fallbackKsn;
        }

        return this.session.cardInfo;
    } // getCSwiperKsn

    @Override
    public CSwiperState getCSwiperState()
    {
        return this.cswiperState;
    } // getCSwiperState

    /**
     * Registering a null receiver returns the sticky HEADSET_PLUG intent without registering
     * anything, so this reads the current plug state.
     */
    @Override
    public boolean isDevicePresent()
    {
        IntentFilter localIntentFilter = new IntentFilter();

        localIntentFilter.addAction("android.intent.action.HEADSET_PLUG");

        Intent localIntent = this.context.registerReceiver(null, localIntentFilter);

        return HeadsetMonitor.isHeadsetPlugged(localIntent);
    } // isDevicePresent

    @Override
    public void setDetectDeviceChange(final boolean detectDeviceChange)
    {
        this.deviceChangeEnabled = detectDeviceChange;
    } // setDetectDeviceChange

    @Override
    public void startCSwiper()
    {
        beginSwipe(false);
    } // startCSwiper

    @Override
    public void stopCSwiper()
    {
        // Does nothing when already stopped or while a pending start is outstanding.
        if ((this.readerState == 0) || (this.pendingStart))
        {
            return;
        }

        this.session.dataReceived = false;
        this.session.retryCount = 0;

        cancelTimeout();

        // In card-wait mode the state is reset to idle before the workers stop. In normal mode it
        // is reset only after they stop.
        if (this.waitForCard)
        {
            this.cswiperState = CSwiperState.STATE_IDLE;
            this.readerState = 0;
        }

        this.channel.stop();
        this.plugDetector.stop();

        if ((this.modeSwitcher != null) && (this.modeSwitcher.isRunning()))
        {
            this.modeSwitcher.stop();
        }

        if (this.audioRecorder.isRunning())
        {
            this.audioRecorder.stop();
        }

        if (!this.waitForCard)
        {
            this.cswiperState = CSwiperState.STATE_IDLE;
            this.readerState = 0;
        }
    } // stopCSwiper
}
