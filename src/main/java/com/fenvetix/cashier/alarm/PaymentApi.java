/*
 * Builds name/value parameter lists for a payment terminal's server calls and hands them to
 * BaseApi's sendRequest or sendPublicRequest, with one public method per operation. Most methods
 * first call prepareRequest. They then put caller arguments under fixed wire keys and add the
 * session values AppConfig.TransType.userToken and AppConfig.terminalId. A busid code selects the
 * server operation, and the request posts to a path appended to AppConfig.baseUrl. Card-reading
 * methods take a SwiperInfo and add its track, PIN and chip fields. Arguments map to keys by
 * position, not by name, and parameter names often differ from the key they feed, so callers must
 * keep each method's argument order.
 */
package com.fenvetix.cashier.alarm;

import android.content.Context;

import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.device.driver.SwiperInfo;
import com.fenvetix.cashier.net.ApiResult;
import com.fenvetix.cashier.net.CodedException;
import com.fenvetix.cashier.network.api.BaseApi;
import com.fenvetix.cashier.util.CommonUtils2;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;

public class PaymentApi
        extends BaseApi {
    /**
     * Only getInstance reads or writes this field, under the class lock, so concurrent first calls
     * create a single object.
     */
    private static PaymentApi instance;
    /**
     * Sent as chncode by several card commit methods, while commitRemit17M takes its chncode from
     * an argument instead.
     */
    public static final String CHANNEL_CODE = "LAKALASH";

    /**
     * Private so callers go through getInstance, which calls init right after the first
     * construction.
     */
    private PaymentApi() {
    }

    /**
     * Synchronized on the class so two threads racing on first use cannot both see null and build
     * two objects; init runs once on that first creation and its NoSuchAlgorithmException reaches
     * the first caller.
     */
    public static synchronized PaymentApi getInstance() throws NoSuchAlgorithmException {
        if (instance == null) {
            instance = new PaymentApi();
            instance.init();
        }
        return instance;
    }

    /**
     * Key mapping by position: cardNo→mobile, pwd→srcsid, money→inpan after formatCardNo,
     * enctrack→amount, pinkey→otrack, info_C55→pinkey, moblieNo→issms, issms→mobileno, random→rnd.
     * mSwiperInfo must be non-null because getIcc55 is called on it.
     */
    public ApiResult commitCardTransaction(String cardNo, String pwd, String money,
                                           String enctrack, String pinkey,
                                           String info_C55,
                                           String moblieNo, String issms, String random, String chicode, SwiperInfo mSwiperInfo) throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("srcsid", pwd));
        // formatCardNo is applied before sending, so whatever it returns is what the server
        // receives as inpan.
        params.add(new BasicNameValuePair("inpan", CommonUtils2.formatCardNo(money)));
        params.add(new BasicNameValuePair("amount", enctrack));
        params.add(new BasicNameValuePair("otrack", pinkey));
        params.add(new BasicNameValuePair("pinkey", info_C55));
        params.add(new BasicNameValuePair("issms", moblieNo));
        params.add(new BasicNameValuePair("mobileno", issms));
        // Fixed channel pair; the same chntype literal and CHANNEL_CODE also appear in
        // commitDepositTransaction and commitInpanTransaction, while commitPosTransaction takes
        // chntype from an argument.
        params.add(new BasicNameValuePair("chntype", "02101"));
        params.add(new BasicNameValuePair("chncode", CHANNEL_CODE));
        params.add(new BasicNameValuePair("rnd", random));
        // getSeries is evaluated on every call, so each request carries whatever value it returns
        // at that moment.
        params.add(new BasicNameValuePair("series", CommonUtils2.getSeries()));

        // Session values are read from static AppConfig fields at call time, so they must already
        // be populated when this method runs.
        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("busid", "M90000"));
        // Chip block: added unless getIcc55 returns exactly the empty string. A null return is not
        // equal to "", so null also takes this branch; a non-empty value adds the five pairs pan,
        // posemc, icc55, cardsn and track2, and "" adds none.
        if (!"".equals(mSwiperInfo.getIcc55())) {
            params.add(new BasicNameValuePair("pan", mSwiperInfo.getMaskedPan()));
            params.add(new BasicNameValuePair("posemc", mSwiperInfo.getPosEmc()));
            params.add(new BasicNameValuePair("icc55", mSwiperInfo.getIcc55()));
            params.add(new BasicNameValuePair("cardsn", mSwiperInfo.getCardSequenceNumber()));
            params.add(new BasicNameValuePair("track2", mSwiperInfo.getTrack2()));
        }
        // concat appends the path directly, so AppConfig.baseUrl must already end with the
        // separator the path needs; a base ending in "/api/" yields
        // ".../api/partner/commitTransactionS.json".
        return sendRequest(AppConfig.baseUrl.concat("partner/commitTransactionS.json"), params);
    }

    /**
     * Posts to queryTrans.json with busid 177 and does not call prepareRequest first. The mobile
     * key comes from AppConfig.TransType.mobile rather than an argument. Mapping: cardNo→billno,
     * certNo→srcsid, certType→pinkey, certVeriCode→verCode, moblieNo→mobileno, issms→bankcode,
     * bankName→bankname.
     */
    public ApiResult commitInstallmentAlt(String cardNo, String certNo,
                                          String certType, String certVeriCode,
                                          String moblieNo, String issms, String bankName) throws ParseException, IOException, CodedException {
        // A StringBuffer builds the URL here, which gives the same result as baseUrl.concat, so
        // the same trailing-separator rule for baseUrl applies.
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.baseUrl).append("queryTrans.json");
        // The certType and certVeriCode slots in this log line are replaced by *** so those two
        // values never reach the log, while the card number, id and phone number are written as
        // given.
        CommonUtils2.log("err", "kaitong:  " + AppConfig.TransType.mobile
                + "---" + cardNo + "---" + certNo + "----" + "***" + "------" + "***" + "---" + moblieNo + "---" + issms + "  " + bankName);
        // Starts from buildBaseParams(true) instead of an empty list, and no userToken or termid
        // pair is added directly in this method.
        List params = buildBaseParams(true);
        params.add(new BasicNameValuePair("busid", "177"));
        params.add(new BasicNameValuePair("mobile", AppConfig.TransType.mobile));
        params.add(new BasicNameValuePair("billno", cardNo));
        params.add(new BasicNameValuePair("srcsid", certNo));
        params.add(new BasicNameValuePair("pinkey", certType));
        params.add(new BasicNameValuePair("verCode", certVeriCode));
        params.add(new BasicNameValuePair("mobileno", moblieNo));
        params.add(new BasicNameValuePair("bankcode", issms));
        params.add(new BasicNameValuePair("bankname", bankName));

        return sendRequest(sb.toString(), params);
    }

    /**
     * Mixes arguments with swiper data: cardNo→mobile, pwd→mobileno, money→mobileno2,
     * chicode→chgtype, while otrack, pinkey and rnd come from mSwiperInfo, which must be non-null.
     * busid M20020 and track1 are appended after the chip block, so both paths send them.
     */
    public ApiResult commitMobileTransaction(String cardNo, String pwd, String money,
                                             String chicode, SwiperInfo mSwiperInfo) throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("mobileno", pwd));
        params.add(new BasicNameValuePair("mobileno2", money));
        params.add(new BasicNameValuePair("chgtype", chicode));
        params.add(new BasicNameValuePair("otrack", mSwiperInfo.getEncTracks()));
        params.add(new BasicNameValuePair("pinkey", mSwiperInfo.getPinUpper()));
        params.add(new BasicNameValuePair("rnd", mSwiperInfo.getRnd()));
        params.add(new BasicNameValuePair("series", CommonUtils2.getSeries()));
        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("chntype", "02101"));
        params.add(new BasicNameValuePair("chncode", CHANNEL_CODE));
        // Tests for null, not for the empty string as the sibling methods do: an empty icc55 still
        // adds the chip pairs, and only null skips them. With chip data, amount is the fixed
        // literal 100; without it no amount pair is sent at all.
        if (mSwiperInfo.getIcc55() != null) {
            params.add(new BasicNameValuePair("amount", "100"));
            params.add(new BasicNameValuePair("pan", mSwiperInfo.getMaskedPan()));
            params.add(new BasicNameValuePair("posemc", mSwiperInfo.getPosEmc()));
            params.add(new BasicNameValuePair("icc55", mSwiperInfo.getIcc55()));
            params.add(new BasicNameValuePair("cardsn", mSwiperInfo.getCardSequenceNumber()));
            params.add(new BasicNameValuePair("track2", mSwiperInfo.getTrack2()));
        }
        params.add(new BasicNameValuePair("busid", "M20020"));
        params.add(new BasicNameValuePair("track1", mSwiperInfo.getTrack1()));

        return sendRequest(AppConfig.baseUrl.concat("partner/commitTransactionS.json"), params);
    }

    /**
     * Swiped bill commit with busid M20013 to partner/commitTransactionS.json: cardNo→mobile,
     * pwd→srcsid, money→billno, enctrack→amount, pinkey→otrack, info_C55→pinkey, rnd→rnd.
     * commitBillWithContext sends the same busid to commitTransaction.json instead.
     */
    public ApiResult commitBillTransaction(String cardNo, String pwd, String money,
                                           String enctrack, String pinkey, String info_C55,
                                           String rnd) throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("srcsid", pwd));
        params.add(new BasicNameValuePair("billno", money));
        params.add(new BasicNameValuePair("amount", enctrack));
        params.add(new BasicNameValuePair("otrack", pinkey));
        params.add(new BasicNameValuePair("pinkey", info_C55));
        params.add(new BasicNameValuePair("rnd", rnd));

        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        // Only busid and target path tell apart the bill-commit methods that share this key
        // layout, so a change to the common keys has to be repeated in each of them.
        params.add(new BasicNameValuePair("busid", "M20013"));
        return sendRequest(AppConfig.baseUrl.concat("partner/commitTransactionS.json"), params);
    }

    /**
     * Same shape as commitBillTransaction, except box→mobileno takes the place of amount and no
     * amount pair is sent; enctrack→otrack and pinkey→pinkey keep their own names. busid M20015,
     * partner path.
     */
    public ApiResult commitBillTransactionWithMobileNo(String cardNo, String pwd, String money,
                                                       String box, String enctrack, String pinkey,
                                                       String rnd) throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("srcsid", pwd));
        params.add(new BasicNameValuePair("billno", money));
        params.add(new BasicNameValuePair("mobileno", box));
        params.add(new BasicNameValuePair("otrack", enctrack));
        params.add(new BasicNameValuePair("pinkey", pinkey));
        params.add(new BasicNameValuePair("rnd", rnd));
        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("busid", "M20015"));

        return sendRequest(AppConfig.baseUrl.concat("partner/commitTransactionS.json"), params);
    }

    /**
     * Same key layout as commitBillTransaction; only busid M20012 and the plain
     * commitTransaction.json path differ.
     */
    public ApiResult commitBillTransactionWithCreditCode(String cardNo, String pwd, String money,
                                                         String enctrack, String pinkey, String info_C55,
                                                         String rnd) throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("srcsid", pwd));
        params.add(new BasicNameValuePair("billno", money));
        params.add(new BasicNameValuePair("amount", enctrack));
        params.add(new BasicNameValuePair("otrack", pinkey));
        params.add(new BasicNameValuePair("pinkey", info_C55));
        params.add(new BasicNameValuePair("rnd", rnd));

        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("busid", "M20012"));

        return sendRequest(AppConfig.baseUrl.concat("commitTransaction.json"), params);
    }

    /**
     * Same key layout as commitBillTransaction, with busid M20010 and commitTransaction.json.
     */
    public ApiResult commitBillTransactionWithOrder(String cardNo, String pwd, String money,
                                                    String enctrack, String pinkey, String info_C55,
                                                    String rnd) throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("srcsid", pwd));
        params.add(new BasicNameValuePair("billno", money));
        params.add(new BasicNameValuePair("amount", enctrack));
        params.add(new BasicNameValuePair("otrack", pinkey));
        params.add(new BasicNameValuePair("pinkey", info_C55));
        params.add(new BasicNameValuePair("rnd", rnd));
        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("busid", "M20010"));

        return sendRequest(AppConfig.baseUrl.concat("commitTransaction.json"), params);
    }

    /**
     * Here money→amount and box→mobileno, and no billno pair is sent; enctrack→otrack and
     * pinkey→pinkey. busid M20011 to commitTransaction.json.
     */
    public ApiResult commitBillTransactionWithAmount(String cardNo, String pwd, String money,
                                                     String box, String enctrack, String pinkey,
                                                     String rnd) throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("srcsid", pwd));
        params.add(new BasicNameValuePair("mobileno", box));
        params.add(new BasicNameValuePair("amount", money));
        params.add(new BasicNameValuePair("otrack", enctrack));
        params.add(new BasicNameValuePair("pinkey", pinkey));
        params.add(new BasicNameValuePair("rnd", rnd));
        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("busid", "M20011"));

        return sendRequest(AppConfig.baseUrl.concat("commitTransaction.json"), params);
    }

    /**
     * Same layout as commitBillTransactionWithCreditCode, distinguished only by busid M20016.
     */
    public ApiResult commitBillTransactionWithBank(String cardNo, String pwd, String money,
                                                   String enctrack, String pinkey, String info_C55,
                                                   String rnd) throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("srcsid", pwd));
        params.add(new BasicNameValuePair("billno", money));
        params.add(new BasicNameValuePair("amount", enctrack));
        params.add(new BasicNameValuePair("otrack", pinkey));
        params.add(new BasicNameValuePair("pinkey", info_C55));
        params.add(new BasicNameValuePair("rnd", rnd));
        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("busid", "M20016"));

        return sendRequest(AppConfig.baseUrl.concat("commitTransaction.json"), params);
    }


    /**
     * Same layout as commitBillTransactionWithCreditCode, distinguished only by busid M20014.
     */
    public ApiResult commitBillTransactionWithCard(String cardNo, String pwd, String money,
                                                   String enctrack, String pinkey, String info_C55,
                                                   String rnd) throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("srcsid", pwd));
        params.add(new BasicNameValuePair("billno", money));
        params.add(new BasicNameValuePair("amount", enctrack));
        params.add(new BasicNameValuePair("otrack", pinkey));
        params.add(new BasicNameValuePair("pinkey", info_C55));
        params.add(new BasicNameValuePair("rnd", rnd));

        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("busid", "M20014"));

        return sendRequest(AppConfig.baseUrl.concat("commitTransaction.json"), params);
    }

    /**
     * Posts to login.json with busid M10003. mcid→mobile and chicode→termid, so the terminal id
     * comes from the caller rather than AppConfig.terminalId, and whatever userToken AppConfig
     * already holds is sent along.
     */
    public ApiResult login(String mcid, String chicode) throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", mcid));
        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", chicode));
        params.add(new BasicNameValuePair("busid", "M10003"));
        // IMEI and IMSI are read through CommonUtils2 at call time and sent exactly as returned.
        params.add(new BasicNameValuePair("imei", CommonUtils2.getImei()));
        params.add(new BasicNameValuePair("imsi", CommonUtils2.getImsi()));

        return sendRequest(AppConfig.baseUrl.concat("login.json"), params);
    }

    /**
     * Posts to checkin.json with busid M10002. mId→mobile and batchNo→termid, so this also takes
     * the terminal id from an argument.
     */
    public ApiResult checkin(String mId, String batchNo) throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", mId));
        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", batchNo));
        params.add(new BasicNameValuePair("busid", "M10002"));
        return sendRequest(AppConfig.baseUrl.concat("checkin.json"), params);
    }

    /**
     * Deposit commit with busid M80001: money→billno after formatCardNo, enctrack→amount,
     * pinkey→savMark, info_C55→itemId, moblieNo→orderId, fullName→fee, bankCard→bkcustid,
     * custLevel→bkcustlev. otrack, pinkey and rnd come from mSwiperInfo, which must be non-null.
     */
    public ApiResult commitDepositTransaction(String cardNo, String pwd, String money,
                                              String enctrack, String pinkey, String info_C55,
                                              String moblieNo, String fullName, String idType, String bankCard,
                                              String custLevel, SwiperInfo mSwiperInfo) throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("srcsid", pwd));
        params.add(new BasicNameValuePair("billno", CommonUtils2.formatCardNo(money)));
        params.add(new BasicNameValuePair("amount", enctrack));
        params.add(new BasicNameValuePair("otrack", mSwiperInfo.getEncTracks()));
        // The key pinkey gets getPinUpper from the swiper, while the pinkey argument goes out
        // under savMark on the next line.
        params.add(new BasicNameValuePair("pinkey", mSwiperInfo.getPinUpper()));
        params.add(new BasicNameValuePair("savMark", pinkey));

        params.add(new BasicNameValuePair("rnd", mSwiperInfo.getRnd()));
        params.add(new BasicNameValuePair("itemId", info_C55));
        params.add(new BasicNameValuePair("orderId", moblieNo));
        params.add(new BasicNameValuePair("fee", fullName));
        params.add(new BasicNameValuePair("chncode", CHANNEL_CODE));

        params.add(new BasicNameValuePair("bkcustid", bankCard));
        params.add(new BasicNameValuePair("bkcustlev", custLevel));


        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("busid", "M80001"));
        params.add(new BasicNameValuePair("chntype", "02101"));
        // Same rule as commitCardTransaction: only an exact "" from getIcc55 omits the five chip
        // pairs, and null includes them.
        if (!"".equals(mSwiperInfo.getIcc55())) {
            params.add(new BasicNameValuePair("pan", mSwiperInfo.getMaskedPan()));
            params.add(new BasicNameValuePair("posemc", mSwiperInfo.getPosEmc()));
            params.add(new BasicNameValuePair("icc55", mSwiperInfo.getIcc55()));
            params.add(new BasicNameValuePair("cardsn", mSwiperInfo.getCardSequenceNumber()));
            params.add(new BasicNameValuePair("track2", mSwiperInfo.getTrack2()));
        }

        return sendRequest(AppConfig.baseUrl.concat("partner/commitTransactionS.json"), params);
    }


    /**
     * busid 17M to commitRemitTransaction.json: money→billno after formatCardNo, enctrack→amount,
     * pinkey→otrack, info_C55→pinkey, moblieNo→savMark, rnd→rnd, fullName→itemId, idType→orderId,
     * bankCard→fee, psw→chncode.
     */
    public ApiResult commitRemit17M(String cardNo, String pwd, String money,
                                    String enctrack, String pinkey, String info_C55,
                                    String moblieNo, String rnd, String fullName, String idType, String bankCard,
                                    String psw) throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("srcsid", pwd));
        params.add(new BasicNameValuePair("billno", CommonUtils2.formatCardNo(money)));
        params.add(new BasicNameValuePair("amount", enctrack));
        params.add(new BasicNameValuePair("otrack", pinkey));
        params.add(new BasicNameValuePair("pinkey", info_C55));
        params.add(new BasicNameValuePair("savMark", moblieNo));
        params.add(new BasicNameValuePair("rnd", rnd));
        params.add(new BasicNameValuePair("itemId", fullName));
        params.add(new BasicNameValuePair("orderId", idType));
        params.add(new BasicNameValuePair("fee", bankCard));
        // chncode is whatever the caller passes last, not CHANNEL_CODE, so the caller chooses the
        // channel code for this request.
        params.add(new BasicNameValuePair("chncode", psw));

        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("busid", "17M"));

        return sendRequest(AppConfig.baseUrl.concat("commitRemitTransaction.json"), params);
    }


    /**
     * Same mapping as commitRemit17M for its first ten arguments, but money goes out unformatted
     * and no fee or chncode pair is sent; busid M80002.
     */
    public ApiResult commitRemitWithItem(String cardNo, String pwd, String money,
                                         String enctrack, String pinkey, String info_C55,
                                         String moblieNo, String rnd, String fullName, String idType) throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("srcsid", pwd));
        params.add(new BasicNameValuePair("billno", money));
        params.add(new BasicNameValuePair("amount", enctrack));
        params.add(new BasicNameValuePair("otrack", pinkey));
        params.add(new BasicNameValuePair("pinkey", info_C55));
        params.add(new BasicNameValuePair("savMark", moblieNo));
        params.add(new BasicNameValuePair("rnd", rnd));
        params.add(new BasicNameValuePair("itemId", fullName));
        params.add(new BasicNameValuePair("orderId", idType));

        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("busid", "M80002"));

        return sendRequest(AppConfig.baseUrl.concat("commitRemitTransaction.json"), params);
    }


    /**
     * Query with busid M50004 to queryTrans.json: cardNo→mobile, pwd→billno, money→amount,
     * host→mobileno, plus userToken and termid added directly.
     */
    public ApiResult queryBill(String cardNo, String pwd, String money,
                               String host) throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("billno", pwd));
        params.add(new BasicNameValuePair("amount", money));
        params.add(new BasicNameValuePair("mobileno", host));

        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("busid", "M50004"));

        return sendRequest(AppConfig.baseUrl.concat("queryTrans.json"), params);
    }


    /**
     * busid M50008. The list comes from buildBaseParams(true), so this method adds no userToken or
     * termid pair directly.
     */
    public ApiResult queryBillWithList(String cardNo, String pwd, String money)
            throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = buildBaseParams(true);
        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("billno", pwd));
        params.add(new BasicNameValuePair("amount", money));

        params.add(new BasicNameValuePair("busid", "M50008"));

        return sendRequest(AppConfig.baseUrl.concat("queryTrans.json"), params);
    }

    /**
     * busid M50001 to the partner path. pwd is formatted with formatCardNo and sent as inpan;
     * money→amount, enctrack→otrack, pinkey→pinkey, info_C55→issms, moblieNo→mobileno, status→rnd,
     * track1→track1. mSwiperInfo must be non-null.
     */
    public ApiResult commitInpanTransaction(String cardNo, String pwd, String money,
                                            String enctrack, String pinkey, String info_C55,
                                            String moblieNo, String status, String track1, SwiperInfo mSwiperInfo) throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("inpan", CommonUtils2.formatCardNo(pwd)));
        params.add(new BasicNameValuePair("amount", money));
        params.add(new BasicNameValuePair("otrack", enctrack));

        params.add(new BasicNameValuePair("pinkey", pinkey));
        params.add(new BasicNameValuePair("issms", info_C55));
        params.add(new BasicNameValuePair("mobileno", moblieNo));
        params.add(new BasicNameValuePair("rnd", status));


        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));

        params.add(new BasicNameValuePair("chntype", "02101"));
        params.add(new BasicNameValuePair("series", CommonUtils2.getSeries()));
        params.add(new BasicNameValuePair("chncode", CHANNEL_CODE));
        params.add(new BasicNameValuePair("busid", "M50001"));
        params.add(new BasicNameValuePair("track1", track1));
        // Chip pairs follow the same empty-string test as commitCardTransaction, so a null icc55
        // still adds them.
        if (!"".equals(mSwiperInfo.getIcc55())) {
            params.add(new BasicNameValuePair("pan", mSwiperInfo.getMaskedPan()));
            params.add(new BasicNameValuePair("posemc", mSwiperInfo.getPosEmc()));
            params.add(new BasicNameValuePair("icc55", mSwiperInfo.getIcc55()));
            params.add(new BasicNameValuePair("cardsn", mSwiperInfo.getCardSequenceNumber()));
            params.add(new BasicNameValuePair("track2", mSwiperInfo.getTrack2()));
        }
        return sendRequest(AppConfig.baseUrl.concat("partner/commitTransactionS.json"), params);
    }


    /**
     * busid M50007 with buildBaseParams(true); money→mobileno, and no amount pair is sent.
     */
    public ApiResult queryBillByMobileNo(String cardNo, String pwd, String money)
            throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = buildBaseParams(true);
        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("billno", pwd));
        params.add(new BasicNameValuePair("mobileno", money));

        params.add(new BasicNameValuePair("busid", "M50007"));
        return sendRequest(AppConfig.baseUrl.concat("queryTrans.json"), params);
    }

    /**
     * POS commit with busid M30000: moblieNo→chntype, cardNo→mobile, enctrack→otrack, pinkey→rnd,
     * info_C55→pinkey, status→posemc, posemc→icc55, icc55→cardsn, cardsn→track2, innerMsg→track1,
     * track2→pan. chntype is caller-supplied here rather than the 02101 literal.
     */
    public ApiResult commitPosTransaction(String cardNo, String enctrack, String pinkey,
                                          String info_C55, String moblieNo, String status,
                                          String posemc, String icc55,
                                          String cardsn, String track2, String innerMsg) throws ParseException, IOException,
            CodedException {
        prepareRequest();
        List params = new ArrayList();
        params.add(new BasicNameValuePair("chntype", moblieNo));
        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("otrack", enctrack));
        params.add(new BasicNameValuePair("rnd", pinkey));
        params.add(new BasicNameValuePair("pinkey", info_C55));

        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("busid", "M30000"));
        params.add(new BasicNameValuePair("posemc", status));
        params.add(new BasicNameValuePair("icc55", posemc));
        params.add(new BasicNameValuePair("cardsn", icc55));
        params.add(new BasicNameValuePair("track2", cardsn));
        params.add(new BasicNameValuePair("series", CommonUtils2.getSeries()));
        params.add(new BasicNameValuePair("track1", innerMsg));
        // pan is added only when the argument named posemc, the one sent as icc55, is non-null and
        // non-empty. posemc = "" leaves pan out even if track2 holds a value. posemc = null never
        // reaches length() because && stops at the null test.
        if ((posemc != null) && (posemc.length() != 0)) {
            params.add(new BasicNameValuePair("pan", track2));
        }
        params.add(new BasicNameValuePair("chncode", CHANNEL_CODE));
        return sendRequest(AppConfig.baseUrl.concat("partner/commitTransactionS.json"), params);
    }

    public ApiResult queryViolationCarTypes()
            throws ParseException, IOException, CodedException {
        new ArrayList();
        // Uses sendPublicRequest with null parameters and without calling prepareRequest, so this
        // method adds no token, terminal id or busid.
        return sendPublicRequest(AppConfig.baseUrl.concat("getViolationsVoitureType.json"), null);
    }

    /**
     * busid M50005 with buildBaseParams(true): cardNo→mobile, pwd→billno, money→amount,
     * time→mobileno. queryBillWithContext builds the same request.
     */
    public ApiResult queryBillByMobileAndUser(String cardNo, String pwd, String money, String time)
            throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = buildBaseParams(true);
        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("billno", pwd));
        params.add(new BasicNameValuePair("amount", money));
        params.add(new BasicNameValuePair("mobileno", time));

        params.add(new BasicNameValuePair("busid", "M50005"));

        return sendRequest(AppConfig.baseUrl.concat("queryTrans.json"), params);
    }

    /**
     * Same pairs and base list as queryBillByMobileAndUser; only busid differs, using the short
     * code 199.
     */
    public ApiResult queryBillWithMobileNoAlt(String cardNo, String pwd, String money, String time)
            throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = buildBaseParams(true);
        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("billno", pwd));
        params.add(new BasicNameValuePair("amount", money));
        params.add(new BasicNameValuePair("mobileno", time));

        params.add(new BasicNameValuePair("busid", "199"));

        return sendRequest(AppConfig.baseUrl.concat("queryTrans.json"), params);
    }

    /**
     * Same four keys as queryBillByMobileAndUser, but starts from an empty list and adds userToken
     * and termid itself; busid M50006.
     */
    public ApiResult queryBillByNumber(String cardNo, String pwd, String money, String time)
            throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();
        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("billno", pwd));
        params.add(new BasicNameValuePair("amount", money));
        params.add(new BasicNameValuePair("mobileno", time));


        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("busid", "M50006"));

        return sendRequest(AppConfig.baseUrl.concat("queryTrans.json"), params);
    }

    /**
     * busid M50003: client→mobile, host→amount, money→mobileno, with no billno pair.
     */
    public ApiResult queryBillByAmount(String client, String host, String money)
            throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();
        params.add(new BasicNameValuePair("mobile", client));
        params.add(new BasicNameValuePair("amount", host));
        params.add(new BasicNameValuePair("mobileno", money));


        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("busid", "M50003"));

        return sendRequest(AppConfig.baseUrl.concat("queryTrans.json"), params);
    }

    /**
     * Argument names match their keys here: mobile, billno and amount, with busid M50002.
     */
    public ApiResult queryBillByBillNo(String mobile, String billNo, String amount)
            throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("billno", billNo));
        params.add(new BasicNameValuePair("amount", amount));


        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("busid", "M50002"));

        return sendRequest(AppConfig.baseUrl.concat("queryTrans.json"), params);
    }

    /**
     * busid M50010 to the partner path: client→mobile, host→billno after formatCardNo,
     * money→blname, info_C55→bankname, moblieNo→ebkcode, status→qscode, cvn2→ebkname,
     * track1→amount, innerMsg→mobileno, account→tranType, fullName→remark, bankCard→bkcustid,
     * idType→bkcustlev.
     */
    public ApiResult commitRemitWithBank(String client, String host, String money,
                                         String info_C55, String moblieNo, String status,
                                         String cvn2, String track1, String innerMsg, String account,
                                         String fullName, String openBankNo, String bankCard, String idType, SwiperInfo mSwiperInfo)
            throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", client));
        params.add(new BasicNameValuePair("billno", CommonUtils2.formatCardNo(host)));
        params.add(new BasicNameValuePair("blname", money));
        params.add(new BasicNameValuePair("bankname", info_C55));
        params.add(new BasicNameValuePair("ebkcode", moblieNo));
        params.add(new BasicNameValuePair("qscode", status));
        params.add(new BasicNameValuePair("ebkname", cvn2));
        params.add(new BasicNameValuePair("amount", track1));
        params.add(new BasicNameValuePair("mobileno", innerMsg));
        params.add(new BasicNameValuePair("tranType", account));
        params.add(new BasicNameValuePair("remark", fullName));


        params.add(new BasicNameValuePair("chncode", CHANNEL_CODE));
        params.add(new BasicNameValuePair("bkcustid", bankCard));
        params.add(new BasicNameValuePair("bkcustlev", idType));

        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("busid", "M50010"));
        return sendRequest(AppConfig.baseUrl.concat("partner/commitTransactionS.json"), params);
    }

    /**
     * busid M50020 to queryTrans.json. cardNo→mobile, pwd→subbusid and money→billno are always
     * sent. The rest are skipped when their argument is the empty string; for example, host = ""
     * with status = "12.00" sends amount but no jfdate. host, info_C55, moblieNo, status and
     * random must be non-null, since equals is called on each.
     */
    public ApiResult commitUtilityBill(String cardNo, String pwd,
                                       String money, String host, String info_C55,
                                       String moblieNo, String status, String random, String chicode)
            throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("subbusid", pwd));
        params.add(new BasicNameValuePair("billno", money));
        if (!host.equals(""))
            params.add(new BasicNameValuePair("jfdate", host));
        if (!info_C55.equals(""))
            params.add(new BasicNameValuePair("carno", info_C55));
        if (!moblieNo.equals(""))
            params.add(new BasicNameValuePair("pztype", moblieNo));
        if (!status.equals(""))
            params.add(new BasicNameValuePair("amount", status));
        if (!random.equals(""))
            params.add(new BasicNameValuePair("custid", random));
        // productid is only sent together with a customer id
        if (!random.equals(""))
            params.add(new BasicNameValuePair("productid", chicode));
        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        // queryUtilityBillWithList sends the same busid M50020 with a different optional key set.
        params.add(new BasicNameValuePair("busid", "M50020"));
        return sendRequest(AppConfig.baseUrl.concat("queryTrans.json"), params);
    }


    /**
     * Optional mobileno and jfdate are skipped on null, not on the empty string as in
     * commitUtilityBill. Mapping: pwd→mobile, money→billno, host→subbusid, info_C55→amount,
     * random→pztype, chicode→carno, custid, productid, enctrack→otrack, pinkey, rnd.
     */
    public ApiResult commitUtilityBillAlt(String cardNo, String pwd,
                                          String money, String host, String info_C55,
                                          String moblieNo, String status,
                                          String random, String chicode, String custid,
                                          String productid, String enctrack, String pinkey,
                                          String rnd)
            throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", pwd));
        params.add(new BasicNameValuePair("billno", money));
        params.add(new BasicNameValuePair("subbusid", host));
        params.add(new BasicNameValuePair("amount", info_C55));
        if (moblieNo != null)
            params.add(new BasicNameValuePair("mobileno", moblieNo));
        if (status != null)
            params.add(new BasicNameValuePair("jfdate", status));
        params.add(new BasicNameValuePair("pztype", random));
        params.add(new BasicNameValuePair("carno", chicode));
        params.add(new BasicNameValuePair("custid", custid));
        params.add(new BasicNameValuePair("productid", productid));
        params.add(new BasicNameValuePair("otrack", enctrack));
        params.add(new BasicNameValuePair("pinkey", pinkey));
        params.add(new BasicNameValuePair("rnd", rnd));

        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));

        // cardNo picks the operation: non-null adds srcsid and busid M80003, while null sends
        // busid M80004 with no srcsid. An empty string counts as non-null and takes the first
        // branch.
        if (cardNo != null) {
            params.add(new BasicNameValuePair("srcsid", cardNo));
            params.add(new BasicNameValuePair("busid", "M80003"));
        } else {
            params.add(new BasicNameValuePair("busid", "M80004"));
        }
        return sendRequest(AppConfig.baseUrl.concat("commitTransaction.json"), params);
    }


    /**
     * busid M50020 with buildBaseParams(true): cardNo→mobile, pwd→billno, money→subbusid,
     * host→amount are always sent. info_C55→mobileno, moblieNo→jfdate and status→blpw are each
     * sent only when non-null.
     */
    public ApiResult queryUtilityBillWithList(String cardNo, String pwd,
                                              String money, String host,
                                              String info_C55, String moblieNo,
                                              String status)
            throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = buildBaseParams(true);
        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("billno", pwd));
        params.add(new BasicNameValuePair("subbusid", money));

        params.add(new BasicNameValuePair("amount", host));
        if (info_C55 != null)
            params.add(new BasicNameValuePair("mobileno", info_C55));
        if (moblieNo != null)
            params.add(new BasicNameValuePair("jfdate", moblieNo));
        if (status != null)
            params.add(new BasicNameValuePair("blpw", status));
        params.add(new BasicNameValuePair("busid", "M50020"));
        return sendRequest(AppConfig.baseUrl.concat("queryTrans.json"), params);
    }

    /**
     * Branches on cardNo like commitUtilityBillAlt (srcsid plus M80003, or M80004 without srcsid).
     * Instead of pztype, carno, custid and productid, it sends an optional blpw taken from random
     * when that is non-null.
     */
    public ApiResult commitBillTransactionWithAmountAlt(String cardNo, String pwd,
                                                        String money, String host,
                                                        String info_C55, String moblieNo,
                                                        String status, String random,
                                                        String enctrack,
                                                        String pinkey, String rnd)
            throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", pwd));
        params.add(new BasicNameValuePair("billno", money));
        params.add(new BasicNameValuePair("subbusid", host));
        params.add(new BasicNameValuePair("amount", info_C55));
        if (moblieNo != null)
            params.add(new BasicNameValuePair("mobileno", moblieNo));
        if (status != null)
            params.add(new BasicNameValuePair("jfdate", status));
        if (random != null)
            params.add(new BasicNameValuePair("blpw", random));
        params.add(new BasicNameValuePair("otrack", enctrack));
        params.add(new BasicNameValuePair("pinkey", pinkey));
        params.add(new BasicNameValuePair("rnd", rnd));

        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));

        if (cardNo != null) {
            params.add(new BasicNameValuePair("srcsid", cardNo));
            params.add(new BasicNameValuePair("busid", "M80003"));
        } else {
            params.add(new BasicNameValuePair("busid", "M80004"));
        }
        return sendRequest(AppConfig.baseUrl.concat("commitTransaction.json"), params);
    }


    /**
     * Bill creation through sendPublicRequest, with no prepareRequest call and no session token or
     * terminal id. No MAC is computed here; the given mac and macType are sent unchanged.
     */
    public ApiResult createBill(String ver, String merId,
                                String orderId, String amount,
                                String minCode, String macType,
                                String mac, String expiredTime,
                                String desc, String randNum,
                                String productName
    )
            throws CodedException, ParseException, IOException, NoSuchAlgorithmException {
        List params = new ArrayList();

        // Logs every field, including mac, as given; redirectURL shows nothing after it because
        // the request sends an empty redirectURL.
        CommonUtils2.log("err", "ver:" + ver + " merId:" + merId
                + " orderId:" + orderId + " amount:" + amount + " minCode:" + minCode + "  expriredtime:" + expiredTime + "  randnum" + randNum +
                "  mactype:" + macType + " mac:" + mac + " desc:" + desc + " productName:" + productName + "  redirectURL:");
        params.add(new BasicNameValuePair("ver", ver));
        params.add(new BasicNameValuePair("merId", merId));
        params.add(new BasicNameValuePair("orderId", orderId));
        params.add(new BasicNameValuePair("amount", amount));
        params.add(new BasicNameValuePair("minCode", minCode));


        // The key is spelled expriredtime, so changing the spelling changes the key name the
        // server receives.
        params.add(new BasicNameValuePair("expriredtime", expiredTime));
        params.add(new BasicNameValuePair("randnum", randNum));

        params.add(new BasicNameValuePair("macType", macType));
        params.add(new BasicNameValuePair("mac", mac));
        // Encoding desc to UTF-8 bytes and decoding them back gives an equal string for
        // well-formed text. desc must be non-null, and an UnsupportedEncodingException from either
        // call is an IOException, so the throws clause covers it.
        params.add(new BasicNameValuePair("desc", new String(desc.getBytes("UTF-8"), "UTF-8")));
        params.add(new BasicNameValuePair("productName", productName));
        // redirectURL is always sent as an empty string rather than left out.
        params.add(new BasicNameValuePair("redirectURL", ""));
        return sendPublicRequest(AppConfig.baseUrl.concat("createBill.json"), params);
    }

    /**
     * busid 168 to queryRemitTrans.json, using commitRemitWithBank's first ten keys:
     * cardNo→mobile, pwd→billno unformatted, money→blname, host→bankname, info_C55→ebkcode,
     * moblieNo→qscode, status→ebkname, random→amount, chicode→mobileno, card→tranType.
     */
    public ApiResult queryRemitStatus(String cardNo, String pwd,
                                      String money, String host,
                                      String info_C55, String moblieNo,
                                      String status, String random,
                                      String chicode, String card)
            throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();
        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("billno", pwd));
        params.add(new BasicNameValuePair("blname", money));
        params.add(new BasicNameValuePair("bankname", host));
        params.add(new BasicNameValuePair("ebkcode", info_C55));

        params.add(new BasicNameValuePair("qscode", moblieNo));
        params.add(new BasicNameValuePair("ebkname", status));
        params.add(new BasicNameValuePair("amount", random));
        params.add(new BasicNameValuePair("mobileno", chicode));
        params.add(new BasicNameValuePair("tranType", card));

        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));

        params.add(new BasicNameValuePair("busid", "168"));
        return sendRequest(AppConfig.baseUrl.concat("queryRemitTrans.json"), params);
    }

    /**
     * busid 169 to commitRemitTransaction.json: cardNo→mobile, pwd→srcsid, money→billno,
     * host→amount, info_C55→otrack, moblieNo→pinkey, status→savMark, random→rnd, chicode→itemId,
     * enctrack→orderId, pinkey→fee.
     */
    public ApiResult commitRemitTransactionAlt(String cardNo, String pwd,
                                               String money, String host,
                                               String info_C55, String moblieNo,
                                               String status, String random, String chicode,
                                               String enctrack, String pinkey)
            throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();

        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("srcsid", pwd));
        params.add(new BasicNameValuePair("billno", money));
        params.add(new BasicNameValuePair("amount", host));
        params.add(new BasicNameValuePair("otrack", info_C55));
        params.add(new BasicNameValuePair("pinkey", moblieNo));
        params.add(new BasicNameValuePair("savMark", status));
        params.add(new BasicNameValuePair("rnd", random));
        params.add(new BasicNameValuePair("itemId", chicode));
        params.add(new BasicNameValuePair("orderId", enctrack));
        params.add(new BasicNameValuePair("fee", pinkey));

        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));

        params.add(new BasicNameValuePair("busid", "169"));
        return sendRequest(AppConfig.baseUrl.concat("commitRemitTransaction.json"), params);
    }

    /**
     * busid 16M through queryTrans.json without prepareRequest; mobile again comes from
     * AppConfig.TransType.mobile. Compared with commitInstallmentAlt it adds installment from
     * certVeriCode and desc from moblieNo, with issms→verCode, mobileNo→mobileno,
     * bankCode→bankcode.
     */
    public ApiResult commitInstallment(String cardNo, String certNo,
                                       String certType, String certVeriCode,
                                       String moblieNo, String issms, String mobileNo, String bankCode, String bankName)
            throws ParseException, IOException, CodedException {
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.baseUrl).append("queryTrans.json");
        // *** replaces the certType and issms slots, so the value sent as verCode stays out of the
        // log, while certVeriCode, sent as installment, is written.
        CommonUtils2.log("err", "kaitong:  " + AppConfig.TransType.mobile
                + "---" + cardNo + "---" + certNo + "----" + "***" + "---" + certVeriCode + "---" + moblieNo + "---" + "***"
                + "---" + mobileNo + "---" + bankCode + "  " + bankName);
        List params = buildBaseParams(true);
        params.add(new BasicNameValuePair("busid", "16M"));
        params.add(new BasicNameValuePair("mobile", AppConfig.TransType.mobile));
        params.add(new BasicNameValuePair("billno", cardNo));
        params.add(new BasicNameValuePair("srcsid", certNo));
        params.add(new BasicNameValuePair("pinkey", certType));
        params.add(new BasicNameValuePair("installment", certVeriCode));
        params.add(new BasicNameValuePair("desc", moblieNo));
        params.add(new BasicNameValuePair("verCode", issms));
        params.add(new BasicNameValuePair("mobileno", mobileNo));
        params.add(new BasicNameValuePair("bankcode", bankCode));
        params.add(new BasicNameValuePair("bankname", bankName));

        return sendRequest(sb.toString(), params);
    }

    /**
     * Produces the same request as queryBillByMobileAndUser: busid M50005, the same four keys and
     * the same base list.
     */
    public ApiResult queryBillWithContext(Context context, String cardNo, String pwd, String money, String time)
            throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = buildBaseParams(true);
        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("billno", pwd));
        params.add(new BasicNameValuePair("amount", money));
        params.add(new BasicNameValuePair("mobileno", time));

        params.add(new BasicNameValuePair("busid", "M50005"));
        return sendRequest(AppConfig.baseUrl.concat("queryTrans.json"), params);


    }

    /**
     * Same keys and busid M20013 as commitBillTransaction, but host→amount, info_C55→otrack,
     * moblieNo→pinkey, status→rnd, and the target is commitTransaction.json rather than the
     * partner path.
     */
    public ApiResult commitBillWithContext(Context context, String cardNo, String pwd,
                                           String money, String host, String info_C55,
                                           String moblieNo, String status)
            throws ParseException, IOException, CodedException {
        prepareRequest();
        List params = new ArrayList();
        params.add(new BasicNameValuePair("mobile", cardNo));
        params.add(new BasicNameValuePair("srcsid", pwd));
        params.add(new BasicNameValuePair("billno", money));
        params.add(new BasicNameValuePair("amount", host));
        params.add(new BasicNameValuePair("otrack", info_C55));
        params.add(new BasicNameValuePair("pinkey", moblieNo));
        params.add(new BasicNameValuePair("rnd", status));

        params.add(new BasicNameValuePair("userToken", AppConfig.TransType.userToken));
        params.add(new BasicNameValuePair("termid", AppConfig.terminalId));
        params.add(new BasicNameValuePair("busid", "M20013"));
        return sendRequest(AppConfig.baseUrl.concat("commitTransaction.json"), params);

    }
}
