/*
 * A camera fragment that decodes QR codes one preview frame at a time. onResume opens the camera
 * and asks for a single frame through CaptureHandler. onPreviewFrame decodes that frame with
 * zxing, then either passes the text on or asks for the next frame, so decoding runs as a chain of
 * one-shot callbacks. onPause releases the camera and drops the handler, which breaks the chain
 * until the next resume.
 */
package com.evrinix.familydoctor.doctor;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.PermissionImpl;
import com.evrinix.familydoctor.utils.log.LogUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫码基类：相机预览帧交给 zxing 解码，解出的文本交给 doHandleCode，之后暂停解码，
 * 直到 handler.restartPreviewAndDecode() 继续
 */
public abstract class BaseQrCodeFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
    protected CaptureHandler handler;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private View mRootView;

    protected abstract int getViewId();

    protected abstract void initView();

    protected abstract void findViewById();

    protected abstract void initData();

    public abstract void doHandleCode(String message);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int viewId = getViewId();
        // With a layout id of 0 the root is a bare SurfaceView wired to this fragment. With a
        // layout, surfaceHolder stays null unless this fragment is added as a holder callback.
        if (viewId != 0) {
            mRootView = inflater.inflate(viewId, container, false);
        } else {
            SurfaceView preview = new SurfaceView(getActivity());
            preview.getHolder().addCallback(this);
            mRootView = preview;
        }
        initView();
        findViewById();
        initData();
        return mRootView;
    }

    /**
     * 权限结果由宿主 Activity 的 onRequestPermissionsResult 回调
     */
    public void setPermissionImpl(PermissionImpl impl) {
        ((BaseActivity) getActivity()).setPermissionImpl(impl);
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the callback before stopping means no frame arrives after release. Nulling the
        // handler makes a late onPreviewFrame return at once.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        handler = null;
    }

    private void openCamera() {
        // Returns early when the camera is already open, so repeated resumes do not open it twice.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // If the surface is not ready yet, surfaceCreated attaches it later; the two paths
            // cover either order.
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
            camera.startPreview();
            handler = new CaptureHandler();
            handler.restartPreviewAndDecode();
        } catch (Exception e) {
            LogUtils.e("BaseQrCodeFragment", "open camera failed: " + e);
            // On failure the camera is released and nulled, so the next onResume tries again.
            if (camera != null) {
                camera.release();
            }
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept so that a camera opened later can use it.
        surfaceHolder = holder;
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (Exception e) {
            LogUtils.e("BaseQrCodeFragment", "preview display failed: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the holder is forgotten; the camera stays open until onPause.
        surfaceHolder = null;
    }

    /**
     * 一帧 NV21 预览数据：解出二维码则交给 doHandleCode，否则继续取下一帧
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Ignores frames that arrive after onPause or without data.
        if (handler == null || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = null;
        try {
            // Decodes the whole frame, with no cropping, using the luminance plane of the preview
            // size.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            text = result.getText();
        } catch (Exception e) {
            // 本帧无二维码
        }
        if (text != null) {
            doHandleCode(text);
        } else {
            // No code in this frame, so one more frame is requested.
            handler.restartPreviewAndDecode();
        }
    }

    public class CaptureHandler extends Handler {
        /**
         * setOneShotPreviewCallback delivers exactly one frame to onPreviewFrame. This does
         * nothing once the camera has been released.
         */
        public void restartPreviewAndDecode() {
            if (camera != null) {
                camera.setOneShotPreviewCallback(BaseQrCodeFragment.this);
            }
        }
    }
}
