package com.evrinix.familydoctor;

import android.app.Activity;
import android.app.Application;

import com.evrinix.familydoctor.yizhenvideo.control.YiQavsdkControl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the live screens and the single AV control. getApp() is the instance from onCreate on.
 */
public class FamilyDoctorApplication extends Application {
    private static FamilyDoctorApplication mApp;
    private final List<Activity> mActivityList = new ArrayList<Activity>();
    private YiQavsdkControl mQavsdkControl;

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        mQavsdkControl = new YiQavsdkControl(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static FamilyDoctorApplication getApp() {
        return mApp;
    }

    public YiQavsdkControl getVideoQavsdkControl() {
        return mQavsdkControl;
    }

    public void addActivity(Activity activity) {
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    /**
     * Finishes every listed screen. Works on a copy, since each finished screen removes itself
     * in its onDestroy.
     */
    public void removeAllActivity() {
        for (Activity activity : new ArrayList<Activity>(mActivityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivityList.clear();
    }
}
