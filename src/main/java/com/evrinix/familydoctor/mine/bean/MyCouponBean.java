/*
 * Holds the parsed reply of the coupon list requests: a result code, a message, and a data block
 * with the coupon records and a link. The fragments parse the reply JSON into this class, check
 * ret first, then data, then the record list. Each property name matches its JSON key, underscores
 * included, so the getters and setters keep those names. TicketList records go straight to the
 * list adapter, which reads name, amount, limit title, expiry title and status.
 */
package com.evrinix.familydoctor.mine.bean;

import java.util.ArrayList;

public class MyCouponBean {
    /**
     * ret : 1
     * msg : 成功
     * data : {
     * "ticket_list": [
     * {
     * "ticket_id": 1000004,
     * "ticket_code": "0000000000",
     * "ticket_name": "看病代金券",
     * "ticket_amount": "15",
     * "ticket_type": "2",
     * "ticket_amount_limit_title": "满38元可用",
     * "ticket_expiry_title": "2017.06.05-2017.07.05",
     * "ticket_status": "2",
     * "receive_time": "2017.06.05",
     * "ticket_use_bg_date": "2017.06.05",
     * "ticket_use_end_date": "2017.06.05"
     * }
     * ],
     * "add_url": "http://***.html"
     * }
     */

    private int ret;
    /**
     * Shown to the user as a toast when ret is not 1.
     */
    private String msg;
    /**
     * May be absent from the reply; the fragments check it for null before use.
     */
    private Data data;

    /**
     * The fragments treat 1 as success. Any other value shows msg instead of the list.
     */
    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Wraps the record list and the link that UsableCouponFragment passes to its activity.
     */
    public static class Data {
        /**
         * ticket_list : [{"ticket_id":1000004,"ticket_code":"0000000000","ticket_name":"看病代金券","ticket_amount":"15","ticket_type":"2","ticket_amount_limit_title":"满38元可用","ticket_expiry_title":"2017.06.05-2017.07.05","ticket_status":"2","receive_time":"2017.06.05","ticket_use_bg_date":"2017.06.05","ticket_use_end_date":"2017.06.05"}]
         * add_url : http://***.html
         */

        private ArrayList<TicketList> ticket_list;
        /**
         * Passed to the activity whenever data is present, even when the list is empty.
         */
        private String add_url;

        /**
         * A null or empty list makes the fragments show the empty-state layout instead of the
         * list.
         */
        public ArrayList<TicketList> getTicket_list() {
            return ticket_list;
        }

        public void setTicket_list(ArrayList<TicketList> ticket_list) {
            this.ticket_list = ticket_list;
        }

        public String getAdd_url() {
            return add_url;
        }

        public void setAdd_url(String add_url) {
            this.add_url = add_url;
        }

    }

    /**
     * One coupon record; the adapter binds a single instance to each row.
     */
    public static class TicketList {
        /**
         * ticket_id : 1000004
         * ticket_code : 0000000000
         * ticket_name : 看病代金券
         * ticket_amount : 15
         * ticket_type : 2
         * ticket_amount_limit_title : 满38元可用
         * ticket_expiry_title : 2017.06.05-2017.07.05
         * ticket_status : 2
         * receive_time : 2017.06.05
         * ticket_use_bg_date : 2017.06.05
         * ticket_use_end_date : 2017.06.05
         */

        private int ticket_id;
        private String ticket_code;
        private String ticket_name;
        /**
         * Kept as text so the adapter can show it as given and shrink the part after the first
         * decimal point.
         */
        private String ticket_amount;
        private String ticket_type;
        /**
         * Shown as is, as the usage condition beneath the amount.
         */
        private String ticket_amount_limit_title;
        /**
         * Shown as is; no date parsing is done on it here.
         */
        private String ticket_expiry_title;
        /**
         * The adapter compares it with 4 and 3 to pick a status icon, and any other value shows no
         * icon.
         */
        private int ticket_status;
        private String receive_time;
        private String ticket_use_bg_date;
        private String ticket_use_end_date;

        public int getTicket_id() {
            return ticket_id;
        }

        public void setTicket_id(int ticket_id) {
            this.ticket_id = ticket_id;
        }

        public String getTicket_code() {
            return ticket_code;
        }

        public void setTicket_code(String ticket_code) {
            this.ticket_code = ticket_code;
        }

        public String getTicket_name() {
            return ticket_name;
        }

        public void setTicket_name(String ticket_name) {
            this.ticket_name = ticket_name;
        }

        public String getTicket_amount() {
            return ticket_amount;
        }

        public void setTicket_amount(String ticket_amount) {
            this.ticket_amount = ticket_amount;
        }

        public String getTicket_type() {
            return ticket_type;
        }

        public void setTicket_type(String ticket_type) {
            this.ticket_type = ticket_type;
        }

        public String getTicket_amount_limit_title() {
            return ticket_amount_limit_title;
        }

        public void setTicket_amount_limit_title(String ticket_amount_limit_title) {
            this.ticket_amount_limit_title = ticket_amount_limit_title;
        }

        public String getTicket_expiry_title() {
            return ticket_expiry_title;
        }

        public void setTicket_expiry_title(String ticket_expiry_title) {
            this.ticket_expiry_title = ticket_expiry_title;
        }

        public int getTicket_status() {
            return ticket_status;
        }

        public void setTicket_status(int ticket_status) {
            this.ticket_status = ticket_status;
        }

        public String getTicket_use_bg_date() {
            return ticket_use_bg_date;
        }

        public void setTicket_use_bg_date(String ticket_use_bg_date) {
            this.ticket_use_bg_date = ticket_use_bg_date;
        }

        public String getTicket_use_end_date() {
            return ticket_use_end_date;
        }

        public void setTicket_use_end_date(String ticket_use_end_date) {
            this.ticket_use_end_date = ticket_use_end_date;
        }

        public String getReceive_time() {
            return receive_time;
        }

        public void setReceive_time(String receive_time) {
            this.receive_time = receive_time;
        }
    }
}
