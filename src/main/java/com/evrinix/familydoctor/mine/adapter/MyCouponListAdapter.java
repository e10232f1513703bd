/*
 * Turns a list of coupon records into ListView rows. Each getView call inflates a row or reuses
 * one, caches the row's child views in a HolderView stored as the view tag, and then fills name,
 * expiry, limit, amount and status icon from the record at that position. The list and the history
 * flag are set from outside before the adapter is attached. The flag applies to every row and
 * picks either a grey or a coloured style. A static helper builds text with one span of fixed
 * pixel size.
 */
package com.evrinix.familydoctor.mine.adapter;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.mine.bean.MyCouponBean;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.StringUtils;

import java.util.ArrayList;

public class MyCouponListAdapter extends BaseAdapter {
    /**
     * Used only to get a layout inflater for newly created rows.
     */
    private BaseActivity activity;
    private ArrayList<MyCouponBean.TicketList> ticketLists;
    /**
     * Reassigned on every getView call and read only within that call, so it always belongs to the
     * row currently being bound.
     */
    private HolderView holderView;
    /**
     * Defaults to false, which gives the coloured style until setIsHistoryRecord(true) is called.
     */
    private boolean isHistoryRecord=false;
    /**
     * Holds the amount of the row being bound and is overwritten on every getView call.
     */
    private String amount;

    public MyCouponListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 返回数据的总数
     */
    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows, so the ListView asks for no views.
        return (ticketLists != null && ticketLists.size() > 0) ? (ticketLists.size()) : 0;
    }

    /**
     * 未使用，始终返回 null
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * 返回参数为position的数据ID，这里我们让数据ID=位置position
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 返回一个View对象 通过参数position的内容将优惠券条目布局包装成view
     */

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means no row is available for reuse. Otherwise the holder cached in
        // the tag is used, which avoids repeated findViewById lookups.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_couponlist_item, null);
            holderView = new HolderView();
            holderView.ticketName = (TextView) convertView.findViewById(R.id.ticket_name);
            holderView.moneyBgImage = (RelativeLayout) convertView.findViewById(R.id.money_bg);
            holderView.ticketAmountText = (TextView) convertView.findViewById(R.id.ticket_amount_text);
            holderView.amountLimitText = (TextView) convertView.findViewById(R.id.amount_limit_text);
            holderView.statusImage = (ImageView) convertView.findViewById(R.id.status_image);
            holderView.ticketExpiryText = (TextView) convertView.findViewById(R.id.ticket_expiry_text);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        holderView.ticketName.setText(ticketLists.get(position).getTicket_name());
        holderView.ticketExpiryText.setText(ticketLists.get(position).getTicket_expiry_title());
        holderView.amountLimitText.setText(ticketLists.get(position).getTicket_amount_limit_title());
        amount = ticketLists.get(position).getTicket_amount();
        // If the amount is null or empty, the text is cleared, so a recycled row does not keep the
        // amount it showed before.
        if (!StringUtils.isEmpty(amount)) {
            if (amount.contains(".")) {
                // split takes a regex, so the dot is escaped as a character class. For "15.50" the
                // parts are "15" and "50", and the spans run from 3 to 5, drawing "50" half size
                // and bold. For "15." Java drops the trailing empty part, so only one part remains
                // and the text is shown without spans.
                String[] amounts = amount.split("[.]");
                SpannableString spannableString = new SpannableString(amount);
                if (amounts.length > 1) {
                    spannableString.setSpan(new RelativeSizeSpan(0.5f), amounts[0].length() + 1, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), amounts[0].length() + 1, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holderView.ticketAmountText.setText(spannableString);
            } else {
                holderView.ticketAmountText.setText(amount);
            }
        } else {
            holderView.ticketAmountText.setText("");
        }

        // 4：已失效，3：已使用
        if (4 == ticketLists.get(position).getTicket_status()) {
            holderView.statusImage.setVisibility(View.VISIBLE);
            holderView.statusImage.setBackgroundResource(R.mipmap.icon_failed);
        }else if(3==ticketLists.get(position).getTicket_status()){
            holderView.statusImage.setVisibility(View.VISIBLE);
            holderView.statusImage.setBackgroundResource(R.mipmap.icon_used);
        }else {
            // Any other status hides the icon, which also clears an icon left over from a recycled
            // row.
            holderView.statusImage.setVisibility(View.GONE);
        }

        // Both branches set the background and all three text colours, so a reused row always
        // matches the current flag.
        if(isHistoryRecord){
            holderView.moneyBgImage.setBackgroundResource(R.mipmap.gray);
            holderView.ticketName.setTextColor(ResUtil.getColor(R.color.color_light_gray));
            holderView.ticketExpiryText.setTextColor(ResUtil.getColor(R.color.color_light_gray));
            holderView.amountLimitText.setTextColor(ResUtil.getColor(R.color.color_light_gray));
        }else {
            holderView.moneyBgImage.setBackgroundResource(R.mipmap.orange_normal);
            holderView.ticketName.setTextColor(ResUtil.getColor(R.color.color_black));
            holderView.ticketExpiryText.setTextColor(ResUtil.getColor(R.color.color_gray));
            holderView.amountLimitText.setTextColor(ResUtil.getColor(R.color.color_red));
        }
        return convertView;
    }


    /**
     * Stores the given list without notifying the ListView; the fragments call it before
     * setAdapter.
     */
    public void setTicketLists(ArrayList<MyCouponBean.TicketList> ticketLists) {
        this.ticketLists = ticketLists;
    }

    public void setIsHistoryRecord(boolean isHistoryRecord) {
        this.isHistoryRecord = isHistoryRecord;
    }

    /**
     * 显示内容容器
     */
    class HolderView {
        /**
         * View references looked up once per inflated row and kept in that row's tag.
         */
        public TextView ticketName;
        public RelativeLayout moneyBgImage;
        public TextView ticketAmountText;
        public TextView amountLimitText;
        public ImageView statusImage;
        public TextView ticketExpiryText;
    }

    /**
     * @param content    原始文本
     * @param start      设置大小的字体的开始位置
     * @param end        设置大小的字体的结束位置
     * @param txt_Size   设置大小
     * @return 设置后的文本，参数无效时返回 null
     */
    public static SpannableString setTextSize(String content, int start, int end,
                                              int txt_Size) {
        SpannableString styledText = null;

        // end is exclusive and may equal content.length(). For "abc" with start 0 and end 3 the
        // span covers the whole text.
        if (TextUtils.isEmpty(content) || txt_Size <= 0 || start >= end || start < 0 || end > content.length()) {
            // Invalid arguments return null instead of throwing, so callers must check the result.
            // A null or empty content, a non-positive size, an empty or reversed range, or a range
            // past the end all land here.
            return null;
        }
        styledText = new SpannableString(content);
        // AbsoluteSizeSpan with an int size measures in pixels. For "abc" with start 1, end 3 and
        // size 20, "bc" is drawn at 20 px and "a" keeps the view's own size.
        styledText.setSpan(new AbsoluteSizeSpan(txt_Size), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledText;
    }

}
