/*
 * Static converters between this SDK's clip, effect and config structs and the editor library's
 * types, used by AliVideoEditor. Clip times are copied unchanged in both directions, while effect
 * times are multiplied by 1000. Video output settings other than width and height are fixed for
 * every conversion.
 */
package com.lanvitor.android.sdk.scmedia.api.editor.aliyun;

import com.aliyun.svideo.sdk.external.struct.common.AliyunClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.AliyunImageClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.effect.EffectBean;
import com.aliyun.svideo.sdk.external.struct.effect.EffectPicture;
import com.lanvitor.android.sdk.scmedia.api.editor.struct.MediaConfig;
import com.lanvitor.android.sdk.scmedia.api.editor.struct.SCCClip;
import com.lanvitor.android.sdk.scmedia.api.editor.struct.SCCImageClip;
import com.lanvitor.android.sdk.scmedia.api.editor.struct.SCCVideoClip;
import com.lanvitor.android.sdk.scmedia.api.effect.BaseEffect;
import com.lanvitor.android.sdk.scmedia.api.effect.EffectColorFilter;
import com.lanvitor.android.sdk.scmedia.api.effect.EffectMusic;
import com.lanvitor.android.sdk.scmedia.api.effect.EffectStaticImage;
import com.lanvitor.android.sdk.scmedia.api.effect.EffectTransition;

class DataTransHelper {
  /**
   * Video clips get the default display mode and keep their start, end and rotation; image clips
   * keep only id, source and duration.
   */
  static AliyunClip parseVideoClip(SCCClip clip) {
    if (clip instanceof SCCVideoClip) {
      return new AliyunVideoClip.Builder().displayMode(AliyunDisplayMode.DEFAULT)
          .id(clip.getId())
          .endTime(((SCCVideoClip) clip).getEndTime())
          .rotation(((SCCVideoClip) clip).getRotation())
          .source(clip.getSource())
          .startTime(((SCCVideoClip) clip).getStartTime())
          .build();
    } else if (clip instanceof SCCImageClip) {
      return new AliyunImageClip.Builder().id(clip.getId())
          .source(clip.getSource())
          .duration(((SCCImageClip) clip).getDuration())
          .build();
    } else {
      // Any SCCClip subtype other than video or image throws here.
      throw new IllegalArgumentException("暂不支持其他类型");
    }
  }

  /**
   * Always returns an SCCVideoClip; an image clip yields only id and source, so its duration is
   * not carried over.
   */
  static SCCVideoClip parseAliVideoClip(AliyunClip aliyunClip) {
    if (aliyunClip instanceof AliyunVideoClip) {
      return new SCCVideoClip.Builder().id(aliyunClip.getId())
          .endTime(((AliyunVideoClip) aliyunClip).getEndTime())
          .rotation(((AliyunVideoClip) aliyunClip).getRotation())
          .source(aliyunClip.getSource())
          .startTime(((AliyunVideoClip) aliyunClip).getStartTime())
          .build();
    } else {
      return new SCCVideoClip.Builder().id(aliyunClip.getId())
          .source(aliyunClip.getSource())
          .build();
    }
  }

  static EffectBean parseBaseEffect(BaseEffect baseEffect) {
    // The id is set before the type checks, so transition and colour filter effects come back as
    // beans holding only that id.
    EffectBean effectBean = new EffectBean();
    effectBean.setId(baseEffect.getEffectId());
    if (baseEffect instanceof EffectMusic) {
      EffectMusic sccEffect = (EffectMusic) baseEffect;
      effectBean.setId(sccEffect.getEffectId());
      effectBean.setPath(sccEffect.getPath());
      // Music always starts at 0 on both timelines; only the two durations, the path and the
      // weight come from the effect.
      effectBean.setStartTime(0);
      // Long multiplication, e.g. a duration of 5000 becomes 5,000,000.
      effectBean.setDuration(sccEffect.getDuration() * 1000L);
      effectBean.setStreamStartTime(0);
      effectBean.setStreamDuration(sccEffect.getStreamDuration() * 1000L);
      effectBean.setWeight(sccEffect.getWeight());

      return effectBean;
    } else if (baseEffect instanceof EffectTransition) {
      return effectBean;
    } else if (baseEffect instanceof EffectColorFilter) {
      return effectBean;
    }

    // Effect types with no branch above return null.
    return null;
  }

  static AliyunVideoParam parseMediaConfig(MediaConfig mediaConfig) {
    // Used for both project import and compose, so both share gop 250, 30 fps, HD quality and FILL
    // scaling.
    return new AliyunVideoParam.Builder().outputHeight(mediaConfig.getOutputHeight())
        .outputWidth(mediaConfig.getOutputWidth())
        .gop(250)
        .frameRate(30)
        .videoQuality(VideoQuality.HD)
        .scaleMode(VideoDisplayMode.FILL)
        .build();
  }

  static EffectPicture parseStaticImageEffect(BaseEffect baseEffect) {
    if (baseEffect instanceof EffectStaticImage) {
      EffectStaticImage effect = (EffectStaticImage) baseEffect;
      // Start and end are scaled by 1000; the position and size fields pass through unchanged, and
      // the last three arguments are fixed at 0, false and false.
      return new EffectPicture(effect.path, effect.x, effect.y, effect.start * 1000L, effect.end * 1000L,
          effect.width, effect.height, 0, false, false);
    }
    // Effects that are not EffectStaticImage return null.
    return null;
  }
}
