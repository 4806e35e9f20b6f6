/*
 * Connects a FrameSwiper reader to the app's ISwiperAdapter contract. Calls such as start, stop,
 * delete and the state and KSN queries go to the FrameSwiper created in the constructor. Its
 * SwiperListener events flow back through this object to the ISwiperAdapterListener given to
 * setListener. Reader state and decode errors become the app's SwiperControllerState and
 * SwiperDecodeResult by matching string names. Nothing is queued, so any event raised while no
 * listener is set is lost.
 */
package com.fenvetix.android.swiper.adapter;

import android.content.Context;

import com.fenvetix.android.swiper.SwiperControllerState;
import com.fenvetix.android.swiper.SwiperDecodeResult;
import com.fenvetix.android.swiper.SwiperType;
import com.fenvetix.frame.FrameSwiper;

public class Q2_06_Adapter implements ISwiperAdapter, FrameSwiper.SwiperListener {
   /**
    * Created once in the constructor; every command below checks it for null before touching the
    * reader.
    */
   private FrameSwiper swiperController = null;

   /**
    * Target for all reader events; null until setListener, and the callbacks drop events while it
    * stays null.
    */
   private ISwiperAdapterListener listener = null;

   public Q2_06_Adapter(Context context) {
      // Passing this registers the adapter as the reader's listener at construction, so events
      // raised before setListener is called hit the null checks and are discarded.
      swiperController = new FrameSwiper(context, this);
   }

   @Override
   public void startSwiper() {
      if (swiperController == null) {
         return;
      }

      // The start is issued only when the reader reports STATE_IDLE, so repeated start requests
      // during an active read are ignored.
      if (swiperController.getCSwiperState() == FrameSwiper.State.STATE_IDLE) {
         swiperController.startCSwiper();
      }
   }

   @Override
   public void stopSwiper() {
      if (swiperController == null) {
         return;
      }
      // Stop is sent without a state check, unlike start.
      swiperController.stopCSwiper();
   }

   @Override
   public void deleteSwiper() {
      if (swiperController == null) {
         return;
      }
      swiperController.deleteCSwiper();
   }

   @Override
   public boolean isDevicePresent() {
      if (swiperController == null) {
         return false;
      }

      return swiperController.isDevicePresent();
   }

   @Override
   public SwiperControllerState getSwiperState() {
      if (swiperController == null) {
         return null;
      }

      // Maps the reader's State to the app enum through its string form, so STATE_IDLE becomes
      // SwiperControllerState.STATE_IDLE, and each FrameSwiper state name must also be a
      // SwiperControllerState name.
      return SwiperControllerState.valueOf(swiperController.getCSwiperState().toString());
   }

   @Override
   public void setDetectDeviceChange(boolean enable) {
      if (swiperController == null) {
         return;
      }
      swiperController.setDetectDeviceChange(enable);
   }

   @Override
   public boolean detectDeviceChange() {
      if (swiperController == null) {
         return false;
      }

      return swiperController.detectDeviceChange();
   }

   @Override
   public String getSwiperKsn() {
      if (swiperController == null) {
         return null;
      }

      return swiperController.getCSwiperKsn();
   }

   @Override
   public SwiperType getSwiperType() {
      return null;
   }

   @Override
   public void setListener(ISwiperAdapterListener listener) {
      // A later call replaces the earlier listener, and null silences all callbacks.
      this.listener = listener;
   }

   @Override
   public void onCardSwipeDetected() {
      if (listener == null) {
         return;
      }
      listener.onCardSwipeDetected();
   }

   @Override
   public void onDecodeCompleted(String formatID, String ksn, String encTracks,
                                 int track1Length, int track2Length, int track3Length,
                                 String randomNumber, String maskedPAN, String expiryDate, String cardHolderName) {
      if (listener == null) {
         return;
      }
      // Card data is relayed field for field in the same order; nothing is decoded, checked or
      // stored here.
      listener.onDecodeCompleted(formatID, ksn, encTracks, track1Length, track2Length,
            track3Length, randomNumber, maskedPAN, expiryDate, cardHolderName);
   }

   @Override
   public void onDecodingStart() {
      if (listener == null) {
         return;
      }
      listener.onDecodingStart();
   }

   @Override
   public void onDevicePlugged() {
      if (listener == null) {
         return;
      }
      listener.onDevicePlugged();
   }

   @Override
   public void onDeviceUnplugged() {
      if (listener == null) {
         return;
      }
      listener.onDeviceUnplugged();
   }

   @Override
   public void onError(int errorCode, String errorMessage) {
      if (listener == null) {
         return;
      }
      listener.onError(errorCode, errorMessage);
   }

   @Override
   public void onInterrupted() {
      if (listener == null) {
         return;
      }
      listener.onInterrupted();
   }

   @Override
   public void onNoDeviceDetected() {
      if (listener == null) {
         return;
      }
      listener.onNoDeviceDetected();
   }

   @Override
   public void onTimeout() {
      if (listener == null) {
         return;
      }
      listener.onTimeout();
   }

   @Override
   public void onWaitingForCardSwipe() {
      if (listener == null) {
         return;
      }
      listener.onWaitingForCardSwipe();
   }

   @Override
   public void onWaitingForDevice() {
      if (listener == null) {
         return;
      }
      listener.onWaitingForDevice();
   }

   @Override
   public void onDecodeError(FrameSwiper.DecodeError error) {
      if (listener == null) {
         return;
      }
      // The decode error is translated by name, so every FrameSwiper DecodeError needs a matching
      // SwiperDecodeResult constant.
      listener.onDecodeError(SwiperDecodeResult.valueOf(error.toString()));
   }
}
