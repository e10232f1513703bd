/*
 * Runs a QR scan screen. It asks for camera permission when the view is created, sends each
 * decoded string URL-encoded to the doctor_scan endpoint, and acts on the reply. A reply with ret
 * 1 and type "1" opens DoctorDetailActivity with the returned doctor id and closes the host
 * activity. A reply with a ret other than 1 shows its message and then resumes scanning. A null
 * reply shows a network-error toast. The net helper and reply listener are created on the first
 * scan and reused after that.
 */
package com.evrinix.familydoctor.doctor;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evrinix.familydoctor.PermissionImpl;
import com.evrinix.familydoctor.RootActivity;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.publicdialog.PublicDialogUtils;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.PermissionUtil;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

public class ScannFragment extends BaseQrCodeFragment {
    
    private ScanAddPatientListener mScanAddPatientListener;//扫码添加医生的回调
    private FamilyDoctorNetHelper<FamilyDoctorBean> mScanAddDoctorHelper;
    /**
     * Same value as MyDoctorActivity's code. The PermissionImpl callback compares against it to
     * pick out this screen's request.
     */
    public static final int SCAN_CANERA_REQUESTCODE = 100;

    @Override
    protected int getViewId() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only CAMERA is checked here, while MyDoctorActivity also checks both storage permissions
        // before opening this screen.
        if (!PermissionUtil.hasSelfPermission(getActivity(),new String[]{Manifest.permission.CAMERA})){
            doRequestPermission();
        }
    }

    private void doRequestPermission(){
        PermissionUtil.requestPermissions(getActivity(),new String[]{Manifest.permission.CAMERA},SCAN_CANERA_REQUESTCODE);
        // The callback reacts only to this request code. When isDenied comes back false, it shows
        // the permission dialog.
        setPermissionImpl(new PermissionImpl(){
            @Override
            public void permissionCallBack(int requestCode, boolean isDenied) {
                if (SCAN_CANERA_REQUESTCODE == requestCode){
                    if (!isDenied){
                        PermissionUtil.showPermissionDialog(getActivity());
                    }
                }
            }
        });

    }


    /**
     * Decoding stays paused until the user confirms the dialog. Confirming dismisses it and
     * restarts preview and decoding when a handler exists.
     */
    private void doReScan(String msg) {
        PublicDialogUtils.getInstance().showOneButtonAlertDialog("提示", msg, getActivity(), "确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicDialogUtils.getInstance().dismissDialog();
                        if (null != handler) {
                            handler.restartPreviewAndDecode();
                        }
                    }
                });
    }

    /**
     * 处理扫描二维码的服务端返回结果
     * @param bean
     */
    private void doGetScanResultSuccess(FamilyDoctorBean bean){
        try {
            // Only type "1" is acted on; other types restart preview and decoding so scanning can
            // continue. A missing key raises JSONException, which is only printed.
            if ("1".equals(bean.getData().getString("type"))) {
                //跳转到医生详情
                String doctorId = bean.getData().getString("result");
                Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
                intent.putExtra("doctorId", doctorId);
                startActivity(intent);
                getActivity().finish();
            } else if (null != handler) {
                handler.restartPreviewAndDecode();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 扫描二维码返回的医生信息
     */
    public class ScanAddPatientListener implements NetDataListener<FamilyDoctorBean> {

        @Override
        public void onUpdate(FamilyDoctorBean bean) {
            // The progress dialog is dismissed before any branch runs, so it closes whatever the
            // outcome.
            ProgressViewDialog.dismissDialog();
            // Case trace: if the activity is destroyed and ret is 1, neither else branch matches.
            // Nothing beyond dismissing the progress dialog happens.
            if (!ActivityUtils.isActivityDestory(getActivity()) && bean != null && bean.getRet() == 1) {
                doGetScanResultSuccess(bean);
            } else if (bean == null) {
                ToastUtil.showNetErrorMessage();
            } else if (1 != bean.getRet()) {
                doReScan(bean.getMsg());
            }

        }
    }

    private void doShowBindDialog(final String message) {
        doScanResultToServer(message);
    }

    @Override
    public void doHandleCode(String message) {
        // Each decoded string goes straight to the server. No dialog is shown at this step.
        doShowBindDialog(message);
    }

    private void doScanResultToServer(String scanMessage){
        // This progress dialog stays up until ScanAddPatientListener.onUpdate dismisses it.
        ProgressViewDialog.show(getActivity().getSupportFragmentManager(), true);
        if (mScanAddDoctorHelper == null) {
            mScanAddDoctorHelper = new FamilyDoctorNetHelper<>();
        }
        if (mScanAddPatientListener == null) {
            mScanAddPatientListener = new ScannFragment.ScanAddPatientListener();
        }

        HashMap<String, Object> map = FamilyDoctorNetHelper.publicParameters();
        try {
            // Reserved characters are escaped, so "?" becomes %3F and "=" becomes %3D. If UTF-8
            // encoding fails, the request is still sent, just without the "url" entry.
            String mUrl = URLEncoder.encode(scanMessage,"utf-8");
            map.put("url",mUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The cast requires the host activity to be a RootActivity. The reply is delivered to
        // mScanAddPatientListener.
        mScanAddDoctorHelper.commonSendRequest((RootActivity) getActivity(),
                ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().doctor_scan, map,
                mScanAddPatientListener, null);
    }
}
