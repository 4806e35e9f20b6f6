/*
 * Wraps a CardReaderController, which handles EMV transactions as well as swipes, behind
 * ISwiperEmvAdapter. Commands go to the controller: card reads, PIN entry, AID and CA public key
 * management, second issuance and cancellation. Its ReaderCallback and EmvCallback events return
 * through this adapter to a single ISwiperEmvAdapterListener. If the controller cannot be built,
 * the exception is only printed and the field stays null. After that every command does nothing
 * and every query returns false or null. Controller exceptions from the configuration and cancel
 * calls are printed and swallowed, while EMV callbacks let listener exceptions propagate.
 */
package com.fenvetix.android.swiper.adapter;

import android.content.Context;
import android.util.Log;

import com.fenvetix.android.swiper.SwiperControllerState;
import com.fenvetix.android.swiper.SwiperDecodeResult;
import com.fenvetix.android.swiper.SwiperType;
import com.fenvetix.cardreader.CardReaderController;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

public class QV30EUsb_Adapter implements ISwiperEmvAdapter, CardReaderController.ReaderCallback, CardReaderController.EmvCallback {
    /**
     * Log tag built from the class's simple name; the plug and unplug callbacks use it.
     */
    private final String tag = QV30EUsb_Adapter.class.getSimpleName();

    /**
     * Stays null when construction fails, which is why every method checks it before use.
     */
    private CardReaderController swiperController = null;
    /**
     * Set only by setListener, through a cast; while it is null the callbacks drop their events.
     */
    private ISwiperEmvAdapterListener emvListener = null;

    public QV30EUsb_Adapter(Context context) {
        super();
        try {
            // The adapter is passed as both the ReaderCallback and the EmvCallback, so reader
            // events and EMV events all arrive on this one object.
            swiperController = new CardReaderController(context, this, this, CardReaderController.ConnectionType.BLUETOOTH);
        } catch (Exception e) {
            // A failed construction is printed, not rethrown, so the adapter still exists but with
            // a null controller.
            e.printStackTrace();
        }
    }


    @Override
    public void startSwiper(String cardType) {
    }


    @Override
    public void startSwiper(String amount, ModuleType[] types) {
        if (swiperController == null) {
            return;
        }
        // The amount string and module types go to startReadCard unchanged; this method does not
        // parse or check either.
        swiperController.startReadCard(amount, types);
    }

    @Override
    public void startInputPIN() {
        if (swiperController == null) {
            return;
        }
        swiperController.startPinInputThread();
    }

    @Override
    public void setStartParameter(int cardtype, Object time) {
        if (swiperController == null) {
            return;
        }
        // The card type and the untyped second value are handed to putParam as given, with no type
        // check here.
        swiperController.putParam(cardtype, time);
    }

    @Override
    public void resetScreen() {
        if (swiperController == null) {
            return;
        }
        // Maps the interface's resetScreen onto the controller's reset.
        swiperController.reset();
    }

    @Override
    public void cancelEmv(boolean resetDevice) {
        if (swiperController == null) {
            return;
        }
        swiperController.cancelEmv(resetDevice);
    }

    @Override
    public void startSwiper() {
        if (swiperController == null) {
            return;
        }
        // The no-argument start passes null for both the amount and the module types, leaving the
        // controller to decide what a read without them does.
        swiperController.startReadCard(null, null);
    }

    @Override
    public void stopSwiper() {
        if (swiperController == null) {
            return;
        }
        // Stopping only resets the controller's state; the connection stays open until
        // deleteSwiper disconnects it.
        swiperController.resetState();
    }

    @Override
    public void deleteSwiper() {
        if (swiperController == null) {
            return;
        }
        swiperController.disconnect();
    }

    @Override
    public boolean isDevicePresent() {
        if (swiperController == null) {
            return false;
        }

        // Presence here means the controller reports a live connection.
        return swiperController.isConnected();
    }

    @Override
    public SwiperControllerState getSwiperState() {
        if (swiperController == null) {
            return null;
        }

        return SwiperControllerState.STATE_IDLE;
    }

    @Override
    public void setDetectDeviceChange(boolean enable) {
        if (swiperController == null) {
            return;
        }
        // Device-change detection maps onto the controller's setEnabled flag.
        swiperController.setEnabled(enable);
    }

