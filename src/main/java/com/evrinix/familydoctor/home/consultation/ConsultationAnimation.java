/*
 * Static helpers that build nineoldandroids ObjectAnimators for bounce and rotate effects, plus a
 * reset that restores a view's transform. Each builder only creates the animator; the caller must
 * set a duration and start it. Keyframes are computed from the view's size at call time, so the
 * view should already be laid out.
 */
package com.evrinix.familydoctor.home.consultation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class ConsultationAnimation {
	public static ObjectAnimator BounceInDownAnimator(View view) {
		// An unmeasured view has height 0, so the drop would start at 0 instead of above the view.
		float startY = -view.getHeight();
		float reboundUp = -10.0F;
		float reboundDown = 10.0F;
		float endY = 0.0F;
		// The view goes from -height down past its resting place to 30, back up to -10, down to
		// 10, then settles at 0.
		return ObjectAnimator.ofFloat(view, "translationY", new float[] { startY,
				30.0F, reboundUp, reboundDown, endY });
	}

	public static ObjectAnimator BounceOutRightAnimator(View target) {
		// Width divisions are integer, so a width of 100 gives keyframes 0, 33, 50, 100.
		return ObjectAnimator.ofFloat(target, "translationX", new float[] { 0, 
				target.getWidth() / 3, target.getWidth() / 2,
				target.getWidth() });
	}

	public static ObjectAnimator BounceOutUpAnimator(View target) {
		// The view starts 10 pixels below its place; a height of 100 gives 10, -25, -50, -100,
		// sliding it up by its own height.
		return ObjectAnimator.ofFloat(target, "translationY", new float[] { 10,
				(float) (-target.getHeight() / 4),
				(float) (-target.getHeight() / 2), (float) -target.getHeight() });
	}

	public static ObjectAnimator RotateRigthtoLeft(View target,
			int fromdegress, int todegress) {
		// Integer division on todegress: 90 gives from, -22, -30, -90; the end angle is negated.
		return ObjectAnimator.ofFloat(target, "rotationY", fromdegress, -todegress/4,-todegress/3,-todegress);
	}
	public static ObjectAnimator RotateLefttoRight(View target,
			int fromdegress, int todegress) {
		// With fromdegress 90 the keys are 90, 45, 30, 18, then a -8 to 8 wobble before todegress;
		// the fractions use integer division.
		return ObjectAnimator.ofFloat(target, "rotationY", new float[]{fromdegress,fromdegress/2,fromdegress/3,fromdegress/5,-8,8,todegress});
	}
	/**
	 * 复位
	 * 
	 * @param view
	 */
	public static void reset(View view) {
		// Reset runs in this order so a view used by the builders above returns to full opacity,
		// unit scale and no translation or rotation before reuse.
		ViewHelper.setAlpha(view, (float) 1.0);
		ViewHelper.setScaleX(view, (float) 1.0);
		ViewHelper.setScaleY(view, (float) 1.0);
		ViewHelper.setTranslationX(view, (float) 0.0);
		ViewHelper.setTranslationY(view, (float) 0.0);
		ViewHelper.setRotation(view, (float) 0.0);
		ViewHelper.setRotationY(view, (float) 0.0);
		ViewHelper.setRotationX(view, (float) 0.0);
		// Pivots are set to the centre from the measured size; before measuring this puts them at
		// 0,0.
		ViewHelper.setPivotX(view, view.getMeasuredWidth() / 2.0f);
		ViewHelper.setPivotY(view, view.getMeasuredHeight() / 2.0f);
	}

}
