/*
 * Carries one consultation record, with its doctor, patient, order, rating and prescription fields
 * and an optional ticket list, and passes it between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel mirror each other field for field, and CREATOR routes
 * unpacking through that constructor. The status field is a String, and the five constants
 * WAIT_FOR_PAY through CANCELED spell its values as "1" to "5". isFromList is not one of the
 * record's data fields, yet it travels with the parcel like the rest.
 */
package com.evrinix.familydoctor.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 问诊记录列表
 */

public class ConsultRecordBean implements Parcelable {

    public int recipe_id;//处方id
    public int recipe_status;//处方状态 0:待开处方  1：已开处方状态

    public String doctor_name;//"doctor_name" 医生姓名
    public String doctor_face;//"doctor_face" 医生头像地址
    public String department;//"department":"中西医结合",
    public String department_user;// "department_user" 就诊人
    public String desc;//"desc":"在线问诊(时病)",
    public String status;//"status":"1","
    public String create_time;//"create_time":"2015-11-19 09:40:01（待付款时间）、2015-11-19 09:40:01（待面诊时间）、2015-11-19 09:40:01（进行中）、  2015-11-19 09:40:01（已完成）、  2015-11-19 09:40:01（已取消） ",
    public int inquery_id;//"inquery_id":"1""question_id":1,
    public String money;//"money":"￥10"//订单金额,
    public String order_trade_no;//"order_trade_no":"订单编号",
    public String tip;//"tip":"支付完成",
    public String doctor_id;//"doctor_id":"001",//医生id,
    public String doctor_star;//"doctor_star":"4.8",//医生星级,
    public String star;   //"star":"5" //患者期望服务星级, 0-5,0未点评
    public String evaluate;//"evaluate": "不开心，医生不给力" //点评内容
    public String hospital;//"hospital" 医院
    public boolean isFromList=false;//是否是从待付款记录的蒙板跳转（用于判断记录详情返回数据）
    public String professional;//"professional": "普通门诊 专业领域：内科 介绍：呼吸介绍" 医职称
    public List<Ticket> mTickets;//"tickets"【红包】
    /**
     * Compared against status as strings, so a check should use equals with the constant first,
     * e.g. WAIT_FOR_PAY.equals(status). That form stays false instead of throwing when status is
     * null.
     */
    public static final String WAIT_FOR_PAY = "1";//待付款,"status":'1'
    public static final String WAIT_FOR_INQUIRY = "2";//待问诊,"status":'2'
    public static final String IN_PROCESS = "3";//进行中,"status":'3'
    public static final String FINISHED = "4";//进已完成,"status":'4'
    public static final String CANCELED = "5";//已取消,"status":'5'

    public ConsultRecordBean() {
    }


    /**
     * Reads values in the same sequence writeToParcel writes them. The two recipe ints come last,
     * after the ticket list, even though they are declared first, so a new field must be added at
     * the same position in both methods.
     */
    protected ConsultRecordBean(Parcel in) {
        doctor_name = in.readString();
        doctor_face = in.readString();
        department = in.readString();
        department_user = in.readString();
        desc = in.readString();
        status = in.readString();
        create_time = in.readString();
        inquery_id = in.readInt();
        money = in.readString();
        order_trade_no = in.readString();
        tip = in.readString();
        doctor_id = in.readString();
        doctor_star = in.readString();
        star = in.readString();
        evaluate = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        isFromList = in.readByte() != 0;
        professional = in.readString();
        hospital=in.readString();
        // Rebuilds the list with Ticket.CREATOR and pairs with writeTypedList below, so the
        // element type must stay the same on both sides.
        mTickets = in.createTypedArrayList(Ticket.CREATOR);
        recipe_id = in.readInt();
        recipe_status = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(doctor_name);
        dest.writeString(doctor_face);
        dest.writeString(department);
        dest.writeString(department_user);
        dest.writeString(desc);
        dest.writeString(status);
        dest.writeString(create_time);
        dest.writeInt(inquery_id);
        dest.writeString(money);
        dest.writeString(order_trade_no);
        dest.writeString(tip);
        dest.writeString(doctor_id);
        dest.writeString(doctor_star);
        dest.writeString(star);
        dest.writeString(evaluate);
        dest.writeByte((byte) (isFromList ? 1 : 0));
        dest.writeString(professional);
        dest.writeString(hospital);
        dest.writeTypedList(mTickets);
        dest.writeInt(recipe_id);
        dest.writeInt(recipe_status);
    }

    public static final Creator<ConsultRecordBean> CREATOR = new Creator<ConsultRecordBean>() {
        @Override
        public ConsultRecordBean createFromParcel(Parcel in) {
            return new ConsultRecordBean(in);
        }

        @Override
        public ConsultRecordBean[] newArray(int size) {
            return new ConsultRecordBean[size];
        }
    };
}
