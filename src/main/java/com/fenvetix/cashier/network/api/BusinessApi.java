/*
 * Builds and sends the client requests for the cashier's business endpoints. Most methods fill a
 * list of name/value form parameters, append an endpoint path to AppConfig.baseUrl, and pass both
 * to an inherited helper (doGet, doPost, doPut, doDelete, doUpload or doDownload), which returns
 * an ApiResult or a stream. Calls that need a session run checkSession first. They read the login
 * name, token, owner phone and terminal id from the shared AppConfig state, so that state must be
 * set before they are used. The IC-card trade-code flow has three pairs of methods: a builder that
 * sends the TC fields, and a wrapper that turns the ApiResult code into a PayInfo. makeProxyParam
 * is the only method that skips the inherited helpers.
 */
package com.fenvetix.cashier.network.api;

import android.util.Log;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.device.driver.SwiperInfo;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.net.CodedException;
import com.fenvetix.cashier.net.PayInfo;
import com.fenvetix.cashier.alarm.FileUpload;
import com.fenvetix.cashier.alarm.HttpUtils;
import com.fenvetix.cashier.ui.RequestInfo;
import com.fenvetix.cashier.util.CommonUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessApi extends BaseApi {
	/**
	 * The one shared instance, created lazily; it stays null until the first getInstance call.
	 */
	private static BusinessApi businessApi = null;

	private BusinessApi() {
	}

	/**
	 * Synchronized so two threads calling at the same time cannot both see null and build two
	 * instances. initialize runs once, straight after construction and before the instance is
	 * returned. Any NoSuchAlgorithmException it throws reaches the caller.
	 */
	public static synchronized BusinessApi getInstance () throws NoSuchAlgorithmException {
		if (businessApi == null) {
			businessApi = new BusinessApi ();
			businessApi.initialize ();
		}
		return businessApi;
	}


	/**
	 * 检查设备信息 checkUserDeviceInfo.json
	 * @param telecomOperators 运营商信息
	 * @param mobilePhoneModel 硬件型号
	 * @param mobilePhoneProduct 运营产品编号
	 * @param mobilePhoneManuFacturer 生产厂商
	 * @throws ParseException
	 * @throws IOException
	 * @throws CodedException
	 */
	public ApiResult checkUserDeviceInfo(String psamNo, String deviceId,
			String telecomOperators,String mobilePhoneModel
			,String mobilePhoneProduct,String mobilePhoneManuFacturer
			) throws ParseException, IOException, CodedException {	
		// No checkSession and no token here. The login name is read from AppConfig.transType
		// rather than passed in, so it must be set before this call.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginName", AppConfig.transType.loginName));
		params.add(new BasicNameValuePair("psamNo", psamNo));
		params.add(new BasicNameValuePair("deviceId", deviceId));
		params.add(new BasicNameValuePair("telecomOperators", telecomOperators));
		params.add(new BasicNameValuePair("mobilePhoneModel", mobilePhoneModel));
		params.add(new BasicNameValuePair("mobilePhoneProduct", mobilePhoneProduct));
		params.add(new BasicNameValuePair("mobilePhoneManuFacturer", mobilePhoneManuFacturer));
		return doGet(AppConfig.baseUrl + "checkUserDeviceInfo.json", params);
	}

	/**
	 * 签购单绑定psam卡 bindPsamCardToUser.json
	 * @param deviceId 未使用，设备号由本机获取
	 * @param telecomOperators 运营商信息
	 * @param mobilePhoneModel 硬件型号
	 * @param mobilePhoneProduct 运营产品编号
	 * @param mobilePhoneManuFacturer 生产厂商
	 * @throws ParseException
	 * @throws IOException
	 * @throws CodedException
	 */
	public ApiResult bindPsamCardToUser(String loginName, String psamNo,
			String deviceId, String telecomOperators,String mobilePhoneModel
			,String mobilePhoneProduct,String mobilePhoneManuFacturer
			) throws ParseException, IOException, CodedException {			
		// Runs before any parameter is built, so if it throws, nothing is sent.
		checkSession();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userToken", AppConfig.transType.userToken));
		params.add(new BasicNameValuePair("loginName", loginName));
		params.add(new BasicNameValuePair("psamNo", psamNo));
		params.add(new BasicNameValuePair("deviceId", CommonUtils2.getDeviceId()));
		params.add(new BasicNameValuePair("telecomOperators", telecomOperators));
		params.add(new BasicNameValuePair("mobilePhoneModel", mobilePhoneModel));
		params.add(new BasicNameValuePair("mobilePhoneProduct", mobilePhoneProduct));
		params.add(new BasicNameValuePair("mobilePhoneManuFacturer", mobilePhoneManuFacturer));
		// Uses concat rather than +. If AppConfig.baseUrl is null, concat throws
		// NullPointerException, whereas + would produce the text null.
		return doPost(AppConfig.baseUrl.concat("bindPsamCardToUser.json"), params);

	}

	/**
	 * 合作伙伴公用的交易接口
	 */
    public ApiResult payBusiness(String param) throws Exception {
    	// The whole partner payload travels as one pre-serialized string under the name param, and
    	// verifyType is fixed at 1. No session check is made here.
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("param", param));
		params.add(new BasicNameValuePair("verifyType", "1"));

    	return doPost(AppConfig.baseUrl + "business/pay.json", params);
    }

    /**
     * Posts the request fields straight to a proxy host through HttpUtils.postForm. It returns the
     * JSONObject that postForm produces, not an ApiResult, so the ApiResult code handling of the
     * other methods does not apply.
     */
    public JSONObject makeProxyParam(RequestInfo requestInfo) throws Exception {
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("channelCode", requestInfo.getChannelCode()));
		params.add(new BasicNameValuePair("orderId", requestInfo.getOrderId()));
		params.add(new BasicNameValuePair("amount", requestInfo.getAmount()));
		params.add(new BasicNameValuePair("userId", requestInfo.getUserId()));
		params.add(new BasicNameValuePair("phoneNumber", requestInfo.getPhoneNumber()));

		params.add(new BasicNameValuePair("productName", requestInfo.getProductName()));
		params.add(new BasicNameValuePair("productDesc", requestInfo.getProductDesc()));
		params.add(new BasicNameValuePair("remark", requestInfo.getRemark()));
		params.add(new BasicNameValuePair("callbackUrl", requestInfo.getCallbackUrl()));

		params.add(new BasicNameValuePair("random", requestInfo.getRandnum()));
		params.add(new BasicNameValuePair("timestamp", requestInfo.getTimestamp()));
		params.add(new BasicNameValuePair("expriredtime", requestInfo.getExpriredtime()));
		params.add(new BasicNameValuePair("optCode", requestInfo.getOptCode()));
		params.add(new BasicNameValuePair("ver", requestInfo.getVer()));

		Log.e("...", params.toString());

		// AppConfig.Environment2.TEST_INTRANET selects the first host; every other environment
		// value selects the second.
		String url = AppConfig.environment == AppConfig.Environment2.TEST_INTRANET ? "http://203.0.113.11:8280/" : "http://203.0.113.10:8280/";
    	JSONObject json = null;
		// The form and the UTF-8 charset are handed to HttpUtils.postForm as they are. Whatever it
		// throws goes straight to the caller, because this method declares Exception.
		json = HttpUtils.postForm(url + "proxy/makeparam2.jsp", params, "UTF-8");
        return json;
    }


	/**
	 * 刷卡终端公用的交易提交接口<br>
	 * @param amount 交易金额
	 * @param tips 小费
	 * @param lpmercd 商家代码
	 * @param series 交易流水号
	 * @param swiperInfo 刷卡信息
	 * @throws CodedException
	 * @throws IOException
	 */
	public ApiResult commitTransaction(String busid, String old_sid,
			String date, String mobile, String userToken, String fee, String amount, String tips, String lpmercd,
			String series,String old_datetime,SwiperInfo swiperInfo) throws CodedException, IOException {

		// The session check comes first, so a failing check stops the commit before the swiper
		// data is read.
		checkSession();
		new StringBuffer().append(AppConfig.baseUrl).append("partner/commitTransactionS.json");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// busid and fee are fixed strings here. The fee is twelve zero characters, whatever the
		// caller passes.
		params.add(new BasicNameValuePair("busid", "18X"));
		params.add(new BasicNameValuePair("lpmercd", lpmercd));
		params.add(new BasicNameValuePair("amount", amount));
		params.add(new BasicNameValuePair("fee", "000000000000"));
		params.add(new BasicNameValuePair("series", series));
		// tdtm is stamped when the request is built, from CommonUtils2.getTransDateTime, not from
		// the date or old_datetime arguments.
		String dateStr = CommonUtils2.getTransDateTime();
		params.add(new BasicNameValuePair("tdtm", dateStr));
		// mobile and userToken come from AppConfig.transType, the session state, rather than from
		// the arguments of the same name.
		params.add(new BasicNameValuePair("mobile", AppConfig.transType.ownerPhone));
		params.add(new BasicNameValuePair("userToken", AppConfig.transType.userToken));
		// The track, PIN-key and random fields are copied as-is from the SwiperInfo reading, so
		// swiperInfo must not be null.
		params.add(new BasicNameValuePair("otrack", swiperInfo.getOtrack()));
		params.add(new BasicNameValuePair("pinkey", swiperInfo.getPinKey()));
		params.add(new BasicNameValuePair("rnd", swiperInfo.getRandom()));
		params.add(new BasicNameValuePair("issms", "0"));
		params.add(new BasicNameValuePair("mobileno", ""));
		params.add(new BasicNameValuePair("tips", tips));
		params.add(new BasicNameValuePair("termid", AppConfig.termId));
		params.add(new BasicNameValuePair("chntype", "02101"));
		params.add(new BasicNameValuePair("posemc",swiperInfo.getPosEmc()));
		// The four IC-only fields are added unless getIcc55 returns exactly the empty string. A
		// null icc55 also counts as present, because "".equals(null) is false.
		if(!"".equals(swiperInfo.getIcc55())){// IC card data present
			params.add(new BasicNameValuePair("pan", swiperInfo.getPan()));
			params.add(new BasicNameValuePair("icc55", swiperInfo.getIcc55()));
			params.add(new BasicNameValuePair("cardsn", swiperInfo.getCardSn()));
			params.add(new BasicNameValuePair("track2", swiperInfo.getTrack2()));
		}
		params.add(new BasicNameValuePair("chncode", "LAKALASH"));

		// track1 and an empty tagCode are added after the IC block, so they are always sent.
		params.add(new BasicNameValuePair("track1",swiperInfo.getTrack1()));
		params.add(new BasicNameValuePair("tagCode", ""));

		return doPost(AppConfig.baseUrl + "partner/commitTransactionS.json", params);
	}




	/**
	 * Sends the IC data, script result and TC value from the SwiperInfo through
	 * sendTradeCodeQuery, then folds the reply into a new PayInfo.
	 */
	public PayInfo uploadTradeCode(String series, String busId, SwiperInfo swiperInfo, String sid, String acInstCode ) throws JSONException, IOException, CodedException
	{
		ApiResult result = sendTradeCodeQuery(series, busId, swiperInfo.getIcc55(), swiperInfo.getScpic55(), swiperInfo.getTcValue(), sid, acInstCode);
		PayInfo payInfo = new PayInfo ();

		String code = result.code;
		// A code accepted by CommonUtils2.isSuccessCode enables the PayInfo. Code 1030 leaves it
		// disabled but marked confirmed. Any other code leaves it disabled and puts the server
		// message in name. Example: code 1030 gives enabled=false, confirmed=true, and no title or
		// name set.
		if (CommonUtils2.isSuccessCode(code))
		{
			// The cast assumes a successful reply carries a JSONObject payload. optString returns
			// an empty string for a missing sid or sysref instead of throwing.
			JSONObject payload = (JSONObject) result.payload;
			payInfo.setTitle (payload.optString ("sid"));
			payInfo.setRemark(payload.optString("sysref"));
			payInfo.setEnabled (true);
		}
		else
		{
			if ("1030".equals(code))
			{
				payInfo.setEnabled (false);
				payInfo.setConfirmed (true);
			}
			else
			{
				payInfo.setEnabled (false);
				payInfo.setName (result.message);
			}
		}

		return payInfo;
	}

	/**
	 * Posts the TC fields to queryTrans.json with tc_asyflag 1, the same flag
	 * postCommitTransaction sends, while queryTrade sends 0. The terminal id comes from
	 * AppConfig.termId.
	 */
	private ApiResult sendTradeCodeQuery(String series, String busId, String tcicc55, String scpic55, String tcValue, String sid, String acInstCode) throws CodedException, IOException
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("busid", busId));
		params.add(new BasicNameValuePair("termid", AppConfig.termId));
		params.add(new BasicNameValuePair("mobile", AppConfig.transType.ownerPhone));
		params.add(new BasicNameValuePair("userToken", AppConfig.transType.userToken));
		// otrack is sent empty and cardtype is fixed at 2. This path carries IC-card TC data, not
		// a track.
		params.add(new BasicNameValuePair("otrack", "" ));
		params.add(new BasicNameValuePair("cardtype", "2" ));
		params.add(new BasicNameValuePair("series", series));
		// Like the other builders, it stamps tdtm at send time, so a retried query carries a new
		// time.
		String dateStr = CommonUtils2.getTransDateTime();
		params.add(new BasicNameValuePair("tdtm", dateStr));
		params.add(new BasicNameValuePair("tcicc55", tcicc55));
		params.add(new BasicNameValuePair("scpic55", scpic55));
		params.add(new BasicNameValuePair("tcvalue", tcValue));
		params.add(new BasicNameValuePair("sid", sid));
		params.add(new BasicNameValuePair("acinstcode", acInstCode ));
		params.add(new BasicNameValuePair("tc_asyflag", "1" ));
		params.add(new BasicNameValuePair("acinstcode", "" ));
		params.add(new BasicNameValuePair("hsmtrade", "02" ));
		params.add(new BasicNameValuePair("posemc", "1" ));
		return  doPost(AppConfig.baseUrl + "queryTrans.json", params);
	}

	/**
	 * Maps the result the same way uploadTradeCode does, but goes through queryTrade. That takes
	 * the terminal id from the caller and sends srcsid, sytm and sysref instead of sid.
	 */
	public PayInfo submitTradeCode(String series, String busId, String termid, SwiperInfo swiperInfo, String srcsid
			,String sytm,String sysref,String acInstCode) throws JSONException, IOException, CodedException
	{
		ApiResult result = queryTrade(series, busId, termid, swiperInfo.getIcc55(), swiperInfo.getScpic55(), swiperInfo.getTcValue(), srcsid
				,sytm,sysref,acInstCode);
		PayInfo payInfo = new PayInfo ();

		String code = result.code;
		// The same three outcomes as uploadTradeCode: success copies sid and sysref, 1030 means
		// confirmed, and any other code keeps the message.
		if (CommonUtils2.isSuccessCode(code))
		{
			JSONObject payload = (JSONObject) result.payload;
			payInfo.setTitle (payload.optString ("sid"));
			payInfo.setRemark(payload.optString("sysref"));
			payInfo.setEnabled (true);
		}
		else
		{
			if ("1030".equals(code))
			{
				payInfo.setEnabled (false);
				payInfo.setConfirmed (true);
			}
			else
			{
				payInfo.setEnabled (false);
				payInfo.setName (result.message);
			}
		}

		return payInfo;
	}

	/**
	 * Public, so callers can get the raw ApiResult. termid is sent as passed rather than read from
	 * AppConfig.termId, and tc_asyflag is 0.
	 */
	public ApiResult queryTrade(String series, String busId, String termid,
								String tcicc55, String scpic55, String tcValue, String srcsid,
								String sytm, String sysref, String acInstCode) throws CodedException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("busid", busId));
		params.add(new BasicNameValuePair("termid", termid));
		params.add(new BasicNameValuePair("mobile", AppConfig.transType.ownerPhone));
		params.add(new BasicNameValuePair("userToken", AppConfig.transType.userToken));
		params.add(new BasicNameValuePair("otrack", "" ));
		params.add(new BasicNameValuePair("cardtype", "2" ));
		params.add(new BasicNameValuePair("series", series));
		String dateStr = CommonUtils2.getTransDateTime();
		params.add(new BasicNameValuePair("tdtm", dateStr));
		params.add(new BasicNameValuePair("tcicc55", tcicc55));
		params.add(new BasicNameValuePair("scpic55", scpic55));
		params.add(new BasicNameValuePair("tcvalue", tcValue));
		params.add(new BasicNameValuePair("srcsid", srcsid));
		params.add(new BasicNameValuePair("tc_asyflag", "0" ));
		params.add(new BasicNameValuePair("hsmtrade", "02" ));
		params.add(new BasicNameValuePair("posemc", "1" ));
		// sytm and sysref are added after the fixed flags; the server reads them by name, so the
		// order does not matter.
		params.add(new BasicNameValuePair("sytm", sytm));
		params.add(new BasicNameValuePair("sysref", sysref));
		params.add(new BasicNameValuePair("acinstcode", acInstCode ));
		return  doPost(AppConfig.baseUrl + "queryTrans.json", params);
	}


	/**
	 * Commits the TC data through postCommitTransaction and wraps the reply in a PayInfo. Unlike
	 * the other two wrappers, it also attaches the raw payload.
	 */
	public PayInfo uploadTradeResult(String series, String busId, SwiperInfo swiperInfo, String sid, String acInstCode, String termid, String datetime, String datetime1) throws JSONException, IOException, CodedException
	{

		ApiResult result = postCommitTransaction(series, busId, swiperInfo.getIcc55(), swiperInfo.getScpic55(), swiperInfo.getTcValue(), sid, acInstCode, termid, datetime, datetime1);
		PayInfo payInfo = new PayInfo ();

		String code = result.code;
		if (CommonUtils2.isSuccessCode(code))
		{
			JSONObject payload = (JSONObject) result.payload;
			// Uses getString here, so a success payload without sid throws JSONException to the
			// caller. sysref is read only when the key exists.
			payInfo.setTitle (payload.getString ("sid"));
			if (payload.has("sysref"))
				payInfo.setRemark (payload.getString ("sysref"));
			payInfo.setEnabled (true);
		}
		else
		{
			if ("1030".equals(code))
			{
				payInfo.setEnabled (false);
				payInfo.setConfirmed (true);
			}
			else
			{
				payInfo.setEnabled (false);
				payInfo.setName (result.message);
			}
		}

		// The payload is attached whenever it is a JSONObject, on failure as well as success.
		// Callers can then read fields the mapping above does not copy.
		if (result.payload instanceof JSONObject)
			payInfo.setExtra ((JSONObject)result.payload);

		return payInfo;
	}



	/**
	 * Protected, so subclasses can reuse it. Posts the TC fields to the same
	 * partner/commitTransactionS.json path that commitTransaction uses, but with no track or PIN
	 * data. cardtype is fixed at 2 and the terminal id comes from AppConfig.termId.
	 */
	protected ApiResult postCommitTransaction(String series, String busId, String tcicc55, String scpic55, String tcValue, String sid, String acInstCode, String termid, String datetime, String datetime1) throws CodedException, IOException {

		StringBuffer pathBuffer = new StringBuffer().append(AppConfig.baseUrl);

		// The path is built once into path and passed to doPost below.
		String path = pathBuffer.append ("partner/commitTransactionS.json").toString ();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("busid", busId));
		params.add(new BasicNameValuePair("termid", AppConfig.termId));
		params.add(new BasicNameValuePair("mobile", AppConfig.transType.ownerPhone));
		params.add(new BasicNameValuePair("userToken", AppConfig.transType.userToken));
		params.add(new BasicNameValuePair("otrack", "" ));
		params.add(new BasicNameValuePair("cardtype", "2" ));
		params.add(new BasicNameValuePair("series", series));
		String dateStr = CommonUtils2.getTransDateTime();
		params.add(new BasicNameValuePair("tdtm", dateStr));
		params.add(new BasicNameValuePair("tcicc55", tcicc55));
		params.add(new BasicNameValuePair("scpic55", scpic55));
		params.add(new BasicNameValuePair("tcvalue", tcValue));
		params.add(new BasicNameValuePair("sid", sid));
		// tc_asyflag 1 matches sendTradeCodeQuery; only queryTrade sends 0.
		params.add(new BasicNameValuePair("tc_asyflag", "1" ));
		params.add(new BasicNameValuePair("acinstcode", acInstCode ));
		params.add(new BasicNameValuePair("hsmtrade", "02" ));
		params.add(new BasicNameValuePair("posemc", "1" ));

		return  doPost(path, params);
	}


	/**
	 * 上传我的照片
	 * @throws ParseException
	 * @throws IOException
	 * @throws CodedException
	 */
	public ApiResult uploadIdCardImages(String key, byte[] frontImage,
			byte[] backImage, String userName, String idCardType,
			String idCardId, String email) throws ParseException, IOException, CodedException{

		
		// Both images go as multipart parts named idcard1 and idcard2, with fixed file names. The
		// byte arrays are passed on to FileUpload as given.
		FileUpload f = new FileUpload();
		f.addFile("idcard1", "idcard1.jpg", frontImage);
		f.addFile("idcard2", "idcard2.jpg", backImage);
		StringBuffer pathBuffer = new StringBuffer().append(AppConfig.baseUrl);
		// The login name is part of the path. If AppConfig.transType.loginName is unset (null),
		// StringBuffer appends the literal text null and the URL still gets built.
		String path = pathBuffer.append("idCardImageUploadPOS/")
				.append(AppConfig.transType.loginName)
				.append(".json").toString();		
		// The identity fields travel as ordinary form parameters beside the files in the same
		// doUpload request.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", userName));
		params.add(new BasicNameValuePair("idCardType", idCardType));
		params.add(new BasicNameValuePair("idCardId", idCardId));
		params.add(new BasicNameValuePair("email", email));
		return doUpload(path, f, params);

	}

	/**
	 * 下载照片
	 * @throws ClientProtocolException
	 * @throws CodedException
	 * @throws IOException
	 */
	public InputStream downloadIdCardImage(String key, String userToken, String idCardImageName) 
			throws ClientProtocolException, CodedException, IOException{
		
		// The path embeds the session login name and ends in .do?, and the parameters go to
		// doDownload. The stream it returns is handed back to the caller unread.
		StringBuffer pathBuffer = new StringBuffer().append(AppConfig.baseUrl);
		String path = pathBuffer.append("getUserIdCardImage/")
				.append(AppConfig.transType.loginName)
				.append(".do?").toString();
		// createParams(true) supplies BaseApi's starting list. The token and image name are
		// appended to it, so the list it returns must be mutable.
		List<NameValuePair> params = createParams(true);
		params.add(new BasicNameValuePair("userToken", userToken));
		params.add(new BasicNameValuePair("idCardImageName", idCardImageName));
		return doDownload(path, params);
	}

	/**
	 * 获取所有银行列表
	 *
	 * @throws IOException
	 * @throws CodedException
	 * @throws ParseException
	 */

	public ApiResult queryBankList(String bankCode, String busId)
			throws ParseException, IOException, CodedException {
		StringBuffer pathBuffer = new StringBuffer().append(AppConfig.baseUrl);
		String path = pathBuffer.append("getBankListForPay.json").toString();

		// bankCode is always sent, even when null or empty; only busId is optional.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("bankCode", bankCode));
		// When CommonUtils2.isEmpty rejects busId, only bankCode is sent. Otherwise busId gets the
		// suffix _1 first; for example, A7 goes out as A7_1.
		if (!CommonUtils2.isEmpty(busId)) {
			busId = busId + "_" + 1;
			params.add(new BasicNameValuePair("busId", busId));
		}
		return doGet(path, params);
	}

	public ApiResult queryBankInfo(String cardNo) throws ParseException, IOException, CodedException{
		// The session check runs first. The card number then goes into the path after
		// CommonUtils2.formatCardNo, and only the token is sent as a parameter.
		checkSession();
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("userToken", AppConfig.transType.userToken));
		String path = new StringBuffer().append(AppConfig.baseUrl).append("getBankInfo/")
				.append(CommonUtils2.formatCardNo(cardNo)).append(".json").toString();
		return doGet(path, params);
	}

	public ApiResult deleteUserCard(String loginName, String userToken) throws ParseException, IOException, CodedException{
		checkSession();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userToken", AppConfig.transType.userToken));
		// Path segments are the session login name and then the loginName argument. The request
		// goes through doDelete, with the session token as its only parameter.
		String path = new StringBuffer().append(AppConfig.baseUrl).append("deleteUserCard/")
				.append(AppConfig.transType.loginName).append("/").append(loginName).append(".json").toString();
		return doDelete(path, params);
	}

	public ApiResult updateUserCard(String bankCardNo, String cardOwenerName, String bankCardType) throws ParseException, IOException, CodedException{
		checkSession();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cardMemo", bankCardType));
		params.add(new BasicNameValuePair("userToken", AppConfig.transType.userToken));
		// bankCardType is sent under the name cardMemo, and the card number becomes the last path
		// segment. The update goes through doPut.
		String path = new StringBuffer().append(AppConfig.baseUrl).append("updateUserCard/")
				.append(AppConfig.transType.loginName).append("/").append(bankCardNo).append(".json").toString();
		return doPut(path, params);
	}

	public ApiResult queryFee(String acctNo, String busId, String level, String businessPoolId) throws ParseException,IOException, CodedException {
		StringBuffer pathBuffer = new StringBuffer().append(AppConfig.baseUrl);
		// The account number goes into the path without formatCardNo. The arguments are renamed on
		// the wire: busId becomes type and businessPoolId becomes channel.
		String path = pathBuffer.append("getFee/").append(acctNo).append(".json").toString();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", busId));
		params.add(new BasicNameValuePair("level", level));
		params.add(new BasicNameValuePair("channel", businessPoolId));
		return doGet(path, params);
	}

	public ApiResult queryUserCardRecordXykhk(String key, String account) throws ParseException, IOException, CodedException{
		// Needs a session. Only the token is sent, and the path is keyed by the session login
		// name.
		checkSession();
		StringBuffer pathBuffer = new StringBuffer().append(AppConfig.baseUrl);
		String path = pathBuffer.append("getUserCardRecordForXYKHK/")
				.append(AppConfig.transType.loginName).append(".json").toString();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userToken",
				AppConfig.transType.userToken));
		return doGet(path, params);
	}


	public ApiResult queryBankByCardNo(String cardNo, String bankCode_tl) throws CodedException, ParseException, IOException {
		// The path is built before checkSession, but the check still runs before any request is
		// sent. createParams(false) gives BaseApi's base list, and bankCode_tl is appended to it.
		String path = new StringBuffer().append(AppConfig.baseUrl).append("getbankByCardNo/")
				.append(CommonUtils2.formatCardNo(cardNo)).append(".json").toString();
		checkSession();

		List<NameValuePair> params = createParams(false);
		params.add(new BasicNameValuePair("bankCode_tl", bankCode_tl));
		return doGet(path, params);
	}

	/**
	 * 查询各个业务描述
	 * @param busId
	 * @throws IOException
	 * @throws CodedException
	 * @throws ParseException
	 */
	public ApiResult queryBusiDesc(String busId) throws ParseException, IOException, CodedException{
		StringBuffer pathBuffer = new StringBuffer().append(AppConfig.baseUrl);		
		String path = pathBuffer.append("getBusiDesc.json").toString();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// busId is sent as given, without the _1 suffix that queryBankList adds.
		params.add(new BasicNameValuePair("busId", busId));		
		
		return doGet(path, params);
	}
	
	public ApiResult queryUserCardRecord(String key, String bindCardNo) throws ParseException, IOException, CodedException{
		checkSession();
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		
		// cardId carries bindCardNo, and the path is keyed by the session login name.
		params.add(new BasicNameValuePair("cardId", bindCardNo));
		params.add(new BasicNameValuePair("userToken", AppConfig.transType.userToken));   
		String path = new StringBuffer().append(AppConfig.baseUrl).append("getUserCardRecord/")
				.append(AppConfig.transType.loginName).append(".json").toString();
		
		return doGet(path, params);
	}

	public ApiResult getParameter(String param, String param2) throws ParseException, IOException, CodedException{
		StringBuffer pathBuffer = new StringBuffer().append(AppConfig.baseUrl);
		String path = pathBuffer.append("getParameter.json").toString();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("key", param));
		// param2 must not be null: equals is called on it, so null throws NullPointerException. An
		// empty string just leaves out dictCode.
		if(!param2.equals("")){
			params.add(new BasicNameValuePair("dictCode", param2));
		}

		return doGet(path, params);
	}

	public ApiResult queryRechargeAmount(String mobile) throws ParseException,
			IOException, CodedException {
		StringBuffer pathBuffer = new StringBuffer().append(AppConfig.baseUrl);
		String path = pathBuffer.append("getRechargeAmount.json").toString();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// No session check or token. Only the mobile number picks the data returned.
		params.add(new BasicNameValuePair("mobile", mobile));
		return doGet(path, params);
	}

	public ApiResult queryRechargeMobile(String mobile) throws ParseException,
			IOException, CodedException {
		StringBuffer pathBuffer = new StringBuffer().append(AppConfig.baseUrl);
		String path = pathBuffer.append("getRechargeMobile.json").toString();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("mobile", mobile));
		return doGet(path, params);
	}

	public ApiResult deleteRechargeMobileHistory(String mobile, String mobileNo)
			throws ParseException, IOException, CodedException {
		StringBuffer pathBuffer = new StringBuffer().append(AppConfig.baseUrl);
		String path = pathBuffer.append("deleteRechargeMobileHis.json").toString();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The deletion is sent through doGet, not doDelete, with both numbers as parameters.
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("mobileNo", mobileNo));
		return doGet(path, params);
	}

	public ApiResult updateRechargeMobileMark(String mobile, String mobileNo, String mobileMark) throws ParseException, IOException, CodedException{
		StringBuffer pathBuffer = new StringBuffer().append(AppConfig.baseUrl);
		String path = pathBuffer.append("updateRechargeMobileMark.json").toString();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The mark update is also sent through doGet, with no session check.
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("mobileNo", mobileNo));
		params.add(new BasicNameValuePair("mobileMark", mobileMark));

		return doGet(path, params);
	}

	public ApiResult queryShuakaqiList(String model) throws ParseException,
			IOException, CodedException {
		StringBuffer pathBuffer = new StringBuffer().append(AppConfig.baseUrl);
		String path = pathBuffer.append("getShuakaqiList.json").toString();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The model argument is sent under the name version.
		params.add(new BasicNameValuePair("version", model));

		return doGet(path, params);
	}

}
