/*
 * Holds a list of companies, each carrying a numeric id, a logo string and a name.
 */
package com.evrinix.familydoctor.companyserver.bean;

import java.util.List;

/**
 * 服务商列表
 */
public class CompanyListBean{

    public List<Company> list;

    public class Company {

        public int company_id;
        public String company_logo;
        public String company_name;
    }
}
