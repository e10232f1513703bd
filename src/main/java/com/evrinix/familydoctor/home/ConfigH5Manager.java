/*
 * Eagerly created singleton that opens HomeConfigH5Activity and puts the given HomeH5ConfigBean in
 * the intent under BUNDLE_KEY, where the activity's initData reads it back.
 */
package com.evrinix.familydoctor.home;

import android.content.Context;
import android.content.Intent;

import com.evrinix.familydoctor.home.bean.HomeH5ConfigBean;

public class ConfigH5Manager {

    /**
     * The activity checks for and reads its bean under this same key.
     */
    public static final String BUNDLE_KEY = "configBean";

    /**
     * instance
     */
    private static volatile ConfigH5Manager ourInstance = new ConfigH5Manager();

    public static ConfigH5Manager getInstance() {
        return ourInstance;
    }

    private ConfigH5Manager() {
    }

    /**
     * 启动h5
     */
    public void startH5Config(Context context, HomeH5ConfigBean bean) {
        Intent intent = new Intent(context, HomeConfigH5Activity.class);
        intent.putExtra(BUNDLE_KEY, bean);
         context.startActivity(intent);
    }

}
