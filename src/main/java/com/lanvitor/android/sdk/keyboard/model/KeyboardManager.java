/*
 * Builds, once per process, the key and row layouts for five keyboard types from string-array
 * resources and serves them by type name. getInstance fills a KeyBoardManagerBuilder through
 * initValue. That step turns each key array into KeyboardBean objects with per-key text sizes and
 * flags, and each column array into RowBean objects of parsed integers. The finished lists are
 * then handed to the final fields. getKeyBoardValue and getKeyBoardRowValue match the type string
 * exactly and return null for any other value. The lists they return are the builder's own
 * ArrayLists, shared with every caller.
 */
package com.lanvitor.android.sdk.keyboard.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.lanvitor.android.sdk.keyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 车牌键盘适配管理类
 */

public class KeyboardManager {
    private static final String VIN_TYPE = "VIN";
    private static final String ID_CARD_TYPE = "IDCard";
    private static final String DATE_TYPE = "Date";
    private static final String NUM_LETTER_TYPE = "PlateNumber";
    private static final String PROVINCE_TYPE = "PlateProvince";
    /**
     * Also used as the text size for the Date keys.
     */
    private static final int ID_CART_TEXT_SIZE = 24;
    private static final int VIN_TEXT_SIZE = 20;
    private static final int NUM_LETTER_TEXT_SIZE = 20;
    private static final int NUM_LETTER_CHINESE_TEXT_SIZE = 18;
    private static final int PROVINCE_TEXT_SIZE = 18;
     /**
      * Key lists hold one KeyboardBean per resource string, in resource order.
      */
     private final List<KeyboardBean> mIdCardList;
     private final List<KeyboardBean> mVinList;
     private final List<KeyboardBean> mNumLetterList;
     private final List<KeyboardBean> mProvinceList;
    private final List<KeyboardBean> mDateList;
    /**
     * Row lists hold one RowBean per parsed integer from the matching _column array.
     */
    private final List<RowBean> mIdCardRowList;
    private final List<RowBean> mVinRowList;
    private final List<RowBean> mNumLetterRowList;
    private final List<RowBean> mProvinceRowList;
    private final List<RowBean> mDateRowList;

    /**
     * Set once by getInstance, so the resources of the first Context fix every layout for the rest
     * of the process.
     */
    private static KeyboardManager INSTANCE;

    /**
     * Takes the builder's lists by reference without copying them.
     */
    private KeyboardManager(KeyBoardManagerBuilder builder) {
        mDateList = builder.mDateList;
        mIdCardList = builder.mIdCardList;
        mNumLetterList = builder.mNumLetterList;
        mProvinceList = builder.mProvinceList;
        mVinList = builder.mVinList;
        mIdCardRowList = builder.mIdCardRowList;
        mDateRowList = builder.mDateRowList;
        mNumLetterRowList = builder.mNumLetterRowList;
        mProvinceRowList = builder.mProvinceRowList;
        mVinRowList = builder.mVinRowList;
    }

    /**
     * The match is exact and case-sensitive; "vin" or a null type returns null.
     */
    public List<KeyboardBean> getKeyBoardValue(String keyboardType) {
        if (TextUtils.equals(keyboardType, VIN_TYPE)) {
            return getVinList();
        } else if (TextUtils.equals(keyboardType, ID_CARD_TYPE)) {
            return getIdCardList();
        } else if (TextUtils.equals(keyboardType, DATE_TYPE)) {
            return getDateList();
        } else if (TextUtils.equals(keyboardType, NUM_LETTER_TYPE)) {
            return getNumLetterList();
        } else if (TextUtils.equals(keyboardType, PROVINCE_TYPE)) {
            return getProvinceList();
        } else {
            return null;
        }
    }

