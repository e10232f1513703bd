/*
 * Reuses the signed-doctor list screen for followed doctors: it requests doctor type "2", shows no
 * progress view while loading, and inflates its own fragment_concerneddoctor layout.
 */
package com.evrinix.familydoctor.doctor;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evrinix.familydoctor.R;

/**
 * 功    能：关注的医生列表界面
 */
public class ConcernedDoctorsFragment extends SignedDoctorFragment {
    @Override
    protected String getDoctorType() {
        return "2";
    }

    @Override
    protected void doShowProgressView() {
    }

    @Override
    protected void doInflateView(LayoutInflater inflater, ViewGroup container) {
        // Assigns the inherited view field that the parent fragment works with.
        view = inflater.inflate(R.layout.fragment_concerneddoctor, container, false);
    }

}
