/*
 * Records MP4 video from an android.hardware.Camera through MediaRecorder, counts elapsed seconds
 * on the main thread, and on stop saves a JPEG cover next to the video. resetMediaRecorder(camera)
 * must run before each startRecord, because stopRecord and cancelRecord both release the recorder.
 * startRecord unlocks the camera, picks a fresh file under the DCIM folder named after the host
 * app, then prepares and starts. pauseRecord and resumeRecord switch the flags and call
 * MediaRecorder pause/resume only on API 24 and up. The tick handler advances duration only while
 * isRecording is true, so paused time is not counted.
 */
package com.lanvitor.android.sdk.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvitor.android.sdk.camera.model.VideoModel;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * 视频录制管理
 *
 */
public class VideoRecorder implements VideoRecorderController {

    //录制参数
    private int mCameraId = 0;

    //录制器相关实例
    private MediaRecorder mediaRecorder;
    /**
     * Current picture size from the camera parameters; it caps the video size chosen in
     * getBestVideoSize.
     */
    private Camera.Size pictureSize;
    /**
     * Set by resetMediaRecorder; cancelRecord clears it, which is what hasReady() reports.
     */
    private Camera camera;

    //状态相关
    private volatile boolean isRecording;
    private volatile boolean isPaused;
    //录制监听器
    private RecordListener recordListener;
    //录制最大时间（秒），负数代表不设置
    private int maxDuration;
    //当前录制时间
    private int duration = 0;

    //视频保存路径
    private String rootPath;

    /**
     * Output file of the current recording: stopRecord builds the cover from it and cancelRecord
     * deletes it.
     */
    private String mPath;


