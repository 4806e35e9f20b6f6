package com.lanvitor.android.sdk.media.ui.picker;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.lanvitor.android.sdk.media.core.PhoenixOption;
import com.lanvitor.android.sdk.media.core.model.MediaEntity;
import com.lanvitor.android.sdk.media.core.model.MimeType;
import com.lanvitor.android.sdk.media.ui.BaseActivity;
import com.lanvitor.android.sdk.media.upload.internal.MediaUploader;
import com.lanvitor.android.sdk.media.util.BitmapUtils;
import com.lanvitor.android.sdk.media.util.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes a picture or video with the device's camera (TYPE_TAKE_PICTURE) or picks media from the
 * album (TYPE_PICK_MEDIA), then compresses and uploads them as the picker's settings say and
 * hands them to its listener.
 */
public class PickerActivity extends BaseActivity {
    public static final String EXTRA_TYPE = "phoenix_type";
    private static final int REQUEST_MEDIA = 1;
    /**
     * The compression target, passed as both the width and the height bound.
     */
    private static final int COMPRESS_SIZE = 1280;
    private static final String STATE_OUTPUT = "output";

    private File cameraOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity was recreated while the camera or picker was open. Restore the camera file,
        // if any, and wait for the result instead of starting again.
        if (savedInstanceState != null) {
            String output = savedInstanceState.getString(STATE_OUTPUT);
            cameraOutput = output == null ? null : new File(output);
            return;
        }
        int type = getIntent().getIntExtra(EXTRA_TYPE, PhoenixOption.TYPE_PICK_MEDIA);
        Intent intent;
        if (type == PhoenixOption.TYPE_TAKE_PICTURE) {
            // Only the video file type records video; every other type, ALL included, takes a
            // picture.
            boolean video = option.getFileType() == MimeType.ofVideo();
            intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            cameraOutput = new File(PictureFileUtils.createDir(this, (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"), null));
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".media.fileprovider", cameraOutput);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // EXTRA_DURATION_LIMIT is in seconds. Zero or less leaves the camera's own limit.
            if (video && option.getVideoSecond() > 0) {
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, option.getVideoSecond());
            }
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(MimeType.toMimePattern(option.getFileType()));
            // Multiple selection is allowed unless the two limits add up to exactly 1. For
            // example, limits 9 and 0 allow many, 1 and 0 allow one, and 0 and 0 allow many.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, option.getMaxPictureNumber() + option.getMaxVideoNumber() != 1);
        }
        startActivityForResult(intent, REQUEST_MEDIA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraOutput != null) {
            outState.putString(STATE_OUTPUT, cameraOutput.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result may come with null data because the file is already in cameraOutput, but
        // a pick needs data.
        if (resultCode != RESULT_OK || (cameraOutput == null && data == null)) {
            if (cameraOutput != null) {
                cameraOutput.delete();
            }
            if (onPickerListener != null) {
                onPickerListener.onPickFailed("cancelled");
            }
            finish();
            return;
        }
        showLoadingDialog();
        // Copying, compressing and uploading run off the main thread; the listener and finish run
        // back on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MediaEntity> result = new ArrayList<>();
                String error = null;
                try {
                    // The first failing item stops the rest. The listener then gets only the
                    // error, not the items already done.
                    result.addAll(collect(data));
                    for (MediaEntity entity : result) {
                        process(entity);
                    }
                } catch (Exception e) {
                    error = e.toString();
                }
                final String finalError = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        if (onPickerListener != null) {
                            if (finalError == null) {
                                onPickerListener.onPickSuccess(result);
                            } else {
                                onPickerListener.onPickFailed(finalError);
                            }
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * The taken file, or copies of the picked ones, up to the picture and video limits.
     */
    private List<MediaEntity> collect(Intent data) throws Exception {
        List<MediaEntity> entities = new ArrayList<>();
        // A camera result ignores data and the limits and always gives exactly one entity.
        if (cameraOutput != null) {
            boolean video = option.getFileType() == MimeType.ofVideo();
            entities.add(entity(cameraOutput, Uri.fromFile(cameraOutput), video ? MimeType.ofVideo() : MimeType.ofImage(), video ? "video/mp4" : "image/jpeg"));
            return entities;
        }
        List<Uri> uris = new ArrayList<>();
        // Several picks come as ClipData, while a single pick may come only as getData.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int pictures = 0;
        int videos = 0;
        for (Uri uri : uris) {
            String mime = getContentResolver().getType(uri);
            // When no MIME type is reported, the file type setting decides between video and
            // picture.
            boolean video = mime != null ? mime.startsWith("video") : option.getFileType() == MimeType.ofVideo();
            boolean audio = mime != null && mime.startsWith("audio");
            // A limit of 0 or less means no limit, and audio is never limited or counted. For
            // example, with a picture limit of 2 and three pictures picked, the first two are
            // kept.
            if (!audio && (video ? option.getMaxVideoNumber() > 0 && videos >= option.getMaxVideoNumber()
                    : option.getMaxPictureNumber() > 0 && pictures >= option.getMaxPictureNumber())) {
                continue;
            }
            if (video) {
                videos++;
            } else if (!audio) {
                pictures++;
            }
            // Only the last segment's file name is used, so the copy stays inside the picker
            // folder.
            String name = uri.getLastPathSegment() == null ? "media" : new File(uri.getLastPathSegment()).getName();
            File copy = new File(PictureFileUtils.createDir(this, System.currentTimeMillis() + "_" + name, getCacheDir() + "/picker"));
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            // The original URI goes along so that video metadata is read from the source.
            entities.add(entity(copy, uri, audio ? MimeType.ofAudio() : video ? MimeType.ofVideo() : MimeType.ofImage(), mime));
        }
        return entities;
    }

    /**
     * A picture's size; a video's duration and a cover made from its first frame, read from its URI.
     */
    private MediaEntity entity(File file, Uri uri, int fileType, String mime) throws Exception {
        MediaEntity.Builder builder = MediaEntity.newBuilder().fileType(fileType).mimeType(mime)
                .localPath(file.getAbsolutePath()).size(file.length()).createTime(System.currentTimeMillis());
        if (fileType == MimeType.ofVideo()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(this, uri);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Bitmap frame = retriever.getFrameAtTime(0);
                // The duration is in milliseconds as the retriever reports it; missing metadata
                // gives 0.
                builder.duration(duration == null ? 0 : Long.parseLong(duration))
                        .localThumbnailPath(frame == null ? null : jpeg(frame, "COVER_" + file.getName() + ".jpg", "/cover"));
            } finally {
                retriever.release();
            }
        }
        // Width and height are set after build. A file that does not decode gives -1 for both.
        MediaEntity entity = builder.build();
        if (fileType == MimeType.ofImage()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            entity.setWidth(options.outWidth);
            entity.setHeight(options.outHeight);
        }
        return entity;
    }

    /**
     * Compresses a picture to JPEG of at most about COMPRESS_SIZE pixels a side, and uploads.
     */
    private void process(MediaEntity entity) throws Exception {
        // Only pictures are compressed. If decoding gives null, the entity keeps no compress path.
        if (option.isEnableCompress() && entity.getFileType() == MimeType.ofImage()) {
            Bitmap bitmap = BitmapUtils.loadImageByPath(entity.getLocalPath(), COMPRESS_SIZE, COMPRESS_SIZE);
            if (bitmap != null) {
                entity.setCompressPath(jpeg(bitmap, "CMP_" + new File(entity.getLocalPath()).getName() + ".jpg", "/compress"));
            }
        }
        if (option.isEnableUpload()) {
            // The upload runs synchronously on this worker thread. An empty online path afterwards
            // counts as failure and stops the whole pick.
            MediaUploader.syncUploadMedia(null, entity, null, null);
            if (TextUtils.isEmpty(entity.getOnlinePath())) {
                throw new IllegalStateException("upload failed: " + entity.getFinalPath());
            }
        }
    }

    /**
     * Writes bitmap as a JPEG named name in the cache's folder, and gives its path.
     */
    private String jpeg(Bitmap bitmap, String name, String folder) throws Exception {
        File file = new File(PictureFileUtils.createDir(this, name, getCacheDir() + folder));
        OutputStream out = new FileOutputStream(file);
        try {
            // The JPEG is written at quality 80 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
