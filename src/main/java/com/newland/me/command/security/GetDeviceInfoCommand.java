package com.newland.me.command.security;

import com.newland.me.command.field.StringType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.AbstractResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * Reads the reader's identity and versions; command code 0x1A 0x01. Every answer field is text
 * of up to 64 bytes.
 */
@CommandEntity(code = {0x1A, 0x01}, responseClass = GetDeviceInfoCommand.GetDeviceInfoResponse.class)
public class GetDeviceInfoCommand extends AbstractCommand {

    // The fields are laid out by index, 0 to 11, with no gaps and in declaration order. When a
    // field is added, give it a free index and keep the declaration order matching the index
    // order, or the two fall out of step.
    @ResponseEntity
    public static class GetDeviceInfoResponse extends AbstractResponse {
        /**
         * The serial numbers are read as text through StringType, like every version field, and
         * each is capped at 64 bytes.
         */
        @InstructionField(name = "CSN", index = 0, maxLen = 64, fieldType = StringType.class)
        private String csn;
        @InstructionField(name = "KSN", index = 1, maxLen = 64, fieldType = StringType.class)
        private String ksn;
        @InstructionField(name = "应用版本", index = 2, maxLen = 64, fieldType = StringType.class)
        private String appVersion;
        @InstructionField(name = "引导版本", index = 3, maxLen = 64, fieldType = StringType.class)
        private String bootVersion;
        @InstructionField(name = "固件版本", index = 4, maxLen = 64, fieldType = StringType.class)
        private String firmwareVersion;
        @InstructionField(name = "硬件版本", index = 5, maxLen = 64, fieldType = StringType.class)
        private String hardwareVersion;
        @InstructionField(name = "产品型号", index = 6, maxLen = 64, fieldType = StringType.class)
        private String productModel;
        @InstructionField(name = "厂商", index = 7, maxLen = 64, fieldType = StringType.class)
        private String vendor;
        @InstructionField(name = "客户序列号", index = 8, maxLen = 64, fieldType = StringType.class)
        private String customerSn;
        @InstructionField(name = "密码键盘版本", index = 9, maxLen = 64, fieldType = StringType.class)
        private String pinpadVersion;
        @InstructionField(name = "安全版本", index = 10, maxLen = 64, fieldType = StringType.class)
        private String securityVersion;
        @InstructionField(name = "扩展信息", index = 11, maxLen = 64, fieldType = StringType.class)
        private String extendInfo;

        /**
         * No setters exist, so these fields are only ever filled from an answer. A response that
         * was never filled returns null from every getter.
         */
        public String getCsn() {
            return csn;
        }

        public String getKsn() {
            return ksn;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getBootVersion() {
            return bootVersion;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public String getHardwareVersion() {
            return hardwareVersion;
        }

        public String getProductModel() {
            return productModel;
        }

        public String getVendor() {
            return vendor;
        }

        public String getCustomerSn() {
            return customerSn;
        }

        public String getPinpadVersion() {
            return pinpadVersion;
        }

        public String getSecurityVersion() {
            return securityVersion;
        }

        public String getExtendInfo() {
            return extendInfo;
        }
    }
}
