/*
 * Holds a county's id and name with its city's and province's.
 */
package com.evrinix.familydoctor.account.bean;

/**
 * 区县数据
 */
public class AddressCountyBean {
    public String PROVINCENAME;
    public String PROVINCEID;
    public String CITYNAME;
    public String COUNTYNAME;
    public String CITYID;
    public String COUNTYID;

}
