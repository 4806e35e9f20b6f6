/*
 * Implements IVideoEditor by forwarding each call to the underlying editor, which initWithMedias
 * creates and which must exist before any other method runs. initWithMedias turns the clip list
 * into a project file, creates the editor with this object as its EditorCallBack, creates a paster
 * manager and binds the editor to the surface. Playback and clip-edit calls are forwarded, with
 * times multiplied by 1000 on the way in and divided by 1000 on the way out. Applied music and
 * static images are kept in maps keyed by effect id, and text pasters in a list, so they can be
 * removed later. Editor events are relayed to the PlayerCallback given to setPlayCallback.
 */
package com.lanvitor.android.sdk.scmedia.api.editor.aliyun;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aliyun.editor.EditorCallBack;
import com.aliyun.qupai.editor.AliyunIComposeCallBack;
import com.aliyun.qupai.editor.AliyunIEditor;
import com.aliyun.qupai.editor.AliyunPasterController;
import com.aliyun.qupai.editor.AliyunPasterManager;
import com.aliyun.qupai.editor.OnPasterRestored;
import com.aliyun.qupai.editor.impl.AliyunEditorFactory;
import com.aliyun.qupai.import_core.AliyunIImport;
import com.aliyun.qupai.import_core.AliyunImportCreator;
import com.aliyun.svideo.sdk.external.struct.common.AliyunClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.effect.EffectBean;
import com.aliyun.svideo.sdk.external.struct.effect.EffectPicture;
import com.lanvitor.android.sdk.scmedia.api.R;
import com.lanvitor.android.sdk.scmedia.api.editor.IVideoEditor;
import com.lanvitor.android.sdk.scmedia.api.editor.aliyun.paster.PasterUITextImpl;
import com.lanvitor.android.sdk.scmedia.api.editor.aliyun.paster.widget.AliyunPasterWithTextView;
import com.lanvitor.android.sdk.scmedia.api.editor.listener.IComposeCallBack;
import com.lanvitor.android.sdk.scmedia.api.editor.listener.PlayerCallback;
import com.lanvitor.android.sdk.scmedia.api.editor.paster.PasterBase;
import com.lanvitor.android.sdk.scmedia.api.editor.paster.PasterText;
import com.lanvitor.android.sdk.scmedia.api.editor.struct.MediaConfig;
import com.lanvitor.android.sdk.scmedia.api.editor.struct.SCCClip;
import com.lanvitor.android.sdk.scmedia.api.editor.struct.SCCImageClip;
import com.lanvitor.android.sdk.scmedia.api.editor.struct.SCCVideoClip;
import com.lanvitor.android.sdk.scmedia.api.effect.BaseEffect;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AliVideoEditor extends EditorCallBack implements IVideoEditor {

  /**
   * Assigned only in initWithMedias, and every other editor method dereferences it.
   */
  private AliyunIEditor mAliyunIEditor;
  /**
   * Music effects keyed by effect id, so applyEffect can reject a repeated id and removeEffect can
   * hand back the same EffectBean instance it applied.
   */
  private Map<Integer, EffectBean> mMusicMap = new HashMap<>();
  /**
   * Static image effects keyed by effect id, used in the same way as mMusicMap.
   */
  private Map<Integer, EffectPicture> mStaticImageMap = new HashMap<>();
  /**
   * May be null; each event callback below checks it before relaying.
   */
  private PlayerCallback mPlayCallback;
  private AliyunPasterManager mPasterManager;
  /**
   * Controllers of every subtitle added through addSubtitle, kept so removeAllEffect can remove
   * them.
   */
  private List<AliyunPasterController> mPasters = new ArrayList<>();

  /**
   * Returns the incoming texture id i unchanged, so this class adds no custom rendering step.
   */
  @Override public int onCustomRender(int i, int i1, int i2) {
    return i;
  }

  @Override public int onTextureRender(int i, int i1, int i2) {
    return 0;
  }

  @Override public int initWithMedias(List<SCCClip> list, MediaConfig mediaConfig,
      SurfaceView surfaceView) {
    Context context = surfaceView.getContext();
    // The project file built from the clips is passed as a file Uri, and this object is registered
    // to receive onEnd, onError, onPlayProgress and onDataReady.
    mAliyunIEditor = AliyunEditorFactory.creatAliyunEditor(
        Uri.fromFile(new File(getProjectJsonPath(context, mediaConfig, list))), this);
    mPasterManager = mAliyunIEditor.createPasterManager();
    ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
    try {
      // The paster display size comes straight from the surface view's layout params; if this
      // throws, the hosting activity is finished and -1 is returned before the editor is
      // initialised.
      mPasterManager.setDisplaySize(layoutParams.width, layoutParams.height);
    } catch (Exception e) {
      ((Activity) surfaceView.getContext()).finish();
      return -1;
    }
    mPasterManager.setOnPasterRestoreListener(new OnPasterRestored() {
      @Override public void onPasterRestored(List<AliyunPasterController> list) {
      }
    });

    // The editor's own init result becomes this method's return value.
    return mAliyunIEditor.init(surfaceView, context);
  }

  /**
   * Builds the project configuration: the importer gets video params derived from mediaConfig,
   * then each video or image clip in list order, and returns the path of the generated
   * configuration.
   */
  private String getProjectJsonPath(Context context, MediaConfig mediaConfig,
      List<SCCClip> list) {
    AliyunIImport aliyunIImport = AliyunImportCreator.getImportInstance(context);
    AliyunVideoParam aliyunVideoParam = DataTransHelper.parseMediaConfig(mediaConfig);
    aliyunIImport.setVideoParam(aliyunVideoParam);
    int size = list.size();
    for (int i = 0; i < size; i++) {
      SCCClip sccClip = list.get(i);
      // Other SCCClip subtypes are skipped here, whereas parseVideoClip would throw on them.
      if (sccClip instanceof SCCVideoClip || sccClip instanceof SCCImageClip) {
        AliyunClip aliyunClip = DataTransHelper.parseVideoClip(sccClip);
        aliyunIImport.addMediaClip(aliyunClip);
      }
    }
    String jsonPath = aliyunIImport.generateProjectConfigure();
    // The importer is released once the configuration is generated; only its returned path is used
    // afterwards.
    aliyunIImport.release();
    return jsonPath;
  }

  @Override public int play() {
    // Resumes from the paused position when paused; otherwise starts playback.
    if (mAliyunIEditor.isPaused()) {
      return mAliyunIEditor.resume();
    }
    return mAliyunIEditor.play();
  }

  @Override public int seek(long l) {
    // Interface times are 1000 times coarser than the editor's, e.g. seek(2500) sends 2,500,000.
    return mAliyunIEditor.seek(l * 1000);
  }

  @Override public int pause() {
    return mAliyunIEditor.pause();
  }

  @Override public int resume() {
    return mAliyunIEditor.resume();
  }

  @Override public boolean isPlaying() {
    return mAliyunIEditor.isPlaying();
  }

  @Override public int replay() {
    return mAliyunIEditor.replay();
  }

  @Override public int stop() {
    return mAliyunIEditor.stop();
  }

  @Override public long getDuration() {
    // Integer division truncates, e.g. an editor value of 12,345,678 returns 12345.
    return mAliyunIEditor.getDuration() / 1000;
  }

  @Override public long getCurrentTime() {
    return mAliyunIEditor.getCurrentPlayPosition() / 1000;
  }

  @Override public long getStreamDuration() {
    return mAliyunIEditor.getStreamDuration() / 1000;
  }

  @Override public long getCurrentStreamDuration() {
    return mAliyunIEditor.getCurrentStreamPosition() / 1000;
  }

  /**
   * Divided by 1000, like the other time getters.
   */
  @Override public long getClipStartTimeAtIndex(int i) {
    return mAliyunIEditor.getClipStartTime(i) / 1000;
  }

  @Override
  public int compose(MediaConfig mediaConfig, String s, final IComposeCallBack composeCallBack) {
    // Output settings come from parseMediaConfig, so only width and height vary with mediaConfig.
    AliyunVideoParam aliyunVideoParam = DataTransHelper.parseMediaConfig(mediaConfig);

    // A null composeCallBack is accepted; each compose event is then dropped.
    return mAliyunIEditor.compose(aliyunVideoParam, s, new AliyunIComposeCallBack() {
      @Override public void onComposeError(int i) {
        if (composeCallBack != null) {
          composeCallBack.onComposeError(i);
        }
      }

      @Override public void onComposeProgress(int i) {
        if (composeCallBack != null) {
          composeCallBack.onComposeProgress(i);
        }
      }

      @Override public void onComposeCompleted() {
        if (composeCallBack != null) {
          composeCallBack.onComposeCompleted();
        }
      }
    });
  }

  @Override public int cancelCompose() {
    return mAliyunIEditor.cancelCompose();
  }

  @Override public void onDestroy() {
    mAliyunIEditor.onDestroy();
  }

  @Override public void addMediaClip(SCCClip sccClip) {
    // Appends the clip; any clip type other than video or image makes parseVideoClip throw
    // IllegalArgumentException.
    AliyunClip aliyunClip = DataTransHelper.parseVideoClip(sccClip);
    mAliyunIEditor.getSourcePartManager().addMediaClip(aliyunClip);
  }

  @Override public void setMediaClips(List<SCCClip> list) {
    // The whole list is converted before the editor is touched, so an unsupported clip throws with
    // the existing clips left in place.
    List<AliyunClip> aliyunClipS = new ArrayList<>();
    for (SCCClip sccClip : list) {
      aliyunClipS.add(DataTransHelper.parseVideoClip(sccClip));
    }
    mAliyunIEditor.getSourcePartManager().updateAllClips(aliyunClipS);
  }

  @Override public void addMediaClip(SCCClip sccClip, int index) {
    AliyunClip aliyunClip = DataTransHelper.parseVideoClip(sccClip);
    mAliyunIEditor.getSourcePartManager().addMediaClip(index, aliyunClip);
  }

  @Override public void updateMediaClip(SCCClip sccClip, int index) {
    AliyunClip aliyunClip = DataTransHelper.parseVideoClip(sccClip);
    mAliyunIEditor.getSourcePartManager().updateMediaClip(index, aliyunClip);
  }

  @Override public void deleteMediaClip(int index) {
    mAliyunIEditor.getSourcePartManager().deleteMediaClip(index);
  }

  @Override public SCCClip getMediaClipAtIndex(int i) {
    // The result is always an SCCVideoClip; a non-video clip comes back with only its id and
    // source.
    AliyunClip mediaPart = mAliyunIEditor.getSourcePartManager().getMediaPart(i);
    return DataTransHelper.parseAliVideoClip(mediaPart);
  }

  @Override public List<SCCClip> getAllMediaClip() {
    List<AliyunClip> allClips = mAliyunIEditor.getSourcePartManager().getAllClips();
    List<SCCClip> clips = new ArrayList<>();
    for (AliyunClip aliyunClip : allClips) {
      clips.add(DataTransHelper.parseAliVideoClip(aliyunClip));
    }
    return clips;
  }

  @Override public int applyEffect(BaseEffect baseEffect) {
    // Only music and static image effects are handled; any other type returns 0 without any editor
    // call.
    if (baseEffect.getEffectType() == BaseEffect.EffectType.EFFECT_TYPE_MUSIC) {
      // A repeated id returns -1 without calling the editor; the id is stored before the editor
      // call, so this holds whatever the first call returned.
      if (mMusicMap.containsKey(baseEffect.getEffectId())) {
        return -1;
      }
      EffectBean effectBean = DataTransHelper.parseBaseEffect(baseEffect);
      mMusicMap.put(baseEffect.getEffectId(), effectBean);
      return mAliyunIEditor.applyMusic(effectBean);
    } else if (baseEffect.getEffectType() == BaseEffect.EffectType.EFFECT_TYPE_STATIC_IMAGE) {
      if (mStaticImageMap.containsKey(baseEffect.getEffectId())) {
        return -1;
      }
      EffectPicture effectPicture = DataTransHelper.parseStaticImageEffect(baseEffect);
      mStaticImageMap.put(baseEffect.getEffectId(), effectPicture);
      return mAliyunIEditor.addImage(effectPicture);
    }
    return 0;
  }

  @Override public void applyPaster(FrameLayout parent, PasterBase pasterBase) {
    // Only PasterText is handled; the PasterUITextImpl that addSubtitle returns is not kept here.
    if (pasterBase instanceof PasterText) {
      addSubtitle(parent, (PasterText) pasterBase, false);
    }
  }

  /**
   * 添加字幕
   *
   * @param pasterText 要添加的字幕
   */
  private PasterUITextImpl addSubtitle(FrameLayout parent, final PasterText pasterText,
      final boolean isEdit) {
    Log.d("ContentValues", "add 文字");
    AliyunPasterController controller;
    // Falls back to the bundled system font path when fontPath is empty or names no existing file.
    if (TextUtils.isEmpty(pasterText.fontPath) || !new File(pasterText.fontPath).exists()) {
      controller = mPasterManager.addSubtitle(null, "system_font/font.ttf");
    } else {
      controller = mPasterManager.addSubtitle(null, pasterText.fontPath);
    }

    // Multiplying by 1000L makes the product long, e.g. a duration of 3000 becomes 3,000,000.
    controller.setPasterDuration(pasterText.duration * 1000L);
    controller.setPasterStartTime(pasterText.startTime * 1000L);
    AliyunPasterWithTextView pasterWithTextView = (AliyunPasterWithTextView) View.inflate(
        parent.getContext(), R.layout.scmedia_alivc_editor_view_paster_text, null);
    // The inflated paster view is added to fill the parent (-1 is MATCH_PARENT for both width and
    // height).
    parent.addView(pasterWithTextView, -1, -1);

    // Recorded so removeAllEffect can remove this subtitle later.
    mPasters.add(controller);
    return new PasterUITextImpl(pasterWithTextView, controller, pasterText, mAliyunIEditor,
        isEdit);
  }

  @Override public int removeEffect(BaseEffect baseEffect) {
    if (baseEffect.getEffectType() == BaseEffect.EffectType.EFFECT_TYPE_MUSIC) {
      EffectBean effectBean = mMusicMap.remove(baseEffect.getEffectId());
      // Music removal returns the editor's result; the static image branch below always ends in 0.
      return mAliyunIEditor.removeMusic(effectBean);
    } else if (baseEffect.getEffectType() == BaseEffect.EffectType.EFFECT_TYPE_STATIC_IMAGE) {
      EffectPicture effectPicture = mStaticImageMap.remove(baseEffect.getEffectId());
      mAliyunIEditor.removeImage(effectPicture);
    }
    return 0;
  }

  @Override public int removeAllEffect() {
    // Removes only tracked subtitle pasters; entries in the music and image maps stay as they are.
    if (!mPasters.isEmpty()) {
      for (int i = 0; i < mPasters.size(); i++) {
        mPasters.get(i).removePaster();
      }
      mPasters.clear();
    }
    return 0;
  }

  @Override public List<BaseEffect> getAllEffect() {
    return null;
  }

  @Override public void setPlayCallback(PlayerCallback playCallback) {
    mPlayCallback = playCallback;
  }

  @Override public void onEnd(int i) {
    // Completion is reported only for end code 0; other codes are not relayed.
    if (i == 0) {
      if (mPlayCallback != null) {
        mPlayCallback.onCompleted();
      }
    }
  }

  @Override public void onError(int i) {
    if (mPlayCallback != null) {
      mPlayCallback.onError(i);
    }
  }

  @Override public void onPlayProgress(long l, long l2) {
    if (mPlayCallback != null) {
      // Progress values are divided by 1000 to match the interface's time scale.
      mPlayCallback.onProgress(l / 1000, l2 / 1000);
    }
  }

  @Override public void onDataReady() {
    if (mPlayCallback != null) {
      mPlayCallback.onDataReady();
    }
  }
}
