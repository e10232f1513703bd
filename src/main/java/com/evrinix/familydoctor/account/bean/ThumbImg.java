/*
 * Plain data holder for an image record; every field is a String, and it has no behavior.
 */
package com.evrinix.familydoctor.account.bean;

public class ThumbImg {
	public String imgId;
	public String type;
	public String sourceId;
	public String ip;
	public String imgPath;
	public String w;
	public String h;
	public String createTime;
}
