/*
 * Sends an audio file's URL to a speech-to-text HTTP endpoint and returns the recognized text.
 * Shared Gson and OkHttpClient instances are created lazily with double-checked locking, so every
 * call reuses one client. syncAudioToText posts a multipart form, blocks on call.execute, parses
 * the JSON body into AudioText and returns its data's mediumtext. It returns null on an
 * IOException or when the response has no data. Because it blocks on the network, it must be
 * called off the Android main thread, as uploadAudio does on the IO scheduler.
 */
package com.lanvitor.android.sdk.media.widget.audio;

import com.google.gson.Gson;
import com.lanvitor.android.sdk.media.widget.audio.model.AudioText;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class TextTransformer {



	//================================ INTERNET SERVE =============================================

	private static final String USER_AGENT = "User-Agent";

	private static final String STD = "Lanvitor-Std-Response";

	private static final String APPNAME = "appname";
	private static final String VERSION = "version";

	private static final String TOKEN = "TT";
	private static final String SECURITY_TOKEN = "_security_token";

	private static volatile OkHttpClient okHttpClientInstance;
	private static volatile Gson gsonInstance;

	/**
	 * The volatile field makes the instance built inside the lock visible to threads that read it
	 * outside the lock. The second null check stops two threads that both passed the first check
	 * from each creating one.
	 */
	public static Gson gsonInstance() {
		if(gsonInstance == null){
			synchronized (TextTransformer.class){
				if(gsonInstance == null){
					gsonInstance = new Gson();
				}
			}
		}
		return gsonInstance;
	}

	public static OkHttpClient okHttpClientInstance() {
		if (okHttpClientInstance == null) {
			synchronized (TextTransformer.class) {
				if (okHttpClientInstance == null) {
					okHttpClientInstance = new OkHttpClient();
				}
			}
		}
		return okHttpClientInstance;
	}

	/**
	 * Blocks the calling thread for the whole round trip. The user token is sent under both token
	 * headers, and any response body is parsed the same way whatever its status.
	 */
	public static String syncAudioToText(String url, String userToken, String fileUrl, String
			fileType, int
			sampleRate) {
		MultipartBody multipartBody = new MultipartBody
				.Builder()
				.addFormDataPart("url", fileUrl)
				.addFormDataPart("format", fileType)
				.addFormDataPart("rate", String.valueOf(sampleRate))
				.build();
		Request request = new Request.Builder()
				.header(STD, "1")
				.header(USER_AGENT, "Android")
				.header(TOKEN, userToken)
				.header(SECURITY_TOKEN, userToken)
				.url(url)
				.post(multipartBody)
				.build();
		Call call = okHttpClientInstance().newCall(request);
		try {
			ResponseBody responseBody = call.execute().body();
			String buffer = responseBody.string();
			// Only IOException is caught: a Gson parse exception on a body that is not valid JSON
			// passes up to the caller, where uploadAudio turns it into onError.
			AudioText audioText = gsonInstance().fromJson(buffer, AudioText.class);
			// Returns null when the body parses to nothing or carries no data object.
			if (audioText != null && audioText.getData() != null) {
				return audioText.getData().getMediumtext();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

}
