package com.lanvitor.android.sdk.scmedia;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Writes a small MP4 whose header boxes say what a camera's video would: size, codecs, frames. */
final class Mp4 {
  static File write(File file, int width, int height, int rotate, double seconds, int frames, String videoCodec, int padding) throws IOException {
    byte[] mvhd = body(out -> {
      out.writeInt(0);
      out.writeInt((int) (1_700_000_000L + 2082844800L));
      out.writeInt(0);
      out.writeInt(1000);
      out.writeInt((int) (seconds * 1000));
      out.write(new byte[80]);
    });
    int[] matrix = rotate == 90 ? new int[]{0, 0x10000, 0, -0x10000, 0, 0, 0, 0, 0x40000000}
        : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
    byte[] video = box("trak", concat(
        box("tkhd", body(out -> {
          out.write(new byte[40]);
          for (int m : matrix) out.writeInt(m);
          out.writeInt(width << 16);
          out.writeInt(height << 16);
        })),
        box("mdia", concat(hdlr("vide"), box("minf", box("stbl", concat(stsd(videoCodec), stsz(frames))))))));
    byte[] audio = box("trak", concat(
        box("tkhd", body(out -> out.write(new byte[84]))),
        box("mdia", concat(hdlr("soun"), box("minf", box("stbl", concat(stsd("mp4a"), stsz(frames))))))));
    byte[] mp4 = concat(box("ftyp", "isom\0\0\0\0isom".getBytes("ISO-8859-1")), box("moov", concat(box("mvhd", mvhd), video, audio)),
        box("mdat", new byte[padding]));
    Files.write(file.toPath(), mp4);
    return file;
  }

  interface Body {
    void write(DataOutputStream out) throws IOException;
  }

  private static byte[] body(Body body) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    body.write(new DataOutputStream(bytes));
    return bytes.toByteArray();
  }

  private static byte[] hdlr(String type) throws IOException {
    return box("hdlr", body(out -> {
      out.writeInt(0);
      out.writeInt(0);
      out.writeBytes(type);
      out.write(new byte[12]);
    }));
  }

  private static byte[] stsd(String codec) throws IOException {
    return box("stsd", body(out -> {
      out.writeInt(0);
      out.writeInt(1);
      out.writeInt(16);
      out.writeBytes(codec);
      out.write(new byte[8]);
    }));
  }

  private static byte[] stsz(int count) throws IOException {
    return box("stsz", body(out -> {
      out.writeInt(0);
      out.writeInt(100);
      out.writeInt(count);
    }));
  }

  private static byte[] box(String type, byte[] content) throws IOException {
    return body(out -> {
      out.writeInt(content.length + 8);
      out.writeBytes(type);
      out.write(content);
    });
  }

  private static byte[] concat(byte[]... parts) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] part : parts) out.write(part);
    return out.toByteArray();
  }
}
