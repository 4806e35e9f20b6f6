/*
 * Per-transaction record of card data captured by the reader: masked PAN, encrypted tracks, PIN,
 * KSN, random value and chip data. setEmvTransInfo derives the chip-card fields from the EMV
 * result, and the getters encode TLV data as Base64 strings on demand. reset clears the card data
 * between transactions, while resetScriptState clears only the script-return state. The trailing
 * alias getters map other caller names onto the same few fields.
 */
package com.fenvetix.cashier.device.driver;

import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.io.Serializable;

import org.apache.commons.codec.binary.Base64;

public class SwiperInfo implements Serializable {
    CardMedium cardType;
    /**
     * "0" after setTcValue(true), "1" after setTcValue(false) or resetScriptState, and "" after
     * reset.
     */
    private String tcValue;
    String track1 = "";
    String rnd = "";
    String encTracks = "";
    String maskedPan = "";
    String pin = "";
    String ksn = "";
    String chnType = "";
    String posEmc = "";   // 采集方式
    String cardSequenceNumber = "";
    String track2 = "";
    EmvTransInfo emvTransInfo;
    /**
     * Base64 of the packed full TLV, set by populateFromEmv.
     */
    String icc55 = "";
    private String icc = "";
    private boolean ifRetScpic55 = false;    //是否向服务器发送脚本执行结果，如果发送，则为true
    private String typeName;

    public void setEncTracks(String encTracks) {
        this.encTracks = encTracks;
    }

    public String getEncTracks() {
        return encTracks;
    }

    private class CardNames {
        public static final String BANK_ACCOUNT = "银行卡";
        public static final String CREDIT = "信用卡";
        public static final String SAVINGS = "储蓄卡";
    }

    public void setMaskedPan(String s) {
        // Each 'E' becomes 'X' and each 'F' is dropped; for example, "622848EEEEEE1234F" becomes
        // "622848XXXXXX1234". A null argument throws NullPointerException.
        this.maskedPan = s.replace("E", "X").replace("F", "");
    }

