/*
 * Public-field holder for one call room: time, name, type, user, face, video, room, master and
 * identifier values.
 */
package com.evrinix.familydoctor.tencent.bean;

public class TencentRoomParameters  {

    public String time;
    public String name;
    public String type;
    public String userID;
    public String face;
    public String videoID;
    public String roomID;
    public String masterID;
    public String identifier;

}
