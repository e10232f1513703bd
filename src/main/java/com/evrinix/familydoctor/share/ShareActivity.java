/*
 * Hosts the share panel full screen. It hides the header and adds a ShareFragment that gets this
 * activity's intent extras as its arguments. It also shows a backdrop view whose tap closes the
 * screen. Closing by any route goes through onBackPressed, which finishes with a slide-down
 * transition.
 */
package com.evrinix.familydoctor.share;

import android.os.Bundle;
import android.view.View;

import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;

public class ShareActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dismissHeader();
        initShareFragment();
        View empty = this.findViewById(R.id.empty_view);
        empty.setVisibility(View.VISIBLE);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareActivity.this.onBackPressed();
            }
        });
        setSystemTitleColor(android.R.color.transparent);
    }

    /**
     * 设置分享界面
     */
    private void initShareFragment() {
        ShareFragment shareFragment = new ShareFragment();
        Bundle bundle = getIntent().getExtras();
        // Without extras the fragment has no arguments, so initData logs an error and the share
        // buttons do nothing.
        if (bundle != null) {
            shareFragment.setArguments(bundle);
        }
        addFragment(shareFragment, "shareFragment", false);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_down_out);
    }
}
