/*
 * Builds the session-bound transaction queries and the partner commit. Each method runs
 * checkSession, starts from the base list createParams(true) returns, and adds the business id,
 * the mobile number, the fixed channel code and the customer fields. It then sends the list with
 * the inherited doGet to a path under AppConfig.baseUrl. One instance is created lazily and shared
 * through getInstance.
 */
package com.fenvetix.cashier.network.api;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.net.CodedException;
import com.fenvetix.cashier.util.CommonUtils2;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;

public class TransactionApi extends BaseApi {
	private static TransactionApi transactionApi = null;
	/**
	 * The fixed value sent as chncode by all three methods; the same string is sent by
	 * BusinessApi.commitTransaction.
	 */
	private final String channelCode = "LAKALASH";
	private TransactionApi () {
	}

	/**
	 * On the first call, creates the instance and runs initialize; later calls return the same
	 * object.
	 */
	public static TransactionApi getInstance () throws NoSuchAlgorithmException {
		if (transactionApi == null) {
			transactionApi = new TransactionApi ();
			transactionApi.initialize ();
		}
		return transactionApi;
	}

	public ApiResult queryTradeRecord (String key, String mobile, String termid, String bkCustId, String bkCustLev, String ebkName, String ebkCode, String blName, String blCardNo, String bal) throws CodedException, ParseException, IOException {
		checkSession();
		String path = AppConfig.baseUrl;
		List<NameValuePair> params = createParams( true );
		params.add( new BasicNameValuePair( "busid", key ) );
		params.add( new BasicNameValuePair( "mobile", mobile ) );
		params.add( new BasicNameValuePair( "chncode", channelCode ) );
		params.add( new BasicNameValuePair( "bkcustid", bkCustId ) );
		params.add( new BasicNameValuePair( "bkcustlev", bkCustLev ) );
		params.add( new BasicNameValuePair( "ebkname", ebkName ) );
		params.add( new BasicNameValuePair( "ebkcode", ebkCode ) );
		params.add( new BasicNameValuePair( "blname", blName ) );
		// The card number goes through CommonUtils2.formatCardNo before being sent as pan. bal is
		// sent under the name curcode.
		params.add( new BasicNameValuePair( "pan", CommonUtils2.formatCardNo( blCardNo ) ) );
		params.add( new BasicNameValuePair( "curcode", bal ) );
		return doGet( path + "queryTrans.json", params );
	}

	public ApiResult commitTransactionByPartner (String key, String mobile, String termid,
	                                             String bkCustId, String bkCustLev,
	                                             String rownum)
	    throws CodedException,
	    ParseException, IOException {
		checkSession ();
		String path = AppConfig.baseUrl;
		List < NameValuePair > params = createParams (true);
		params.add (new BasicNameValuePair ("busid", key));
		params.add (new BasicNameValuePair ("mobile", mobile));
		params.add (new BasicNameValuePair ("chncode", channelCode));
		params.add (new BasicNameValuePair ("bkcustid", bkCustId));
		params.add (new BasicNameValuePair ("bkcustlev", bkCustLev));
		params.add (new BasicNameValuePair ("rownum", rownum));

		// Sent with doGet to the commit path that BusinessApi posts to. rownum is the only field
		// beyond the shared customer set.
		return doGet (path + "partner/commitTransactionS.json", params);
	}

	public ApiResult queryTransByCard (String key, String mobile, String termid,
	                                   String bkCustId, String bkCustLev, String blCardNo)
	    throws
	    CodedException,
	    ParseException, IOException {
		checkSession ();
		String path = AppConfig.baseUrl;
		List < NameValuePair > params = createParams (true);
		params.add (new BasicNameValuePair ("busid", key));
		params.add (new BasicNameValuePair ("mobile", mobile));
		params.add (new BasicNameValuePair ("chncode", channelCode));
		params.add (new BasicNameValuePair ("bkcustid", bkCustId));
		params.add (new BasicNameValuePair ("bkcustlev", bkCustLev));
		// Same request as queryTradeRecord, but limited to the card filter, without the bank, name
		// or balance fields.
		params.add (new BasicNameValuePair ("pan", CommonUtils2.formatCardNo (blCardNo)));

		return doGet (path + "queryTrans.json", params);
	}
}
