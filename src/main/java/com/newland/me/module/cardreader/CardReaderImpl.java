/*
 * Opens the device's card reader as an asynchronous command and cancels it on request.
 * openCardReader builds a CardReadCommand, sends it without waiting, and turns the eventual
 * response into an OpenCardReaderEvent for the listener. Along the way it records which modules
 * were opened in openedModules. The command is kept in cardReadCommand so that cancelCardRead can
 * cancel it. The swiper is the only reader offered as supported.
 */
package com.newland.me.module.cardreader;

import com.newland.me.request.swipe.CardReadCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.swiper.TradeShowMsg;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.ResponseEvents;
import com.newland.mtypex.protocol.CommandResponse;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class CardReaderImpl extends AbstractModule implements CardReader {
    private DeviceLogger logger;
    private CardReadCommand cardReadCommand;
    private ModuleType[] openedModules;

    public CardReaderImpl(DeviceContext context) {
        super(context);
        this.logger = DeviceLoggerFactory.getLogger(CardReaderImpl.class);
        this.cardReadCommand = null;
        this.openedModules = null;
    }

    public ModuleType[] getOpenedModules() {
        return this.openedModules;
    }

    @Override
    public ModuleType[] getSupportCardReaderModule() {
        return new ModuleType[]{ModuleType.COMMON_SWIPER};
    }

    @Override
    public void openCardReader(ModuleType[] moduleTypes, long timeout, TimeUnit timeoutTimeUnit, TradeShowMsg tradeShowMsg, String text, BigDecimal amount, String remark, DeviceEventListener<OpenCardReaderEvent> listener) {
        // toSeconds truncates, so 1500 ms becomes 1 s and anything under a second becomes 0 s.
        int timeoutSec = (int) timeoutTimeUnit.toSeconds(timeout);
        this.logger.debug("start card reader,timeout:" + timeoutSec);
        CardReadCommand cmd = new CardReadCommand(moduleTypes, timeoutSec, tradeShowMsg, text, amount, remark);
        // Cleared before sending so that the modules from an earlier read are not reported while
        // this one is pending.
        this.openedModules = null;
        // the response wait gets a few seconds more than the device-side timeout
        sendAsync(cmd, timeoutSec + 3, TimeUnit.SECONDS, listener, new ResponseEvents.EventFactory() {
            public OpenCardReaderEvent toOpenCardReaderEvent(CommandResponse rsp) {
                try {
                    CommandResponse crParam = CardReaderImpl.this.checkResponse(rsp);
                    // A null result from checkResponse yields an event with no modules. Any
                    // exception from the check or the cast is wrapped in the event instead of
                    // being thrown to the caller.
                    if (crParam == null) {
                        return new OpenCardReaderEvent();
                    }
                    CardReadCommand.CardReadResult reRes = (CardReadCommand.CardReadResult) crParam;
                    CardReaderImpl.this.openedModules = reRes.getModules();
                    return new OpenCardReaderEvent(CardReaderImpl.this.openedModules);
                } catch (Exception e) {
                    return new OpenCardReaderEvent(e);
                }
            }

            @Override
            public DeviceEvent createEvent(CommandResponse rsp) {
                return toOpenCardReaderEvent(rsp);
            }
        });
        this.cardReadCommand = cmd;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_CARDREADER;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public void cancelCardRead() {
        if (this.cardReadCommand != null) {
            CardReadCommand cmd = this.cardReadCommand;
            // The field is cleared before cancel is called, so a second cancelCardRead with no new
            // open in between does nothing.
            this.cardReadCommand = null;
            cmd.cancel();
        }
    }
}
