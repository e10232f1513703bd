/*
 * Cancel message element carrying video, identifier and room IDs in an eagerly allocated Data.
 */
package com.evrinix.familydoctor.tencent.bean;

public class YIMCancelELem extends  YIMElem{
    public YIMCancelELem(){
        data = new Data();
    }

    public static class Data {

        public String videoID;
        public String identifier;
        public String roomID;

    }

    public Data data;
}
