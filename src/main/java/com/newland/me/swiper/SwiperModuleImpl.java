/*
 * Implements the magnetic-stripe swiper module as a standard COMMON_SWIPER module. Its one
 * operation, readTrack, sends the requested read models and a random number to the device and
 * waits up to 15 seconds for the swipe reply. The reply's response code decides how much of the
 * reply reaches the caller.
 */
package com.newland.me.swiper;

import com.newland.me.command.swiper.SwipeReadRequest;
import com.newland.me.command.swiper.SwipeReadRequest.SwipeReadResponse;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.swiper.ReadSwiperResult;
import com.newland.mtype.module.common.swiper.SwipRespCode;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.DeviceService;

import java.util.concurrent.TimeUnit;

/**
 * 磁条卡刷卡器模块实现
 */
public class SwiperModuleImpl extends AbstractModule implements Swiper {

    public SwiperModuleImpl(DeviceService deviceService) {
        super(deviceService);
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_SWIPER;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ReadSwiperResult readTrack(SwiperReadModel[] models, byte[] randomNumber) {
        // The 15-second limit covers the card swipe as well as the transfer, so a card not swiped
        // in time ends this call.
        SwipeReadResponse response = (SwipeReadResponse) super.execute(new SwipeReadRequest(models,randomNumber), 15, TimeUnit.SECONDS);
        if (null == response) {
            throw new NullPointerException("response is null!");
        }
        // Only a SUCCESS code carries track data. The full result then copies the track index,
        // KSN, random number, account, date, the three track lengths, encrypted track data,
        // service code and expiry date. Any other code yields a result that holds just the code.
        if (response.getRespCode() == (SwipRespCode.SUCCESS)) {
            return new ReadSwiperResult(response.getRespCode(), response.getTrackIndex(), response.getKsn(), response.getRandomNumber(), response.getMainAccount(), response.getDate(),
                    response.getTrack1Length(), response.getTrack2Length(), response.getTrack3Length(), response.getTrack23EncryptedData(), response.getTrack1EncryptedData(),
                    response.getServiceCode(), response.getTrack2ExpiryDate());
        }
        return new ReadSwiperResult(response.getRespCode());
    }
}