    /**
     * Each message posts the next one a second later, so one startRecord keeps a tick every second
     * until stop or cancel removes the messages. Example: 3 s of recording, then 2 s paused, gives
     * onTimeChanged(1), (2), (3) and nothing more until resume.
     */
    private Handler timeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (isRecording){
                duration++;
                if (recordListener != null){
                    recordListener.onTimeChanged(duration);
                }
            }
            sendEmptyMessageDelayed(1,1000L);
        }
    };


    /**
     * mediaRecorder在使用前必须先重置，否则无法使用
     * @param camera
     */
    public void resetMediaRecorder(Camera camera){
        // With a null camera nothing changes, and the previous recorder and camera stay in place.
        if (camera == null ){
            return;
        }
        this.camera = camera;
        Camera.Parameters parameters = camera.getParameters();
        pictureSize = parameters.getPictureSize();
        // A new recorder is built for each call, so settings from an earlier recording never carry
        // over.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        mediaRecorder.setCamera(camera);
        // The order matters to MediaRecorder: camera and sources first, then output format, then
        // size, rate, duration and encoders.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // 设置输出格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // TODO 根据当前照片的ratio设置录像ratio（找到最优的匹配）
        Camera.Size bestVideoSize = getBestVideoSize(pictureSize.width, pictureSize.height, parameters);
        // If no supported size fits within the picture size, no video size is set and the
        // recorder's default is used.
        if (bestVideoSize != null) {
            mediaRecorder.setVideoSize(bestVideoSize.width, bestVideoSize.height);
        }
        // TODO 凭想象设置了录像比特率
        mediaRecorder.setVideoEncodingBitRate(10000000); // 10M
        mediaRecorder.setVideoFrameRate(30); // 30 fps

        //设置视频最大时长
        if (maxDuration >= 0){
            // Seconds are turned into milliseconds, e.g. 15 becomes 15000. maxDuration starts at
            // 0, so this call is made unless setMaxDuration got a negative value.
            mediaRecorder.setMaxDuration(maxDuration * 1000);
        }
        // 设置视频编码
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // 设置录音格式
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // Reaching the limit only notifies the listener; the flags, timer and camera lock stay as
        // they are until stopRecord or cancelRecord.
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
                    //录制时间到达设置最大时长
                    if (recordListener != null){
                        recordListener.onVideoReachMaxTime();
                    }
                }
            }
        });
    }

    /**
     * 拿到不超过imageWidth & imageHeight的面积最大的尺寸
     *
     * @param imageWidth
     * @param imageHeight
     * @param parameters
     * @return
     */
    private Camera.Size getBestVideoSize(int imageWidth, int imageHeight, Camera.Parameters parameters) {
        // 根据当前拍照时的分辨率确定合适的录制视频的分辨率
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        // When the camera reports no separate video sizes (null), the preview sizes are searched
        // instead.
        if (videoSizes == null) {
            videoSizes = parameters.getSupportedPreviewSizes();
        }
        Camera.Size bestSize = null;
        // Keeps the largest area that fits in both dimensions. Example: picture 1920x1080, sizes
        // 1280x720, 3840x2160, 1920x1080 gives 1280x720 first, skips 3840x2160, then takes
        // 1920x1080. The result is null if nothing fits.
        for (Camera.Size size : videoSizes) {
            if (size.width <= imageWidth && size.height <= imageHeight) {
                if (bestSize != null) {
                    // With equal areas the size listed first is kept.
                    if (size.width * size.height <= bestSize.width * bestSize.height) {
                        // 面积不大于上一个
                        continue;
                    }
                }

                // 保存该值
                bestSize = size;
            }
        }
        return bestSize;
    }


    /**
     * 开始录制视频
     */
    @Override
    public void startRecord(){
        isRecording = true;
        // The camera is unlocked so MediaRecorder can use it; stop, cancel and a failed prepare
        // lock it again.
        camera.unlock();
        mPath = getMp4Path();
        // 设置输出文件
        mediaRecorder.setOutputFile(mPath);

        try {
            mediaRecorder.prepare();
            mediaRecorder.start(); // 开始录制
            // The counter restarts only after start succeeds; if prepare throws, isRecording is
            // cleared and the camera locked again.
            duration = 0;
            // Any tick still queued is removed before a new loop starts, so two loops never count
            // the same second twice.
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler.sendEmptyMessageDelayed(1,1000);
        } catch (IOException e) {
            e.printStackTrace();
            isRecording = false;
            camera.lock();
        }
    }

    private String getMp4Path() {
        // The folder path is built once and cached for later recordings.
        if (rootPath == null){
            // 视频保存路径
            rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator + Sdk.getHostInfo().getAppName();
        }

        File rootFile = new File(rootPath);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        // A random UUID name gives a new file for each recording in the same folder.
        return rootPath + File.separator + UUID.randomUUID().toString() + ".mp4";
    }

    /**
     * 停止录制
     * @return
     */
    @Override
    public VideoModel stopRecord() {
        // The flags are cleared before the recorder is stopped; the camera is locked again before
        // stop is called.
        isRecording = false;
        isPaused = false;
        camera.lock();
        mediaRecorder.stop();
        // Once released, the recorder cannot be used again until resetMediaRecorder builds a new
        // one.
        mediaRecorder.release();
        timeHandler.removeCallbacksAndMessages(null);

        // The cover is made on the calling thread by reading the file just written.
        String coverPath = getVideoCover(mPath);
        VideoModel videoModel = new VideoModel();
        videoModel.coverPath = coverPath;
        videoModel.videoPath = mPath;
        return videoModel;

    }

    @Override
    public void cancelRecord() {
        // Does nothing unless recording or paused, so the camera reference and the file survive a
        // stray call.
        if (isRecording || isPaused){
            isRecording = false;
            isPaused = false;
            camera.lock();
            mediaRecorder.stop();
            mediaRecorder.release();
            timeHandler.removeCallbacksAndMessages(null);

            //删除视频文件
            File videoFile = new File(mPath);
            if(videoFile.exists()){
                videoFile.delete();
            }
            // Clearing the camera makes hasReady() false until resetMediaRecorder is given a
            // camera again.
            camera = null;
        }
    }

    @Override
    public void toggleCamera() {
        // Only the stored id flips between 0 and 1; the recorder and camera are left as they are.
        mCameraId = mCameraId == 0 ? 1 : 0; // 切换CameraId
    }


    /**
     * 获取视频缩略图
     * @param videoPath
     * @return
     */
    private String getVideoCover(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoPath);

        // 获取第一帧图片的bitmap对象
        Bitmap bitmap = media.getFrameAtTime();
        // The cover sits beside the video with the extension swapped, e.g. a.mp4 becomes a.jpg.
        String coverPath = videoPath.replace(".mp4",".jpg");
        saveBitmapFile(bitmap,new File(coverPath));
        return coverPath;
    }

    /**
     * Writes at JPEG quality 100. Write errors are printed and swallowed, so getVideoCover still
     * returns the path.
     */
    private static void saveBitmapFile(Bitmap bitmap, File file){
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);//将bitmap压缩成jpeg格式输出到缓冲区
            bos.flush();//刷新此缓冲区的输出流
            bos.close();//关闭此输出流并释放与此流有关的所有系统资源
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 暂停录制视频
     */
    @Override
    public void pauseRecord() {
        // Below API 24 this does nothing: the flags stay set and recording goes on.
        if (isRecording){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                isRecording = false;
                isPaused = true;
                mediaRecorder.pause();
            }
        }
    }

    @Override
    public void resumeRecord() {
        // Below API 24 only the flags change, so the tick handler starts counting again while the
        // recorder was never paused.
        if (!isRecording){
            isRecording = true;
            isPaused = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                mediaRecorder.resume();
            }
        }
    }

    @Override
    public boolean isRecord() {
        return isRecording;
    }

    @Override
    public void setRecordListener(RecordListener listener){
        recordListener = listener;
    }

    /**
     * 设置录制的最大时长
     * @param duration 最大时长（seconds 秒）
     */
    @Override
    public void setMaxDuration(int duration){
        maxDuration = duration;
        // Applies right away only when a recorder exists and still accepts it; otherwise the value
        // is used by the next resetMediaRecorder.
        if (duration >= 0 && mediaRecorder != null){
            try {
                mediaRecorder.setMaxDuration(duration * 1000);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecordListener getRecordListener() {
        return recordListener;
    }

    /**
     * True from resetMediaRecorder with a camera until cancelRecord clears it.
     */
    public boolean hasReady(){
        return camera != null;
    }

}
