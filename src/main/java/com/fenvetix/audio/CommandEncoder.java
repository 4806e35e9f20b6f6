/*
 * Turns reader commands into raw audio sample buffers for playback. Every non-empty result starts
 * with a square-wave preamble that is built once and cached, followed by either a plain
 * square-wave tone whose frequency selects the command or a bit-serial data frame. encodeCommand
 * and encodeEnableSwipeWithKeys lay frames out as char arrays. buildFrame then wraps each one in
 * zero-byte padding, a start byte, a table-driven checksum and a trailing zero, and
 * writeByteLevels and writeBitLevel turn every bit into two-byte sample pairs at 44100 samples per
 * second. Checks on Build.MANUFACTURER and Build.MODEL, some read once into static state and some
 * on each call, lengthen tones and padding for listed handsets.
 */
package com.fenvetix.audio;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Holds only static members, so cachedPreamble and legacyDevice are shared by every caller in the
 * process.
 */
final class CommandEncoder {
    /**
     * Low-level pair that generatePhaseTone uses for ANTI_PHASE tones; each char is narrowed to a
     * byte, so 255 becomes -1.
     */
    private static final char[] antiPhaseSamples = new char[]{0, 255};
    /**
     * Evaluated once at class load against fixed manufacturer and model names, compared
     * case-insensitively. When true, tones last 300 ms (400 ms for one model), the preamble lasts
     * 0.3 s, and buildFrame repeats its zero padding two or three times.
     */
    private static boolean legacyDevice = Build.MANUFACTURER.equalsIgnoreCase("HTC") || Build.MANUFACTURER.equalsIgnoreCase("LGE") || Build.MODEL.equalsIgnoreCase("XT882") || Build.MODEL.equalsIgnoreCase("MT870") || Build.MODEL.equalsIgnoreCase("Lenovo A668T") || Build.MODEL.equalsIgnoreCase("GT-S5820");
    private static boolean warmedUp = false;
    /**
     * Low-level pair for IN_PHASE tones, which is the only phase generateTone requests.
     */
    private static final char[] inPhaseSamples = new char[]{0, 0};
    /**
     * High-level pair for IN_PHASE tones, written when the rounded half-cycle index is odd.
     */
    private static final char[] inPhaseLevels = new char[]{255, 0};
    /**
     * High-level pair for ANTI_PHASE tones; it holds the same values as inPhaseLevels.
     */
    private static final char[] antiPhaseLevels = new char[]{255, 0};
    /**
     * Built on the first prependPreamble call and reused by every later one, so its length
     * reflects legacyDevice as it was read at class load.
     */
    private static byte[] cachedPreamble = null;
    /**
     * Shared zero-length payload; prependPreamble with it yields the preamble alone, which is what
     * encodeEnableSwipeWithKeys returns on bad key input.
     */
    private static final byte[] emptyBytes = new byte[0];
    private static final byte[] negativeSampleA;
    private static final byte[] positiveSampleA;
    private static final byte[] positiveSampleB;
    private static final byte[] negativeSampleB;
    private static final byte[] negativeSampleC;
    private static final byte[] positiveSampleC;
    private static final byte[] positiveSampleD;
    private static final byte[] negativeSampleD;

