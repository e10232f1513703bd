/*
 * Lets the user pick one coupon from the consult record passed in as "mBean" and hands the whole
 * record back as the activity result. The click listener and the adapter share the record's ticket
 * list, so the adapter redraws whatever selected flags the listener sets.
 */
package com.evrinix.familydoctor.account.records;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.ConsultRecordBean;

public class ChooseTicketActivity extends BaseActivity {

    private ListView lv_main;
    private ConsultRecordBean bean;
    private ChooseTicketsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.onEvent(this, "pay_coupon_yz_change");//使用优惠券的统计

        bean = getIntent().getParcelableExtra("mBean");
        // Without a record there is nothing to list, so the screen closes before any layout is
        // set.
        if (bean == null) {
            this.finish();
            return;
        }

        setLayoutView(R.layout.activity_choose_ticket);
        setHeaderTitle("使用优惠券");
        lv_main = (ListView) findViewById(R.id.lv_main);

        mAdapter = new ChooseTicketsAdapter(bean.mTickets, this);
        lv_main.setAdapter(mAdapter);
        lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Exactly one ticket ends up with selected = 1, because all are cleared first and
                // then the tapped one is set.
                for (int i = 0; i < bean.mTickets.size(); i++) {
                    bean.mTickets.get(i).selected = 0;
                }
                bean.mTickets.get(position).selected = 1;
                mAdapter.setData(bean.mTickets);
                mAdapter.notifyDataSetChanged();

                Intent intent = new Intent();
                intent.putExtra("ResultBean", bean);
                // Result 202 carries the updated record, but the screen stays open, so each later
                // tap overwrites the result.
                setResult(202, intent);
            }
        });

        //定义当前哪个条目是选中状态
        for (int i = 0; i < bean.mTickets.size(); i++) {
            if (bean.mTickets.get(i).selected == 1) {
                lv_main.setSelection(i);
                return;
            }
        }
    }
}
