package com.lanvitor.android.sdk.camera.plugin.numplate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

import org.tensorflow.lite.Interpreter;

/**
 * Detects number plates in images using a YOLO-style TensorFlow Lite model.
 */
public class Detector {

  public static final String TAG = "Detector";

  /** Block size in pixels. */
  private static final float YOLO_BLOCK_SIZE = 32.0f;

  /** Input image height in pixels. */
  public static final int YOLO_INPUT_HEIGHT = 448;

  /** Input image width in pixels. */
  public static final int YOLO_INPUT_WIDTH = 448;

  /** Maximum number of results returned. */
  private static final int MAX_RESULTS = 5;

  /**
   * Anchor boxes for the model, as (width, height) pairs.
   */
  private static final double[] ANCHORS = {
    3.5, 0.78, //
    9.375, 5.4, //
    12.7, 10.1, //
    6.1, 2.1, //
    5.0, 1.28
  };

  /** Labels corresponding to the output of the TF-Lite model. */
  private static final String[] LABELS = {
          "vin"
  };

  /** Number of classes, defined by {@link #LABELS}. */
  private static final int NUM_CLASSES = LABELS.length;

  /** Number of boxes per block. */
  private static final int NUM_BOXES_PER_BLOCK = 5;

  private static final String MODEL_FILE = "detect-numplate.tflite";

  /**
   * An instance of the driver class to run model inference with Tensorflow Lite.
   */
  private Interpreter tflite;


  /**
   * Preallocated buffers for storing image data in.
   */
  private int[] intValues;

  /**
   * A ByteBuffer to hold image data, to be feed into Tensorflow Lite as inputs.
   */
  private ByteBuffer imgData;


  /** Model output: a 14x14 grid, per block NUM_BOXES_PER_BLOCK boxes of (x, y, w, h, confidence, classes). */
  private float[][][][] labelProbArray;

  /**
   * Initializes a {@code Detector}.
   */
  public Detector(Context context) throws IOException {
    tflite = new Interpreter(ModelUtil.loadModelFile(context,MODEL_FILE));

    // Pre-allocate buffers.
    intValues = new int[YOLO_INPUT_WIDTH * YOLO_INPUT_HEIGHT];
    // Holds 448*448 pixels, each as three 4-byte floats (RGB), i.e. 2,408,448 bytes; the bitmap
    // passed in must be exactly 448x448 or the buffer overflows or runs short.
    imgData = ByteBuffer.allocateDirect(YOLO_INPUT_WIDTH * YOLO_INPUT_HEIGHT * 3 * 4);
    // The interpreter reads the direct buffer in native byte order, so the order must match the
    // platform.
    imgData.order(ByteOrder.nativeOrder());

    // The grid is 448/32 = 14 blocks per side; each block holds 5 boxes of (x, y, w, h,
    // confidence) plus one score per class, so 6 * 5 = 30 floats.
    labelProbArray = new float [1][14][14][(NUM_CLASSES + 5) * NUM_BOXES_PER_BLOCK];
  }

  /** Computes the sigmoid function. */
  private float expit(final float x) {
    return (float) (1. / (1. + Math.exp(-x)));
  }

  /**
   * Computes the softmax function in place.
   */
  private void softmax(final float[] values) {
    // Subtracting the maximum before exp keeps large logits from overflowing to infinity; the
    // result is unchanged.
    float max = Float.NEGATIVE_INFINITY;
    for (final float val : values) {
      max = Math.max(max, val);
    }
    float sum = 0.0f;
    for (int i = 0; i < values.length; ++i) {
      values[i] = (float) Math.exp(values[i] - max);
      sum += values[i];
    }
    for (int i = 0; i < values.length; ++i) {
      values[i] = values[i] / sum;
    }
  }

  /**
   * Writes Image data into a {@code ByteBuffer}.
   */
  private void
  bitmapToFloatArray(Bitmap bitmap) {
    // A null buffer leaves the input untouched, and inference then runs on whatever it held
    // before.
    if (imgData == null) {
      return;
    }

    // Rewind is needed so each frame overwrites from the start instead of writing past the
    // previous frame.
    imgData.rewind();
    // Get the image data.
    bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

    // Convert the image to the format expected by the input of the CNN without copying the bitmap
    // buffer contents. Colors are written in RGB order.
    for (final int v : intValues) {
      // Each channel is scaled to 0..1; alpha is dropped.
      imgData.putFloat(((v >> 16) & 0xff) / 255.0f);
      imgData.putFloat(((v >> 8) & 0xff) / 255.0f);
      imgData.putFloat((v & 0xff) / 255.0f);
    }
  }

