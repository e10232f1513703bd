/*
 * Video call message element; the constructor allocates Data holding the details of both parties,
 * and the type keeps YIMElem's Invalid default.
 */
package com.evrinix.familydoctor.tencent.bean;

public class YIMVideoElem extends YIMElem {

    public YIMVideoElem() {
        data = new Data();
    }

    public static class Data {

        public String userID;
        public String roomID;
        public String videoID;
        public String masterID;
        public String time;
        public String identifier;
        public String name;
        public String sex;
        public String face;
        /**
         * The to-prefixed fields mirror identifier, sex, name and face for a second party, plus a
         * UID.
         */
        public String toIdentifier;
        public String toSex;
        public String toName;
        public String toFace;
        public String toUID;

    }

    public Data data;
}
