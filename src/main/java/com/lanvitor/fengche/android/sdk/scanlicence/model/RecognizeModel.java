/*
 * Carries one licence recognition response, holding the code, message, success flag, trace id and
 * nested OCR fields, together with the local photo path and the remote image URI. It is Parcelable
 * so it can travel in an Intent under EXT_RECOGNIZE_INFO. The model, DataBean and OcrResultBean
 * each write and read their fields in one fixed order, and the nested beans go through
 * writeParcelable so null data survives the trip. ERROR_MODEL is a shared instance marked
 * unsuccessful.
 */
package com.lanvitor.fengche.android.sdk.scanlicence.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Description: 行驶证识别结果model
 */
public class RecognizeModel implements Parcelable {
    /**
     * Intent extra key under which ScanLicenceManager puts this model for the result screen.
     */
    public static final String EXT_RECOGNIZE_INFO = "RecognizeModel_Info";

    /** 错误的model */
    public static final RecognizeModel ERROR_MODEL = new RecognizeModel();

    static {
        // Runs once at class load; the instance is shared, so any setter called on it changes it
        // for every holder.
        ERROR_MODEL.setSuccess(false);
    }

    /**
     * True only when both the data wrapper and its OCR block are present, so callers can read OCR
     * fields without null checks on those two levels; the fields inside may still be null.
     */
    public boolean recOrzResultNotNull() {
        return (null != getData() && null != getData().getOcrResult());
    }

    /** 本地图片的路径 */
    private String localPhotoPath;
    /** 识别后的远程图片链接 */
    private String remoteUri;

    private String code;
    private DataBean data;
    private String msg;
    private boolean success;
    private String traceId;

    /**
     * Private, so outside code cannot use new; within this file instances come from ERROR_MODEL or
     * from a Parcel.
     */
    private RecognizeModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and changing one without the
     * other shifts every later value. The class loader is needed so readParcelable can build
     * DataBean.
     */
    protected RecognizeModel(Parcel in) {
        localPhotoPath = in.readString();
        remoteUri = in.readString();
        code = in.readString();
        data = in.readParcelable(DataBean.class.getClassLoader());
        msg = in.readString();
        success = in.readByte() != 0;
        traceId = in.readString();
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getLocalPhotoPath() {
        if (TextUtils.isEmpty(localPhotoPath)) {
            return "";
        }
        if (localPhotoPath.startsWith("file://")) {
            return localPhotoPath;
        }
        return "file://" + localPhotoPath;
    }

    public void setLocalPhotoPath(String localPhotoPath) {
        this.localPhotoPath = localPhotoPath;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * May be null, for example on ERROR_MODEL, so check with recOrzResultNotNull before reading
     * OCR fields.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * False on ERROR_MODEL; an instance read from a Parcel carries the flag it was written with.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The success flag is stored as one byte, 1 for true and 0 for false, which the Parcel
     * constructor turns back with != 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPhotoPath);
        dest.writeString(remoteUri);
        dest.writeString(code);
        dest.writeParcelable(data, flags);
        dest.writeString(msg);
        dest.writeByte((byte) (success ? 0x01 : 0x00));
        dest.writeString(traceId);
    }

    /**
     * Required by Parcelable to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<RecognizeModel> CREATOR = new Creator<RecognizeModel>() {
        @Override
        public RecognizeModel createFromParcel(Parcel in) {
            return new RecognizeModel(in);
        }

        @Override
        public RecognizeModel[] newArray(int size) {
            return new RecognizeModel[size];
        }
    };

    /**
     * Wrapper around the OCR block; its only constructor is the protected Parcel one, so in this
     * file instances are built only by CREATOR.
     */
    public static class DataBean implements Parcelable {
        private OcrResultBean ocrResult;

        protected DataBean(Parcel in) {
            ocrResult = in.readParcelable(OcrResultBean.class.getClassLoader());
        }

        public OcrResultBean getOcrResult() {
            return ocrResult;
        }

        public void setOcrResult(OcrResultBean ocrResult) {
            this.ocrResult = ocrResult;
        }