    @Override
    public boolean detectDeviceChange() {
        if (swiperController == null) {
            return false;
        }

        // Reports the controller's isSupported result rather than a stored detection flag.
        return swiperController.isSupported();
    }

    @Override
    public String getSwiperKsn() {
        if (swiperController == null) {
            return null;
        }

        return swiperController.fetchKsn();
    }

    @Override
    public SwiperType getSwiperType() {
        return SwiperType.QV30E_USB;
    }

    @Override
    public void setListener(ISwiperAdapterListener listener) {
        // The listener must implement ISwiperEmvAdapterListener; any other ISwiperAdapterListener
        // makes this cast throw ClassCastException, while null passes and silences the callbacks.
        this.emvListener = (ISwiperEmvAdapterListener) listener;
    }

    @Override
    public void onEmvFinished(boolean success, EmvTransInfo info) throws Exception {
        if (emvListener == null) {
            return;
        }
        emvListener.onEmvFinished(success, info);
    }

    @Override
    public void onFallback(EmvTransInfo info) throws Exception {
        if (emvListener == null)
            return;
        if (emvListener instanceof ISwiperEmvAdapterListener) {
            emvListener.onFallback(info);
        }

    }

    @Override
    public void onQPBOCFinished(EmvTransInfo info) {
    }

    @Override
    public void onRequestOnline(EmvTransInfo info) throws Exception {
        if (emvListener == null)
            return;
        if (emvListener instanceof ISwiperEmvAdapterListener) {
            emvListener.onRequestOnline(info);
        }
    }

    /**
     * Relays the PIN-entry request raised during the EMV flow, with its transaction info; listener
     * exceptions propagate to the caller.
     */
    public void onRequestPinEntry(EmvTransInfo info) throws Exception {
        if (emvListener == null)
            return;
        if (emvListener instanceof ISwiperEmvAdapterListener) {
            emvListener.onRequestPinEntry(info);
        }
    }

    /**
     * Relays the request to choose among card applications, passing the transaction info
     * unchanged.
     */
    public void onRequestSelectApplication(EmvTransInfo info) throws Exception {
        if (emvListener == null)
            return;
        if (emvListener instanceof ISwiperEmvAdapterListener) {
            emvListener.onRequestSelectApplication(info);
        }
    }

    /**
     * Relays the transfer-confirmation request; like the other EMV requests, it is silently
     * dropped while no listener is set.
     */
    public void onRequestTransferConfirm(EmvTransInfo info) throws Exception {
        if (emvListener == null)
            return;
        if (emvListener instanceof ISwiperEmvAdapterListener) {
            emvListener.onRequestTransferConfirm(info);
        }
    }

    @Override
    public void onCardSwipeDetected() {
        if (emvListener == null) {
            return;
        }
        if (emvListener instanceof ISwiperEmvAdapterListener) {
            emvListener.onCardSwipeDetected();
        }
    }

    @Override
    public void onDecodeCompleted(String formatID, String ksn, String encTracks,
                                  int track1Length, int track2Length, int track3Length,
                                  String randomNumber, String maskedPAN, String expiryDate, String cardHolderName) {
        if (emvListener == null) {
            return;
        }
        if (emvListener instanceof ISwiperEmvAdapterListener) {
            emvListener.onDecodeCompleted(formatID, ksn, encTracks, track1Length,
                    track2Length, track3Length, randomNumber, maskedPAN, expiryDate, cardHolderName);
        }
    }

    @Override
    public void onDecodeError(CardReaderController.DecodeError error) {
        if (emvListener == null) {
            return;
        }
        // The controller's DecodeError is mapped by name, so each of its values needs a
        // SwiperDecodeResult constant with the same name.
        emvListener.onDecodeError(SwiperDecodeResult.valueOf(error.toString()));
    }

    @Override
    public void onDecodingStart() {
        if (emvListener == null) {
            return;
        }

        emvListener.onDecodingStart();
    }

    @Override
    public void onDeviceConnected() {
        // Connection events are routed through onDevicePlugged, so the listener gets the same
        // plugged callback, with its log line, whichever path raised it.
        onDevicePlugged();
    }

    @Override
    public void onDeviceDisconnected() {
        // Disconnection is reported as an unplug, reusing that method's logging and null check.
        onDeviceUnplugged();
    }

