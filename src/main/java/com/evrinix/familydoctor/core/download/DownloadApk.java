/*
 * Downloads an APK over HTTP on a background thread, shows progress in a CustomProgressDialog and
 * then opens the package installer. downLoadApk is the entry point: it builds and shows a
 * non-cancelable dialog, stores it in a field and hands it to downloadFile. The worker thread
 * streams the response into a file in the app's external files directory. For each chunk it moves
 * the bar directly and posts the running byte count to mHandler, which updates the percent and
 * size text on the thread that created this object. After the stream ends the dialog is dismissed
 * and install starts the installer for the same file name.
 */
package com.evrinix.familydoctor.core.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadApk {

    private static final int MSG_DOWN_APKING = 1;
    private static final int MSG_DOWN_APK_DONE = 2;
    public static final String APK_NAME = "evrinix.apk";
    private Context mContext;
    private CustomProgressDialog mProgressDialog;

    public DownloadApk(Context context) {
        mContext = context;
    }

    /**
     * Created with no explicit Looper, so it binds to the Looper of the thread that constructs
     * DownloadApk, and its text updates run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_DOWN_APKING:
                // obj carries the running total in bytes, boxed as an Integer by the sender.
                int curSize = (Integer) msg.obj;
                mProgressDialog.setPercent(curSize);
                mProgressDialog.setLoadSize(curSize);
                break;
            default:
                break;
            }
        }
    };

    public void downloadFile(final String urlString, final CustomProgressDialog pd) {
        new Thread() {

            @Override
            public void run() {
                FileOutputStream fileOutputStream = null;
                BufferedInputStream bis = null;
                InputStream inputstream = null;
                int currentSize = 0;
                HttpClient client = null;
                try {
                    Looper.prepare();
                    client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(urlString);
                    HttpResponse response = client.execute(get);
                    int statusCode = response.getStatusLine().getStatusCode();
                    // Any status other than 200 goes to the catch block, which dismisses the
                    // dialog and shows the failure toast.
                    if (statusCode != HttpStatus.SC_OK) {
                        throw new IOException("Unexpected HTTP status " + statusCode);
                    }
                    HttpEntity entity = response.getEntity();
                    // getContentLength is negative when the length is unknown; the dialog then
                    // shows no total and an empty percentage.
                    int totalsize = (int) entity.getContentLength();
                    pd.setMaxProgress(totalsize);
                    inputstream = entity.getContent();
                    if (inputstream != null) {
                        // Same directory and name that install uses, so the installer opens the
                        // file written here.
                        File file = new File(mContext.getExternalFilesDir(null), APK_NAME);
                        fileOutputStream = new FileOutputStream(file);
                        // Reads up to 1 KB at a time, and each chunk advances the bar and posts
                        // one message, so a 3145728-byte file posts at least 3072 messages.
                        byte[] buffer = new byte[1024];
                        int ch = 0;
                        bis = new BufferedInputStream(inputstream);
                        while ((ch = bis.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, ch);
                            currentSize += ch;
                            pd.setCurProgress(currentSize);
                            Message msg = new Message();
                            msg.what = MSG_DOWN_APKING;
                            msg.obj = currentSize;
                            mHandler.sendMessage(msg);
                        }
                        pd.dismiss();
                        inputstream.close();
                    }
                    // Reached only after a 200 response; when getContent returned null, no file is
                    // written in this pass.
                    install(mContext);
                } catch (Exception e) {
                    LogUtils.e(getClass(), e);
                    mProgressDialog.dismiss();
                    ToastUtil.showMessage(R.string.apk_download_failure_toast_message);
                } finally {
                    // Cleanup runs on both success and failure; each stream is closed in its own
                    // try, so one failing close does not stop the others or the client shutdown.
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        } catch (IOException e) {
                            LogUtils.e(getClass(), e);
                        }
                    }
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            LogUtils.e(getClass(), e);
                        }
                    }
                    if (inputstream != null) {
                        try {
                            inputstream.close();
                        } catch (IOException e) {
                            LogUtils.e(getClass(), e);
                        }
                    }
                    if (client != null) {
                        // Shutting down the connection manager releases the connections
                        // DefaultHttpClient opened for this request.
                        client.getConnectionManager().shutdown();
                    }
                }
            }
        }.start();
    }

    public void install(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required when starting an activity from a context that may not be an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(context.getExternalFilesDir(null), APK_NAME)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
        // Update type 2: clear stored preferences and quit the app
        if (GlobalParameters.getInstance().getmCheckUpdate().getApp().getType() == 2) {
            SharedPreferencesUtils.clearSharedPreferences(FamilyDoctorApplication.getApp());
            System.exit(0);
        }
    }

    public void downLoadApk(String downloadUrl) {
        mProgressDialog = new CustomProgressDialog(mContext, R.style.updatedialog);
        mProgressDialog.initDialog(mContext);
        // Not cancelable, so the back key cannot close it; only the worker thread dismisses it, on
        // completion or failure.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        try {
            // downloadFile only starts a thread, so this catch sees only errors from starting it;
            // errors during the download are handled inside the thread.
            downloadFile(downloadUrl, mProgressDialog);
        } catch (Exception e) {
            LogUtils.e(getClass(), e);
        }
    }
}
