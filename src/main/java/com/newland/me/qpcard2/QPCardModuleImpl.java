/*
 * Implements the contactless card module by turning each interface call into one device command
 * and running it through the inherited execute method. Calls that return something cast the
 * response to that command's response type and throw NullPointerException when execute yields
 * null; void calls ignore whatever execute returns. APDU exchange has two paths: call sends with a
 * caller-given timeout, and sendApdu sends with the default one. When call gets back a two-byte
 * status starting with 0x61, it follows up through sendApdu to fetch the remaining data. powerOn
 * waits three seconds longer than the card search time and copies the ATQA, card number and card
 * type into a QPCardResult.
 */
package com.newland.me.qpcard2;

import com.newland.me.qpcard.QPAuthCommand;
import com.newland.me.qpcard.QPBlockCommand;
import com.newland.me.qpcard.QPBlockCommand.QPBlockResponse;
import com.newland.me.qpcard.QPCardInfoCommand;
import com.newland.me.qpcard.QPCardInfoCommand.QPCardInfoResponse;
import com.newland.me.qpcard.QPDataCommand;
import com.newland.me.qpcard.QPDataCommand.QPDataResponse;
import com.newland.me.qpcard.QPKeyLoadCommand;
import com.newland.me.qpcard.QPPurseCommand;
import com.newland.me.qpcard.QPRawCommand;
import com.newland.me.qpcard.QPReadAuthCommand;
import com.newland.me.qpcard.QPReadDataCommand;
import com.newland.me.qpcard.QPReadDataCommand.QPReadDataResponse;
import com.newland.me.qpcard.QPSerialCommand;
import com.newland.me.qpcard.QPValueCommand;
import com.newland.me.qpcard.QPWriteDataCommand;
import com.newland.me.qpcard.QPWriteKeyCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.qpcard.QPCardModule;
import com.newland.mtype.module.common.qpcard.QPCardResult;
import com.newland.mtype.module.common.qpcard.QPCardType;
import com.newland.mtype.module.common.qpcard.QPKeyMode;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.DeviceService;

import java.util.concurrent.TimeUnit;

/**
 * 非接卡模块实现
 */
public class QPCardModuleImpl extends AbstractModule implements QPCardModule {

    public QPCardModuleImpl(DeviceService deviceService) {
        super(deviceService);
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    /**
     * Together with the null extended type and the true standard flag, this marks the module as
     * the standard COMMON_NCCARD module.
     */
    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_NCCARD;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }


    /**
     * Builds the outgoing buffer as the bytes decoded by ISOUtils.hex2byte followed by the APDU,
     * sized to hold both. It runs with execute's default timeout, not a caller-given one.
     */
    public byte[] sendApdu(byte[] apdu) {
        byte[] cmdLength = ISOUtils.hex2byte("");
        byte[] tmpApdu = new byte[cmdLength.length + apdu.length];

        System.arraycopy(cmdLength, 0, tmpApdu, 0, cmdLength.length);
        System.arraycopy(apdu, 0, tmpApdu, cmdLength.length, apdu.length);

        // A null response becomes a NullPointerException, so callers never receive null from this
        // method itself.
        QPDataResponse qpresponse = (QPDataResponse) super.execute(new QPDataCommand(tmpApdu));
        if (null == qpresponse) {
            throw new NullPointerException("response is null!");
        }
        return qpresponse.getData();
    }

    @Override
    public void authenticateByExtendKey(QPKeyMode keyType, byte[] cardNo, int blockIndex, byte[] key) {
        super.execute(new QPAuthCommand(keyType, cardNo, blockIndex, key));
    }



    @Override
    public void authenticateByLoadedKey(QPKeyMode keyType, byte[] cardNo, int blockIndex) {
        super.execute(new QPReadAuthCommand(keyType, cardNo, blockIndex));
    }

    /**
     * Unlike sendApdu, the APDU goes out unchanged and under the caller's timeout. Both a null
     * response and a response with null data end in the NullPointerException at the bottom.
     */
    @Override
    public byte[] call(byte[] apdu, long timeout, TimeUnit units) {

        QPDataResponse response = (QPDataResponse) super.execute(new QPDataCommand(apdu), timeout, units);
        if (null != response) {
            byte[] data = response.getData();
            if (data!=null){
                String hex = ISOUtils.hexString(data);
                // 两字节且以 61 开头时，再发一次空指令取剩余数据
                if (data.length == 2 && hex.startsWith("61")){
                    // The follow-up uses the default timeout, not the timeout passed to call.
                    return this.sendApdu(new byte[]{});
                }else {
                    return data;
                }
            }
        }
        throw new NullPointerException("response is null!");
    }


    @Override
    public void chooseCard(byte[] serialNo) {
        super.execute(new QPRawCommand(serialNo));
    }

    @Override
    public void decrementOperation(int operatAmount, byte[] targetBlock) {
        super.execute(new QPValueCommand(operatAmount, targetBlock));
    }


    @Override
    public void incrementOperation(int operatAmount, byte[] targetBlock) {
        super.execute(new QPSerialCommand(operatAmount, targetBlock));
    }


    @Override
    public void loadkey(QPKeyMode keyType, int keySector) {
        super.execute(new QPKeyLoadCommand(keyType, keySector));
    }


    /**
     * A null response throws NullPointerException, so a returned result always has its three
     * fields copied from the device reply.
     */
    @Override
    public QPCardResult powerOn(QPCardType cardType, int timeOut) {
        QPCardResult result = new QPCardResult();
        // The transport waits three seconds longer than the card search time, so a device that
        // times out can still report back. For example, timeOut 10 gives a 13-second wait.
        QPCardInfoResponse resp = (QPCardInfoResponse) super.execute(new QPCardInfoCommand(cardType, timeOut), timeOut + 3, TimeUnit.SECONDS);
        if (null != resp) {
            result.setATQA(resp.getAtqa());
            result.setCardNO(resp.getCardId());
            result.setQpCardType(resp.getCardType());
            return result;
        }
        throw new NullPointerException("response is null!");
    }

    @Override
    public void poweroff(int timeOut) {
        super.execute(new QPPurseCommand(timeOut));
    }


    /**
     * Returns the data from the device's read response and throws NullPointerException when no
     * response comes back.
     */
    @Override
    public byte[] preventConflict() {
        QPReadDataResponse resp = (QPReadDataResponse) super.execute(new QPReadDataCommand());
        if (null == resp) {
            throw new NullPointerException("response is null!");
        }
        return resp.getData();
    }


    @Override
    public byte[] readDataBlock(int blockIndex) {

        // The block index goes to the device unchanged; any range check happens in the command or
        // on the device.
        QPBlockResponse resp = (QPBlockResponse) super.execute(new QPBlockCommand(blockIndex));
        if (null == resp) {
            throw new NullPointerException("response is null!");
        }
        return resp.getData();
    }


    @Override
    public void storeKey(QPKeyMode keyType, int keySector, byte[] key) {
        super.execute(new QPWriteKeyCommand(keyType, keySector, key));
    }


    @Override
    public void writeDataBlock(int blockIndex, byte[] data) {
        super.execute(new QPWriteDataCommand(blockIndex, data));
    }


}
