/*
 * Fills in a MediaEntity's recognized text by sending its uploaded URL to a speech-to-text
 * service. syncProcess returns the entity untouched when the transformer settings lack a token or
 * host, or when the entity has no online path. Otherwise it calls the blocking
 * TextTransformer.syncAudioToText and stores the result, which can be null. asyncProcess does
 * nothing.
 */
package com.lanvitor.android.sdk.media.widget.audio;

import android.content.Context;
import android.text.TextUtils;

import com.lanvitor.android.sdk.media.core.PhoenixOption;
import com.lanvitor.android.sdk.media.core.listener.OnProcessorListener;
import com.lanvitor.android.sdk.media.core.listener.Processor;
import com.lanvitor.android.sdk.media.core.model.MediaEntity;

public class AudioToTextProcessor implements Processor {
	@Override
	public MediaEntity syncProcess(Context context, MediaEntity mediaEntity, PhoenixOption phoenixOption) {
		if(phoenixOption.getAudioTransformer() == null ||
				TextUtils.isEmpty(phoenixOption.getAudioTransformer().getUserToken()) ||
				TextUtils.isEmpty(phoenixOption.getAudioTransformer().getHost())) {
			return mediaEntity;
		}
		// The service is given the uploaded file's URL, not the local file, so the upload step
		// must run first.
		if(TextUtils.isEmpty(mediaEntity.getOnlinePath())){
			return mediaEntity;
		}

		if(phoenixOption.getAudioTransformer() != null && !TextUtils
				.isEmpty(phoenixOption.getAudioTransformer().getHost())) {
			// The endpoint is the host with /v1/voice.json appended; format wav and rate 8000
			// describe what AudioRecordView's mic source records.
			String audioText = TextTransformer.syncAudioToText(phoenixOption.getAudioTransformer()
			                                                               .getHost() + "/v1/voice" +
			                                                   ".json",
					phoenixOption.getAudioTransformer()
					             .getUserToken(), mediaEntity.getOnlinePath(), "wav", 8000);
			mediaEntity.setAudioText(audioText);
		}
		return mediaEntity;
	}

	@Override
	public void asyncProcess(Context context, final MediaEntity mediaEntity, final PhoenixOption
			phoenixOption, final OnProcessorListener onProcessorListener) {
	}
}
