/*
 * Builds the device command that reads a swiped card. The caller's list of wanted tracks is folded
 * into a one-byte bit mask and sent with a ten-byte account mask. The response lays out thirteen
 * fields in index order. It starts with a status code and a byte marking which tracks were
 * returned. Then come the KSN, a random number, the account, a YYMM date and three per-track
 * lengths. Next are two encrypted blocks of up to 120 bytes each, and last the track-2 expiry and
 * service code as plain strings. Each getter returns its decoded value as stored.
 */
package com.newland.me.command.swiper;

import com.newland.me.command.field.BcdStringType;
import com.newland.me.command.field.BytesType;
import com.newland.me.command.field.ByteType;
import com.newland.me.command.field.StringType;
import com.newland.me.command.field.SwipRespCodeType;
import com.newland.me.command.field.TrackModeType;
import com.newland.mtype.module.common.swiper.SwipRespCode;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.InstructionField;
import com.newland.mtypex.protocol.ResponseEntity;

@CommandEntity(code = {-47, 34}, responseClass = SwipeReadRequest.SwipeReadResponse.class)
public class SwipeReadRequest extends AbstractCommand {
    @InstructionField(name = "磁道信息读取模式", index = 0, maxLen = 1, fixedLen = 1, fieldType = TrackModeType.class)
    private byte trackMode = 0;
    @InstructionField(name = "主帐号屏蔽掩码", index = 1, maxLen = 10, fixedLen = 10, fieldType = BytesType.class)
    private byte[] maskCode;

    // For example, {READ_FIRST_TRACK, READ_THIRD_TRACK} gives 0|1 = 1, then 1|4 = 5. Listing a
    // track twice sets the same bit again and changes nothing. A null element or any other model
    // throws IllegalArgumentException, so no request is built.
    public SwipeReadRequest(SwiperReadModel[] swiperReadModels, byte[] maskCodes) {
        // each requested track sets its own bit in the read mode
        for (SwiperReadModel m : swiperReadModels) {
            int readModelByte;
            if (m == SwiperReadModel.READ_FIRST_TRACK) {
                readModelByte = this.trackMode | 1;
            } else if (m == SwiperReadModel.READ_SECOND_TRACK) {
                readModelByte = this.trackMode | 2;
            } else if (m == SwiperReadModel.READ_THIRD_TRACK) {
                readModelByte = this.trackMode | 4;
            } else {
                throw new IllegalArgumentException("not supported operation!");
            }
            // The OR is done in int arithmetic and narrowed back to byte here. The bits in use (1,
            // 2 and 4) all fit in a byte, so nothing is lost.
            this.trackMode = (byte) readModelByte;
        }
        // Stored without a length check, although the field is declared as exactly ten bytes.
        this.maskCode = maskCodes;
    }

    @ResponseEntity
    public static class SwipeReadResponse extends com.newland.mtypex.protocol.AbstractResponse {
        @InstructionField(name = "刷卡响应状态", index = 0, maxLen = 1, fixedLen = 1, fieldType = SwipRespCodeType.class)
        private SwipRespCode respCode;
        /**
         * A one-byte value widened into an int. The three track-length fields that follow are read
         * the same way.
         */
        @InstructionField(name = "磁道信息指示位", index = 1, maxLen = 1, fixedLen = 1, fieldType = ByteType.class)
        private int trackIndex;
        @InstructionField(name = "KSN", index = 2, maxLen = 8, fixedLen = 8, fieldType = BytesType.class)
        private byte[] ksn;
        @InstructionField(name = "随机数", index = 3, maxLen = 8, fixedLen = 8, fieldType = BytesType.class)
        private byte[] randomNumber;
        @InstructionField(name = "主账号", index = 4, maxLen = 10, fixedLen = 10, fieldType = BcdStringType.class)
        private String mainAccount;
        @InstructionField(name = "日期(YYMM)", index = 5, maxLen = 2, fixedLen = 2, fieldType = BcdStringType.class)
        private String date;
        @InstructionField(name = "一磁长度", index = 6, maxLen = 1, fixedLen = 1, fieldType = ByteType.class)
        private int track1Length;
        @InstructionField(name = "二磁长度", index = 7, maxLen = 1, fixedLen = 1, fieldType = ByteType.class)
        private int track2Length;
        @InstructionField(name = "三磁长度", index = 8, maxLen = 1, fixedLen = 1, fieldType = ByteType.class)
        private int track3Length;
        /**
         * Neither encrypted block declares a fixedLen, only an upper bound of 120 bytes, unlike
         * the fixed-width fields before them.
         */
        @InstructionField(name = "二三磁道加密数据", index = 9, maxLen = 120, fieldType = BytesType.class)
        private byte[] track23EncryptedData;
        @InstructionField(name = "一磁道加密数据", index = 10, maxLen = 120, fieldType = BytesType.class)
        private byte[] track1EncryptedData;
        @InstructionField(name = "二磁的有效期", index = 11, maxLen = 4, fixedLen = 4, fieldType = StringType.class)
        private String track2ExpiryDate;
        @InstructionField(name = "服务码", index = 12, maxLen = 3, fixedLen = 3, fieldType = StringType.class)
        private String serviceCode;

        public SwipRespCode getRespCode() {
            return this.respCode;
        }

        public int getTrackIndex() {
            return this.trackIndex;
        }

        public byte[] getKsn() {
            return this.ksn;
        }

        public String getMainAccount() {
            return this.mainAccount;
        }

        public String getDate() {
            return this.date;
        }

        public byte[] getRandomNumber() {
            return this.randomNumber;
        }

        public int getTrack1Length() {
            return this.track1Length;
        }

        public int getTrack2Length() {
            return this.track2Length;
        }

        public int getTrack3Length() {
            return this.track3Length;
        }

        public byte[] getTrack23EncryptedData() {
            return this.track23EncryptedData;
        }

        public byte[] getTrack1EncryptedData() {
            return this.track1EncryptedData;
        }

        public String getTrack2ExpiryDate() {
            return this.track2ExpiryDate;
        }

        public String getServiceCode() {
            return this.serviceCode;
        }
    }
}
