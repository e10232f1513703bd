/*
 * Binds a list of service beans to list-view rows, keeping each row's child views in a holder
 * stored as the row's tag. getView fills the title, content and validity-period text from the bean
 * at the position. It then picks a background drawable and text colors from the pair of
 * service_type ("2" or "1") and service_status (0 or 1).
 */
package com.evrinix.familydoctor.companyserver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.companyserver.bean.ServeListServeBean;
import com.evrinix.familydoctor.utils.ResUtil;

import java.util.List;

/**
 * 我的服务列表Adapter
 */
public class ServeListAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater mLayoutInflater;
    /**
     * Read by getCount and getView; it must be non-null before the list view asks for the count,
     * since getCount calls size() on it.
     */
    private List<ServeListServeBean> mbeans;
    private Context mcontext;

    public ServeListAdapter(List<ServeListServeBean> mBeans, Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        this.mbeans = mBeans;
        this.mcontext = context;
    }

    @Override
    public int getCount() {
        return mbeans.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A recycled view that is a RelativeLayout is not reused, so a new row and holder are
        // inflated; any other non-null view is expected to carry its holder as the tag.
        if (null == convertView || convertView instanceof RelativeLayout) {
            mHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_serve_list, parent, false);
            mHolder.ll_bg = (LinearLayout)convertView.findViewById(R.id.ll_main);
            mHolder.tv_serve_title = (TextView) convertView.findViewById(R.id.tv_serve_title);
            mHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
            mHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        ServeListServeBean bean = mbeans.get(position);
        mHolder.tv_detail.setText(bean.service_content);
        // Prefix label, then the two dates joined by a hyphen: begin A and end B give 有效期：A-B.
        mHolder.tv_time.setText("有效期：" + bean.service_begin_date + "-" + bean.service_end_date);
        mHolder.tv_serve_title.setText(bean.service_name);
        //有效和过期版本
        if ("2".equals(bean.service_type)) {
            if(bean.service_status ==  0){
                //活动类型有效
                mHolder.ll_bg.setBackgroundResource(R.drawable.myservice_activities_valid);
                mHolder.tv_serve_title.setTextColor(ResUtil.getColor(R.color.colorPrimary));
                mHolder.tv_detail.setTextColor(ResUtil.getColor(R.color.color_time_top_gray_valid));
                mHolder.tv_time.setTextColor(ResUtil.getColor(R.color.color_time_gray_valid));

            } else if(1 == bean.service_status){
                //活动类型失效
                mHolder.ll_bg.setBackgroundResource(R.drawable.myservice_activities_invalid);
                // Expired rows gray all three texts with one shared color, as the expired branch
                // of type "1" does too, so only the background tells the two types apart.
                mHolder.tv_serve_title.setTextColor(ResUtil.getColor(R.color.color_time_gray_invalid));
                mHolder.tv_detail.setTextColor(ResUtil.getColor(R.color.color_time_gray_invalid));
                mHolder.tv_time.setTextColor(ResUtil.getColor(R.color.color_time_gray_invalid));
            }
        } else if ("1".equals(bean.service_type)) {
            if(bean.service_status == 0){
                //业务类型有效
                mHolder.ll_bg.setBackgroundResource(R.drawable.myservice_business_activities_valid);
                mHolder.tv_serve_title.setTextColor(ResUtil.getColor(R.color.colorBlue_Serve_list));
                mHolder.tv_detail.setTextColor(ResUtil.getColor(R.color.color_time_top_gray_valid));
                mHolder.tv_time.setTextColor(ResUtil.getColor(R.color.color_time_gray_valid));
            }else if(1 == bean.service_status){
                //业务类型失效
                mHolder.ll_bg.setBackgroundResource(R.drawable.myservice_business_activities_invalid);
                mHolder.tv_serve_title.setTextColor(ResUtil.getColor(R.color.color_time_gray_invalid));
                mHolder.tv_detail.setTextColor(ResUtil.getColor(R.color.color_time_gray_invalid));
                mHolder.tv_time.setTextColor(ResUtil.getColor(R.color.color_time_gray_invalid));
            }
        }
        return convertView;
    }

    /**
     * 设置新的数据源
     * @param mBeans
     */
    public void setData(List<ServeListServeBean> mBeans) {
        // Only the reference is swapped and nothing is notified here, so the caller must call
        // notifyDataSetChanged for the list view to redraw with the new data.
        this.mbeans = mBeans;
    }

    @Override
    public void onClick(View v) {

    }

    static class ViewHolder {
        LinearLayout ll_bg;
        TextView tv_serve_title;
        TextView tv_detail;
        TextView tv_time;
    }
}
