/*
 * Connects a CSwiperReader to the app's ISwiperAdapter contract in both directions. Commands such
 * as start, stop and delete go to the reader built in the constructor. The reader's
 * CardSwipeListener events come back through this object to the ISwiperAdapterListener last passed
 * to setListener. The reader and the listener are the only state, and events raised while no
 * listener is set are dropped, not buffered. Reader state and decode-error values reach the app by
 * their string names, so each reader name needs a same-named app constant.
 */
package com.fenvetix.android.swiper.adapter;

import android.content.Context;

import com.fenvetix.android.swiper.SwiperControllerState;
import com.fenvetix.android.swiper.SwiperDecodeResult;
import com.fenvetix.android.swiper.SwiperType;
import com.fenvetix.cswiper.CSwiperReader;

public class Q2_03_Adapter implements ISwiperAdapter, CSwiperReader.CardSwipeListener {
   /**
    * Assigned once in the constructor, which passes this adapter to the reader as its listener, so
    * the reader's events arrive on the callback methods below.
    */
   private CSwiperReader swiperController = null;

   /**
    * Null until setListener is called; each callback checks it first and silently discards the
    * event while it is null.
    */
   private ISwiperAdapterListener listener = null;

   public Q2_03_Adapter(Context context) {
      swiperController = new CSwiperReader(context, this);
   }

   @Override
   public void startSwiper() {
      if (swiperController == null) {
         return;
      }

      // Starting only from STATE_IDLE makes a second start call while a read is already in
      // progress do nothing instead of restarting the reader.
      if (swiperController.getCSwiperState() == CSwiperReader.CSwiperState.STATE_IDLE) {
         swiperController.startCSwiper();
      }
   }

   @Override
   public void stopSwiper() {
      if (swiperController == null) {
         return;
      }
      // Unlike startSwiper, stop is forwarded whatever state the reader is in.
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

      // Converted by name: the reader state's toString is looked up in SwiperControllerState, so
      // STATE_IDLE maps to SwiperControllerState.STATE_IDLE, and every reader state name must
      // exist there too.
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
      return SwiperType.Q2_03;
   }

   @Override
   public void setListener(ISwiperAdapterListener listener) {
      // Replaces any earlier listener; passing null makes every callback below a no-op again.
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
      // Passes the decoded card fields through in the same order; the adapter neither inspects nor
      // keeps any of them.
      listener.onDecodeCompleted(formatID, ksn, encTracks, track1Length, track2Length,
            track3Length, randomNumber, maskedPAN, expiryDate, cardHolderName);
   }

   @Override
   public void onDecodeError(CSwiperReader.DecodeError error) {
      if (listener == null) {
         return;
      }
      // Decode errors are mapped by name in the same way, so each reader DecodeError needs a
      // SwiperDecodeResult constant with the same name.
      listener.onDecodeError(SwiperDecodeResult.valueOf(error.toString()));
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
}
