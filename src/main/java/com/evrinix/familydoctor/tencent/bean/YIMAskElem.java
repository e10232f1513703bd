/*
 * Ask message element with the same Data shape as the answer element; its type likewise stays
 * Invalid until a caller sets it.
 */
package com.evrinix.familydoctor.tencent.bean;

public class YIMAskElem extends YIMElem {

    public YIMAskElem() {
        data = new Data();
    }

    public static class Data {

        public String identifier;
        public String roomID;
        public String videoID;
        public String isInRoom;
        public String timestamp;

    }

    public Data data;

}
