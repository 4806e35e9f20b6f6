/*
 * Builds TLV packages from an EmvTransInfo with the Newland library, keyed by EMV tag numbers;
 * callers pack and Base64-encode them. The full variant feeds SwiperInfo's icc55. The script
 * variant exists only when a script result is present. emptyTlv ignores its argument.
 */
package com.fenvetix.cashier.device.driver;

import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

/**
 * 从Emv结果中构造不同的TLV
 */
public class EmvPackets {

    /**
     * 构造全部的emv Tlv域
     *
     * @param emvInfo
     * @return 打包后的TLV报文
     */
    public static TLVPackage buildFullTlv(EmvTransInfo emvInfo) {
        TLVPackage tlvPackage = ISOUtils.newTlvPackage();

        // Tags appended unconditionally take the getter's value as it is; the optional tags below
        // are left out entirely when their getter returns null.
        tlvPackage.append(0x9f26, emvInfo.getAppCryptogram());
        String strTag9f27 = String.valueOf(emvInfo.getCryptogramInformationData());
        tlvPackage.append(0x9f27, new byte[] {emvInfo.getCryptogramInformationData()});
        tlvPackage.append(0x9f10, emvInfo.getIssuerApplicationData());
        tlvPackage.append(0x9f37, emvInfo.getUnpredictableNumber());
        tlvPackage.append(0x9f36, emvInfo.getAppTransactionCounter());
        tlvPackage.append(0x95, emvInfo.getTerminalVerificationResults());
        tlvPackage.append(0x9a, emvInfo.getTransactionDate());
        // 9C receives the decimal text of the transaction type through append's String overload.
        tlvPackage.append(0x9c, String.valueOf(emvInfo.getTransactionType()));
        if (emvInfo.getAmountAuthorisedNumeric() != null){
            // The amount text is parsed as an int and packed as a 12-digit (six-byte) BCD field.
            // Text that is not numeric, or above 2147483647, throws NumberFormatException to the
            // caller.
            tlvPackage.append(0x9f02, ISOUtils.intToBCD(Integer.parseInt(emvInfo.getAmountAuthorisedNumeric()),12,true));    //金额
        }
        if (emvInfo.getTransactionCurrencyCode() != null){
            tlvPackage.append(0x5f2a, emvInfo.getTransactionCurrencyCode());
        }
        if (emvInfo.getApplicationInterchangeProfile() != null){
            tlvPackage.append(0x82, emvInfo.getApplicationInterchangeProfile());
        }
        if (emvInfo.getTerminalCountryCode() != null){
            tlvPackage.append(0x9f1a, emvInfo.getTerminalCountryCode());
        }
        if (emvInfo.getAmountOtherNumeric() != null){
            tlvPackage.append(0x9f03, ISOUtils.intToBCD(Integer.parseInt(emvInfo.getAmountOtherNumeric()),12,true));
        }
        tlvPackage.append(0x9f33, emvInfo.getTerminal_capabilities());
        tlvPackage.append(0x9f34, emvInfo.getCvmRslt());
        if (emvInfo.getTerminalType() != null){
            tlvPackage.append(0x9f35, emvInfo.getTerminalType());
        }
        if (emvInfo.getInterface_device_serial_number() != null){
            // The serial-number string is turned into bytes with the platform default charset.
            tlvPackage.append(0x9f1e, emvInfo.getInterface_device_serial_number().getBytes());
        }
        tlvPackage.append(0x84, emvInfo.getDedicatedFileName());
        if (emvInfo.getAppVersionNumberTerminal() != null){
            // The version text becomes a 4-digit, two-byte BCD field, parsed the same way as the
            // amounts.
            tlvPackage.append(0x9f09, ISOUtils.intToBCD(Integer.parseInt(emvInfo.getAppVersionNumberTerminal()),4,true));
        }
        tlvPackage.append(0x9f41, emvInfo.getTransactionSequenceCounter());

        return tlvPackage;
    }

    public static TLVPackage buildBasicTlv(EmvTransInfo emvInfo) {
        TLVPackage tlvPackage = ISOUtils.newTlvPackage();

        // As in buildFullTlv, 9F27 here is appended as the raw single byte.
        tlvPackage.append(0x9f27, new byte[] {emvInfo.getCryptogramInformationData()});
        tlvPackage.append(0x9f36, emvInfo.getAppTransactionCounter());
        tlvPackage.append(0x9f37, emvInfo.getUnpredictableNumber());
        tlvPackage.append(0x95, emvInfo.getTerminalVerificationResults());
        tlvPackage.append(0x9a, emvInfo.getTransactionDate());
        tlvPackage.append(0x9c, String.valueOf(emvInfo.getTransactionType()));

        return tlvPackage;
    }

    public static TLVPackage buildScriptResultTlv(EmvTransInfo emvInfo) {
        TLVPackage tlvPackage = ISOUtils.newTlvPackage();
        // Returns null when the script result is null or empty; SwiperInfo.getScriptTlv turns that
        // null into an empty string.
        if (emvInfo != null && emvInfo.getScriptExecuteRslt() != null && emvInfo.getScriptExecuteRslt().length != 0) {
            // If any append throws, appending stops and the package holding the tags added so far
            // is still returned.
            try {
                tlvPackage.append(0x9f26, emvInfo.getAppCryptogram());
                tlvPackage.append(0x9f10, emvInfo.getIssuerApplicationData());
                tlvPackage.append(0x9f37, emvInfo.getUnpredictableNumber());
                tlvPackage.append(0x9f36, emvInfo.getAppTransactionCounter());
                tlvPackage.append(0x95, emvInfo.getTerminalVerificationResults());
                //如果为空则添加空值
                if (emvInfo.getTransactionDate() == null) {
                    byte[] nullByte = new byte[0];
                    // Unlike buildFullTlv, this variant always emits 9A, 82, 9F1A and 9F1E, using
                    // a zero-length value when the source is null.
                    tlvPackage.append(0x9a, nullByte);
                } else {
                    tlvPackage.append(0x9a, emvInfo.getTransactionDate());
                }
                //82
                tlvPackage.append(0x82, emvInfo.getApplicationInterchangeProfile() == null ? new byte[0] : emvInfo.getApplicationInterchangeProfile());
                //9F1A
                if (emvInfo.getTerminalCountryCode() != null){
                    tlvPackage.append(0x9f1a, emvInfo.getTerminalCountryCode() == null ? "" : emvInfo.getTerminalCountryCode());
                }else {
                    byte[] nullByte = new byte[0];
                    tlvPackage.append(0x9f1a, nullByte);
                }
                //9F33
                tlvPackage.append(0x9f33, emvInfo.getTerminal_capabilities());
                //9F1E
                if (emvInfo.getInterface_device_serial_number() != null){
                    tlvPackage.append(0x9f1e, emvInfo.getInterface_device_serial_number().getBytes());
                }else {
                    byte[] nullByte = new byte[0];
                    tlvPackage.append(0x9f1e, nullByte);
                }
                //脚本结果
                tlvPackage.append(0xdf31, emvInfo.getScriptExecuteRslt());
            } catch (Exception e) {
            }
            return tlvPackage;
        } else {
            return null;
        }
    }

    public static TLVPackage emptyTlv(EmvTransInfo emvInfo) {
        return ISOUtils.newTlvPackage();
    }
}
