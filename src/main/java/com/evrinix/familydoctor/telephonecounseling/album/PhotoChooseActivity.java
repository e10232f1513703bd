/*
 * Lets the user pick device images and returns the selection to the screen that started it.
 * onCreate takes the earlier selection from the extras, or builds a list holding only a
 * placeholder. A PhotoThread then queries the MediaStore off the main thread and posts the result
 * to PhotoHandler, which passes it to handPhotoMsg on the main thread. On success a PhotoAdapter
 * is built over the query result and the earlier-selection list, which the adapter edits in place.
 * The header count and the done button follow that list, and the done button returns it under
 * "choosed_album_photo".
 */
package com.evrinix.familydoctor.telephonecounseling.album;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.constant.Nums;
import com.evrinix.familydoctor.publicdialog.LoadingView;
import com.evrinix.familydoctor.utils.NativeImageLoader;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片选择界面
 * @category 电话问诊照片选择
 */
public class PhotoChooseActivity extends BaseActivity {

    private static final String TAG = PhotoChooseActivity.class.getSimpleName();
    /**
     * Values carried in msg.what from PhotoThread to handPhotoMsg.
     */
    private static final int QUERY_PHOTO_SUCCESS = 0;
    private static final int QUERY_PHOTO_FAIL = 1;
    private GridView mPhotoGridView;
    /**
     * Null until the first successful query; the done button ignores taps until then.
     */
    PhotoAdapter mPhotoAdapter;
    private PhotoThread mPhotoThread;
    private LoadingView mLoadingView;
    // 存放查询到的图片
    private ArrayList<PhotoInfo> mPhotoInfos;
    /**
     * Created in onCreate on the main thread; a Handler built with no looper argument binds to
     * that thread's looper, so handleMessage runs there even though PhotoThread sends from the
     * background.
     */
    private Handler mPhotoHandler;
    /** 已经选择的图片个数 */
    private TextView mPhotoNums;
    // 上次已经选过的图片，来标识选择状态
    private ArrayList<PhotoInfo> mPhotoChoosedList;
    // 点击完成的按钮
    private Button mRightButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_photo_choose);
        // Must exist before queryPhotoUrls starts the thread, which posts through
        // getPhotoHandler().
        mPhotoHandler = new PhotoHandler(this);
        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("choosed_album_photo")) {
            // The passed list becomes the shared selection list the adapter later edits, and the
            // thread uses it to pre-mark matching photos.
            mPhotoChoosedList = b.getParcelableArrayList("choosed_album_photo");
        } else {
            mPhotoChoosedList = new ArrayList<PhotoInfo>();
            // The same trailing placeholder the callers' lists end with.
            mPhotoChoosedList.add(new PhotoInfo(0, null, null));
        }

        mLoadingView = new LoadingView(this, R.id.activity_base_framelayout);
        mPhotoGridView = (GridView) findViewById(R.id.photo_grid);
        setHeaderTitle(ResUtil.getString(R.string.photo_choose));
        setHeaderBackgroundColor(ResUtil.getColor(R.color.colorPrimaryDark));
        getHeadView().setTitleTextColor(R.color.white);
        getHeadView().setOtherBtnTextColor(ResUtil.getColor(R.color.white));
        getHeadView().setBackBtnRes(R.mipmap.back_white);

        mPhotoNums = (TextView) findViewById(R.id.header_nums);
        mRightButton = (Button) findViewById(R.id.headbar_right_btn);
        // Returns the adapter's selection list, placeholder included, with result code
        // Nums.RESULTCODE_ALBUM, then closes.
        setHeadRightBtn(R.string.photo_choose_complete, new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mPhotoAdapter == null) {
                    return;
                }
                Intent data = new Intent();
                ArrayList<PhotoInfo> photoInfos =mPhotoAdapter.getmSelectPhotoInfos();//选中的图片
                if (mPhotoAdapter.getmSelectPhotoInfos() != null) {
                    for (int index = 0; index < photoInfos.size(); index++) {
                        LogUtils.e("imageUrl=" + photoInfos.get(index).getMoiblePath());
                    }
                }
                data.putParcelableArrayListExtra("choosed_album_photo", mPhotoAdapter.getmSelectPhotoInfos());
                PhotoChooseActivity.this.setResult(Nums.RESULTCODE_ALBUM, data);
                finish();
            }
        });
        queryPhotoUrls();
        // The count is drawn from the incoming list at once, while the query is still running.
        initPhotoNums(mPhotoChoosedList);
    }

    //右上角显示已经选择的图片的个数
    private void initPhotoNums(ArrayList<PhotoInfo> list) {
        //取到图片数时，由于这个list里面包含了一个null
        int num = list != null ? list.size() : 0;
        // One entry is the placeholder, so the real count is num-1: a list of 3 shows "2" and
        // enables done, while a list with only the placeholder hides the count and disables done.
        if (num > 1) {
            mPhotoNums.setVisibility(View.VISIBLE);
            mPhotoNums.setText((num - 1) + "");
            mRightButton.setEnabled(true);
            mRightButton.setTextColor(ResUtil.getColor(R.color.white));
        } else {
            mPhotoNums.setVisibility(View.GONE);
            mRightButton.setEnabled(false);
            mRightButton.setTextColor(ResUtil.getColor(R.color.color_enable_false));
        }
    }

    // 查找sd卡上的图片
    private void queryPhotoUrls() {
        // The loading view stays until handPhotoMsg dismisses it on success or swaps it for the
        // error view on failure.
        mLoadingView.displayLoadView(ResUtil.getString(R.string.progressdialog_load_msg));
        // Each call, including every retry, starts a new thread.
        mPhotoThread = new PhotoThread(this, TAG);
        mPhotoThread.start();
    }

    private void notifyAdapter() {

        // A new adapter is built on every successful query; its constructor rebinds the grid's
        // item click listener.
        mPhotoAdapter = new PhotoAdapter(this, mPhotoInfos, mPhotoChoosedList, mPhotoGridView);
        mPhotoAdapter.setmListener(new PhotoAdapter.ItemClickListener() {
            @Override public void itemClick(int index) {
                // 设置图片个数
                initPhotoNums(mPhotoAdapter.getmSelectPhotoInfos());
            }
        });

        mPhotoGridView.setAdapter(mPhotoAdapter);
        // The adapter is also the scroll listener, so scroll position drives its bitmap loading.
        mPhotoGridView.setOnScrollListener(mPhotoAdapter);
        mPhotoAdapter.notifyDataSetChanged();
    }

    /**
     * 处理消息
     *
     * @param msg
     * @category 处理消息
     */
    private void handPhotoMsg(final Message msg) {
        switch (msg.what) {
            case QUERY_PHOTO_SUCCESS:
                mLoadingView.dismissLoadView();
                // The thread's whole result list arrives in msg.obj.
                mPhotoInfos = (ArrayList<PhotoInfo>) msg.obj;
                notifyAdapter();
                break;
            case QUERY_PHOTO_FAIL:
                // Retry reruns the same query and shows the loading view again.
                mLoadingView.displayErrorView(ResUtil.getString(R.string.query_photo_error), new LoadingView.Retry() {
                    @Override
                    public void retry() {
                        queryPhotoUrls();
                    }
                });
                break;
            default:
                break;
        }
    }

    public Handler getPhotoHandler() {
        return mPhotoHandler;
    }

    public ArrayList<PhotoInfo> getChoosedList() {
        return mPhotoChoosedList;
    }

    /**
     * Holds the activity through a WeakReference so the query does not keep a closed screen
     * reachable; results are dropped if it is gone.
     */
    public static class PhotoThread extends Thread {
        final WeakReference<PhotoChooseActivity> mActivityReference;

        public PhotoThread(PhotoChooseActivity activity, final String threadName) {
            mActivityReference = new WeakReference<PhotoChooseActivity>(activity);
            this.setName(threadName);
        }

        public void run() {
            List<PhotoInfo> photoUrls = new ArrayList<PhotoInfo>();
            Cursor cursor = null;
            try {
                Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = FamilyDoctorApplication.getApp().getContentResolver();
                // Matches four MIME types, newest modification first, which sets the grid order.
                cursor = mContentResolver.query(uri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                        + "or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png", "image/jpg", "image/bmp" },
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");
                PhotoChooseActivity activity = mActivityReference.get();
                // Paths already chosen earlier mark their new PhotoInfo as selected, so those
                // boxes start checked.
                ArrayList<PhotoInfo> choosedPhoto = activity.getChoosedList();//是指之前已经选中的图片
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));// 路径
                    File file = new File(path);
                    PhotoInfo info = new PhotoInfo();
                    for (int i = 0; i < choosedPhoto.size(); i++) {
                        if (path.equals(choosedPhoto.get(i).getMoiblePath())) {
                            info.setIsSelected(true);
                            LogUtils.d(TAG, "choosed Path:" + path);

                        }
                    }

                    // Rows whose file is missing or empty are skipped, so the grid only lists
                    // files with content.
                    if (file.exists() && file.length() > 0) {
                        info.setMoiblePath(path);
                        photoUrls.add(info);
                    }
                }
                cursor.close();
            } catch (Exception e) {
                LogUtils.e(e);
                if (cursor != null) {
                    cursor.close();
                }
                PhotoChooseActivity activity = mActivityReference.get();
                if (activity != null) {
                    Message msg = new Message();
                    msg.what = QUERY_PHOTO_FAIL;
                    activity.getPhotoHandler().sendMessage(msg);
                }
                return;
            }
            PhotoChooseActivity activity = mActivityReference.get();
            if (activity != null) {
                Message msg = new Message();
                msg.what = QUERY_PHOTO_SUCCESS;
                msg.obj = photoUrls;
                activity.getPhotoHandler().sendMessage(msg);
            }

        }
    }

    public static class PhotoHandler extends Handler {
        /**
         * Messages are dropped once the activity is no longer referenced.
         */
        SoftReference<PhotoChooseActivity> mActivityReference;

        public PhotoHandler(PhotoChooseActivity activity) {
            mActivityReference = new SoftReference<PhotoChooseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhotoChooseActivity TargetActivity = mActivityReference.get();
            if (TargetActivity != null) {
                TargetActivity.handPhotoMsg(msg);
            }
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // NativeImageLoader is a shared singleton and is cleared here once this screen is
        // destroyed.
        NativeImageLoader.getInstance().clearAll();
    }
}