    /**
     * Uses the same type strings as getKeyBoardValue, so one type gives the keys and rows as a
     * pair, and an unknown type gives null for both.
     */
    public List<RowBean> getKeyBoardRowValue(String keyboardType) {
        if (TextUtils.equals(keyboardType, VIN_TYPE)) {
            return getVinRowList();
        } else if (TextUtils.equals(keyboardType, ID_CARD_TYPE)) {
            return getIdCardRowList();
        } else if (TextUtils.equals(keyboardType, DATE_TYPE)) {
            return getDateRowList();
        } else if (TextUtils.equals(keyboardType, NUM_LETTER_TYPE)) {
            return getNumLetterRowList();
        } else if (TextUtils.equals(keyboardType, PROVINCE_TYPE)) {
            return getProvinceRowList();
        } else {
            return null;
        }
    }

    private List<KeyboardBean> getDateList() {
        return mDateList;
    }

    private List<KeyboardBean> getIdCardList() {
        return mIdCardList;
    }

    private List<KeyboardBean> getNumLetterList() {
        return mNumLetterList;
    }

    private List<KeyboardBean> getProvinceList() {
        return mProvinceList;
    }

    private List<KeyboardBean> getVinList() {
        return mVinList;
    }

    private List<RowBean> getDateRowList() {
        return mDateRowList;
    }

    private List<RowBean> getIdCardRowList() {
        return mIdCardRowList;
    }

    private List<RowBean> getNumLetterRowList() {
        return mNumLetterRowList;
    }

    private List<RowBean> getProvinceRowList() {
        return mProvinceRowList;
    }

