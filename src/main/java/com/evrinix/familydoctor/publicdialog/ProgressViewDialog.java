/*
 * Shows a frameless, spinning progress dialog as a DialogFragment and keeps the most recent one in
 * a static field, so callers can show and dismiss it without holding a reference. The static show
 * methods remove any earlier dialog, create a new one, attach an optional cancel listener and
 * text, and add it with a state-loss-tolerant commit. dismissDialog dismisses the dialog and
 * clears that static reference. The text reaches onCreateView through the arguments bundle.
 */
package com.evrinix.familydoctor.publicdialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.utils.log.LogUtils;

public class ProgressViewDialog extends DialogFragment {

	/**
	 * Holds the dialog last shown through show, so dismissDialog affects only that one.
	 */
	private static ProgressViewDialog mDialog;
	private static final String NAME = ProgressViewDialog.class.getSimpleName();
	private static final String CONTENT = "dialog_progress_content";
	private DialogCancelListener mCancelListener;

	public static void dismissDialog() {
		if (mDialog != null) {
			try {
				// Allowing state loss lets the dialog be dismissed even after the host activity
				// has saved its state.
				mDialog.dismissAllowingStateLoss();
				mDialog = null;
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
	}

	public static ProgressViewDialog show(FragmentManager fragmentManager) {
		return show(fragmentManager, null, true);
	}

	public static ProgressViewDialog show(FragmentManager fragmentManager, boolean cancelable) {
		return show(fragmentManager, null, cancelable);
	}

	/**
	 * @see {@link ProgressViewDialog#show(FragmentManager, String, boolean, DialogCancelListener)}
	 */
	@Deprecated
	public static ProgressViewDialog show(FragmentManager fragmentManager, String content, boolean cancelable) {
		return show(fragmentManager, content, cancelable, null);
	}

	/**
	 * Shows a new progress dialog, removing any one already shown under the same tag.
	 */
	public static ProgressViewDialog show(FragmentManager fragmentManager, String content, boolean cancelable,
			DialogCancelListener cancelListener) {

		// Any dialog already added under the same tag, or still waiting to be added, is removed
		// first, so at most one is added through this class at a time.
		removeIfExist(fragmentManager);
		// A dialog whose add transaction has not run yet cannot be found by its tag, so it is
		// removed directly to keep two from appearing.
		if (mDialog != null && !mDialog.isAdded()) {
			fragmentManager.beginTransaction().remove(mDialog).commitAllowingStateLoss();
		}

		mDialog = newInstance();
		mDialog.setCancelable(cancelable);

		// If the dialog is not cancellable, we shouldn't set the cancel
		// listener.
		if (cancelable) {
			// A non-cancellable dialog is never cancelled by back or an outside touch, so its
			// listener stays null.
			mDialog.mCancelListener = cancelListener;
		}

		// Null or empty content leaves the arguments unset, and onCreateView then keeps the
		// layout's default text.
		if (!TextUtils.isEmpty(content)) {
			Bundle args = new Bundle();
			args.putString(CONTENT, content);
			mDialog.setArguments(args);
		}
		mDialog.show(fragmentManager, NAME);
		return mDialog;
	}

	/**
	 * Replaces DialogFragment.show so the add is committed with commitAllowingStateLoss, because a
	 * plain commit after the activity saved its state throws IllegalStateException.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}

	private static void removeIfExist(FragmentManager fragmentManager) {
		Fragment f = fragmentManager.findFragmentByTag(NAME);
		if (f != null) {
			fragmentManager.beginTransaction().remove(f).commitAllowingStateLoss();
		}
	}

	private static ProgressViewDialog newInstance() {
		ProgressViewDialog dialog = new ProgressViewDialog();
		dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mCancelListener != null) {
			mCancelListener.onCancelDialog();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.dialog_progress, container, false);
		// One full turn about the view's centre every 3000 ms at constant speed, repeated without
		// end.
		RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setRepeatMode(RotateAnimation.RESTART);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(RotateAnimation.INFINITE);
		animation.setDuration(3000);
		layout.findViewById(R.id.progress_image).setAnimation(animation);

		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey(CONTENT)) {
			String content = bundle.getString(CONTENT);
			TextView textView = (TextView) layout.findViewById(R.id.progress_txt);
			textView.setText(content);
		}
		return layout;
	}
}
