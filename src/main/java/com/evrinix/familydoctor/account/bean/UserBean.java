/*
 * The reply is kept as a tree of mutable beans. The top level holds ret, msg and data; Data holds
 * the token and flags plus the User and CompanyInfo objects. Getter and setter names follow the
 * reply's snake_case keys, so getAccess_token maps back to the key access_token.
 */
package com.evrinix.familydoctor.account.bean;

/**
 * Whole reply of login, register, reset_password and my_info. It is stored as the login and
 * written back with JSON.toJSONString, so every field has a getter and a setter.
 */
public class UserBean {
    private int ret;
    private String msg;
    /**
     * Holds the nested data object; a newly built bean has it null until a parser or setData fills
     * it.
     */
    private Data data;

    /**
     * Every field is private, so getters and setters are the only access path; the JSON writer
     * also reads the properties through the getters.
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
     * These classes are static nested classes, so a parser can create Data, User and CompanyInfo
     * without an enclosing UserBean instance.
     */
    public static class Data {
        private String access_token;
        /** 0: no phone bound yet. */
        private int phone_ok;
        private int perfect;
        private User user;
        private CompanyInfo company_info;

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public int getPhone_ok() {
            return phone_ok;
        }

        public void setPhone_ok(int phone_ok) {
            this.phone_ok = phone_ok;
        }

        public int getPerfect() {
            return perfect;
        }

        public void setPerfect(int perfect) {
            this.perfect = perfect;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public CompanyInfo getCompany_info() {
            return company_info;
        }

        public void setCompany_info(CompanyInfo company_info) {
            this.company_info = company_info;
        }
    }

    public static class User {
        /**
         * uid is a String, so it keeps any leading zeros or non-numeric characters the reply
         * sends.
         */
        private String uid;
        private String account;
        private String phone;
        /** "M" or "F". */
        private String sex;
        /**
         * Int fields start at 0, so an age that is never set cannot be told apart from an age of
         * 0.
         */
        private int age;
        /** 1 company member, -1 user wiped. */
        private int is_company;
        /**
         * An int flag; this class attaches no meaning to its values.
         */
        private int is_company_first_login;
        /** Welcome text shown on a company member's first login. */
        private String message;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public int getIs_company() {
            return is_company;
        }

        public void setIs_company(int is_company) {
            this.is_company = is_company;
        }

        public int getIs_company_first_login() {
            return is_company_first_login;
        }

        public void setIs_company_first_login(int is_company_first_login) {
            this.is_company_first_login = is_company_first_login;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Company details, with no checks on either field; when company_info is never set, Data simply
     * holds null.
     */
    public static class CompanyInfo {
        private String company_name;
        /** Path after imgHostUrl. */
        private String company_logo;

        public String getCompany_name() {
            return company_name;
        }

        public void setCompany_name(String company_name) {
            this.company_name = company_name;
        }

        public String getCompany_logo() {
            return company_logo;
        }

        public void setCompany_logo(String company_logo) {
            this.company_logo = company_logo;
        }
    }
}