        /**
         * Lets readParcelable in the outer model rebuild the wrapper.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the nested block with writeParcelable to match readParcelable in the Parcel
            // constructor, so a null block round-trips as null.
            dest.writeParcelable(ocrResult, flags);
        }

        /**
         * Recognised licence fields, each kept as a String with no parsing or checks.
         */
        public static class OcrResultBean implements Parcelable {
            /**
             * The Parcel order differs from the field declaration order: use character is read
             * before use code, matching writeToParcel, so both methods must change together.
             */
            protected OcrResultBean(Parcel in) {
                vehicleIssueDate = in.readString();
                vehiclePlateNumber = in.readString();
                vehicleOwner = in.readString();
                vehicleEngineNumber = in.readString();
                vehicleUseCharacter = in.readString();
                vehicleUseCode = in.readString();
                vehicleVinNumber = in.readString();
                vehicleModel = in.readString();
                vehicleRegisterDate = in.readString();
                vehicleType = in.readString();
            }

            public static final Creator<OcrResultBean> CREATOR = new Creator<OcrResultBean>() {
                @Override
                public OcrResultBean createFromParcel(Parcel in) {
                    return new OcrResultBean(in);
                }

                @Override
                public OcrResultBean[] newArray(int size) {
                    return new OcrResultBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Ten strings, in the same order the Parcel constructor reads them.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(vehicleIssueDate);
                dest.writeString(vehiclePlateNumber);
                dest.writeString(vehicleOwner);
                dest.writeString(vehicleEngineNumber);
                dest.writeString(vehicleUseCharacter);
                dest.writeString(vehicleUseCode);
                dest.writeString(vehicleVinNumber);
                dest.writeString(vehicleModel);
                dest.writeString(vehicleRegisterDate);
                dest.writeString(vehicleType);
            }

            /**
             * Dates are kept as plain strings in whatever format they arrive in, so comparing or
             * sorting them needs parsing first.
             */
            private String vehicleIssueDate;//车辆发证日期
            private String vehiclePlateNumber;//车牌号
            private String vehicleOwner;//所属人
            private String vehicleEngineNumber;//发动机
            private String vehicleUseCode;//使用类型
            private String vehicleUseCharacter;//使用性质
            private String vehicleVinNumber;//车架号
            private String vehicleModel;//车辆型号
            private String vehicleRegisterDate;//注册日期
            private String vehicleType;//车辆类型

            public String getVehicleIssueDate() {
                return vehicleIssueDate;
            }

            public void setVehicleIssueDate(String vehicleIssueDate) {
                this.vehicleIssueDate = vehicleIssueDate;
            }

            public String getVehiclePlateNumber() {
                return vehiclePlateNumber;
            }

            public void setVehiclePlateNumber(String vehiclePlateNumber) {
                this.vehiclePlateNumber = vehiclePlateNumber;
            }

            public String getVehicleOwner() {
                return vehicleOwner;
            }

            public void setVehicleOwner(String vehicleOwner) {
                this.vehicleOwner = vehicleOwner;
            }

            public String getVehicleEngineNumber() {
                return vehicleEngineNumber;
            }

            public void setVehicleEngineNumber(String vehicleEngineNumber) {
                this.vehicleEngineNumber = vehicleEngineNumber;
            }

            public String getVehicleUseCode() {
                return vehicleUseCode;
            }

            public void setVehicleUseCode(String vehicleUseCode) {
                this.vehicleUseCode = vehicleUseCode;
            }

            public String getVehicleUseCharacter() {
                return vehicleUseCharacter;
            }

            public void setVehicleUseCharacter(String vehicleUseCharacter) {
                this.vehicleUseCharacter = vehicleUseCharacter;
            }

            public String getVehicleVinNumber() {
                return vehicleVinNumber;
            }

            public void setVehicleVinNumber(String vehicleVinNumber) {
                this.vehicleVinNumber = vehicleVinNumber;
            }

            public String getVehicleModel() {
                return vehicleModel;
            }

            public void setVehicleModel(String vehicleModel) {
                this.vehicleModel = vehicleModel;
            }

            public String getVehicleRegisterDate() {
                return vehicleRegisterDate;
            }

            public void setVehicleRegisterDate(String vehicleRegisterDate) {
                this.vehicleRegisterDate = vehicleRegisterDate;
            }

            public String getVehicleType() {
                return vehicleType;
            }

            public void setVehicleType(String vehicleType) {
                this.vehicleType = vehicleType;
            }
        }

    }
}
