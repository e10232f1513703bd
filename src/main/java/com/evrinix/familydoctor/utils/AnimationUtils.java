/*
 * Drives looping view animations: a steady rotation, a one-shot alpha fade, and a five-second
 * slideshow. The slideshow cycles an image and two captions through three entries while fading and
 * scaling the image. Two static fields tie the slideshow together. count picks the next entry, and
 * isPause, set from outside, makes the repeat handlers hide the captions and, 1.5 s later, pause
 * the animator set and the given alpha animator on API 19 and up. Because both are static, every
 * slideshow running at the same time shares them.
 */
package com.evrinix.familydoctor.utils;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.Animator.AnimatorPauseListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class AnimationUtils {
	private static Interpolator interpolator, btn_interpolator;
	/**
	 * Starts at 1 because onAnimationStart already shows entry 0; each repeat shows count % 3 and
	 * then increments, so repeats show entries 1, 2, 0, 1 and so on. It is never reset, so a later
	 * slideshow continues from where the last one stopped.
	 */
	private static int count=1;
	/**
	 * Read by the repeat and delayed handlers. Setting it to true requests a pause; setting it
	 * back to false before the 1.5 s check restores the captions.
	 */
	public static  boolean isPause=false;
	/**
	 * One full turn around the image centre every 3 s, looping forever at linear speed; it is
	 * attached with setAnimation rather than started with startAnimation.
	 */
	public static void rotateImage(ImageView image) {

		// 旋转动画
		RotateAnimation rotate_animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate_animation.setRepeatMode(Animation.RESTART);
		rotate_animation.setInterpolator(new LinearInterpolator());
		rotate_animation.setRepeatCount(Animation.INFINITE);
		rotate_animation.setDuration(3000);
		image.setAnimation(rotate_animation);

	}

	/**
	 * image_set must hold at least 3 resource ids, and infostring at least 2 rows of 3 strings,
	 * since entries are picked with count % 3. The caller supplies the targets and values of
	 * alphaAnimator and animatorSet; this method adds repeat, duration and listeners, then starts
	 * them.
	 */
	public static void index_back_animation(final Context context,
			final ImageView imageView, final AnimatorSet animatorSet,
			final ObjectAnimator alphaAnimator,
			final TextView text_info,
			final TextView text_info_two,
			final ImageView xinanLogo,
			final int[] image_set,
			final String[][] infostring) {
		if (xinanLogo!=null) {
			xinanLogo.setVisibility(View.VISIBLE);
		}
		interpolator = new Interpolator() {

			private float mFactor = 0.83F;

			@Override
			public float getInterpolation(float input) {

				float result;
				// Maps input 0..1 to sin(0.83·π·input) − 0.5: −0.5 at 0, about 0.5 near 0.6, and
				// about 0.01 at 1.
				result = (float) (Math.sin(Math.PI * mFactor * input) - 0.5D);
				return result;
			}
		};
		alphaAnimator.setRepeatCount(Animation.INFINITE);
		alphaAnimator.setDuration(5000);
		alphaAnimator.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
				// 暂停时隐藏文字和标志
				if (isPause) {
					text_info.setVisibility(View.GONE);
					text_info_two.setVisibility(View.GONE);
					if (xinanLogo!=null) {
						xinanLogo.setVisibility(View.GONE);
					}


				}
			}

			@Override
			public void onAnimationEnd(Animator arg0) {

			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		// Pause listeners, pause() and resume() exist only from API 19, so below that the
		// slideshow is never paused.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {

			alphaAnimator.addPauseListener(new AnimatorPauseListener() {

				@Override
				public void onAnimationResume(Animator arg0) {
					text_info.setVisibility(View.VISIBLE);
					text_info_two.setVisibility(View.VISIBLE);
					if (xinanLogo!=null) {
						xinanLogo.setVisibility(View.VISIBLE);
					}

				}

				@Override
				public void onAnimationPause(Animator arg0) {
				}
			});
		}


		ObjectAnimator buttonAlphaAnimator =null;
		// The peak alpha value differs by API level: 3.0 from API 16, and 1.0 below it.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
			buttonAlphaAnimator=ObjectAnimator.ofFloat(imageView,
					"alpha", 0.0f, 3.0f, 0.0f);
		}else {
			buttonAlphaAnimator=ObjectAnimator.ofFloat(imageView,
					"alpha", 0.0f, 1.0f, 0.0f);
		}

		buttonAlphaAnimator.setRepeatCount(Animation.INFINITE);
		buttonAlphaAnimator.setDuration(5000);
		buttonAlphaAnimator.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				// Entry 0 is shown when the animation starts; repeats take over from entry 1.
				imageView.setImageResource(image_set[0]);
				text_info.setText(infostring[0][0]);
				text_info_two.setText(infostring[1][0]);

			}

			@SuppressLint("NewApi")
			@Override
			public void onAnimationRepeat(Animator arg0) {

				// For example, count 4 gives entry 1 and count 6 gives entry 0.
				int i=count%3;

				imageView.setImageResource(image_set[i]);
				text_info.setText(infostring[0][i]);
				text_info_two.setText(infostring[1][i]);
				count++;
				if (isPause) {
					// 延迟1.5s执行暂定or取消
					Handler handler=new Handler();
					handler.postDelayed(new Runnable() {
						@SuppressLint("NewApi")
						@Override
						public void run() {
							// isPause is checked again after 1.5 s, so a pause cancelled within
							// that window shows the captions instead of pausing.
							if (isPause){
								if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
									animatorSet.pause();
									alphaAnimator.pause();
								}
							}else {
								text_info.setVisibility(View.VISIBLE);
								text_info_two.setVisibility(View.VISIBLE);
								if (xinanLogo!=null) {
									xinanLogo.setVisibility(View.VISIBLE);
								}
							}

						}
					}, 1500);

				}

			}

			@Override
			public void onAnimationEnd(Animator arg0)
			{

			}

			@Override
			public void onAnimationCancel(Animator arg0)
			{

			}
		});

		ObjectAnimator xAnimator = ObjectAnimator.ofFloat(imageView,
				"scaleX", 1.15f, 1.0f);
		xAnimator.setRepeatCount(Animation.INFINITE);
		xAnimator.setDuration(5000);
		ObjectAnimator yAnimator = ObjectAnimator.ofFloat(imageView,
				"scaleY", 1.15f, 1.0f);
		yAnimator.setRepeatCount(Animation.INFINITE);
		yAnimator.setDuration(5000);

		ObjectAnimator xAnimator1 = ObjectAnimator.ofFloat(imageView,
				"translationX", 0.00f, 0.02f);
		xAnimator1.setRepeatCount(Animation.INFINITE);
		xAnimator1.setDuration(5000);
		ObjectAnimator yAnimator1 = ObjectAnimator.ofFloat(imageView,
				"translationY", 0.02f, 0.00f);
		yAnimator1.setRepeatCount(Animation.INFINITE);
		yAnimator1.setDuration(5000);

		// Linking each animator through xAnimator makes all five start together with the same 5 s
		// repeat, so the fade, scale and drift stay in step.
		animatorSet.play(buttonAlphaAnimator).with(xAnimator);
		animatorSet.play(xAnimator).with(yAnimator);
		animatorSet.play(xAnimator).with(xAnimator1);
		animatorSet.play(xAnimator).with(yAnimator1);

		// alphaAnimator runs outside the set, which is why the delayed pause stops the set and it
		// separately.
		alphaAnimator.start();
		animatorSet.start();

	}

	/**
	 * One-shot linear fade of clickView from alphaStart to alphaEnd over duration milliseconds;
	 * the attached listener does nothing.
	 */
	public static void backButton_animation(final View clickView,
			long duration, float alphaStart, float alphaEnd) {

		final ObjectAnimator buttonAlphaAnimator = ObjectAnimator.ofFloat(
				clickView, "alpha", alphaStart, alphaEnd);
		buttonAlphaAnimator.setRepeatCount(0);
		buttonAlphaAnimator.setDuration(duration);

		Interpolator btn_interpolator = new LinearInterpolator();
		buttonAlphaAnimator.setInterpolator(btn_interpolator);
		buttonAlphaAnimator.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {

			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		buttonAlphaAnimator.start();
	}
}
