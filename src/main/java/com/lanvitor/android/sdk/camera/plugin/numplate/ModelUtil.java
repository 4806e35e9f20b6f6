package com.lanvitor.android.sdk.camera.plugin.numplate;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Loads a TF-Lite model from the app's assets into a direct buffer for the Interpreter.
 */
class ModelUtil {

    static ByteBuffer loadModelFile(Context context, String modelPath) throws IOException {
        // try-with-resources closes the asset stream even when reading fails.
        try (InputStream in = context.getAssets().open(modelPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The TF-Lite Interpreter needs a direct buffer in native byte order.
            ByteBuffer model = ByteBuffer.allocateDirect(out.size()).order(ByteOrder.nativeOrder());
            model.put(out.toByteArray());
            // After put the position sits at the end. Rewinding exposes the whole model from
            // position 0.
            model.rewind();
            return model;
        }
    }
}
