/*
 * Shows the installed app's version name as "版本号:V" plus the name, under a "版本信息" header whose
 * back button, like the system back key, goes through onBack to log an analytics event.
 */
package com.evrinix.familydoctor.mine;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;

/**
 * 版本描述类
 */
public class VersionInfoActivity extends BaseActivity {

    private TextView tv_version;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_version_info);
        tv_version = (TextView) findViewById(R.id.tv_version);
        PackageManager manager = getPackageManager();
        String version;
        try {
            // Reads this app's own package info; if the lookup throws, the stack trace is printed
            // and the text view keeps its layout text.
            version = manager.getPackageInfo(this.getPackageName(), 0).versionName;
            tv_version.setText("版本号:V" + version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setHeadLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        setHeaderTitle("版本信息");
    }


    @Override
    public void onBack() {
        super.onBack();
        MobclickAgent.onEvent(this, "version_yz_back");
    }

    @Override
    public void onBackPressed() {
        onBack();
    }
}