  /**
   * Runs inference and returns the detection results.
   */
  public List<Box> recognizeImage(final Bitmap bitmap) {
    bitmapToFloatArray(bitmap);
    // Run the inference call.

    tflite.run(imgData, labelProbArray);

    PriorityQueue<Box> pq =
            new PriorityQueue<>(
                    1,
                    new Comparator<Box>() {
                      @Override
                      public int compare(final Box lhs, final Box rhs) {
                        // Intentionally reversed to put high confidence at the head of the queue.
                        return Float.compare(rhs.getConfidence(), lhs.getConfidence());
                      }
                    });

    // Walks every cell of the 14x14 grid and every anchor box in it: 980 candidates per frame.
    for (int y = 0; y < 14; ++y) {
      for (int x = 0; x < 14; ++x) {
        for (int b = 0; b < NUM_BOXES_PER_BLOCK; ++b) {

          // Each box owns a slice of (NUM_CLASSES + 5) floats, so box b=2 with one class starts at
          // index 12.
          final int offset =
                  (NUM_CLASSES + 5) * b ;

          // Cell position plus a sigmoid offset in 0..1, scaled to pixels: cell x=3 with offset
          // 0.5 gives (3 + 0.5) * 32 = 112.
          final float xPos = (x + expit(labelProbArray[0][y][x][offset + 0])) * YOLO_BLOCK_SIZE;
          final float yPos = (y + expit(labelProbArray[0][y][x][offset + 1])) * YOLO_BLOCK_SIZE;

          // Width is exp(raw) times the anchor width, scaled to pixels, e.g. raw 0 with anchor 3.5
          // gives 3.5 * 32 = 112.
          final float w = (float) (Math.exp(labelProbArray[0][y][x][offset + 2]) * ANCHORS[2 * b + 0]) * YOLO_BLOCK_SIZE;
          final float h = (float) (Math.exp(labelProbArray[0][y][x][offset + 3]) * ANCHORS[2 * b + 1]) * YOLO_BLOCK_SIZE;

          // Clamped to the bitmap, so the right and bottom edges never exceed width-1 and
          // height-1.
          final RectF rect =
                  new RectF(
                          Math.max(0, (int)(xPos - w / 2)),
                          Math.max(0, (int)(yPos - h / 2)),
                          Math.min(bitmap.getWidth() - 1, xPos + (int)(w / 2)),
                          Math.min(bitmap.getHeight() - 1, yPos + (int)(h / 2)));
          final float confidence = expit(labelProbArray[0][y][x][offset + 4]);
          int detectedClass = -1;
          float maxClass = 0;

          final float[] classes = new float[NUM_CLASSES];
          for (int c = 0; c < NUM_CLASSES; ++c) {
            classes[c] = labelProbArray[0][y][x][offset + 5 + c];
          }
          // With a single class, softmax always yields 1.0, so confidenceInClass equals the box
          // confidence.
          softmax(classes);

          for (int c = 0; c < NUM_CLASSES; ++c) {
            if (classes[c] > maxClass) {
              detectedClass = c;
              maxClass = classes[c];
            }
          }

          final float confidenceInClass = maxClass * confidence;
          // Only candidates scoring above 0.10 are queued; with no such candidate the result is
          // empty.
          if (confidenceInClass > 0.10) {
            pq.add(new Box("" + offset, LABELS[detectedClass], confidenceInClass, rect));
          }
        }
      }
    }

    final ArrayList<Box> recognizations = new ArrayList<>();
    // Polling yields the highest-confidence boxes first, at most MAX_RESULTS of them.
    final int count = Math.min(pq.size(), MAX_RESULTS);
    for (int i = 0; i < count; ++i) {
      recognizations.add(pq.poll());
    }


    return recognizations;
  }

  public void close() {
    tflite.close();
    // After close, recognizeImage on this instance fails because tflite is null.
    tflite = null;
  }
}
