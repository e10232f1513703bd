/*
 * Shared string identifiers and integer codes for the audio-video call feature, including two
 * negative error values.
 */
package com.evrinix.familydoctor.tencent;

public class AVConstants {

    public static final String AV_CALL = "av_call";

    public static final int ERROR_BASE = -99999999;
    public static final int ERROR_NULL_POINTER = -99999998;
    public static final int AUTO_EXIT_ROOM = 101;
    public static final String AV_RECEIVER = "av_receiver";
}