    public String getDisplayPan() {
        // Turns every X into *, so "622848XXXXXX1234" displays as "622848******1234". The value
        // populateFromEmv stores skips setMaskedPan's E/F translation.
        return maskedPan.replaceAll("X", "*");
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPinUpper() {
        // Throws NullPointerException if the PIN was set to null.
        return pin.toUpperCase();
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getRnd() {
        return rnd;
    }

    public void setRnd(String rnd) {
        this.rnd = rnd;
    }

    public String getChnType() {
        return chnType;
    }

    public void setChnType(String chnType) {
        this.chnType = chnType;
    }

    public String getPosEmc() {
        return posEmc;
    }

    public void setPosEmc(String posEmc) {
        this.posEmc = posEmc;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public void setCardSequenceNumber(String cardSequenceNumber) {
        this.cardSequenceNumber = cardSequenceNumber;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public EmvTransInfo getEmvTransInfo() {
        return emvTransInfo;
    }

    public void setEmvTransInfo(EmvTransInfo emvTransInfo) {
        this.emvTransInfo = emvTransInfo;
        // Storing the info immediately recomputes the derived chip fields, so a later change to
        // the same object is not reflected until this is called again.
        populateFromEmv();
    }

    private void populateFromEmv() {
        // chnType is assigned first, so with a null emvTransInfo only chnType changes before the
        // NullPointerException is swallowed. Any exception stops the derivation at that step:
        // fields set earlier keep their new values and later fields keep their old ones.
        try {
            chnType = "02101";
            Base64 encoder = new Base64();
            byte[] actual = emvTransInfo.getTrack_2_eqv_data();
            if (actual != null) {
                // The track-2 bytes are turned into hex text, repacked with str2bcd and then
                // Base64-encoded; a null track leaves track2 unchanged.
                actual = ISOUtils.str2bcd(ISOUtils.hexString(actual), false);
                track2 = new String(encoder.encode(actual));
            }
            cardSequenceNumber = emvTransInfo.getCardSequenceNumber();
            posEmc = "1";
            // A NumberFormatException from buildFullTlv's numeric fields ends the derivation here,
            // leaving icc55 and maskedPan unchanged.
            icc55 = new String(encoder.encode(EmvPackets.buildFullTlv(emvTransInfo).pack()));
            maskedPan = emvTransInfo.getCardNo();
        } catch (Exception ignore) {
        }
    }

    public enum CardMedium {
        ICCard,
        MSC
    }

    public CardMedium getCardType() {
        return cardType;
    }

    public void setCardType(CardMedium cardType) {
        this.cardType = cardType;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * "D" maps to SAVINGS, "C" to CREDIT, and any other code, including null, to BANK_ACCOUNT.
     */
    public void setTypeNameFromCode(String typeCode) {
        if ("D".equals(typeCode)) {
            typeName = CardNames.SAVINGS;
        } else if ("C".equals(typeCode)) {
            typeName = CardNames.CREDIT;
        } else {
            typeName = CardNames.BANK_ACCOUNT;
        }
    }

    public String getIcc55() {
        return this.icc55;
    }

    public String getEmvBasicTlv() {
        // A null emvTransInfo makes buildBasicTlv throw NullPointerException to the caller. An
        // empty packed result gives "".
        byte[] bytes = EmvPackets.buildBasicTlv(emvTransInfo).pack();
        if (EmvPackets.buildBasicTlv(emvTransInfo).pack() != null && bytes.length != 0) {
            Base64 encoder = new Base64();
            return new String(encoder.encode(bytes));
        }
        return "";
    }

    public boolean isIfRetScpic55() {
        return ifRetScpic55;
    }

    public void setIfRetScpic55(boolean ifRetScpic55) {
        this.ifRetScpic55 = ifRetScpic55;
    }

    public String getScriptTlv() {
        // Script TLV is returned only when the flag is set; a null package, empty bytes or a
        // packing exception each give "".
        if (!ifRetScpic55) {
            return "";
        }
        TLVPackage tlvPackage = EmvPackets.buildScriptResultTlv(emvTransInfo);
        if (tlvPackage != null) {
            try {
                byte[] bytes = tlvPackage.pack();
                if (bytes != null && bytes.length != 0) {
                    Base64 encoder = new Base64();
                    return new String(encoder.encode(bytes));
                }
                return "";
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    public String getTcValue() {
        return tcValue;
    }

    public void setTcValue(boolean check) {
        if (check) {
            tcValue = "0";
        } else {
            tcValue = "1";
        }
    }

    /**
     * typeName and ifRetScpic55 survive reset, so script return must be cleared separately with
     * resetScriptState.
     */
    public void reset() {
        cardType = null;
        tcValue = "";
        track1 = "";
        rnd = "";
        icc = "";
        encTracks = "";
        maskedPan = "";
        pin = "";
        ksn = "";
        chnType = "";
        posEmc = "";
        cardSequenceNumber = "";
        track2 = "";
        emvTransInfo = null;
        icc55 = "";
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public void resetScriptState() {
        icc55 = "";
        // Unlike reset, which blanks tcValue, this sets it to "1", the same value as
        // setTcValue(false).
        tcValue = "1";
        ifRetScpic55 = false;
    }

    @Override
    public String toString() {
        return "SwiperInfo{" +
                "cardType=" + cardType +
                ", typeName='" + typeName + '\'' +
                ", tcValue='" + tcValue + '\'' +
                ", rnd='" + rnd + '\'' +
                ", encTracks='" + encTracks + '\'' +
                ", maskedPan='" + maskedPan + '\'' +
                ", pin='" + pin + '\'' +
                ", ksn='" + ksn + '\'' +
                ", chntype='" + chnType + '\'' +
                ", posemc='" + posEmc + '\'' +
                ", cardsn='" + cardSequenceNumber + '\'' +
                ", track2='" + track2 + '\'' +
                ", emvTransInfo=" + emvTransInfo +
                ", icc55='" + icc55 + '\'' +
                ", track1='" + track1 + '\'' +
                ", icc='" + icc + '\'' +
                ", ifRetScpic55=" + ifRetScpic55 +
                '}';
    }

    // The names BusinessApi, BusinessApi2 and the screens read the record by: the masked card
    // number, the reader-enciphered tracks and PIN block, the reader's random number and KSN,
    // and the chip data.
    public String getCardNo() { return maskedPan; }
    public String getMaskedCardNo() { return maskedPan; }
    public String getEncryptedPan() { return maskedPan; }
    public String getPan() { return maskedPan; }
    public String getMerchantCode() { return maskedPan; }
    public String getEncTrack() { return encTracks; }
    public String getEncryptedTrack() { return encTracks; }
    public String getOtrack() { return encTracks; }
    public String getTrackData() { return encTracks; }
    /**
     * Always empty, since no track-3 field is kept.
     */
    public String getTrack3() { return ""; }
    public String getPinBlock() { return pin; }
    public String getPinKey() { return pin; }
    public String getRandom() { return rnd; }
    public String getRandomNumber() { return rnd; }
    public String getCardSn() { return cardSequenceNumber; }
    public String getCardSerial() { return cardSequenceNumber; }
    public String getIcData() { return icc55; }
    /**
     * Rebuilds the script TLV from emvTransInfo on each call, so the result follows the current
     * ifRetScpic55 flag.
     */
    public String getScpic55() { return getScriptTlv(); }
    public String getDeviceSn() { return ksn; }
    public String getOperatorCode() { return ksn; }
    /**
     * Always empty; this record holds no MAC value.
     */
    public String getMac() { return ""; }
}
