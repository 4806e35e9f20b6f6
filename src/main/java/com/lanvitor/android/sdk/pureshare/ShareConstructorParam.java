/*
 * Holds the settings for one share action: which channels and menu entries are on, the text, link
 * and image to share, product and price details, and JSON strings that are parsed only when read.
 * Instances come from the nested Builder, whose defaults pass through a constructor that copies
 * each value as given and records the title as the server's original title. Most getters return
 * fields unchanged, but a few derive values: the link with a channel query appended, a fallback
 * share image saved from a resource, and maps parsed from the extra-data and attribute JSON. The
 * two fallback resource ids are static and shared by every instance, so initDefaultResId must run
 * before getImageUrl can fall back to a bundled image.
 */
package com.lanvitor.android.sdk.pureshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvitor.android.sdk.pureshare.model.MiniProgramModel;
import com.lanvitor.android.sdk.pureshare.model.ShareOperationType;
import com.lanvitor.android.sdk.pureshare.open.model.ControlModel;
import com.lanvitor.android.sdk.pureshare.open.model.MiniProgramData;
import com.lanvitor.android.sdk.pureshare.util.GsonSingleton;
import com.lanvitor.android.sdk.shareaction.ShareEngine;
import com.lanvitor.android.sdk.shareaction.util.ShareFileUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareConstructorParam {

    private static final String TAG = "ShareConstructorParam";
    private String mCarId;
    private boolean mHasMeiTu;
    private boolean hasPreview;
    private boolean hasCopyLink;
    private boolean hasWeChat;
    private boolean hasWeChatCircle;
    private boolean hasQQ;
    private boolean hasQZone;
    private boolean hasMiniProgram;
    private boolean hasHeader;
    private boolean hasChange;//分享下的更换文案

    private String title;
    private String serverOriginTitle;//服务器默认的标题信息
    private String content;
    private String url;
    private String imageUrl;
    /**
     * Stored and returned as given; this class gives the number no meaning of its own.
     */
    private int shareType;
    /**
     * Defaults to true when built through the Builder; this class only stores it and never reads
     * it in any of its own methods.
     */
    private boolean addChannel;
    private String platform;
    /**
     * May be null; getImgUrls then hands out a fresh empty list instead.
     */
    private ArrayList<String> imgUrls;
    private String mShareUserName;
    private String mShareCarNum;
    private String mShareShopName;
    private String mCarModelName;
    private String mSavePrice;
    /**
     * Kept as a raw string; unlike the extra-data and attribute JSON, nothing here parses it.
     */
    private String mInstallmentParamsJson;
    /**
     * isHasChange also requires this to be non-empty, so a null or empty scene turns the
     * change-text entry off even when hasChange is true.
     */
    private String mScene;
    /**
     * May stay null when never set; getOperationTypes returns it without substituting a default.
     */
    private List<ShareOperationType> mOperationTypes;
    private List<ShareOperationType> mMoreOperationTypes;
    /**
     * Parsed by getExtrasDataObj on each call, so the stored string stays the single source of
     * these values.
     */
    private String mExtraDataJson;

    private String carType;

    private String minSalePrice;

    private String minInstallment;

    /**
     * Parsed into a string-to-string map by getAttr on each call.
     */
    private String mAttrJson;

    /**
     * May be null; getMiniProgramModel then returns a new empty model that is not stored back
     * here.
     */
    private MiniProgramModel miniProgramModel;

    /**
     * Same null handling as miniProgramModel, through getMiniProgramData.
     */
    private MiniProgramData miniProgramData;

    //开放
    private Map<String, ControlModel> mControl;
    //是否同步渠道
    private boolean isSyncChannel;

    /**
     * Static fallback image for instances with hasPreview set; zero means no resource was
     * registered.
     */
    static int hasPreviewImageResId;

    /**
     * Static fallback image used when hasPreview is false or the preview id is zero; zero means
     * none.
     */
    static int hasNoPreViewImageResId;

    /**
     * Set only by the constructor, so it cannot change after build.
     */
    private final String burySource;

    //dy状态
    private int dyStatusCode;

    //跳转链接
    private String jumpLink;

    /**
     * Sets both ids for all instances at once, including ones already built, so every later
     * getImageUrl call uses the new values.
     */
    public static void initDefaultResId(int hasPreviewImageResId, int hasNoPreViewImageResId) {
        ShareConstructorParam.hasPreviewImageResId = hasPreviewImageResId;
        ShareConstructorParam.hasNoPreViewImageResId = hasNoPreViewImageResId;
    }

    public boolean isHasWeChat() {
        return hasWeChat;
    }

    public boolean isHasWeChatCircle() {
        return hasWeChatCircle;
    }

    public boolean isHasQQ() {
        return hasQQ;
    }

    public boolean isHasQZone() {
        return hasQZone;
    }

    public boolean isHasMiniProgram() {
        return hasMiniProgram;
    }

    public boolean isHasHeader() {
        return hasHeader;
    }

    /**
     * Both conditions must hold: hasChange true with scene "a" gives true, while hasChange true
     * with scene null gives false.
     */
    public boolean isHasChange() {
        return hasChange && !TextUtils.isEmpty(mScene);
    }

    public int getDyStatusCode() {
        return dyStatusCode;
    }

    public void setDyStatusCode(int dyStatusCode) {
        this.dyStatusCode = dyStatusCode;
    }

    public String getJumpLink() {
        return jumpLink;
    }

    public void setJumpLink(String jumpLink) {
        this.jumpLink = jumpLink;
    }

    /**
     * 设置原始分享文案标题信息
     **/
    protected void setOriginTitle(String title) {
        // Moves the baseline that isCustomedTitle compares against without touching the current
        // title.
        this.serverOriginTitle = title;
    }

    /**
     * 当前标题是否与服务器设置的分享标题不同
     */
    protected boolean isCustomedTitle() {
        // TextUtils.equals counts two nulls as equal; since the constructor sets both to the same
        // value this starts false. With title and original both "A" it is false; after
        // setTitle("B") it becomes true.
        return !TextUtils.equals(title, serverOriginTitle);
    }

    public int getShareType() {
        return shareType;
    }

    public boolean getAddChannel() {
        return addChannel;
    }

    public String getPlatform() {
        return platform;
    }

    public ArrayList<String> getImgUrls() {
        // The empty list made for a null field is not stored, so adding to it leaves this object
        // unchanged.
        return imgUrls == null ? new ArrayList<String>() : imgUrls;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSyncChannel() {
        return isSyncChannel;
    }

    public void setIsSyncChannel(boolean syncChannel) {
        this.isSyncChannel = syncChannel;
    }

    public String getBurySource() {
        return burySource;
    }

    public void setSyncShareUrl(String channelName) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (isSyncChannel) {
            if (url.contains("?")) {
                url += "&" + channelName;
            } else {
                url += "?" + channelName;
            }
        }
    }

    public String getUrlWithChannel(String channelName) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.contains("sharechannel=")) {
            return url;
        }

        if (url.contains("?")) {
            return url + "&" + channelName;
        }

        return url + "?" + channelName;
    }

    /**
     * A non-empty imageUrl is returned as is. Otherwise a static resource id is chosen, the
     * resource is decoded, and the bitmap is saved through ShareFileUtil under a name derived from
     * the id; the saved path is returned. This decode-and-save runs again on every call while
     * imageUrl is empty.
     */
    public String getImageUrl() {
        // Local variable shadowing the url field; it is the result, and stays "" when no resource
        // id is usable.
        String url = "";
        if (TextUtils.isEmpty(imageUrl)) {
            int i = 0;
            // With hasPreview true but a zero preview id, this falls through to the no-preview id;
            // with both ids zero, i stays 0 and "" is returned.
            if (hasPreview && hasPreviewImageResId != 0) {
                i = hasPreviewImageResId;
            } else if (hasNoPreViewImageResId != 0) {
                i = hasNoPreViewImageResId;
            }
            if (i != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(ShareEngine.getContext().getResources(), i);
                // The file name depends only on the resource id, so the same id always maps to the
                // same saved file name.
                String imgMd5Name = ShareFileUtil.getImgMd5Name(String.valueOf(i));
                url = ShareFileUtil.saveImage(ShareEngine.getContext(), bitmap, imgMd5Name);
            }
        } else {
            url = imageUrl;
        }

        return url;
    }

    public MiniProgramModel getMiniProgramModel() {
        return miniProgramModel == null ? new MiniProgramModel() : miniProgramModel;
    }

    public MiniProgramData getMiniProgramData() {
        return miniProgramData == null ? new MiniProgramData() : miniProgramData;
    }

    public String getShareUserName() {
        return mShareUserName;
    }

    public String getShareCarNum() {
        return mShareCarNum;
    }

    public String getShareShopName() {
        return mShareShopName;
    }

    public String getCarModelName() {
        return mCarModelName;
    }

    public String getSavePrice() {
        return mSavePrice;
    }

    public void setSavePrice(String savePrice) {
        this.mSavePrice = savePrice;
    }

    public String getInstallmentParamsJson() {
        return mInstallmentParamsJson;
    }

    public void setInstallmentParamsJson(String paramsJson) {
        this.mInstallmentParamsJson = paramsJson;
    }

    public String getCarId() {
        return mCarId;
    }

    public String getScene() {
        return mScene;
    }

    public boolean isHasMeiTu() {
        return mHasMeiTu;
    }

    public boolean isHasPreview() {
        return hasPreview;
    }

    public boolean isHasCopyLink() {
        return hasCopyLink;
    }

    /**
     * May return null when no list was supplied.
     */
    public List<ShareOperationType> getOperationTypes() {
        return this.mOperationTypes;
    }

    /**
     * May return null when no list was supplied.
     */
    public List<ShareOperationType> getMoreOperationTypes() {
        return mMoreOperationTypes;
    }

    public void setCarId(String carId) {
        this.mCarId = carId;
    }

    public void setHasMeiTu(boolean hasMeiTu) {
        this.mHasMeiTu = hasMeiTu;
    }

    public void setHasPreview(boolean hasPreview) {
        this.hasPreview = hasPreview;
    }

    public void setHasCopyLink(boolean hasCopyLink) {
        this.hasCopyLink = hasCopyLink;
    }

    public void setHasWeChat(boolean hasWeChat) {
        this.hasWeChat = hasWeChat;
    }

    public void setHasWeChatCircle(boolean hasWeChatCircle) {
        this.hasWeChatCircle = hasWeChatCircle;
    }

    public void setHasQQ(boolean hasQQ) {
        this.hasQQ = hasQQ;
    }

    public void setHasQZone(boolean hasQZone) {
        this.hasQZone = hasQZone;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public void setHasChange(boolean hasChange) {
        this.hasChange = hasChange;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImgUrls(ArrayList<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setAddChannel(boolean addChannel) {
        this.addChannel = addChannel;
    }

    public void setShareUserName(String shareUserName) {
        this.mShareUserName = shareUserName;
    }

    public void setShareCarNum(String shareCarNum) {
        this.mShareCarNum = shareCarNum;
    }

    public void setShareShopName(String shareShopName) {
        this.mShareShopName = shareShopName;
    }

    public void setCarModelName(String carModelName) {
        this.mCarModelName = carModelName;
    }

    public void setScene(String scene) {
        this.mScene = scene;
    }

    public void setOperationTypes(List<ShareOperationType> operationTypes) {
        this.mOperationTypes = operationTypes;
    }

    public void setMoreOperationTypes(List<ShareOperationType> operationTypes) {
        this.mMoreOperationTypes = operationTypes;
    }

    public String getExtraDataJson() {
        return mExtraDataJson;
    }

    public void setExtraDataJson(String extraDataJson) {
        this.mExtraDataJson = extraDataJson;
    }

    /**
     * An empty or null string yields Collections.emptyMap, which rejects puts, unlike getAttr.
     * Otherwise a new Gson parses the string on each call; for Object values Gson's defaults give
     * nested maps, lists, strings, booleans and Double for numbers. Malformed JSON throws from
     * fromJson.
     */
    public Map<String, Object> getExtrasDataObj() {
        if (TextUtils.isEmpty(mExtraDataJson)) {
            return Collections.emptyMap();
        } else {
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            return new Gson().fromJson(mExtraDataJson, type);
        }
    }

    public String getCarType() {
        return carType;
    }

    public String getMinSalePrice() {
        return minSalePrice;
    }

    public void setMinSalePrice(String minSalePrice) {
        this.minSalePrice = minSalePrice;
    }

    public String getMinInstallment() {
        return minInstallment;
    }

    public void setMinInstallment(String minInstallment) {
        this.minInstallment = minInstallment;
    }

    public String getAttrJson() {
        return mAttrJson;
    }

    public void setAttrJson(String attrJson) {
        this.mAttrJson = attrJson;
    }

    /**
     * An empty or null string yields a new mutable HashMap. Otherwise the shared GsonSingleton
     * instance parses the string into string values on each call, and malformed JSON throws from
     * fromJson.
     */
    public Map<String, String> getAttr() {
        if (TextUtils.isEmpty(mAttrJson)) {
            return new HashMap<>();
        } else {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            return GsonSingleton.getGsonInstance().fromJson(mAttrJson, type);
        }
    }

    public Map<String, ControlModel> getControl() {
        return mControl;
    }

    public void setControl(Map<String, ControlModel> control) {
        this.mControl = control;
    }

    /**
     * Copies each argument by reference, so lists and maps are shared with the caller. Several
     * adjacent parameters share a type (hasChange before hasHeader, burySource before
     * isSyncChannel), so a swapped argument still compiles; Builder.build passes them in this same
     * order.
     */
    public ShareConstructorParam(String carId, boolean hasMeiTu, boolean hasPreview, boolean hasCopyLink,
                                 boolean hasWeChat, boolean hasWeChatCircle, boolean hasQQ, boolean hasQZone, boolean hasMiniProgram,
                                 boolean hasChange, boolean hasHeader, String title, String content, String url, String imageUrl, MiniProgramModel miniProgramModel, MiniProgramData miniProgramData, ArrayList<String> imgUrls,
                                 int shareType, boolean addChannel, String platform, String shareUserName, String shareCarNum,
                                 String shareShopName, String carModelName, String savePrice, String installmentParamsJson,
                                 String scene, List<ShareOperationType> operationTypes, List<ShareOperationType> moreOperationTypes, String extradataJson
            , String carType, String minSalePrice, String minInstallment, String attrJson, Map<String, ControlModel> control,
                                 String burySource, boolean isSyncChannel, int dyStatusCode, String jumpLink) {

        this.mCarId = carId;
        this.mHasMeiTu = hasMeiTu;
        this.hasPreview = hasPreview;
        this.hasCopyLink = hasCopyLink;
        this.hasWeChat = hasWeChat;
        this.hasWeChatCircle = hasWeChatCircle;
        this.hasQQ = hasQQ;
        this.hasQZone = hasQZone;
        this.hasMiniProgram = hasMiniProgram;
        this.hasChange = hasChange;
        this.hasHeader = hasHeader;
        this.title = title;
        // Starting both titles equal makes isCustomedTitle false until the title is changed
        // through setTitle.
        this.serverOriginTitle = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
        this.miniProgramModel = miniProgramModel;
        this.miniProgramData = miniProgramData;
        this.imgUrls = imgUrls;
        this.shareType = shareType;
        this.addChannel = addChannel;
        this.platform = platform;
        this.mShareUserName = shareUserName;
        this.mShareCarNum = shareCarNum;
        this.mShareShopName = shareShopName;
        this.mCarModelName = carModelName;
        this.mSavePrice = savePrice;
        this.mInstallmentParamsJson = installmentParamsJson;
        this.mScene = scene;
        this.mOperationTypes = operationTypes;
        this.mMoreOperationTypes = moreOperationTypes;
        this.mExtraDataJson = extradataJson;

        this.carType = carType;
        this.minSalePrice = minSalePrice;
        this.minInstallment = minInstallment;
        this.mAttrJson = attrJson;

        // Stored by reference without a null check; getControl may return null.
        this.mControl = control;
        this.isSyncChannel = isSyncChannel;
        this.burySource = burySource;

        this.dyStatusCode = dyStatusCode;
        this.jumpLink = jumpLink;
    }

    /**
     * 分享构造参数建造者
     */
    public static final class Builder {
        private String carId;
        private String scene;
        /**
         * Unlike isSyncChannel, which defaults to false, channel adding starts on.
         */
        private boolean addChannel = true;
        private String platform;
        private String title;
        private String content;
        private String url;
        private String imageUrl;
        private MiniProgramModel miniProgramModel;
        private MiniProgramData miniProgramData;

        /**
         * Among these entry flags only hasMeiTu and hasMiniProgram start off; every other one is
         * on unless turned off.
         */
        private boolean hasMeiTu = false;
        private boolean hasPreview = true;
        private boolean hasCopyLink = true;
        private boolean hasWeChat = true;
        private boolean hasWeChatCircle = true;
        private boolean hasQQ = true;
        private boolean hasQZone = true;
        private boolean hasMiniProgram = false;
        private boolean hasHeader = true;
        private boolean hasChange = true;//分享下的更换文案

        /**
         * Left at 0 unless setShareType is called.
         */
        private int shareType;
        private ArrayList<String> imgUrls;
        private String mShareUserName;
        private String mShareCarNum;
        private String mShareShopName;
        private String mCarModelName;
        private String mSavePrice;
        private String installmentParamsJson;
        private List<ShareOperationType> mOperationTypes;
        private List<ShareOperationType> mMoreOperationTypes;
        private String extraDataJson;

        private String carType;

        private String minSalePrice;

        private String minInstallment;

        private String attrJson;

        private Map<String, ControlModel> control;
        private boolean isSyncChannel;
        private String burySource;

        private int dyStatusCode;
        private String jumpLink;

        /**
         * Each call makes a new instance from the builder's current values, so a builder can be
         * reused; lists and maps are passed by reference, so later changes to them show in every
         * instance built from them.
         */
        public ShareConstructorParam build() {
            return new ShareConstructorParam(carId, hasMeiTu, hasPreview, hasCopyLink, hasWeChat, hasWeChatCircle, hasQQ, hasQZone,
                    hasMiniProgram, hasChange, hasHeader, title, content, url, imageUrl, miniProgramModel, miniProgramData, imgUrls, shareType, addChannel, platform, mShareUserName, mShareCarNum,
                    mShareShopName, mCarModelName, mSavePrice, installmentParamsJson, scene, mOperationTypes, mMoreOperationTypes, extraDataJson
                    , carType, minSalePrice, minInstallment, attrJson, control, burySource, isSyncChannel, dyStatusCode, jumpLink);
        }

        public Builder setCarId(String carId) {
            this.carId = carId;
            return this;
        }

        public Builder setScene(String scene) {
            this.scene = scene;
            return this;
        }

        public Builder setShareUserName(String shareUserName) {
            this.mShareUserName = shareUserName;
            return this;
        }

        public Builder setShareCarNum(String shareCarNum) {
            this.mShareCarNum = shareCarNum;
            return this;
        }

        public Builder setShareShopName(String shareShopName) {
            this.mShareShopName = shareShopName;
            return this;
        }

        public Builder setCarModelName(String carModelName) {
            this.mCarModelName = carModelName;
            return this;
        }

        public Builder setSavePrice(String savePrice) {
            this.mSavePrice = savePrice;
            return this;
        }

        public Builder setInstallmentParamsJson(String installmentParamsJson) {
            this.installmentParamsJson = installmentParamsJson;
            return this;
        }

        public Builder setMinSalePrice(String minSalePrice) {
            this.minSalePrice = minSalePrice;
            return this;
        }

        public Builder setMinInstallment(String minInstallment) {
            this.minInstallment = minInstallment;
            return this;
        }

        public Builder setMiniProgramModel(MiniProgramModel miniProgramModel) {
            this.miniProgramModel = miniProgramModel;
            return this;
        }

        public Builder setMiniProgramData(MiniProgramData miniProgramData) {
            this.miniProgramData = miniProgramData;
            return this;
        }

        public Builder setShareType(int shareType) {
            this.shareType = shareType;
            return this;
        }

        public Builder setAddChannel(boolean addChannel) {
            this.addChannel = addChannel;
            return this;
        }

        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * The Boolean is unboxed into a primitive field, so passing null throws
         * NullPointerException.
         */
        public Builder setIsSyncChannel(Boolean isSyncChannel) {
            this.isSyncChannel = isSyncChannel;
            return this;
        }

        public String getBurySource() {
            return burySource;
        }

        public Builder setBurySource(String source) {
            this.burySource = source;
            return this;
        }

        public Builder setUrl(String url) {
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("http")) {
                    this.url = url;
                } else {
                    this.url = "http://" + url;
                }
            }
            return this;
        }

        /**
         * Leaving this empty makes getImageUrl fall back to the static resource ids.
         */
        public Builder setImgUrl(String imgUrl) {
            this.imageUrl = imgUrl;
            return this;
        }

        public Builder setImgUrls(ArrayList<String> imgUrls) {
            this.imgUrls = imgUrls;
            return this;
        }

        public Builder hasMeiTu(boolean hasMeiTu) {
            this.hasMeiTu = hasMeiTu;
            return this;
        }

        public Builder hasPreview(boolean hasPreview) {
            this.hasPreview = hasPreview;
            return this;
        }

        public Builder hasCopyLink(boolean hasCopyLink) {
            this.hasCopyLink = hasCopyLink;
            return this;
        }

        public Builder hasWeChat(boolean hasWeChat) {
            this.hasWeChat = hasWeChat;
            return this;
        }

        public Builder hasWeChatCircle(boolean hasWeChatCircle) {
            this.hasWeChatCircle = hasWeChatCircle;
            return this;
        }

        public Builder hasQQ(boolean hasQQ) {
            this.hasQQ = hasQQ;
            return this;
        }

        public Builder hasMiniProgram(boolean hasMiniProgram) {
            this.hasMiniProgram = hasMiniProgram;
            return this;
        }

        public Builder hasQZone(boolean hasQZone) {
            this.hasQZone = hasQZone;
            return this;
        }

        /**
         * 自定义操作类型列表
         */
        public Builder customOprationTypes(List<ShareOperationType> customOprationTypes) {
            Log.w(TAG, "自定义customOprationTypes后，hasWeChat、hasWeChatCircle、hasQQ、hasQZone、hasCopyLink、hasPreview方法将不再生效");
            this.mOperationTypes = customOprationTypes;
            return this;
        }

        /**
         * 自定义更多操作类型列表
         */
        public Builder customMoreOperationTypes(List<ShareOperationType> moreOprationType) {
            Log.w(TAG, "自定义customMoreOperationTypes后，hasMeiTu方法将不再生效");
            this.mMoreOperationTypes = moreOprationType;
            return this;
        }

        public Builder hasHeader(boolean hasHeader) {
            this.hasHeader = hasHeader;
            return this;
        }

        public Builder hasChange(boolean hasChange) {
            this.hasChange = hasChange;
            return this;
        }

        /**
         * 用于扩展
         *
         * @param extradataJson json字符串
         * @return Builder
         */
        public Builder setExtraDataJson(String extradataJson) {
            this.extraDataJson = extradataJson;
            return this;
        }

        public Builder setCarType(String carType) {
            this.carType = carType;
            return this;
        }

        /**
         * Not checked here; getAttr parses it later into a string-valued map.
         */
        public Builder setAttrJson(String attrJson) {
            this.attrJson = attrJson;
            return this;
        }

        public Builder setControl(Map<String, ControlModel> control) {
            this.control = control;
            return this;
        }

        public int getDyStatusCode() {
            return dyStatusCode;
        }

        /**
         * Left at 0 unless set here.
         */
        public Builder setDyStatusCode(int dyStatusCode) {
            this.dyStatusCode = dyStatusCode;
            return this;
        }

        public String getJumpLink() {
            return jumpLink;
        }

        public Builder setJumpLink(String jumpLink) {
            this.jumpLink = jumpLink;
            return this;
        }
    }

}
