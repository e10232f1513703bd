/*
 * Receiver message element with the same Data fields as the ask and answer elements, allocated in
 * the constructor; its type is left at Invalid.
 */
package com.evrinix.familydoctor.tencent.bean;

public class YIMReceiverElem extends YIMElem {
    public YIMReceiverElem() {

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
