package com.evrinix.familydoctor.account.bean;

/**
 * Plain holder with no Parcel support. Counts, order and status are kept as Strings, so parse them
 * before doing arithmetic.
 */
public class InfoBeanForInfoList {

	// 新闻ID
	public String newsId;
	// 用户ID
	public String userId;
	// 用户名字
	public String userName;
	// 新闻中的URL
	public String articleURL;
	// 新闻状态 1.草稿 2.待发布 3.已发布 -1.删除
	public String newsStatus;
	// 新闻排序
	public String newsOrder;
	// 新闻类别
	public String newsClassId;
	// 新闻创建时间 输出格式 yyyy-MM-dd HH:mm:ss
	public String createTime;
	// 推送时间
	public String pushTime;
	// 新闻标题
	public String newsTitle;
	// 新闻摘要描述
	public String newsDesc;
	// 点击次数
	public String clickCount;
	// 随机点击次数
	public String randClick;
	// 是否变为已读
	public boolean readed;

	//封面图
	public String thumbImgId;
	//帖子详情新增
	public String newsFaceImg;
	public String newsContent;
	public String faceImgId;

	public String thumbImg;
}
