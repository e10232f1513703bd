/*
 * Downloads a URL to a file on a new thread for each call and returns at once, with no report of
 * the outcome. The shared instance holds no state, so concurrent downloads interact only through
 * the file system.
 */
package com.evrinix.familydoctor.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载图片到本地文件
 */
public class DownloadImage {
    private static final DownloadImage instance = new DownloadImage();

    public static DownloadImage getDownloadImage() {
        return instance;
    }

    /**
     * 下载 url 到 dir + fileName, 先写临时文件, 成功后改名
     */
    public void startDownload(final String url, final String dir, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // dir and fileName are joined by plain concatenation, so dir must end with a
                // separator.
                File target = new File(dir + fileName);
                // Writing to a .tmp sibling means the real name appears only once the download is
                // complete; an interrupted copy never leaves a partial file under the target name.
                File temp = new File(dir + fileName + ".tmp");
                HttpURLConnection con = null;
                try {
                    new File(dir).mkdirs();
                    con = (HttpURLConnection) new URL(url).openConnection();
                    con.setConnectTimeout(30000);
                    con.setReadTimeout(30000);
                    // Any status other than 200, including redirects the connection does not
                    // follow, ends the download without creating a file.
                    if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return;
                    }
                    InputStream in = con.getInputStream();
                    OutputStream out = new FileOutputStream(temp);
                    try {
                        FileUtil.copy(in, out);
                    } finally {
                        // The output is closed before the rename, so every byte is written out
                        // before the file takes its final name.
                        out.close();
                        in.close();
                    }
                    // If the rename fails, the temp file is removed and no target file appears.
                    if (!temp.renameTo(target)) {
                        temp.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Timeouts and I/O errors also remove any partial temp file.
                    temp.delete();
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }).start();
    }
}