    /**
     * Subtracts a per-model offset from value. For the two manufacturer names checked, two models
     * keep value, two others lose 6 or 2, and any other model loses 3, so 10 becomes 7. For other
     * manufacturers, three models lose 1, 2 or 3 and the rest return value unchanged.
     */
    static int adjustForModel(int value, boolean flag) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if(!manufacturer.equalsIgnoreCase("motorola") && !manufacturer.equalsIgnoreCase("moto")) {
            return model.equalsIgnoreCase("GT-P7510")?value - 1:(model.equalsIgnoreCase("GT-I9103")?value - 2:(model.equalsIgnoreCase("Galaxy Nexus")?value - 3:value));
        } else {
            return model.equalsIgnoreCase("MT620") || model.equalsIgnoreCase("MT680")?value:(model.equalsIgnoreCase("milestone")?value - 6:(model.equalsIgnoreCase("MT870")?value - 2:value - 3));
        }
    }

    /**
     * True unless Build.MODEL matches one of three names, compared case-insensitively.
     */
    static boolean isNotExcludedModel() {
        return !Build.MODEL.equalsIgnoreCase("HTC One X") && !Build.MODEL.equalsIgnoreCase("Lenovo A668T") && !Build.MODEL.equalsIgnoreCase("A500");
    }

    /**
     * Uses its own seven-model list, separate from the one behind legacyDevice; two models appear
     * in both lists.
     */
    static boolean isLegacyModel() {
        String model = Build.MODEL;
        return model.equalsIgnoreCase("MB860") || model.equalsIgnoreCase("MB855") || model.equalsIgnoreCase("DROID2") || model.equalsIgnoreCase("DROID X2") || model.equalsIgnoreCase("MT870") || model.equalsIgnoreCase("XT882") || model.equalsIgnoreCase("GT-S5570I");
    }

    /**
     * The two KSN commands send a tone at 2 kHz, or 3 kHz when flag is set. ENABLE_SWIPE sends 5
     * or 9 kHz depending on altMode, and PIN_ENTRY sends a fixed 0.2 s tone at 7 or 8 kHz. The
     * version, voltage and KSN-by-command requests send a four-char frame of code, 2, flag and 0.
     * Tone length is 200, 300 or 400 ms divided by 1000 into seconds. Any other command returns an
     * empty array with no preamble.
     */
    static byte[] encodeCommand(Command command, boolean flag, boolean altMode) {
        return command != Command.GET_KSN && command != Command.GET_KSN_BLOCKED?(command == Command.ENABLE_SWIPE?prependPreamble(generateTone((double)(legacyDevice?(Build.MODEL.equalsIgnoreCase("XT882")?400:300):200) / 1000.0D, altMode?9:5)):(command == Command.PIN_ENTRY?prependPreamble(generateTone(0.2D, altMode?8:7)):(command != Command.GET_FIRMWARE_VERSION && command != Command.GET_BATTERY_VOLTAGE && command != Command.GET_KSN_BY_COMMAND?new byte[0]:prependPreamble(buildFrame(new char[]{(char)command.getCommandCode(), 2, (char)(flag?1:0), 0}, 4000.0D))))):prependPreamble(generateTone((double)(legacyDevice?(Build.MODEL.equalsIgnoreCase("XT882")?400:300):200) / 1000.0D, flag?3:2));
    }

    /**
     * Builds a header of code, length, flag, 0 and keyCount, followed by one slot per key holding
     * the key's index, its decoded key chars and its decoded check chars. A command other than
     * ENABLE_SWIPE_WITH_WK gives an empty array with no preamble. Mismatched arrays, or a null or
     * empty key or check, give the preamble alone.
     */
    static byte[] encodeEnableSwipeWithKeys(Command command, boolean flag, int keyCount, String[] workKeys, String[] keyChecks) {
        if(command != Command.ENABLE_SWIPE_WITH_WK) {
            return new byte[0];
        } else {
            byte[] encoded;
            byte headerLength;
            // The arrays are only checked when keys are expected; with keyCount 0 they are never
            // read and the frame is just the five header chars.
            if(keyCount > 0 && (workKeys == null || keyChecks == null || workKeys.length != keyCount || keyChecks.length != keyCount || workKeys.length != keyChecks.length)) {
                encoded = emptyBytes;
                return prependPreamble(encoded);
            } else {
                headerLength = 5;
                // Each slot is sized at 25 chars: one for the index plus 24 shared by key and
                // check data. One key therefore gives a 30-char frame.
                char[] frame = new char[keyCount * 25 + 5];
                int keyIndex = 0;
                frame[0] = (char)Command.ENABLE_SWIPE_WITH_WK.getCommandCode();
                // The length excludes the code and this length char itself, so a 30-char frame
                // stores 28.
                frame[1] = (char)(frame.length - 2);
                frame[2] = (char)(flag?1:0);
                frame[3] = 0;
                frame[4] = (char)keyCount;

                int afterIndex;
                // At the top of each pass, position is the slot's index char. The update moves the
                // write point past the check chars into the next slot.
                for(int position = headerLength; keyIndex < keyCount; position = afterIndex) {
                    afterIndex = position + 1;
                    frame[position] = (char)keyIndex;
                    if(workKeys[keyIndex] == null || workKeys[keyIndex].length() == 0) {
                        return prependPreamble(emptyBytes);
                    }

                    // The string goes through HexUtil.toBytes, back into a String using the
                    // platform default charset, and then through hexToChars, which reads two hex
                    // digits per output char.
                    byte[] keyBytes = HexUtil.toBytes(workKeys[keyIndex]);
                    char[] keyChars = hexToChars(new String(keyBytes));
                    System.arraycopy(keyChars, 0, frame, afterIndex, keyChars.length);
                    position = afterIndex + keyChars.length;
                    if(keyChecks[keyIndex] == null || keyChecks[keyIndex].length() == 0) {
                        return prependPreamble(emptyBytes);
                    }

                    byte[] checkBytes = HexUtil.toBytes(keyChecks[keyIndex]);
                    char[] checkChars = hexToChars(new String(checkBytes));
                    System.arraycopy(checkChars, 0, frame, position, checkChars.length);
                    afterIndex = position + checkChars.length;

                    ++keyIndex;
                }

                encoded = buildFrame(frame, 4000.0D);
                return prependPreamble(encoded);
            }
        }
    }

    /**
     * Returns a new array holding the cached preamble followed by payload. The preamble is a 1 kHz
     * tone of 0.2 s (8820 samples), or 0.3 s (13230 samples) on legacy devices.
     */
    private static byte[] prependPreamble(byte[] payload) {
        if(cachedPreamble == null) {
            cachedPreamble = generateTone(legacyDevice?0.3D:0.2D, 1);
        }

        byte[] preamble = cachedPreamble;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            stream.write(preamble);
            stream.write(payload);
        } catch (IOException ignored) {
            ;
        }

        return stream.toByteArray();
    }

    /**
     * Every tone in this class passes through here, so all tones use IN_PHASE.
     */
    private static byte[] generateTone(double duration, int frequencyKhz) {
        return generatePhaseTone(duration, CommandEncoder.Phase.IN_PHASE, frequencyKhz);
    }

    /**
     * Writes duration × 44100 samples of a square wave whose half-period is 22.05 / frequencyKhz
     * samples, which is 1000 × frequencyKhz Hz at this rate. A duration of zero or less, or any
     * exception while writing, returns an empty array.
     */
    private static byte[] generatePhaseTone(double duration, CommandEncoder.Phase phase, int frequencyKhz) {
        if(duration <= 0.0D) {
            return new byte[0];
        } else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            try {
                char[] lowLevels = phase == CommandEncoder.Phase.IN_PHASE?inPhaseSamples:antiPhaseSamples;
                char[] highLevels = phase == CommandEncoder.Phase.IN_PHASE?inPhaseLevels:antiPhaseLevels;
                byte[] lowSample = new byte[]{(byte)lowLevels[0], (byte)lowLevels[1]};
                byte[] highSample = new byte[]{(byte)highLevels[0], (byte)highLevels[1]};
                // The cast truncates, so 0.2 s gives 8820 samples, or 17640 bytes.
                int sampleCount = (int)(duration * 44100.0D);
                double halfPeriod = 22.05D / (double)frequencyKhz;

                for(int sampleIndex = 0; sampleIndex < sampleCount; ++sampleIndex) {
                    // Rounding rather than flooring makes the first low run about half as long as
                    // the rest. At 1 kHz the half-period is 22.05, so indexes 0–11 round to 0
                    // (low), 12–33 round to 1 (high), and 34–55 round to 2.
                    int halfCycle = (int)Math.round((double)sampleIndex / halfPeriod);
                    if(halfCycle % 2 == 0) {
                        stream.write(lowSample);
                    } else {
                        stream.write(highSample);
                    }
                }
            } catch (Exception e) {
                return new byte[0];
            }

            return stream.toByteArray();
        }
    }

    /**
     * Packs each pair of hex digits into one char, high digit first: "1A2B" gives chars 26 and 43.
     */
    private static char[] hexToChars(String hex) {
        int length = hex.trim().length();
        char[] chars = new char[length / 2];

        for(int index = 0; index < length; index += 2) {
            chars[index / 2] = (char)((Character.digit(hex.charAt(index), 16) << 4) + Character.digit(hex.charAt(index + 1), 16));
        }

        return chars;
    }

    /**
     * Lays out 80 zero bytes, a byte of 1, the payload chars, a checksum over the payload only, a
     * zero byte, and then 80 more zero bytes for each repeat beyond the first. Every payload char
     * must be below 256 so that crc ^ char stays inside the 256-entry table.
     */
    private static byte[] buildFrame(char[] payload, double bitRate) {
        // Legacy devices get 2 repeats and one model gets 3. Only the trailing padding grows with
        // this count, because the leading 80 zero bytes are written once.
        byte repeatCount = 1;
        if(legacyDevice) {
            if (Build.MODEL.equalsIgnoreCase("XT882"))
            {
                repeatCount = 3;
            } else
            {
                repeatCount = 2;
            }
        }

        // Multiplies bits by 11.025, which is 44100 / 4000 samples per bit and matches the 4000
        // that both callers pass. The count is 8 bits more than are written. A four-char payload
        // with one repeat gives (640+8+8+40+8) × 11.025 = 7761 samples, while only 696 bits are
        // written, so the last samples stay zero.
        int sampleCount = (int)((repeatCount * 640 + 8 + 8 + (payload.length + 1) * 8 + 8) * 11.025D);
        byte[] samples = new byte[sampleCount * 2];
        int position = 0;

        int index;
        // Leading run of 80 zero bytes, or 640 bits.
        for(index = 0; index < 80; ++index) {
            position = writeByteLevels(samples, position, (char)0, bitRate);
        }

        // A single byte of value 1 sits between the zero run and the payload; the checksum below
        // does not include it.
        position = writeByteLevels(samples, position, (char)1, bitRate);

        for(index = 0; index < payload.length; ++index) {
            position = writeByteLevels(samples, position, payload[index], bitRate);
        }

        // CRC-8 (polynomial 0x07) lookup table
        char[] crcTable = new char[256];
        // Entry 0 keeps the array default of zero, and every other entry is set below, so each
        // index from 0 to 255 has a value.
        crcTable[1] = 7;
        crcTable[2] = 14;
        crcTable[3] = 9;
        crcTable[4] = 28;
        crcTable[5] = 27;
        crcTable[6] = 18;
        crcTable[7] = 21;
        crcTable[8] = 56;
        crcTable[9] = 63;
        crcTable[10] = 54;
        crcTable[11] = 49;
        crcTable[12] = 36;
        crcTable[13] = 35;
        crcTable[14] = 42;
        crcTable[15] = 45;
        crcTable[16] = 112;
        crcTable[17] = 119;
        crcTable[18] = 126;
        crcTable[19] = 121;
        crcTable[20] = 108;
        crcTable[21] = 107;
        crcTable[22] = 98;
        crcTable[23] = 101;
        crcTable[24] = 72;
        crcTable[25] = 79;
        crcTable[26] = 70;
        crcTable[27] = 65;
        crcTable[28] = 84;
        crcTable[29] = 83;
        crcTable[30] = 90;
        crcTable[31] = 93;
        crcTable[32] = 224;
        crcTable[33] = 231;
        crcTable[34] = 238;
        crcTable[35] = 233;
        crcTable[36] = 252;
        crcTable[37] = 251;
        crcTable[38] = 242;
        crcTable[39] = 245;
        crcTable[40] = 216;
        crcTable[41] = 223;
        crcTable[42] = 214;
        crcTable[43] = 209;
        crcTable[44] = 196;
        crcTable[45] = 195;
        crcTable[46] = 202;
        crcTable[47] = 205;
        crcTable[48] = 144;
        crcTable[49] = 151;
        crcTable[50] = 158;
        crcTable[51] = 153;
        crcTable[52] = 140;
        crcTable[53] = 139;
        crcTable[54] = 130;
        crcTable[55] = 133;
        crcTable[56] = 168;
        crcTable[57] = 175;
        crcTable[58] = 166;
        crcTable[59] = 161;
        crcTable[60] = 180;
        crcTable[61] = 179;
        crcTable[62] = 186;
        crcTable[63] = 189;
        crcTable[64] = 199;
        crcTable[65] = 192;
        crcTable[66] = 201;
        crcTable[67] = 206;
        crcTable[68] = 219;
        crcTable[69] = 220;
        crcTable[70] = 213;
        crcTable[71] = 210;
        crcTable[72] = 255;
        crcTable[73] = 248;
        crcTable[74] = 241;
        crcTable[75] = 246;
        crcTable[76] = 227;
        crcTable[77] = 228;
        crcTable[78] = 237;
        crcTable[79] = 234;
        crcTable[80] = 183;
        crcTable[81] = 176;
        crcTable[82] = 185;
        crcTable[83] = 190;
        crcTable[84] = 171;
        crcTable[85] = 172;
        crcTable[86] = 165;
        crcTable[87] = 162;
        crcTable[88] = 143;
        crcTable[89] = 136;
        crcTable[90] = 129;
        crcTable[91] = 134;
        crcTable[92] = 147;
        crcTable[93] = 148;
        crcTable[94] = 157;
        crcTable[95] = 154;
        crcTable[96] = 39;
        crcTable[97] = 32;
        crcTable[98] = 41;
        crcTable[99] = 46;
        crcTable[100] = 59;
        crcTable[101] = 60;
        crcTable[102] = 53;
        crcTable[103] = 50;
        crcTable[104] = 31;
        crcTable[105] = 24;
        crcTable[106] = 17;
        crcTable[107] = 22;
        crcTable[108] = 3;
        crcTable[109] = 4;
        crcTable[110] = 13;
        crcTable[111] = 10;
        crcTable[112] = 87;
        crcTable[113] = 80;
        crcTable[114] = 89;
        crcTable[115] = 94;
        crcTable[116] = 75;
        crcTable[117] = 76;
        crcTable[118] = 69;
        crcTable[119] = 66;
        crcTable[120] = 111;
        crcTable[121] = 104;
        crcTable[122] = 97;
        crcTable[123] = 102;
        crcTable[124] = 115;
        crcTable[125] = 116;
        crcTable[126] = 125;
        crcTable[127] = 122;
        crcTable[128] = 137;
        crcTable[129] = 142;
        crcTable[130] = 135;
        crcTable[131] = 128;
        crcTable[132] = 149;
        crcTable[133] = 146;
        crcTable[134] = 155;
        crcTable[135] = 156;
        crcTable[136] = 177;
        crcTable[137] = 182;
        crcTable[138] = 191;
        crcTable[139] = 184;
        crcTable[140] = 173;
        crcTable[141] = 170;
        crcTable[142] = 163;
        crcTable[143] = 164;
        crcTable[144] = 249;
        crcTable[145] = 254;
        crcTable[146] = 247;
        crcTable[147] = 240;
        crcTable[148] = 229;
        crcTable[149] = 226;
        crcTable[150] = 235;
        crcTable[151] = 236;
        crcTable[152] = 193;
        crcTable[153] = 198;
        crcTable[154] = 207;
        crcTable[155] = 200;
        crcTable[156] = 221;
        crcTable[157] = 218;
        crcTable[158] = 211;
        crcTable[159] = 212;
        crcTable[160] = 105;
        crcTable[161] = 110;
        crcTable[162] = 103;
        crcTable[163] = 96;
        crcTable[164] = 117;
        crcTable[165] = 114;
        crcTable[166] = 123;
        crcTable[167] = 124;
        crcTable[168] = 81;
        crcTable[169] = 86;
        crcTable[170] = 95;
        crcTable[171] = 88;
        crcTable[172] = 77;
        crcTable[173] = 74;
        crcTable[174] = 67;
        crcTable[175] = 68;
        crcTable[176] = 25;
        crcTable[177] = 30;
        crcTable[178] = 23;
        crcTable[179] = 16;
        crcTable[180] = 5;
        crcTable[181] = 2;
        crcTable[182] = 11;
        crcTable[183] = 12;
        crcTable[184] = 33;
        crcTable[185] = 38;
        crcTable[186] = 47;
        crcTable[187] = 40;
        crcTable[188] = 61;
        crcTable[189] = 58;
        crcTable[190] = 51;
        crcTable[191] = 52;
        crcTable[192] = 78;
        crcTable[193] = 73;
        crcTable[194] = 64;
        crcTable[195] = 71;
        crcTable[196] = 82;
        crcTable[197] = 85;
        crcTable[198] = 92;
        crcTable[199] = 91;
        crcTable[200] = 118;
        crcTable[201] = 113;
        crcTable[202] = 120;
        crcTable[203] = 127;
        crcTable[204] = 106;
        crcTable[205] = 109;
        crcTable[206] = 100;
        crcTable[207] = 99;
        crcTable[208] = 62;
        crcTable[209] = 57;
        crcTable[210] = 48;
        crcTable[211] = 55;
        crcTable[212] = 34;
        crcTable[213] = 37;
        crcTable[214] = 44;
        crcTable[215] = 43;
        crcTable[216] = 6;
        crcTable[217] = 1;
        crcTable[218] = 8;
        crcTable[219] = 15;
        crcTable[220] = 26;
        crcTable[221] = 29;
        crcTable[222] = 20;
        crcTable[223] = 19;
        crcTable[224] = 174;
        crcTable[225] = 169;
        crcTable[226] = 160;
        crcTable[227] = 167;
        crcTable[228] = 178;
        crcTable[229] = 181;
        crcTable[230] = 188;
        crcTable[231] = 187;
        crcTable[232] = 150;
        crcTable[233] = 145;
        crcTable[234] = 152;
        crcTable[235] = 159;
        crcTable[236] = 138;
        crcTable[237] = 141;
        crcTable[238] = 132;
        crcTable[239] = 131;
        crcTable[240] = 222;
        crcTable[241] = 217;
        crcTable[242] = 208;
        crcTable[243] = 215;
        crcTable[244] = 194;
        crcTable[245] = 197;
        crcTable[246] = 204;
        crcTable[247] = 203;
        crcTable[248] = 230;
        crcTable[249] = 225;
        crcTable[250] = 232;
        crcTable[251] = 239;
        crcTable[252] = 250;
        crcTable[253] = 253;
        crcTable[254] = 244;
        crcTable[255] = 243;
        // Starts at 0 and, for each payload char in order, replaces crc with the table entry at
        // crc ^ char. The result is one byte, sent right after the payload.
        char crc = 0;

        for(int payloadIndex = 0; payloadIndex < payload.length; ++payloadIndex) {
            crc = crcTable[crc ^ payload[payloadIndex]];
        }

        // Checksum byte, then a closing zero byte.
        position = writeByteLevels(samples, position, crc, bitRate);
        position = writeByteLevels(samples, position, (char)0, bitRate);

        // Runs repeatCount - 1 times, so with a single repeat nothing is added here.
        for(int repeat = 0; repeat < repeatCount - 1; ++repeat) {
            for(int padIndex = 0; padIndex < 80; ++padIndex) {
                position = writeByteLevels(samples, position, (char)0, bitRate);
            }
        }

        return samples;
    }

    /**
     * Fills samples from position up to the next bit boundary and returns that boundary, so
     * callers can chain calls. From 0 at 4000 bits per second the ends come out as 11, 22, 33, 44
     * rather than multiples of 11, so the fractional 11.025 samples per bit never accumulate
     * error. For the first bit the midpoint is 11/2 = 5: samples 0–4 take the first level and
     * samples 5–10 the second.
     */
    private static int writeBitLevel(byte[] buffer, int position, boolean bit, double bitRate) {
        byte[] zeroSecondHalf = negativeSampleC;
        byte[] zeroFirstHalf = positiveSampleC;
        byte[] oneSecondHalf = positiveSampleD;
        byte[] oneFirstHalf = negativeSampleD;

        // 计算当前位的结束位置
        int end = (int)(((int)Math.ceil((double)position * bitRate / 44100.0D) + 1) * 44100 / bitRate);
        // 计算中点位置
        int middle = Math.round((end - position) / 2 + position);
        
        // 第一个半周期: 根据信号状态选择数据
        while(position < middle) {
            // A 1 bit goes -5 then +5 in the first byte of each pair, and a 0 bit goes +5 then -5.
            // Every bit thus has a level change at its midpoint whose direction carries the value.
            if(bit) {
                System.arraycopy(oneFirstHalf, 0, buffer, position << 1, 2);
            } else {
                System.arraycopy(zeroFirstHalf, 0, buffer, position << 1, 2);
            }
            ++position;
        }
        
        // 第二个半周期: 根据信号状态选择数据
        while(position < end) {
            if(bit) {
                System.arraycopy(oneSecondHalf, 0, buffer, position << 1, 2);
            } else {
                System.arraycopy(zeroSecondHalf, 0, buffer, position << 1, 2);
            }
            ++position;
        }
        
        return end;
    }

    /**
     * Writes value most significant bit first over eight writeBitLevel calls and returns the
     * position after the last one; bits above the low eight are not sent.
     */
    private static int writeByteLevels(byte[] buffer, int position, char value, double bitRate) {
        char mask = 128;

        for(int bitIndex = 0; bitIndex < 8; ++bitIndex) {
            if((value & mask) > 0) {
                position = writeBitLevel(buffer, position, true, bitRate);
            } else {
                position = writeBitLevel(buffer, position, false, bitRate);
            }

            mask = (char)(mask >> 1);
        }

        return position;
    }

    static {
        // writeBitLevel takes its 0-bit levels from the C pair and its 1-bit levels from the D
        // pair. Each pair fills one two-byte sample at index position × 2.
        negativeSampleA = new byte[]{(byte)-5, 0};
        positiveSampleA = new byte[]{(byte)5, 0};
        positiveSampleB = new byte[]{(byte)5, 0};
        negativeSampleB = new byte[]{(byte)-5, 0};
        negativeSampleC = new byte[]{(byte)-5, 0};
        positiveSampleC = new byte[]{(byte)5, 0};
        positiveSampleD = new byte[]{(byte)5, 0};
        negativeSampleD = new byte[]{(byte)-5, 0};
    }

    /**
     * Selects which low and high level pairs generatePhaseTone writes; generateTone always passes
     * IN_PHASE.
     */
    static enum Phase {
        IN_PHASE,
        ANTI_PHASE;

        private Phase() {
        }
    }

    /**
     * A command's code becomes the first char of a frame. The four tone-based commands share 144,
     * and encodeCommand tells them apart by constant, never by code. GET_MCU_ID and
     * ENABLE_SWIPE_WITH_PIN get an empty result from encodeCommand.
     */
    static enum Command {
        GET_FIRMWARE_VERSION(0),
        GET_MCU_ID(1),
        GET_KSN_BY_COMMAND(2),
        ENABLE_SWIPE_WITH_WK(7),
        GET_BATTERY_VOLTAGE(9),
        GET_KSN(144),
        GET_KSN_BLOCKED(144),
        ENABLE_SWIPE(144),
        PIN_ENTRY(144),
        ENABLE_SWIPE_WITH_PIN(128);

        private final int commandCode;

        private Command(int commandCode) {
            this.commandCode = commandCode;
        }

        final int getCommandCode() {
            return this.commandCode;
        }
    }
}
