package com.evrinix.familydoctor.home.bean;

/**
 * data of check_inquery: status 1 unpaid, 2/3 in progress, anything else free; tip is the text
 * the dialog shows.
 */
public class UserRecordsStutas {
    private int status;
    private String tip;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
