// Stand-in for the in-house native media engine (ffmpeg built into libsccore, not served): only
// the members the SDK calls. getVideoInfo reads an MP4's header boxes (mvhd, tkhd, hdlr, stsd,
// stsz); runCommand does no transcoding: it reports progress over the input's frames, stops when
// the task says it is cancelled, and writes the first input unchanged to the output path.
package com.lanvitor.android.sdk.scmedia.core.jni;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class SCCoreJNI {
    /** Returned by runCommand when an input is missing. */
    public static final int ERROR_NO_INPUT = -2;
    /** Returned by runCommand when the task was cancelled. */
    public static final int ERROR_CANCELLED = -3;

    private SCCoreJNI() {
    }

    /**
     * The MP4 file's video facts, or null when it is no readable MP4.
     */
    public static SCVideoInfo getVideoInfo(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return null;
        }
        SCVideoInfo info = new SCVideoInfo();
        info.size = file.length();
        String name = file.getName();
        info.fileName = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            String[] handler = {null};
            if (!walk(in, 0, in.length(), info, handler)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        if (info.vcodec == null || info.duration <= 0) {
            return null;
        }
        info.fps = info.framesNumber / info.duration;
        // The rate is taken over the whole file, audio included: 10,000,000 bytes over 8 s give
        // 10000. ffmpeg reports the video stream's own bit rate.
        info.vbitRate = (int) (info.size * 8 / info.duration / 1000);
        return info;
    }

    private static boolean walk(RandomAccessFile in, long start, long end, SCVideoInfo info, String[] handler) throws IOException {
        long position = start;
        boolean any = false;
        while (position + 8 <= end) {
            in.seek(position);
            long size = in.readInt() & 0xFFFFFFFFL;
            String type = readType(in);
            if (size < 8 || position + size > end) {
                return any;
            }
            any = true;
            long body = position + 8;
            switch (type) {
                case "moov":
                case "trak":
                case "mdia":
                case "minf":
                case "stbl":
                    walk(in, body, position + size, info, handler);
                    break;
                case "mvhd":
                    in.seek(body + 4);
                    info.createTime = (in.readInt() & 0xFFFFFFFFL) - 2082844800L;
                    in.readInt();
                    long timescale = in.readInt() & 0xFFFFFFFFL;
                    long duration = in.readInt() & 0xFFFFFFFFL;
                    info.duration = timescale == 0 ? 0 : duration / (double) timescale;
                    break;
                case "tkhd":
                    in.seek(body + 4 + 36);
                    int a = in.readInt();
                    int b = in.readInt();
                    in.seek(body + 76);
                    int width = in.readInt() >> 16;
                    int height = in.readInt() >> 16;
                    if (width > 0) {
                        info.width = width;
                        info.height = height;
                        info.rotate = a == 0 && b == 0x10000 ? "90" : a == -0x10000 ? "180" : a == 0 && b == -0x10000 ? "270" : "0";
                    }
                    break;
                case "hdlr":
                    in.seek(body + 8);
                    handler[0] = readType(in);
                    break;
                case "stsd":
                    in.seek(body + 8 + 4);
                    String codec = readType(in);
                    if ("vide".equals(handler[0])) {
                        info.vcodec = codec.startsWith("avc") ? "h264" : codec.startsWith("hvc") || codec.startsWith("hev") ? "hevc" : codec;
                    } else if ("soun".equals(handler[0])) {
                        info.acodec = "mp4a".equals(codec) ? "aac" : codec;
                        // The audio bit rate is fixed at 128 here, whatever the file holds, while
                        // ffmpeg reads the stream's own rate.
                        info.abitRate = 128;
                    }
                    break;
                case "stsz":
                    if ("vide".equals(handler[0])) {
                        in.seek(body + 8);
                        info.framesNumber = in.readInt();
                    }
                    break;
                default:
                    break;
            }
            position += size;
        }
        return any;
    }

    private static String readType(RandomAccessFile in) throws IOException {
        byte[] type = new byte[4];
        in.readFully(type);
        return new String(type, "ISO-8859-1");
    }

    /**
     * Runs an ffmpeg command line for the task: 0 when done, else an error code.
     */
    public static int runCommand(String command, SCCmdTask task) {
        String[] args = command.trim().split("\\s+");
        String input = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if ("-i".equals(args[i])) {
                input = args[i + 1];
                break;
            }
        }
        String output = args[args.length - 1];
        if (input == null || !new File(input).isFile()) {
            return ERROR_NO_INPUT;
        }
        SCVideoInfo info = getVideoInfo(input);
        int frames = info == null ? 1 : Math.max(1, info.framesNumber);
        for (int step = 1; step <= 10; step++) {
            if (task.progress(frames * step / 10)) {
                return ERROR_CANCELLED;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return ERROR_CANCELLED;
            }
        }
        try {
            File out = new File(output);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            Files.copy(new File(input).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }
}
