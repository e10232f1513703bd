/*
 * Callback run when a cancellable progress dialog is cancelled.
 */
package com.evrinix.familydoctor.publicdialog;

public interface DialogCancelListener {

	public void onCancelDialog();
}
