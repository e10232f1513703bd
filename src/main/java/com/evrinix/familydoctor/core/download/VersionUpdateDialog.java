/*
 * A dialog fragment that tells the user about a new version, with a title, a message, an ignore
 * checkbox and two buttons. Callers set the texts, the listeners and whether to hide the checkbox
 * through the setters before showing it, because onCreateView reads those fields only when it
 * builds the view. show(FragmentManager) looks up any dialog already added under the same tag and
 * removes it before adding this one under that tag.
 */
package com.evrinix.familydoctor.core.download;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.utils.log.LogUtils;

public class VersionUpdateDialog extends DialogFragment {

    private TextView mTitle;
    private TextView mContent;
    private Button mCommit;
    private Button mCancel;
    private String title;
    private String content;
    /**
     * When true the ignore checkbox is hidden; set through setCheboxHiden.
     */
    private boolean flag = false;
    private CheckBox mIngore;
    private View.OnClickListener mLeftlListener;
    private View.OnClickListener mRightListener;
    /**
     * Tag under which the fragment is added and later looked up so that a previous copy can be
     * removed.
     */
    private static final String NAME = "version_update_dialog";
    private CompoundButton.OnCheckedChangeListener mIngoreListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_version_update, container, false);
        mTitle = (TextView) v.findViewById(R.id.updateinfo_title);
        mContent = (TextView) v.findViewById(R.id.updateinfo_content);
        mIngore = (CheckBox) v.findViewById(R.id.updateinfo_ignore);
        mCancel = (Button) v.findViewById(R.id.dialog_leftbtn);
        mCommit = (Button) v.findViewById(R.id.dialog_rightbtn);
        // If no left listener was supplied, a default one that just dismisses is built; the
        // assignment below then attaches whichever listener is held.
        if (mLeftlListener != null) {
            mCancel.setOnClickListener(mLeftlListener);
        } else {
            mLeftlListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
        }

        mCancel.setOnClickListener(mLeftlListener);
        // mRightListener may be null, in which case the right button has no click action.
        mCommit.setOnClickListener(mRightListener);
        mIngore.setOnCheckedChangeListener(mIngoreListener);
        mTitle.setText(title);
        mContent.setText(content);
        if (flag) {
            mIngore.setVisibility(View.GONE);
        }
        return v;
    }

    public void setLeftListener(View.OnClickListener leftlListener) {
        mLeftlListener = leftlListener;
    }

    public void setRightListener(View.OnClickListener rightListener) {
        mRightListener = rightListener;
    }

    public void setCheckBoxListener(CompoundButton.OnCheckedChangeListener mIngoreListener) {
        this.mIngoreListener = mIngoreListener;
    }

    /**
     * 展示dialog
     */
    public void show(FragmentManager fragmentManager) {
        FragmentTransaction ft = null;
        // Runs pending transactions first so that a dialog added just before is found by its tag.
        fragmentManager.executePendingTransactions();
        VersionUpdateDialog existsDialog = (VersionUpdateDialog) fragmentManager.findFragmentByTag(NAME);
        if (existsDialog != null) {
            ft = fragmentManager.beginTransaction();
        }
        if (ft != null) {
            try {
                ft.remove(existsDialog).commit();
            } catch (IllegalStateException e) {
                LogUtils.w("Double remove of error dialog fragment: " + existsDialog);
            }
        }
        // Cancelable, so the back key dismisses it without either button's listener running.
        setCancelable(true);
        show(fragmentManager, NAME);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCheboxHiden(boolean flag) {
        this.flag = flag;
    }
}
