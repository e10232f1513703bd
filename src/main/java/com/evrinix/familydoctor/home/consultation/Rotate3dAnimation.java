/*
 * Rotates a view about the Y axis from fromDegrees to toDegrees, pivoting on (centerX, centerY),
 * while a Camera moves along Z. initialize creates the Camera, so applyTransformation depends on
 * initialize having run first. Each frame builds the camera matrix, scales its perspective terms
 * down by screen density, then shifts the pivot to the given center.
 */
package com.evrinix.familydoctor.home.consultation;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的3D翻转动画，以 (centerX, centerY) 为中心；depthZ 为镜头沿Z轴的位移，reverse 时位移逐渐加大
 */
public class Rotate3dAnimation extends Animation {
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final boolean mReverse;
    private final float mScale;
    private Camera mCamera;

    public Rotate3dAnimation(Context context, float fromDegrees, float toDegrees, float centerX, float centerY,
                             float depthZ, boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
        // Density divides the perspective terms in applyTransformation; for example, 3.0 on a
        // high-density screen cuts them to a third.
        mScale = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation; from 0 to 90 at interpolatedTime 0.5 gives 45 degrees.
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        mCamera.save();
        // With reverse the depth grows from 0 to depthZ; otherwise it shrinks from depthZ to 0, so
        // the view moves toward the viewer.
        mCamera.translate(0.0f, 0.0f, mDepthZ * (mReverse ? interpolatedTime : 1.0f - interpolatedTime));
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        // restore undoes translate and rotateY, so each frame starts from the same camera state
        // rather than piling up rotations.
        mCamera.restore();
        // 按屏幕密度修正透视，避免高分屏上变形过大
        float[] values = new float[9];
        matrix.getValues(values);
        // Indices 6 and 7 are the perspective row of the 3x3 matrix; dividing by density keeps the
        // tilt from looking stronger on dense screens.
        values[6] = values[6] / mScale;
        values[7] = values[7] / mScale;
        matrix.setValues(values);
        // Moving the center to the origin before the rotation and back after makes the view turn
        // about (centerX, centerY) instead of its top-left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
