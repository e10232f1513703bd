/*
 * Shows a horizontally scrolling row of doctors from the "data_list" argument using DoctorAdapter.
 * Tapping a doctor opens DoctorDetailActivity with that doctor's id.
 */
package com.evrinix.familydoctor.home.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.evrinix.familydoctor.BaseFragment;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.customview.DragLayout;
import com.evrinix.familydoctor.customview.HorizontalListView;
import com.evrinix.familydoctor.doctor.beans.DoctorBean;
import com.evrinix.familydoctor.home.adapter.DoctorAdapter;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;
import com.evrinix.familydoctor.utils.Utily;

import java.util.HashMap;
import java.util.List;

public class DoctorFragment extends BaseFragment {
    private HorizontalListView hor_listview;
    private BaseAdapter adapter;
    private List<Object> modelList;
    private DragLayout dragLyaout;

    @Override
    protected int getViewId() {
        // The arguments are read inside getViewId, which is the only place modelList is set.
        Bundle bundle = getArguments();
        if (bundle != null) {
            modelList = (List) bundle.getParcelableArrayList("data_list");
        }
        return R.layout.layout_horzlist;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void findViewById() {
        hor_listview = (HorizontalListView) findViewById(R.id.hor_listview);
        // dragLyaout is passed on only here, so setDragLyaout has to be called before the views
        // are looked up.
        hor_listview.setDragLayout(dragLyaout);
        hor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes modelList directly, so the list must hold DoctorBean entries in
                // the same order the adapter shows them.
                DoctorBean doctorBean = (DoctorBean) modelList.get(position);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("doctorId", doctorBean.doctor_id);
                Utily.go2Activity(activity, DoctorDetailActivity.class, params, null);
            }
        });
    }

    public void setDragLyaout(DragLayout dragLyaout) {
        this.dragLyaout = dragLyaout;
    }

    @Override
    protected void initData() {
        // The adapter gets the same list that the click handler reads, which keeps positions
        // aligned.
        adapter = new DoctorAdapter(activity, modelList);
        hor_listview.setAdapter(adapter);
    }

}