    @Override
    public void onDevicePlugged() {
        Log.d(tag, "onDevicePlugged");
        if (emvListener == null) {
            return;
        }

        emvListener.onDevicePlugged();
    }

    @Override
    public void onDeviceUnplugged() {
        Log.d(tag, "onDeviceUnplugged");
        if (emvListener == null) {
            return;
        }

        emvListener.onDeviceUnplugged();
    }

    @Override
    public void onError(String errorMessage) {
        if (emvListener == null) {
            return;
        }
        // This controller's error carries only a message, so the single-argument onError of the
        // EMV listener is used.
        emvListener.onError(errorMessage);
    }

    @Override
    public void onInterrupted() {
        if (emvListener == null) {
            return;
        }

        emvListener.onInterrupted();
    }

    @Override
    public void onNoDeviceDetected() {
        if (emvListener == null) {
            return;
        }

        emvListener.onNoDeviceDetected();
    }

    @Override
    public void onPinInputCompleted(String ksn, String pinBlock, int pinLen) {
        if (emvListener == null)
            return;
        // PIN results reach the listener only when it also implements
        // ISwiperKeyboardAdapterListener; otherwise the ksn and PIN block are discarded.
        if (emvListener instanceof ISwiperKeyboardAdapterListener) {
            emvListener.onPinInputCompleted(ksn, pinBlock, pinLen);
        }
    }

    @Override
    public void onTimeout() {
        if (emvListener == null) {
            return;
        }

        emvListener.onTimeout();
    }

    @Override
    public void onWaitingForCardSwipe() {
        if (emvListener == null) {
            return;
        }

        emvListener.onWaitingForCardSwipe();
    }

    @Override
    public void onWaitingForDevice() {
        if (emvListener == null) {
            return;
        }

        emvListener.onWaitingForDevice();
    }

    @Override
    public void onWaitingForPinEnter() {
        if (emvListener == null) {
            return;
        }
        emvListener.onWaitingForPinEnter();
    }

    @Override
    public void addAID(AIDConfig aidconfig) {
        if (swiperController == null) {
            return;
        }
        // A failed AID or key update is printed and swallowed, so the caller is not told that it
        // failed.
        try {
            swiperController.addAid(aidconfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteAID(byte[] ucPKIndex) {
        if (swiperController == null) {
            return;
        }
        try {
            // The index bytes are passed through unchanged to pick the AID entry to remove.
            swiperController.deleteAid(ucPKIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearAllAID() {
        if (swiperController == null) {
            return;
        }
        try {
            swiperController.clearAllAids();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addCAPublicKey(byte[] RID, CAPublicKey capublickey) {
        if (swiperController == null) {
            return;
        }
        try {
            // CA public keys are grouped by RID, the same key that deleteCAPublicKey and
            // clearAllCAPublicKey take.
            swiperController.addCaPublicKey(RID, capublickey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteCAPublicKey(byte[] RID, int keyindex) {
        if (swiperController == null) {
            return;
        }
        try {
            // A single key is named by its RID plus its index; clearAllCAPublicKey removes every
            // key under one RID.
            swiperController.deleteCaPublicKey(RID, keyindex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearAllCAPublicKey(byte[] RID) {
        if (swiperController == null) {
            return;
        }
        try {
            swiperController.clearCaPublicKeys(RID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setConnectParams(String[] names) {
        if (swiperController == null) {
            return;
        }

        try {
            // The names array is passed unchanged to the controller's parseBtAddress, which reads
            // the connection parameters from it.
            swiperController.parseBtAddress(names);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void doSecondIssuance(SecondIssuanceRequest request) {
        if (swiperController == null) {
            return;
        }
        try {
            // The second-issuance request goes straight to the controller; any failure is only
            // printed.
            swiperController.startSecondIssuance(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelPininput() {
        if (swiperController == null) {
            return;
        }
        try {
            // Cancels PIN input on the controller; an exception from the cancel is printed and not
            // rethrown.
            swiperController.cancelPinInput();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void cancelCardRead() {
        if (swiperController == null) {
            return;
        }
        try {
            // Cancels an ongoing card read, with the same print-and-swallow handling as the other
            // control calls.
            swiperController.cancelCardRead();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
