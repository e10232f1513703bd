/*
 * Public-field holder for SDK initialization values: account type, app IDs, identifier, signature,
 * times and a success flag.
 */
package com.evrinix.familydoctor.tencent.bean;

public class TencentInitParameters {

    public String initTime;
    public String accountType;
    public String exprieTime;
    public String appID;
    public String sdkAppID;
    public String identifier;
    public String sign;
    public boolean success;

}
