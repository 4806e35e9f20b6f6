/*
 * Lazily created singleton that runs two asynchronous HTTP calls and reports their outcome through
 * the caller's callback. getStaffList sends a GET with a names query and decodes the reply into a
 * staff list. noticeWithMarkdown renders markdown items to text, wraps them with a title for a
 * single mobile number, and POSTs the result as JSON. The push reply counts as success only if
 * every nested level is present and the innermost result reports success. storage() gives access
 * to the shared storage helper.
 */
package com.lanvitor.plugincenter.engine_lib.notice;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lanvitor.plugincenter.engine_lib.callback.INoticeCallback;
import com.lanvitor.plugincenter.engine_lib.entity.DingMsgContentBean;
import com.lanvitor.plugincenter.engine_lib.entity.DingTalkBean;
import com.lanvitor.plugincenter.engine_lib.entity.DingTalkResponse;
import com.lanvitor.plugincenter.engine_lib.entity.DingTalkResultBean;
import com.lanvitor.plugincenter.engine_lib.entity.MarkDownEditBean;
import com.lanvitor.plugincenter.engine_lib.entity.NoticeResponseData;
import com.lanvitor.plugincenter.engine_lib.entity.NoticeStaffBean;
import com.lanvitor.plugincenter.engine_lib.entity.request.NoticeRequestBean;
import com.lanvitor.plugincenter.engine_lib.network.HttpRequest;
import com.lanvitor.plugincenter.engine_lib.network.callback.HttpCallback;
import com.lanvitor.plugincenter.engine_lib.network.requestcall.PostRequest;
import com.lanvitor.plugincenter.engine_lib.util.JSONHelper;
import com.lanvitor.plugincenter.engine_lib.util.MarkDownParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NoticeManager {

    /**
     * volatile makes a thread that reads the field outside the lock see a fully constructed
     * instance.
     */
    private static volatile NoticeManager mInstance;

    public static NoticeManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (mInstance == null) {
            synchronized (NoticeManager.class) {
                if (mInstance == null) {
                    mInstance = new NoticeManager();
                }
            }
        }
        return mInstance;
    }

    private NoticeManager() {
    }


    /**
     * Static, so it works without getInstance. The first call builds the storage helper, which
     * throws if no application context is available yet.
     */
    public static NoticeStorageHelper storage() {
        return NoticeStorageHelper.getInstance();
    }

    /**
     * names goes out as one query parameter unchanged, and fields limits which staff attributes
     * the reply contains.
     */
    public void getStaffList(String names, final HttpCallback<List<NoticeStaffBean>> callback) {
        // The anonymous TypeToken subclass keeps the List element type, which erasure would lose,
        // so the reply decodes into NoticeStaffBean objects.
        Type type = new TypeToken<List<NoticeStaffBean>>() {
        }.getType();

        String url = "http://msgcenter.example/v1/contacts/user/name";
        HttpRequest.get()
                .url(url)
                .param("names", names)
                .param("fields", "id,userId,name,mobile,email,avatar")
                .build()
                .enqueue(type, new HttpCallback<List<NoticeStaffBean>>() {
                    @Override
                    public void onSucceed(List<NoticeStaffBean> list) {
                        callback.onSucceed(list);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        callback.onFailed(code, msg);
                    }
                });
    }

    /**
     * Only one recipient is supported. A null or empty mobile fails at once with code "-1" and
     * sends no request.
     */
    public void noticeWithMarkdown(String mobile, String title, List<MarkDownEditBean> markDownEditBeans, final INoticeCallback callback) {
        if (TextUtils.isEmpty(mobile)) {
            callback.onNoticeFailed("-1", "noticeWithMarkdown mobile null");
            return;
        }

        List<String> mobiles = new ArrayList<>();
        mobiles.add(mobile);

        DingMsgContentBean contentBean = new DingMsgContentBean();
        contentBean.setTitle(title);
        // MarkDownParser turns the edit items into the markdown text sent as the message body.
        contentBean.setText(MarkDownParser.parse(markDownEditBeans));

        // Request body: a one-element mobile list, the title and text content, and msgType
        // "markdown", serialized to JSON below.
        NoticeRequestBean bean = new NoticeRequestBean.Builder()
                .mobileList(mobiles)
                .msgContent(contentBean)
                .msgType("markdown")
                .build();

        String url = "http://msgcenter.example/v1/send/enterprise/push";

        ((PostRequest) HttpRequest.post()
                .url(url))
                .jsonStr(JSONHelper.toJson(bean))
                .build()
                .enqueue(NoticeResponseData.class, new HttpCallback<NoticeResponseData>() {

                    @Override
                    public void onSucceed(NoticeResponseData data) {
                        // Each nesting level is checked in order, and the first missing one ends
                        // the call, with the same string as code and message. For example, if
                        // getDingding and getResponse are present but getResult is null, the
                        // caller gets ERROR_DING_RESULT_EMPTY.
                        DingTalkBean ding = data.getDingding();
                        if (ding == null) {
                            callback.onNoticeFailed("ERROR_DATA_DING", "ERROR_DATA_DING");
                            return;
                        }

                        DingTalkResponse response = ding.getResponse();
                        if (response == null) {
                            callback.onNoticeFailed("ERROR_DING_RESPONSE_EMPTY", "ERROR_DING_RESPONSE_EMPTY");
                            return;
                        }


                        DingTalkResultBean resultBean = response.getResult();
                        if (resultBean == null) {
                            callback.onNoticeFailed("ERROR_DING_RESULT_EMPTY", "ERROR_DING_RESULT_EMPTY");
                            return;
                        }

                        // A complete chain whose result is not successful fails with
                        // ERROR_DING_FAILED. Only a complete, successful chain reaches
                        // onNoticeSuccess.
                        if (!resultBean.isSuccess()) {
                            callback.onNoticeFailed("ERROR_DING_FAILED", "ERROR_DING_FAILED");
                            return;
                        }

                        callback.onNoticeSuccess();
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        // Request-level failures go to the caller with the request layer's own
                        // code and message.
                        callback.onNoticeFailed(code, msg);
                    }
                });
    }

}
