/*
 * Holds one list entry as four strings: ID, title, picture value and brief. TopicPicture is a
 * single String, kept exactly as passed in. toContentValues maps the fields to the keys TopicID,
 * TopicTitle, TopicPicture and TopicBrief.
 */
package com.zenvavik.cngrainnewsapp.entity;

/**
 * 行情列表数据的实体类。 参数依次为：行情新闻ID，行情新闻标题，新闻图片URL的集合，新闻摘要
 * 
 */

public class Topic extends CommenEntity {

	private static final long serialVersionUID = 1L;
	private String TopicID;
	private String TopicTitle;
	private String TopicPicture;
	private String TopicBrief;

	public Topic() {

	}

	public Topic(String topicID, String topicTitle,
			String topicPicture, String topicBrief) {
		this.TopicID = topicID;
		this.TopicTitle = topicTitle;
		this.TopicPicture = topicPicture;
		this.TopicBrief = topicBrief;
	}

	public String getTopicID() {
		return TopicID;
	}

	public void setTopicID(String topicID) {
		this.TopicID = topicID;
	}

	public String getTopicTitle() {
		return TopicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		this.TopicTitle = topicTitle;
	}

	public String getTopicPicture() {
		return TopicPicture;
	}

	public void setTopicPicture(String topicPicture) {
		this.TopicPicture = topicPicture;
	}

	public String getTopicBrief() {
		return TopicBrief;
	}

	public void setTopicBrief(String topicBrief) {
		this.TopicBrief = topicBrief;
	}

}
