/*
 * Holds one province's id and name; it has no methods.
 */
package com.evrinix.familydoctor.account.bean;

/**
 * 省份数据
 */
public class AddressProvinceBean {
    public String PROVINCEID;
    public String PROVINCENAME;
}
