/*
 * Holds one city's id and name plus its province's id and name.
 */
package com.evrinix.familydoctor.account.bean;

/**
 * 城市数据
 */
public class AddressCityBean {
    public String PROVINCEID;
    public String CITYNAME;
    public String PROVINCENAME;
    public String CITYID;
}
