/*
 * Message element kinds; toString returns the exact constant name, which YIMElem uses for its type
 * default.
 */
package com.evrinix.familydoctor.tencent.bean;

public enum YIMElemType {
    enter_room,
    video,
    ask,
    Invalid,
    video_cancel,
    inquery,
    video_receiver,
    answer;


    @Override
    public String toString() {
        return this.name();
    }



}