    private List<RowBean> getVinRowList() {
        return mVinRowList;
    }
    /**
     * context is read only on the first successful creation; later calls ignore it.
     */
    public static KeyboardManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (KeyboardManager.class) {
                if (INSTANCE == null) {
                    KeyBoardManagerBuilder builder = new KeyBoardManagerBuilder();
                    // If a resource array is missing or a column entry is not an integer, the
                    // exception leaves this method with INSTANCE still null, so the next call
                    // retries the whole build.
                    initValue(context,builder);
                    INSTANCE = new KeyboardManager(builder);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * All ten arrays are read before the builder is touched. Each key array is paired with the
     * array of the same name plus "_column".
     */
    private static void initValue(Context context, KeyBoardManagerBuilder builder) {
        Resources resources = context.getResources();
        String[] idCard = resources.getStringArray(R.array.keyboard_id_card);
        String[] vin = resources.getStringArray(R.array.keyboard_vin);
        String[] numLetter = resources.getStringArray(R.array.keyboard_num_letter_chinese);
        String[] province = resources.getStringArray(R.array.keyboard_province);
        String[] date = resources.getStringArray(R.array.keyboard_date);
        String[] idCardRow = resources.getStringArray(R.array.keyboard_id_card_column);
        String[] vinRow = resources.getStringArray(R.array.keyboard_vin_column);
        String[] numLetterRow = resources.getStringArray(R.array.keyboard_num_letter_chinese_column);
        String[] provinceRow = resources.getStringArray(R.array.keyboard_province_column);
        String[] dateRow = resources.getStringArray(R.array.keyboard_date_column);

        builder.setIdCardList(idCard).setIdCardRowList(idCardRow)
                .setVinList(vin).setVinRowList(vinRow)
                .setNumLetterList(numLetter).setNumLetterRowList(numLetterRow)
                .setProvinceList(province).setProvinceRowList(provinceRow)
                .setDateList(date).setDateRowList(dateRow);
    }
    /**
     * A mutable holder whose setters create their list on first use and return this for chaining.
     * The key setters clear the list before adding, but the row setters do not, so calling a row
     * setter twice appends a second copy of the rows.
     */
    public static class KeyBoardManagerBuilder {
         private  List<KeyboardBean> mIdCardList;
         private List<KeyboardBean> mVinList;
         private List<KeyboardBean> mNumLetterList;
         private List<KeyboardBean> mProvinceList;
        private List<KeyboardBean> mDateList;
        private List<RowBean> mIdCardRowList;
        private List<RowBean> mVinRowList;
        private List<RowBean> mNumLetterRowList;
        private List<RowBean> mProvinceRowList;
        private List<RowBean> mDateRowList;
        KeyBoardManagerBuilder setIdCardList(String[] idCardList) {
            if (mIdCardList == null) {
                mIdCardList = new ArrayList<>();
            }
            mIdCardList.clear();
            for (String value : idCardList) {
                // Every ID card key gets size 24 and the same pair of flags, false then true.
                KeyboardBean keyboardBean = new KeyboardBean(value, ID_CART_TEXT_SIZE,false,true);
                mIdCardList.add(keyboardBean);
            }
            return this;
        }

        KeyBoardManagerBuilder setDateList(String[] dateList) {
            if (mDateList == null) {
                mDateList = new ArrayList<>();
            }
            mDateList.clear();
            for (String value : dateList) {
                // Date keys reuse the ID card size and flags.
                KeyboardBean keyboardBean = new KeyboardBean(value, ID_CART_TEXT_SIZE,false,true);
                mDateList.add(keyboardBean);
            }
            return this;
        }

        KeyBoardManagerBuilder setProvinceList(String[] provinceList) {
            if (mProvinceList == null) {
                mProvinceList = new ArrayList<>();
            }
            mProvinceList.clear();
            for (String value : provinceList) {
                KeyboardBean keyboardBean;
                // 京, 浙, 川 and 藏 get the six-argument bean with the fifth argument true, and 苏, 琼
                // and 新 with the sixth true, both at size 20. Every other province uses the
                // three-argument form at size 18.
                if (TextUtils.equals(value, "京")
                        || TextUtils.equals(value, "浙")
                        || TextUtils.equals(value, "川")
                        || TextUtils.equals(value, "藏")) {
                    keyboardBean
                            = new KeyboardBean(value, NUM_LETTER_TEXT_SIZE,false,false,true,false);
                } else if (TextUtils.equals(value, "苏")
                        || TextUtils.equals(value, "琼")
                        || TextUtils.equals(value, "新")) {
                    keyboardBean
                            = new KeyboardBean(value, NUM_LETTER_TEXT_SIZE,false,false,false,true);
                } else {
                    keyboardBean
                            = new KeyboardBean(value, PROVINCE_TEXT_SIZE,false);
                }

                mProvinceList.add(keyboardBean);
            }
            return this;
        }

        KeyBoardManagerBuilder setVinList(String[] vinList) {
            if (mVinList == null) {
                mVinList = new ArrayList<>();
            }
            mVinList.clear();
            KeyboardBean keyboardBean;
            for (String value : vinList) {
                if (TextUtils.equals(value, "Q")
                        || TextUtils.equals(value, "I")
                        || TextUtils.equals(value, "O")) {
                    keyboardBean
                            =   new KeyboardBean(value, VIN_TEXT_SIZE,true,true);
                } else if (TextUtils.equals(value, "1")) {
                    keyboardBean
                            = new KeyboardBean(value, VIN_TEXT_SIZE,false,false,true,false);
                } else if (TextUtils.equals(value, "0")
                        || TextUtils.equals(value, "P")) {
                    keyboardBean
                            = new KeyboardBean(value, NUM_LETTER_TEXT_SIZE,false,false,false,true);
                } else {
                    keyboardBean
                            = new KeyboardBean(value, VIN_TEXT_SIZE);
                }

                mVinList.add(keyboardBean);
            }
            return this;
        }

        KeyBoardManagerBuilder setNumLetterList(String[] numLetterList) {
            if (mNumLetterList == null) {
                mNumLetterList = new ArrayList<>();
            }
            mNumLetterList.clear();
            KeyboardBean keyboardBean;
            for (int i = 0; i < numLetterList.length; i++) {
                String value = numLetterList[i];
                if (i < 5) {
                    keyboardBean
                            = new KeyboardBean(value, NUM_LETTER_CHINESE_TEXT_SIZE,false,true);
                } else if (TextUtils.equals(value, "I")
                        || TextUtils.equals(value, "O")) {
                    keyboardBean
                            = new KeyboardBean(value, NUM_LETTER_TEXT_SIZE,true,true);
                } else if (TextUtils.equals(value, "1")
                        || TextUtils.equals(value, "Q")) {
                    keyboardBean
                            = new KeyboardBean(value, NUM_LETTER_TEXT_SIZE,false,false,true,false);
                } else if (TextUtils.equals(value, "P")
                        || TextUtils.equals(value, "0")) {
                    keyboardBean
                            = new KeyboardBean(value, NUM_LETTER_TEXT_SIZE,false,false,false,true);
                } else {
                    keyboardBean
                            = new KeyboardBean(value, NUM_LETTER_TEXT_SIZE);
                }
                mNumLetterList.add(keyboardBean);
            }
            return this;
        }

        KeyBoardManagerBuilder setIdCardRowList(String[] rowList) {
            if (mIdCardRowList == null) {
                mIdCardRowList = new ArrayList<>();
            }
            RowBean rowBean;
            for (String value : rowList) {
                // Each entry must parse as an int; a non-numeric entry throws
                // NumberFormatException out of initValue.
                rowBean = new RowBean(Integer.parseInt(value));
                mIdCardRowList.add(rowBean);
            }
            return this;
        }

        KeyBoardManagerBuilder setDateRowList(String[] rowList) {
            if (mDateRowList == null) {
                mDateRowList = new ArrayList<>();
            }
            RowBean rowBean;
            for (String value : rowList) {
                // The comparison is on the string, so only the exact text "1" gets true, true;
                // "01" parses to 1 but takes the plain form.
                if (TextUtils.equals(value, "1")) {
                    rowBean = new RowBean(Integer.parseInt(value),true,true);
                } else {
                    rowBean = new RowBean(Integer.parseInt(value));
                }
                mDateRowList.add(rowBean);
            }
            return this;
        }

        KeyBoardManagerBuilder setProvinceRowList(String[] rowList) {
            if (mProvinceRowList == null) {
                mProvinceRowList = new ArrayList<>();
            }
            RowBean rowBean;
            for (String value : rowList) {
                // Only rows whose text is exactly "3" get the flags false, true.
                if (TextUtils.equals(value, "3")) {
                    rowBean = new RowBean(Integer.parseInt(value),false,true);
                } else {
                    rowBean = new RowBean(Integer.parseInt(value));
                }
                mProvinceRowList.add(rowBean);
            }
            return this;
        }

        KeyBoardManagerBuilder setVinRowList(String[] rowList) {
            if (mVinRowList == null) {
                mVinRowList = new ArrayList<>();
            }
            RowBean rowBean;
            for (String value : rowList) {
                // Values 7 and 9 get true, true, the same rule that setNumLetterRowList applies.
                if (TextUtils.equals(value, "7") || TextUtils.equals(value, "9")) {
                    rowBean = new RowBean(Integer.parseInt(value),true,true);
                } else {
                    rowBean = new RowBean(Integer.parseInt(value));
                }
                mVinRowList.add(rowBean);
            }
            return this;
        }

        KeyBoardManagerBuilder setNumLetterRowList(String[] rowList) {
            if (mNumLetterRowList == null) {
                mNumLetterRowList = new ArrayList<>();
            }
            RowBean rowBean;
            for (String value : rowList) {
                if (TextUtils.equals(value, "7") || TextUtils.equals(value, "9")) {
                    rowBean = new RowBean(Integer.parseInt(value),true,true);
                } else {
                    rowBean = new RowBean(Integer.parseInt(value));
                }
                mNumLetterRowList.add(rowBean);
            }
            return this;
        }
    }
}
