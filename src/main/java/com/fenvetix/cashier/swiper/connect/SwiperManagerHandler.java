package com.fenvetix.cashier.swiper.connect;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fenvetix.android.swiper.SwiperBusType;
import com.fenvetix.android.swiper.SwiperController;
import com.fenvetix.android.swiper.SwiperDecodeResult;
import com.fenvetix.cashier.device.driver.EmvCallback;
import com.fenvetix.cashier.device.driver.SwiperInfo;
import com.fenvetix.cashier.device.driver.SwiperListener;
import com.fenvetix.cashier.device.driver.SwiperManager;
import com.fenvetix.cashier.device.driver.SwiperStateListener;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

/**
 * Runs one card read for a payment screen: it has the connection controller find and validate
 * the reader, starts the read, asks for the PIN and reports each step to the screen
 * (SwipeEventListener, and SwipeConnectController.ConnectionListener when the screen is one).
 * A card read through startSwipe goes on to the PIN by itself; one started with startSwiping
 * stops after the card (SWIPE_END) until startPinInput. Every report comes on the main thread.
 */
public class SwiperManagerHandler implements SwipeConnectController.ConnectionListener, SwiperStateListener,
        SwiperListener, EmvCallback {
    /** Reader start parameters: the screen message, and the EMV transaction type, mode and online flag. */
    private static final int PARAM_MESSAGE = 1, PARAM_TRANS_TYPE = 4, PARAM_TRANS_MODE = 5, PARAM_FORCE_ONLINE = 6;
    /**
     * The message the reader shows. The last one is kept so a failed read can restart the same
     * way.
     */
    private static final String MESSAGE_COLLECTION = "1", MESSAGE_REVOCATION = "2", MESSAGE_BALANCE = "3";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SwiperManager swiperManager;
    private final SwipeConnectController connection;
    private SwipeEventListener listener;
    /**
     * Starts true, so a read goes on to the PIN unless startSwiping turned that off.
     */
    private boolean pinAfterCard = true;
    private String lastMessage = MESSAGE_COLLECTION, lastAmount;
    private boolean waitingForPin;
    private boolean connecting;
    private boolean validated;
    private boolean transacting;
    private boolean insertPromptEnabled;
    private boolean swiperCheckEnabled = true;

    public SwiperManagerHandler(Activity activity, Class<? extends SwipeConnectController> connectionClass) {
        swiperManager = SwiperManager.getInstance(activity);
        try {
            // The controller class needs a public constructor taking a Context. Any failure to
            // build it is rethrown as IllegalArgumentException with its cause.
            connection = connectionClass.getConstructor(android.content.Context.class).newInstance(activity);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot make " + connectionClass, e);
        }
        // Registered on both the controller and the reader. release() takes these off again.
        connection.setListener(this);
        swiperManager.setStateListener(this);
        swiperManager.setPinListener(this);
        swiperManager.setEmvListener(this);
    }

    public void setListener(SwipeEventListener listener) {
        this.listener = listener;
    }

    /** Has the connection controller find and validate the reader, unless that is under way. */
    public void connect() {
        // connecting is cleared by notifyFinish, swipeTypeValidated and a failed sign-up. Until
        // one of those comes, repeated calls start nothing new.
        if (!swiperCheckEnabled || connecting || validated) {
            return;
        }
        connecting = true;
        connection.connect();
    }

    /** Checks the reader again from the start (after it was bound to the user). */
    public void recheck() {
        // Both flags are cleared first; otherwise connect() would return early on an already
        // validated reader.
        connecting = false;
        validated = false;
        connect();
    }

    public boolean isValidated() {
        return validated;
    }

    // ---- the read

    /** A balance query: no amount. */
    public void startSwipe() {
        start(MESSAGE_BALANCE, null, true);
    }

    public void startSwipe(String amount) {
        start(MESSAGE_COLLECTION, amount, true);
    }

    /** The business name only titles the read; the reader shows the amount. */
    public void startSwipe(String typeName, String amount) {
        // typeName is ignored.
        start(MESSAGE_COLLECTION, amount, true);
    }

    /** A revocation: the card first, the PIN when the screen asks for it. */
    public void startSwiping() {
        start(MESSAGE_REVOCATION, null, false);
    }

    private void start(String message, String amount, boolean pinAfterCard) {
        this.pinAfterCard = pinAfterCard;
        lastMessage = message;
        lastAmount = amount;
        // Cleared so that a timeout while waiting for the card reports SWIPE_TIMEOUT, not
        // PIN_INPUT_TIMEOUT.
        waitingForPin = false;
        swiperManager.setStartParameter(PARAM_MESSAGE, message);
        swiperManager.setStartParameter(PARAM_TRANS_TYPE, 0);
        swiperManager.setStartParameter(PARAM_TRANS_MODE, 1);
        swiperManager.setStartParameter(PARAM_FORCE_ONLINE, Boolean.FALSE);
        swiperManager.startSwiperWithIc(amount);
    }

    public void startPinInput() {
        // Set before the reader starts, so a timeout or interruption from here on is taken as the
        // PIN's.
        waitingForPin = true;
        swiperManager.startPinInput();
    }

    public void restartPinInput() {
        // Stops the running PIN entry before asking for the PIN again.
        swiperManager.cancelPinInput();
        startPinInput();
    }

    public void cancelSwipe() {
        // Cleared before stopping, so an onInterrupted after the stop ends nothing.
        waitingForPin = false;
        swiperManager.stopSwiper();
    }

    /** Ends the chip card's transaction with the server's verdict (second issuance). */
    public void completeIcTransaction(boolean approved) {
        // Only a chip card gets the second issuance. A swiped card returns without touching the
        // reader.
        if (swiperManager.getSwipeRecord().getCardType() != SwiperInfo.CardMedium.ICCard) {
            return;
        }
        SecondIssuanceRequest request = new SecondIssuanceRequest();
        // ISO 8583 response codes: 00 approves, 05 declines.
        request.setAuthorisationResponseCode(approved ? "00" : "05");
        swiperManager.doSecondIssuance(request);
    }

    public void finishEmv(boolean approved) {
        completeIcTransaction(approved);
    }

    public void setInsertPromptEnabled(boolean enabled) {
        insertPromptEnabled = enabled;
    }

    /** While off, connect() does nothing (the screen is away and comes back to the same read). */
    public void setSwiperCheckEnabled(boolean enabled) {
        swiperCheckEnabled = enabled;
    }

    /** While a transaction is at the server, plugging the reader in or out is not reported. */
    public void setTransacting(boolean transacting) {
        this.transacting = transacting;
    }

    /** Lets go of the reader: its events no longer reach this handler. */
    public void release() {
        connection.release();
        swiperManager.removeStateListener(this);
        swiperManager.removePinListener(this);
        swiperManager.removeEmvListener(this);
        listener = null;
    }

    private SwiperInfo record() {
        return swiperManager.getSwipeRecord();
    }

    /**
     * Posted to the main thread. The listener and the record are read when the post runs, so
     * events already queued at release() are dropped.
     */
    private void event(final ProcessEventType type) {
        main.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onProcessEvent(type, record());
                }
            }
        });
    }

    private void cardRead() {
        event(ProcessEventType.SWIPE_END);
        // Posted after the SWIPE_END event on the same looper, so the screen always sees SWIPE_END
        // before the PIN starts.
        if (pinAfterCard) {
            main.post(new Runnable() {
                public void run() {
                    startPinInput();
                }
            });
        }
    }

    // ---- the connection controller

    @Override
    public void onConnectionState(SwipeConnectController.ConnectionState state) {
        switch (state) {
            case SEARCHING:
                event(ProcessEventType.SEARCHING);
                break;
            case FINISH_SEARCHING:
                event(ProcessEventType.FINISH_SEARCHING);
                break;
            case OPENING_BLUETOOTH:
                event(ProcessEventType.OPENING_BLUETOOTH);
                break;
            case SIGN_UP_START:
            case ONLINE_VALIDATING:
                event(ProcessEventType.VALIDATION_START);
                break;
            case SIGN_UP_SUCCESS_AUDIO:
            case SIGN_UP_SUCCESS_BLUETOOTH:
                event(ProcessEventType.SIGN_UP_SUCCESS);
                break;
            case SIGN_UP_FAILED_AUDIO:
            case SIGN_UP_FAILED_BLUETOOTH:
                // A failed sign-up lets the next connect() try again. validated stays false.
                connecting = false;
                event(ProcessEventType.SIGN_UP_FAILED);
                break;
            default:
                break;
        }
        // Every state is forwarded, including those that map to no event above.
        if (listener instanceof SwipeConnectController.ConnectionListener) {
            ((SwipeConnectController.ConnectionListener) listener).onConnectionState(state);
        }
    }

    @Override
    public void notifyFinish() {
        connecting = false;
        if (listener instanceof SwipeConnectController.ConnectionListener) {
            ((SwipeConnectController.ConnectionListener) listener).notifyFinish();
        }
    }

    @Override
    public void swipeTypeValidated() {
        connecting = false;
        validated = true;
        if (listener instanceof SwipeConnectController.ConnectionListener) {
            ((SwipeConnectController.ConnectionListener) listener).swipeTypeValidated();
        }
    }

    // ---- the reader (SwiperManager's state, PIN and EMV callbacks)

    @Override
    public void onDevicePlugged() {
        // While transacting, the plug event is not reported.
        if (!transacting) {
            event(ProcessEventType.DEVICE_PLUGGED);
        }
    }

    @Override
    public void onDeviceUnplugged() {
        // Cleared even while transacting, so the next connect() validates the reader again.
        validated = false;
        if (!transacting) {
            event(ProcessEventType.DEVICE_UNPLUGGED);
        }
    }

    @Override
    public void onPhysicalDeviceInserted(SwiperBusType busType) {
        onDevicePlugged();
    }

    @Override
    public void onPhysicalDeviceRemoved(SwiperBusType busType) {
        onDeviceUnplugged();
    }

    @Override
    public void onNoDeviceDetected() {
        // Unlike an unplug, this is reported even while transacting.
        validated = false;
        event(ProcessEventType.DEVICE_UNPLUGGED);
    }

    @Override
    public void onWaitingForCardSwipe() {
        event(ProcessEventType.WAITING_FOR_CARD_SWIPE);
    }

    @Override
    public void onCardSwipeDetected() {
    }

    @Override
    public void onDecodingStart() {
    }

    @Override
    public void onDecodeCompleted(String formatID, String ksn, String pinBlockString, int maskedCardLength,
                                  int encTrackLength, int encScrambledTracksLength, String trackRandomNumber,
                                  String maskedCardPan, String expiryDate, String cardHolderName) {
        cardRead();
    }

    /** A bad read: the reader waits for the card again. */
    @Override
    public void onDecodeError(SwiperDecodeResult decodeResult) {
        // Restarts on the main thread with the same message, amount and PIN setting.
        main.post(new Runnable() {
            public void run() {
                start(lastMessage, lastAmount, pinAfterCard);
            }
        });
    }

    @Override
    public void onError(int errorState, String message) {
        notifyEnd(message);
    }

    @Override
    public void onInterrupted() {
        // Only an interruption during PIN entry ends the read. One while waiting for the card is
        // ignored.
        if (waitingForPin) {
            waitingForPin = false;
            notifyEnd("密码输入已取消");
        }
    }

    @Override
    public void onTimeout() {
        // waitingForPin decides which timeout the screen sees.
        event(waitingForPin ? ProcessEventType.PIN_INPUT_TIMEOUT : ProcessEventType.SWIPE_TIMEOUT);
    }

    @Override
    public void onResetScreen() {
    }

    @Override
    public void onSwiperConnected(SwiperController swiper) {
        // Reported to the screen as the wait for the PIN.
        event(ProcessEventType.WAITING_FOR_PIN_INPUT);
    }

    @Override
    public void onCardSwiped(SwiperController swiper, String random, String pinBlock, int replyCode) {
        waitingForPin = false;
        event(ProcessEventType.PIN_INPUT_COMPLETE);
        main.post(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                // The record's card type picks the path: a chip card's data goes up as IC55, and a
                // swiped card ends its process here.
                if (record().getCardType() == SwiperInfo.CardMedium.ICCard) {
                    listener.onRequestUploadIC55(record());
                } else {
                    listener.onMscProcessEnd(record());
                }
            }
        });
    }

    @Override
    public void onTransactionInfo(EmvTransInfo emvTransInfo) {
    }

    /** The chip card asks to go online: its data is in the record; the PIN comes next. */
    @Override
    public void onDecision(EmvTransInfo emvTransInfo) {
        cardRead();
    }

    @Override
    public void onScriptResult(EmvTransInfo emvTransInfo) {
    }

    @Override
    public void onOnlineRequest(EmvTransInfo emvTransInfo) {
    }

    /** The chip card's transaction ended (after the server's verdict): its TC goes up. */
    @Override
    public void onCardReadResult(boolean success, EmvTransInfo emvTransInfo) {
        main.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.requestUploadTc(record());
                }
            }
        });
    }

    /** The chip could not be read: with the insert prompt the card is swiped instead. */
    @Override
    public void onComplete(EmvTransInfo emvTransInfo) {
        // With the prompt enabled, the read restarts with the same parameters. Without it, the
        // screen is ended.
        if (insertPromptEnabled) {
            main.post(new Runnable() {
                public void run() {
                    start(lastMessage, lastAmount, pinAfterCard);
                }
            });
        } else {
            notifyEnd("IC卡读取失败");
        }
    }

    @Override
    public void onError(String message) {
        // Only this exact message clears validated; any other error is ignored.
        if ("设备连接失败!".equals(message)) {
            validated = false;
        }
    }

    private void notifyEnd(final String message) {
        main.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    // The base screen finishes on any end message.
                    listener.onNotifyFinish(message);
                }
            }
        });
    }
}
