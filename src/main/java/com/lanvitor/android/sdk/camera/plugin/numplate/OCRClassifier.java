package com.lanvitor.android.sdk.camera.plugin.numplate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.tensorflow.lite.Interpreter;

/**
 * Recognizes number plate text using TensorFlow Lite.
 */
public class OCRClassifier {

  /** Tag for the {@link Log}. */
  private static final String TAG = "OCRClassifier";

  /** Number of results to show in the UI. */
  private static final int RESULTS_TO_SHOW = 3;

  /** Name of the model file stored in Assets. */
  private static final String MODEL_PATH = "numplate.tflite";

  /** Name of the label file stored in Assets. */
  private static final String LABEL_PATH = "numplate_labels.txt";

  /** Batch size. */
  private static final int DIM_BATCH_SIZE = 1;

  /** Number of channels. */
  private static final int DIM_PIXEL_SIZE = 1;

  /** Number of image height. */
  public static final int DIM_IMG_SIZE_Y = 64;

  /** Number of image width */
  public static final int DIM_IMG_SIZE_X = 256;

  /**
   * Number of output time steps.
   */
  private static final int DIM_IMG_SIZE_Y_OUT = 32;

  /**
   * An instance of the driver class to run model inference with Tensorflow Lite.
   */
  private Interpreter tflite;

  /**
   * Preallocated buffers for storing image data in.
   */
  private int[] intValues;

  /**
   * Labels corresponding to the output of the model.
   */
  private List<String> labelList;

  /**
   * A ByteBuffer to hold image data, to be feed into model inference.
   */
  private ByteBuffer imgData;

  /**
   * An array to hold inference results, to be feed into model inference.
   */
  private float[][][] labelProbArray;

  /**
   * Initializes a {@code Classifier}.
   */
  OCRClassifier(Context activity) throws IOException {
    tflite = new Interpreter(ModelUtil.loadModelFile(activity,MODEL_PATH));
    labelList = loadLabelList(activity);
    // Extra labels are appended after the file's labels so indices match the model's output width;
    // the blank must stay last.
    labelList.add("\u534d");
    labelList.add(" ");//空白标签，需位于最后
    imgData = ByteBuffer.allocateDirect(DIM_BATCH_SIZE * DIM_IMG_SIZE_Y * DIM_IMG_SIZE_X * DIM_PIXEL_SIZE * 4);
    imgData.order(ByteOrder.nativeOrder());
    // Output is 32 time steps, each scoring every label including the two appended ones.
    labelProbArray = new float[1][DIM_IMG_SIZE_Y_OUT][labelList.size()];
    intValues = new int[DIM_IMG_SIZE_X * DIM_IMG_SIZE_Y];
    Log.d(TAG, "Created a Tensorflow Lite Image Classifier.");
  }

  public static boolean saveMyBitmap(Bitmap bitmap, String bitName) {
    File f = new File(bitName);
    try {
      //这里，先创建一个文件
      if (f.createNewFile()) {
        //创建一个文件输出流
        FileOutputStream fOut = new FileOutputStream(f);
        //这里，百分比压缩，100是不缩放，然后输出到文件输出流fOut
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        //刷新
        fOut.flush();
        //关闭流
        fOut.close();
      }
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public Bitmap toGrayscale(Bitmap srcBitmap) {
    int height = srcBitmap.getHeight();
    Bitmap grayBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), height, Bitmap.Config.ARGB_8888);
    Canvas deawCanvas = new Canvas(grayBitmap);
    Paint paint = new Paint();
    ColorMatrix colorMatrix = new ColorMatrix();
    colorMatrix.setSaturation(0.0f);
    ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
    paint.setColorFilter(colorFilter);
    deawCanvas.drawBitmap(srcBitmap, 0, 0, paint);
    return grayBitmap;
  }

  /**
   * Classifies a frame from the preview stream.
   */
  public String classifyFrame(Bitmap bitmap) {

    if (tflite == null) {
      Log.e(TAG, "Image classifier has not been initialized; Skipped.");
      return "Uninitialized Classifier.";
    }
    bitmapToFloatArray(bitmap);

    long startTime = SystemClock.uptimeMillis();
    tflite.run(imgData, labelProbArray);
    long endTime = SystemClock.uptimeMillis();
    Log.d(TAG, "Timecost to run model inference: " + (endTime - startTime));

    ArrayList<Integer> itemArray = new ArrayList<>();  //int result array

    for (int i = 0; i < OCRClassifier.DIM_IMG_SIZE_Y_OUT; i++) {
      float etmp = 0;
      int item = 0;
        for (int j = 0; j < labelList.size(); j++) {
          // Exact zeros are skipped; if every score in a step is zero or negative, etmp stays 0
          // and decoding stops at that step.
          if (labelProbArray[0][i][j] == 0.0) continue;
          if (labelProbArray[0][i][j] > etmp) {
            etmp = labelProbArray[0][i][j];
            item = j;
          }
        }
        if (etmp == 0)
          break;
        itemArray.add(item);
    }

    StringBuilder recognition = new StringBuilder();

    // CTC-style collapse: blanks are dropped and a label equal to the previous step's is skipped,
    // so steps "A A blank A" yield "AA".
    for (int i = 0; i < itemArray.size(); i++) {
      if (itemArray.get(i) == labelList.size() - 1)  //blank is last char
        continue;
      if (i > 0 && itemArray.get(i - 1).equals(itemArray.get(i)))  //remove duplicate entries
        continue;
      recognition.append(labelList.get(itemArray.get(i)));
    }

    return recognition.toString();
  }

  /**
   * Closes tflite to release resources.
   */
  public void close() {
    tflite.close();
    tflite = null;
  }

  /**
   * Reads label list from Assets.
   */
  private List<String> loadLabelList(Context activity) throws IOException {
    List<String> labelList = new ArrayList<>();
    BufferedReader reader =
        new BufferedReader(new InputStreamReader(activity.getAssets().open(LABEL_PATH)));
    String line;
    while ((line = reader.readLine()) != null) {
      labelList.add(line);
    }
    reader.close();
    return labelList;
  }

  /**
   * Writes Image data into a {@code ByteBuffer}.
   */
  private void bitmapToFloatArray(Bitmap bitmap) {
    if (imgData == null) {
      return;
    }
    imgData.rewind();
    bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    int pixel = 0;
    for (int i = 0; i < bitmap.getHeight(); ++i) {
      for (int j = 0; j < bitmap.getWidth(); ++j) {
        final int val = intValues[pixel++];
        // Only the low byte (blue channel) is used, mapped to -0.5..0.5; the input must be 256x64
        // to fill the single-channel buffer exactly.
        imgData.putFloat(((float) (val & 0xFF) / 255.0f - 0.5f));
      }
    }
  }
}
