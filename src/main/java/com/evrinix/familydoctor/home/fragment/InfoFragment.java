/*
 * Shows the home page news items as plain rows in a LinearLayout rather than a scrolling list.
 * getViewId copies the NewBean list from the "data_list" argument into modelList before the layout
 * is returned, so initData can use it later. initData asks InfoAdapter for one view per item and
 * attaches a click handler that opens the article URL in an H5 page.
 */
package com.evrinix.familydoctor.home.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evrinix.familydoctor.BaseFragment;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.home.ConfigH5Manager;
import com.evrinix.familydoctor.home.adapter.InfoAdapter;
import com.evrinix.familydoctor.home.bean.HomeH5ConfigBean;
import com.evrinix.familydoctor.home.bean.NewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页资讯条目，"data_list" 中每项为 NewBean，点击与资讯列表相同，打开资讯详情
 */
public class InfoFragment extends BaseFragment {
    private List<Object> modelList = new ArrayList<Object>();
    private LinearLayout info_list;

    @Override
    protected int getViewId() {
        Bundle bundle = getArguments();
        // A missing bundle or missing list leaves modelList empty, and no rows are added.
        if (bundle != null && bundle.getParcelableArrayList("data_list") != null) {
            modelList.addAll(bundle.<NewBean>getParcelableArrayList("data_list"));
        }
        return R.layout.fragment_info;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void findViewById() {
        info_list = (LinearLayout) findViewById(R.id.info_list);
    }

    @Override
    protected void initData() {
        InfoAdapter adapter = new InfoAdapter(activity, modelList);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every element must be a NewBean, or the cast throws; it is final so the click
            // handler can capture it.
            final NewBean bean = (NewBean) modelList.get(i);
            // A null convertView makes the adapter build a new view for each row, because
            // LinearLayout does not recycle views.
            View row = adapter.getView(i, null, info_list);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeH5ConfigBean configBean = new HomeH5ConfigBean();
                    configBean.loadUrl = bean.articleURL;
                    configBean.redHead = true;
                    configBean.title = "资讯详情";
                    ConfigH5Manager.getInstance().startH5Config(activity, configBean);
                }
            });
            info_list.addView(row);
        }
    }
}
