/*
 * Binds coupon tickets to list rows. getView inflates a new row or reuses a recycled one and
 * caches its child views in a ViewHolder tag. It then fills in the name, the use condition, the
 * trimmed expiry text, the check icon and the amount split at its decimal point. The list is held
 * by reference, and setData swaps it, so callers must call notifyDataSetChanged after changing it.
 * Rows are read straight from the list by position.
 */
package com.evrinix.familydoctor.account.records;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.Ticket;

import java.util.List;

/**
 * 选择优惠券的adapter
 */
public class ChooseTicketsAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Shared with the caller, so selected flags changed there show up on the next redraw.
     */
    private List<Ticket> mbeans;
    private LayoutInflater mLayoutInflater;
    private Context mcontext;

    public ChooseTicketsAdapter(List<Ticket> mBeans, Context context) {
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
        // A null convertView means no recycled row is available. In that case a row is inflated,
        // its child views are looked up once and stored as the tag. Recycled rows reuse the tag
        // and skip findViewById.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_for_choose_ticket, parent, false);
            mHolder.tv_money1 = (TextView) convertView.findViewById(R.id.tv_money1);
            mHolder.tv_money2 = (TextView) convertView.findViewById(R.id.tv_money2);
            mHolder.tv_ticket_name = (TextView) convertView.findViewById(R.id.tv_ticket_name);
            mHolder.tv_ticket_how_can_use = (TextView) convertView.findViewById(R.id.tv_how_can_use);
            mHolder.tv_ticket_time = (TextView) convertView.findViewById(R.id.tv_ticket_time);
            mHolder.iv_check_status = (ImageView) convertView.findViewById(R.id.iv_check_status);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }


        Ticket ticket = mbeans.get(position);
        //优惠券名称
        mHolder.tv_ticket_name.setText(ticket.ticket_name);
        //优惠券条件
        mHolder.tv_ticket_how_can_use.setText(ticket.ticket_amount_limit_title);

        //截取,所有的过期时间的object需要做头部减4
        String mtime_exp = ticket.ticket_expiry_title;
        // Shows the expiry title without its first four characters. A null title, or one of four
        // characters or fewer, clears the text.
        if (mtime_exp != null && mtime_exp.length() > 4) {
            mHolder.tv_ticket_time.setText(mtime_exp.substring(4, mtime_exp.length()));
        } else {
            mHolder.tv_ticket_time.setText("");
        }

        if (ticket.selected == 1) {
            mHolder.iv_check_status.setImageResource(R.mipmap.coupon_select);
        } else if (ticket.selected == 0) {
            mHolder.iv_check_status.setImageResource(R.mipmap.coupon_no_choice);
        }


        // The integer part goes to tv_money1, and the point with the fraction goes to tv_money2:
        // "12.50" becomes "12" and ".50". "20" fills tv_money1 alone and hides tv_money2 with
        // INVISIBLE, which keeps the space it takes in the layout.
        if (ticket.ticket_amount != null && !ticket.ticket_amount.contains(".")) {
            mHolder.tv_money1.setText(ticket.ticket_amount);
            mHolder.tv_money2.setVisibility(View.INVISIBLE);
        } else if (ticket.ticket_amount != null && ticket.ticket_amount.contains(".")) {
            mHolder.tv_money1.setText(ticket.ticket_amount.substring(0, ticket.ticket_amount.indexOf(".")));
            mHolder.tv_money2.setText(ticket.ticket_amount.substring(ticket.ticket_amount.indexOf("."), ticket.ticket_amount.length()));
            mHolder.tv_money2.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_do_comment) {

        }
    }


    /**
     * Per-row cache of child views, stored as the row view's tag.
     */
    static class ViewHolder {
        TextView tv_money1;//优惠券金额的整数部分
        TextView tv_money2;//优惠券金额的小数部分
        TextView tv_ticket_name;//优惠券的名称
        TextView tv_ticket_how_can_use;//优惠券的使用条件
        TextView tv_ticket_time;//有效期
        ImageView iv_check_status;
    }

    /**
     * Only replaces the list reference; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setData(List<Ticket> mTickets) {
        mbeans = mTickets;
    }
}
