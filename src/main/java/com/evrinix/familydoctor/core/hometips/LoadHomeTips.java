/*
 * Downloads the home tips JSON on a background thread, caches it and passes it back to the caller.
 * Each call to loadTipsJsonFile starts its own thread. The thread reads the whole response from
 * the configured international URL into a string and logs the elapsed time. It then saves the
 * string through SharedPreferencesUtils and, if a Handler was given, sends it in a message with
 * what = 100.
 */
package com.evrinix.familydoctor.core.hometips;

import android.os.Handler;
import android.os.Message;

import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.utils.FileUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LoadHomeTips {

    private static final String TAG = LoadHomeTips.class.getSimpleName();

    private static final int CONNECT_TIME_OUT = 30000;

    /**
     * handler may be null, and then the response is only cached; otherwise the message is handled
     * on the thread the Handler is bound to.
     */
    public static void loadTipsJsonFile(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL tipsUrl;
                try {
                    long time_start = System.currentTimeMillis();

                    tipsUrl = new URL(ConfigNetwork.getInstance().internationalUrl);
                    HttpURLConnection con = (HttpURLConnection) tipsUrl.openConnection();
                    con.setConnectTimeout(CONNECT_TIME_OUT);
                    InputStream ips = con.getInputStream();
                    String jsonResponse = FileUtil.InputStreamToString(ips);

                    long time_end = System.currentTimeMillis();
                    LogUtils.d(TAG, "load time=" + (time_end - time_start));

                    // The tips are saved before the message is sent, so code reacting to the
                    // message can already read them from preferences.
                    SharedPreferencesUtils.saveHomeNoEventTips(jsonResponse);

                    if(null != handler){
                        Message message = new Message();
                        message.what = 100;
                        message.obj = jsonResponse;
                        handler.sendMessage(message);
                    }

                } catch (MalformedURLException e) {
                    // On any of these exceptions the thread prints the trace and ends, so neither
                    // the cache nor the handler receives anything.
                    e.printStackTrace();
                } catch (ConnectException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
