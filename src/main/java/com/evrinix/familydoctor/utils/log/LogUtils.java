/*
 * Wraps android.util.Log so that most calls reach logcat only when ConfigNetwork reports debug
 * mode, while makeLogTag and the file write in videoLog run without that check. Tags are built
 * from a fixed "FamilyDoctor_" prefix and capped at 23 characters. File output goes through
 * FileUtil, either gated by debug mode (logToFile) or on a fresh background thread for each call
 * (videoLog).
 */
package com.evrinix.familydoctor.utils.log;

import android.util.Log;

import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.utils.DateTimeUtils;
import com.evrinix.familydoctor.utils.FileUtil;

/**
 * 封装log，由ConfigNetwork的调试开关控制logcat是否输出
 */
@SuppressWarnings("unused")
public final class LogUtils {

    private static final String LOG_PREFIX = "FamilyDoctor_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    /**
     * Upper bound on the full tag length, prefix included.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * The prefix is 13 characters, leaving room for 10; a longer name is cut to 9 characters, so
     * "SharedPreferencesUtils" gives "FamilyDoctor_SharedPre" (22 characters), while a name of
     * exactly 10 characters is kept whole for 23.
     */
    public static String makeLogTag(String str) {
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    /**
     * Don't use this when obfuscating class names!
     *
     * @param cls The class to use.
     * @return The log tag
     */
    public static String makeLogTag(Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }

    /**
     * Starts a new thread per call that writes the formatted current time followed by content; the
     * catch covers only failures to create or start the thread, and its message goes through the
     * debug-gated e().
     */
    public static void videoLog(final String content) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtil.initData(DateTimeUtils.formatDate("" + System.currentTimeMillis()) + content);
                }
            }).start();
        } catch (Exception e) {
            e(LOG_PREFIX, "-----------videoLog error");
        }
    }

    public static void logException(Throwable e) {
        if (ConfigNetwork.getInstance().isDebug()) {
            Log.e("", "", e);
        }
    }

    public static void e(Class<?> cls, Throwable tr) {
        if (ConfigNetwork.getInstance().isDebug()) {
            String msg = "";
            Log.e(makeLogTag(cls), msg, tr);
        }
    }

    public static void e(String tag, String err, Throwable tr) {
        if (ConfigNetwork.getInstance().isDebug()) {
            Log.e(tag, err, tr);
        }
    }

    public static void e(Throwable tr) {
        if (ConfigNetwork.getInstance().isDebug()) {
            Log.e(LOG_PREFIX, "", tr);
        }
    }

    public static void e(String msg) {
        if (ConfigNetwork.getInstance().isDebug()) {
            Log.e(LOG_PREFIX, msg);
        }
    }

    public static void e(String tag, String err) {
        if (ConfigNetwork.getInstance().isDebug()) {
            Log.e(tag, err);
        }
    }

    public static void logToFile(String msg, String path) {
        if (ConfigNetwork.getInstance().isDebug()) {
            FileUtil.writeStringToFile(msg, path);
        }
    }

    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    public static void jw(Object objOrClass, Throwable tr) {
        if (ConfigNetwork.getInstance().isDebug()) {
            // Uses the simple class name as the tag and trims the throwable to its top stack frame
            // before logging.
            Log.w(getPureClassName(objOrClass), "", filterThrowable(tr));
        }
    }

    public static void d(String msg, String debug, Throwable tr) {
        if (ConfigNetwork.getInstance().isDebug()) {
            Log.d(msg, debug, tr);
        }
    }

    public static void w(String msg) {
        if (ConfigNetwork.getInstance().isDebug()) {
            Log.w(LOG_PREFIX, msg);
        }
    }

    public static void d(String msg) {
        // Logs msg as the message under the shared prefix tag.
        d(LOG_PREFIX, msg);
    }

    public static void d(String msg, String debug) {
        if (ConfigNetwork.getInstance().isDebug()) {
            // A null message is skipped rather than passed to Log.d.
            if (debug != null) {
                Log.d(msg, debug);
            }
        }
    }

    public static void i(String msg, String info) {
        if (ConfigNetwork.getInstance().isDebug()) {
            Log.i(msg, info);
        }
    }

    public static void i(String msg) {
        if (ConfigNetwork.getInstance().isDebug()) {
            Log.i(LOG_PREFIX, msg);
        }
    }

    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    private static Throwable filterThrowable(Throwable e) {
        final StackTraceElement[] noneStackTraceElements = new StackTraceElement[1];
        final StackTraceElement[] oldStackTraceElements = e.getStackTrace();
        noneStackTraceElements[0] = oldStackTraceElements[0];
        e.setStackTrace(noneStackTraceElements);
        return e;
    }

    /**
     * Returns null for null, the string itself when given a String, and otherwise the class name
     * after its last dot, e.g. "com.evrinix.familydoctor.utils.log.LogUtils" becomes "LogUtils".
     */
    private static String getPureClassName(Object objOrClass) {
        if (null == objOrClass) {
            return null;
        }

        String clsName = (objOrClass instanceof Class ? (Class<?>) objOrClass : objOrClass.getClass()).getName();

        if (objOrClass instanceof String) {
            clsName = objOrClass.toString();
        } else {
            final int dot = clsName.lastIndexOf('.');

            if (dot > 0) {
                clsName = clsName.substring(dot + 1);
            }
        }

        return clsName;
    }
}
