/*
 * Enter-room message element with eagerly allocated Data for user, room, video, master,
 * identifier, name, face and time; its type keeps the Invalid default.
 */
package com.evrinix.familydoctor.tencent.bean;

public class YIMEnterRoomElem extends YIMElem {

    public YIMEnterRoomElem() {
        data = new Data();
    }

    public static class Data {

        public String time;
        public String name;
        public String userID;
        public String face;
        public String videoID;
        public String roomID;
        public String masterID;
        public String identifier;

    }

    public Data data;
}
