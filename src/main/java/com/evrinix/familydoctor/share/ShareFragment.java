/*
 * Shows the share panel and sends a link to WeChat friends or Moments through ShareManager. The
 * ShareBean arrives in the arguments under "share_wx". initData reads it and starts an
 * asynchronous icon load, and the listener stores the finished bitmap in mShareIcon. A share click
 * shows a progress dialog and sets isShare, and the next onPause uses that flag to dismiss the
 * dialog and close the panel. Taps on the outer layout or the cancel button close the panel
 * through the activity's onBackPressed.
 */
package com.evrinix.familydoctor.share;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evrinix.familydoctor.BaseFragment;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.share.bean.ShareBean;
import com.evrinix.familydoctor.utils.log.LogUtils;

public class ShareFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ShareFragment.class.getSimpleName();
    private TextView mShareWXFriends, mShareWXMoments, mShareCancel;
    private ShareBean mShareBean;
    /**
     * Null until the image loader finishes; a failed or cancelled load leaves it null.
     */
    private Bitmap mShareIcon;
    /**
     * Set by a share click and cleared in onPause; while it is set, the next pause ends the share
     * flow.
     */
    private boolean isShare = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        this.interceptViewClickListener(view);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initView(View view) {
        // Taps on the outer layout close the panel, just like the cancel button.
        view.findViewById(R.id.share_social_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mShareWXFriends = (TextView) view.findViewById(R.id.share_wx_friends);
        mShareWXMoments = (TextView) view.findViewById(R.id.share_wx_moments);
        mShareCancel = (TextView) view.findViewById(R.id.share_cancel);
    }


    private ImageLoadingListener mListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String s, View view) {
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // Runs after loadImage has already returned, so the icon is only available to clicks
            // made after this point.
            mShareIcon = bitmap;
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };


    @Override
    protected int getViewId() {
        // The layout is inflated in onCreateView, so these base-class hooks are left empty.
        return 0;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void findViewById() {
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        // Only the ShareBean under "share_wx" is read. A missing key leaves mShareBean null, so
        // the two share buttons do nothing while cancel still works.
        if (bundle != null && bundle.containsKey("share_wx")) {
            mShareBean = bundle.getParcelable("share_wx");
            if (mShareBean != null && !TextUtils.isEmpty(mShareBean.share_icon)) {
                ImageLoader.getInstance().loadImage(mShareBean.share_icon, mListener);
            }
        } else {
            LogUtils.e(TAG, "bundle error");
        }
        mShareWXMoments.setOnClickListener(this);
        mShareWXFriends.setOnClickListener(this);
        mShareCancel.setOnClickListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Gating on the flag means only a pause that follows a share click closes the panel; an
        // ordinary pause without sharing leaves it open.
        if (isShare) {
            ProgressViewDialog.dismissDialog();
            isShare = false;
            getActivity().onBackPressed();
        }
    }

    public Bitmap createBitmapThumbnail(Bitmap bitMap) {
        // Scales to a fixed 99 by 99 bitmap regardless of aspect ratio: a 198 by 396 source gets
        // scale factors 0.5 and 0.25, giving 99 by 99.
        int newWidth = 99;
        int newHeight = 99;
        // 计算缩放比例
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newBitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);
        return newBitMap;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_wx_friends:
                if (mShareBean != null) {
                    ProgressViewDialog.show(getFragmentManager(), true);
                    isShare = true;
                    // A load started here completes later through mListener, so the share call
                    // below passes whatever mShareIcon holds now, possibly null.
                    if (mShareIcon == null) {
                        if (!TextUtils.isEmpty(mShareBean.share_icon)) {
                            ImageLoader.getInstance().loadImage(mShareBean.share_icon, mListener);
                        }
                    }
                    ShareManager.getInstance().sharetoWeChatFriends(getActivity(), mShareIcon, mShareBean.share_url, mShareBean.title, mShareBean.content);
                }
                break;
            case R.id.share_wx_moments:
                if (mShareBean != null) {
                    // Same flow as the friends button, but the share goes through sharetoMoment.
                    isShare = true;
                    ProgressViewDialog.show(getFragmentManager(), true);
                    if (mShareIcon == null) {
                        if (!TextUtils.isEmpty(mShareBean.share_icon)) {
                            ImageLoader.getInstance().loadImage(mShareBean.share_icon, mListener);
                        }
                    }
                    ShareManager.getInstance().sharetoMoment(getActivity(), mShareIcon, mShareBean.share_url, mShareBean.title, mShareBean.content);
                }
                break;
            case R.id.share_cancel:
                getActivity().onBackPressed();
                break;
        }
    }

}
