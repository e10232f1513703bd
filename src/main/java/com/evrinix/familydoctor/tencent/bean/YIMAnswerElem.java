/*
 * Answer message element whose constructor allocates Data for direct field filling; its type stays
 * at the Invalid default unless a caller sets it.
 */
package com.evrinix.familydoctor.tencent.bean;

public class YIMAnswerElem extends YIMElem {

    public YIMAnswerElem() {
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
