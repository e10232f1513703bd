/*
 * Provides small file helpers. They check for and delete files by directory plus name, read a
 * stream or asset into a UTF-8 string, and copy streams. They also append lines to a file, with a
 * fixed video log under Strs.DIR.
 */
package com.evrinix.familydoctor.utils;

import android.content.Context;

import com.evrinix.familydoctor.constant.Strs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写
 */
public class FileUtil {
    private static final String VIDEO_LOG = Strs.DIR + File.separator + "video_log.txt";

    public static boolean fileIsExists(String dir, String name) {
        // Paths are joined by plain concatenation, so dir must end with a separator.
        return new File(dir + name).exists();
    }

    public static void deleteFile(String dir, String name) {
        File file = new File(dir + name);
        if (file.exists()) {
            file.delete();
        }
    }

    public static String readAssetsFile(Context context, String fileName) {
        try {
            return InputStreamToString(context.getAssets().open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset yields an empty string, which callers cannot tell
            // apart from an empty file.
            return "";
        }
    }

    /**
     * 以 UTF-8 读完并关闭流
     */
    public static String InputStreamToString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // Decoding only after the whole stream is buffered avoids splitting a multi-byte
            // character across reads.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * 把输入流读完写入输出流，两者都不关闭
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // read returns -1 only at end of stream; a short read is written as is, using len.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * 追加一行视频日志
     */
    public static void initData(String line) {
        writeStringToFile(line, VIDEO_LOG);
    }

    /**
     * 把一行文字追加到文件末尾
     */
    public static synchronized void writeStringToFile(String content, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                // Creating missing parent folders lets the first line be written into a new
                // directory.
                file.getParentFile().mkdirs();
            }
            // true opens the file in append mode, so each call adds a line instead of replacing
            // the file.
            out = new FileOutputStream(file, true);
            // Each call appends content plus one \n, so content that already ends in a newline
            // leaves a blank line.
            out.write((content + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
