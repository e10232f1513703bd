package com.evrinix.familydoctor.yizhenvideo;

/**
 * A member of the AV room: its IM identifier and whether it shares a screen (else camera video).
 */
public class MemberInfo {
    public String identifier;
    public boolean hasScreenVideo;
}
