/*
 * Shows short toasts from any thread. Every public method ends in runOnMain, which runs the toast
 * code right away on the main thread and otherwise posts it to a Handler bound to the main Looper.
 * showMessage uses the standard toast. showMessageCustom builds a centred toast by hand, with a
 * rounded, semi-transparent dark background scaled by screen density. Both network-error methods
 * reuse the single NET_ERROR text.
 */
package com.evrinix.familydoctor.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinix.familydoctor.FamilyDoctorApplication;

/**
 * 提示信息, 可在任意线程调用
 */
public class ToastUtil {
    private static final String NET_ERROR = "网络连接失败，请检查网络设置";
    /**
     * Bound to the main Looper, so posted Runnables run on the UI thread whichever thread posted
     * them.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void showMessage(String msg) {
        // Takes its Context from FamilyDoctorApplication.getApp(), so it can be called without a
        // Context.
        showMessage(FamilyDoctorApplication.getApp(), msg);
    }

    public static void showMessage(int resId) {
        showMessage(ResUtil.getString(resId));
    }

    public static void showMessage(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast does not hold on to the caller's
                // Activity.
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showNetErrorMessage() {
        showMessage(NET_ERROR);
    }

    /**
     * 居中显示的自定义提示, "\r\n" 分行
     */
    public static void showMessageCustom(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context app = context.getApplicationContext();
                // Sizes are given in dp and converted here: at density 2.0 the padding is 32 px
                // and the corner radius 16 px.
                float density = app.getResources().getDisplayMetrics().density;
                int padding = (int) (16 * density);
                GradientDrawable bg = new GradientDrawable();
                // ARGB color: black with alpha 0xCC (204 of 255), so the background is about 80%
                // opaque.
                bg.setColor(0xCC000000);
                bg.setCornerRadius(8 * density);
                TextView text = new TextView(app);
                // Null shows as an empty toast, and each "\r\n" pair becomes one line break so the
                // text does not show a stray character.
                text.setText(msg == null ? "" : msg.replace("\r\n", "\n"));
                text.setTextColor(Color.WHITE);
                text.setGravity(Gravity.CENTER);
                text.setPadding(padding, padding, padding, padding);
                text.setBackgroundDrawable(bg);
                Toast toast = new Toast(app);
                toast.setView(text);
                toast.setDuration(Toast.LENGTH_SHORT);
                // Centres the toast with zero offsets, instead of the default position near the
                // bottom.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public static void showMessageCustomNetWorkError(Context context) {
        showMessageCustom(context, NET_ERROR);
    }

    /**
     * Running directly on the main thread keeps the order of toasts. Any other thread goes through
     * HANDLER.
     */
    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }
}
