/*
 * Opens the share panel and forwards share requests to WeChatShareManager. A single instance is
 * created when the class loads, and getInstance always returns it. Every panel opener hands the
 * panel a ShareBean under the "share_wx" key, which ShareFragment.initData reads. The panel is
 * either ShareActivity, with its transition applied on the parent or on the activity itself, or a
 * ShareFragment added on the back stack into the base frame layout. The sharetoWeChatFriends and
 * sharetoMoment overloads only delegate, and the Bitmap versions also pass an icon.
 */
package com.evrinix.familydoctor.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.share.bean.ShareBean;

public class ShareManager {

    private static volatile ShareManager ourInstance = new ShareManager();

    public static ShareManager getInstance() {
        return ourInstance;
    }

    private ShareManager() {
    }

    /**
     * 设置Activity分享页面
     */
    public void shareActivity(BaseActivity activity, String url, String title, String content) {
        // share_icon stays unset, so a panel opened this way shares without loading an icon.
        ShareBean shareBean = new ShareBean();
        shareBean.title = title;
        shareBean.content = content;
        shareBean.share_url = url;
        shareActivity(activity, shareBean);
    }

    /**
     * 设置Activity分享页面
     */
    public void shareActivity(BaseActivity activity, ShareBean shareBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("share_wx", shareBean);
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // The slide-down transition is applied through getParent(); shareActivityWithOutParent
        // applies it on the activity itself.
        activity.getParent().overridePendingTransition(R.anim.activity_down_in, R.anim.activity_down_out);
    }

    public void shareActivityWithOutParent(BaseActivity activity, ShareBean shareBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("share_wx", shareBean);
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_down_in, R.anim.activity_down_out);
    }

    /**
     * 设置Fragment分享页面
     */
    public void shareFragment(FragmentActivity activity, String url, String title, String content) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ShareFragment shareFragment = new ShareFragment();
        Bundle bundle = new Bundle();
        // ShareFragment.initData reads only the bean stored under "share_wx" below.
        bundle.putString("share_url", url);
        bundle.putString("share_content", content);
        bundle.putString("share_title", title);
        ShareBean shareBean = new ShareBean();
        shareBean.title = title;
        shareBean.content = content;
        shareBean.share_url = url;
        bundle.putParcelable("share_wx", shareBean);
        shareFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.activity_down_in, R.anim.activity_down_out);
        // addToBackStack lets a back press pop the panel, and the target container
        // R.id.activity_base_framelayout must be present in the activity's layout.
        transaction.add(R.id.activity_base_framelayout, shareFragment).addToBackStack(null).commit();
    }

    /**
     * 分享WeChat friends page
     */
    public void sharetoWeChatFriends(Context context, String url, String title, String content) {
        WeChatShareManager.shareToWeChat(context, url, title, content);
    }

    /**
     * 分享 Moments
     */
    public void sharetoMoment(Context context, String url, String title, String content) {
        WeChatShareManager.sharetoMoment(context, url, title, content);
    }

    /**
     * 分享WeChat friends page
     */
    public void sharetoWeChatFriends(Context context, Bitmap share_icon, String url, String title, String content) {
        WeChatShareManager.shareToWeChat(context, share_icon, url, title, content);
    }

    /**
     * 分享 Moments
     */
    public void sharetoMoment(Context context, Bitmap share_icon, String url, String title, String content) {
        WeChatShareManager.sharetoMoment(context, share_icon, url, title, content);
    }

}
