package com.evrinix.familydoctor.publicdialog;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.customview.PublicAlertDialog;
import com.evrinix.familydoctor.utils.StringUtils;
import com.evrinix.familydoctor.utils.log.LogUtils;

/**
 * Alter dialog style
 *
 */
public class PublicDialogUtils {
	/**
	 * A single shared instance keeps only one alert dialog, so each show call closes the one
	 * before it.
	 */
	private static volatile PublicDialogUtils publicDialogUtils = null;
	/**
	 * public alert dialog view
	 */
	private PublicAlertDialog publicAlertDialog;

	public static synchronized PublicDialogUtils getInstance() {
		if (publicDialogUtils == null) {
			publicDialogUtils = new PublicDialogUtils();
		}
		return publicDialogUtils;
	}

	/**
	 * show one button dialog with only a confirm button and title or not;
	 * click confirm button dismisses the alter dialog
	 * @param title
	 *            : dialog title
	 * @param msg
	 *            : dialog message
	 * @param buttonString
	 *            : confirm button text
	 * @param isFinishActivity
	 *            : whether finish activity when click confirm button
	 */
	public void showOneButtonAlertDialog(String title, String msg,
			final FragmentActivity activity, String buttonString, final boolean isFinishActivity) {
		// Close and drop any earlier dialog before building a new one, so two alerts never stack.
		if (publicAlertDialog != null) {
			dismissDialog();
			publicAlertDialog = null;
		}
		publicAlertDialog = new PublicAlertDialog(activity,
				R.layout.dialog_publicalert, R.style.dialog, false);
		if (!StringUtils.isEmpty(title)) {
			publicAlertDialog.setDialogTitle(title);
		}
		publicAlertDialog.setMessage(msg);
		publicAlertDialog.setConfirmButtonText(buttonString);
		// The confirm button always dismisses the dialog; it finishes the activity only when
		// isFinishActivity is true.
		publicAlertDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publicAlertDialog.dismiss();
				if (isFinishActivity)
					activity.finish();
			}
		});
		// Touching outside never closes it. The back key still can, since setCancelable is not
		// called here.
		publicAlertDialog.setCanceledOnTouchOutside(false);
		publicAlertDialog.show();

	}


	/**
	 * show one button dialog with only a confirm button and title or not;click
	 * confirm button,call void onClick(View v)
	 * @param title
	 *            : dialog title
	 * @param msg
	 *            : dialog message
	 * @param activity
	 *            : Current running Activity
	 * @param buttonString
	 *            : confirm button text
	 * @param clickListener
	 *            : confirm button click listener
	 */
	public void showOneButtonAlertDialog(String title, String msg,
			final FragmentActivity activity, String buttonString,
			View.OnClickListener clickListener) {
		// Same as above, except the caller's listener replaces the built-in one. Dismissing on
		// click is left to that listener.
		if (publicAlertDialog != null) {
			dismissDialog();
			publicAlertDialog = null;
		}
		publicAlertDialog = new PublicAlertDialog(activity,
				R.layout.dialog_publicalert, R.style.dialog, false);
		if (!StringUtils.isEmpty(title)) {
			publicAlertDialog.setDialogTitle(title);
		}
		publicAlertDialog.setMessage(msg);
		publicAlertDialog.setConfirmButtonText(buttonString);
		publicAlertDialog.setConfirmListener(clickListener);
		publicAlertDialog.setCanceledOnTouchOutside(false);
		publicAlertDialog.show();
	}


	/**
	 * show one button dialog with only a confirm button and title or not;
	 * click confirm button,call void onClick(View v);if isCancelable is true,
	 * the back key cancels the dialog, if isCancelable is false, the back key
	 * has no effect
	 * @param title
	 * 			: dialog title
	 * @param msg
	 * 			: dialog message
	 * @param activity
	 * 			: Current running Activity
	 * @param clickListener
	 * 			: confirm button click listener
	 * @param isCancelable
	 * 			: when click back key dialog is cancelable
	 */
	public void showOneButtonAlertDialog(String title, String msg,
								 final FragmentActivity activity, String buttonString,
								 View.OnClickListener clickListener,boolean isCancelable) {
		if (publicAlertDialog != null) {
			dismissDialog();
			publicAlertDialog = null;
		}
		publicAlertDialog = new PublicAlertDialog(activity,
				R.layout.dialog_publicalert, R.style.dialog, false);
		if (!StringUtils.isEmpty(title)) {
			publicAlertDialog.setDialogTitle(title);
		}
		publicAlertDialog.setMessage(msg);
		publicAlertDialog.setConfirmButtonText(buttonString);
		publicAlertDialog.setConfirmListener(clickListener);
		publicAlertDialog.setCanceledOnTouchOutside(false);
		// With false, only the caller's listener can close the dialog through the confirm button.
		publicAlertDialog.setCancelable(isCancelable);
		publicAlertDialog.show();
	}


	/**
	 * show one button dialog with only a confirm button and title
	 * click confirm button,call void onClick(View v);if isCancelable is true,
	 * the back key cancels the dialog, if isCancelable is false, the back key
	 * has no effect
	 * <p> this methods content textsize is smaller than which is the method of up.
	 * @param title
	 * 			: dialog title
	 * @param msg
	 * 			: dialog message
	 * @param activity
	 * 			: Current running Activity
	 * @param clickListener
	 * 			: confirm button click listener
	 * @param isCancelable
	 * 			: when click back key dialog is cancelable
	 */
	public void showOneButtonAlertDialogSmallTextsize(String title, String msg,
										   final FragmentActivity activity, String buttonString,
										   View.OnClickListener clickListener,boolean isCancelable) {
		if (publicAlertDialog != null) {
			dismissDialog();
			publicAlertDialog = null;
		}
		// Identical to the overload above except for the smaller-text layout.
		publicAlertDialog = new PublicAlertDialog(activity,
				R.layout.dialog_publicalert_smaltextsize, R.style.dialog, false);
		if (!StringUtils.isEmpty(title)) {
			publicAlertDialog.setDialogTitle(title);
		}
		publicAlertDialog.setMessage(msg);
		publicAlertDialog.setConfirmButtonText(buttonString);
		publicAlertDialog.setConfirmListener(clickListener);
		publicAlertDialog.setCanceledOnTouchOutside(false);
		publicAlertDialog.setCancelable(isCancelable);
		publicAlertDialog.show();
	}

	/**
	 * show 2 button dialog ,set 2 title text and click listener and colors
	 * @param title
	 *            : dialog title
	 * @param msg
	 *            : dialog message
	 * @param activity
	 *            : Current running Activity
	 * @param leftBtnString
	 *            : left button text
	 * @param leftColor
	 *            : color id of left button text,for example {R.color.green}
	 * @param rightBtnString
	 *            : right button text
	 * @param rightColor
	 *            : color id of right button text,example:{R.color.orange}
	 * @param clickListener1
	 *            : left button click listener
	 * @param clickListener2
	 *            : right button click listener
	 */
	public void showTwoButtonAlertDialog(String title, String msg,
			FragmentActivity activity, String leftBtnString, int leftColor,
			String rightBtnString, int rightColor,
			View.OnClickListener clickListener1,
			View.OnClickListener clickListener2) {
		if (publicAlertDialog != null) {
			dismissDialog();
			publicAlertDialog = null;
		}
		// The last constructor argument is true only for the two-button dialogs; the one-button
		// methods pass false.
		publicAlertDialog = new PublicAlertDialog(activity,
				R.layout.dialog_publicalert, R.style.dialog, true);
		if (!StringUtils.isEmpty(title)) {
			publicAlertDialog.setDialogTitle(title);
		}
		publicAlertDialog.setMessage(msg);
		publicAlertDialog.setLeftButtonText(leftBtnString, leftColor);
		publicAlertDialog.setRightButtonText(rightBtnString, rightColor);
		publicAlertDialog.setLeftButtonListener(clickListener1);
		publicAlertDialog.setRightButtonListener(clickListener2);
		publicAlertDialog.setCanceledOnTouchOutside(false);
		publicAlertDialog.show();
	}


	/**
	 * show 2 button dialog ,set 2 title text and click listener
	 *
	 * @param title
	 *            : dialog title
	 * @param msg
	 *            : dialog message
	 * @param activity
	 *            : Current running Activity
	 * @param leftBtnString
	 *            : left button text
	 * @param rightBtnString
	 *            : right button text
	 * @param clickListener1
	 *            : left button click listener
	 * @param clickListener2
	 *            : right button click listener
	 */
	public void showTwoButtonAlertDialog(String title, String msg,
			FragmentActivity activity, String leftBtnString,
			String rightBtnString, View.
					OnClickListener clickListener1,
			View.OnClickListener clickListener2) {
		// Passes -1 for both color arguments; the five-color-aware overload does the rest.
		showTwoButtonAlertDialog(title, msg, activity, leftBtnString, -1,
				rightBtnString, -1, clickListener1, clickListener2);
	}

	/**
	 * dismiss the alter dialog if it is showing
	 */
	public void dismissDialog() {
		// Dismisses only a dialog that is showing. Errors are logged and swallowed, and the field
		// itself is not cleared here.
		if (null != publicAlertDialog && publicAlertDialog.isShowing()) {
			try {
				publicAlertDialog.dismiss();
			} catch (Exception e) {
				LogUtils.e("PublicDialogUtils error");
			}

		}
	}
}
