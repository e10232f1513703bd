/*
 * Holds only a news id string and has no behavior.
 */
package com.evrinix.familydoctor.account.bean;

public class NativeBeanForNews {
	public String newsId;
}
