/*
 * Base message element whose public type string defaults to the Invalid constant's name.
 */
package com.evrinix.familydoctor.tencent.bean;

public class YIMElem {

    public YIMElem() {
        type = YIMElemType.Invalid.toString();
    }

    public String type;

    public String getType() {
        return type;
    }




}
