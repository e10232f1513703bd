/*
 * Holds one ticket's fields as a plain value object and lets Android pass it between components by
 * flattening it into a Parcel and rebuilding it from one.
 */
package com.evrinix.familydoctor.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Ticket  implements Parcelable{

    public int ticket_type;
    public int ticket_status;
    public String ticket_name;
    public String ticket_code;
    public String ticket_amount_limit_title;
    public String ticket_expiry_title;
    public String receive_time;
    public String ticket_amount;
    public int ticket_id;
    public String ticket_use_end_date;
    public String ticket_use_bg_date;

    /**
     * Starts at 0 for tickets built with the no-arg constructor and is written to and read back
     * from the parcel like the other fields, so its value survives a round trip.
     */
    public int selected = 0;

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel carries no
     * field names; adding, removing or reordering a field on only one side shifts every later
     * value.
     */
    protected Ticket(Parcel in) {
        ticket_type = in.readInt();
        ticket_status = in.readInt();
        ticket_name = in.readString();
        ticket_code = in.readString();
        ticket_amount_limit_title = in.readString();
        ticket_expiry_title = in.readString();
        receive_time = in.readString();
        ticket_amount = in.readString();
        ticket_id = in.readInt();
        ticket_use_end_date = in.readString();
        ticket_use_bg_date = in.readString();
        selected = in.readInt();
    }

    /**
     * Android looks up this static field to rebuild tickets; createFromParcel delegates to the
     * protected constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel in) {
            return new Ticket(in);
        }

        @Override
        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };

    /**
     * Leaves every field at its Java default: 0 for the ints and null for the strings.
     */
    public Ticket() {

    }

    @Override
    public int describeContents() {
        // 0 means the flattened contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument is ignored; the write order must match the order the Parcel
        // constructor reads.
        parcel.writeInt(ticket_type);
        parcel.writeInt(ticket_status);
        parcel.writeString(ticket_name);
        parcel.writeString(ticket_code);
        parcel.writeString(ticket_amount_limit_title);
        parcel.writeString(ticket_expiry_title);
        parcel.writeString(receive_time);
        parcel.writeString(ticket_amount);
        parcel.writeInt(ticket_id);
        parcel.writeString(ticket_use_end_date);
        parcel.writeString(ticket_use_bg_date);
        parcel.writeInt(selected);
    }
}
