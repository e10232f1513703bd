/*
 * A plain holder for one payment option that can travel between screens either as a Parcelable or
 * through Java serialization.
 */
package com.evrinix.familydoctor.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One item of get_pay_list data.list, e.g. {"pay_tag":1,"pay_title":"支付宝","pay_status":1}.
 */
public class PayTypeBean implements Parcelable, Serializable {
    /** 1 open, 0 coming soon. */
    public int pay_status;
    public String pay_title;
    /** 1 Alipay, 2 WeChat, 3 UnionPay. */
    public int pay_tag;

    public PayTypeBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (status, title, tag);
     * changing one order without the other shifts every value.
     */
    protected PayTypeBean(Parcel in) {
        pay_status = in.readInt();
        pay_title = in.readString();
        pay_tag = in.readInt();
    }

    /**
     * Android looks this field up by name to rebuild the bean from a parcel.
     */
    public static final Creator<PayTypeBean> CREATOR = new Creator<PayTypeBean>() {
        @Override
        public PayTypeBean createFromParcel(Parcel in) {
            return new PayTypeBean(in);
        }

        @Override
        public PayTypeBean[] newArray(int size) {
            return new PayTypeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pay_status);
        dest.writeString(pay_title);
        dest.writeInt(pay_tag);
    }
}
