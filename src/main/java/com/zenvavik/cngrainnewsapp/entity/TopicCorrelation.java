/*
 * Holds one related item as four strings: ID, title, picture address and creation time.
 * toContentValues turns them into entries keyed by the capitalised field names, such as
 * TopicCorrelationID.
 */
package com.zenvavik.cngrainnewsapp.entity;

/**
 * 相关Topic的实体类。
 * 参数依次为：相关Topic的ID,相关Topic的标题,相关Topic的图片地址,相关Topic的创建时间
 *
 */

public class TopicCorrelation extends CommenEntity {

	private static final long serialVersionUID = 1L;
	private String TopicCorrelationID;
	private String TopicCorrelationTitle;
	private String TopicCorrelationPic;
	private String TopicCorrelationDate;

	public TopicCorrelation() {

	}

	/**
	 * Argument order matches the field order: ID, title, picture, then date, each stored
	 * unchanged.
	 */
	public TopicCorrelation(String topicCorrelationID, String topicCorrelationTitle,
			String topicCorrelationPic, String topicCorrelationDate) {
		this.TopicCorrelationID = topicCorrelationID;
		this.TopicCorrelationTitle = topicCorrelationTitle;
		this.TopicCorrelationPic = topicCorrelationPic;
		this.TopicCorrelationDate = topicCorrelationDate;
	}

	public String getTopicCorrelationID() {
		return TopicCorrelationID;
	}

	/**
	 * Each setter stores its argument in the matching TopicCorrelation field, whatever the
	 * parameter is called; setTopicCorrelationDate, for example, fills TopicCorrelationDate.
	 */
	public void setTopicCorrelationID(String topicID) {
		this.TopicCorrelationID = topicID;
	}

	public String getTopicCorrelationTitle() {
		return TopicCorrelationTitle;
	}

	public void setTopicCorrelationTitle(String topicTitle) {
		this.TopicCorrelationTitle = topicTitle;
	}

	public String getTopicCorrelationPic() {
		return TopicCorrelationPic;
	}

	public void setTopicCorrelationPic(String topicPicture) {
		this.TopicCorrelationPic = topicPicture;
	}

	public String getTopicCorrelationDate() {
		return TopicCorrelationDate;
	}

	public void setTopicCorrelationDate(String topicBrief) {
		this.TopicCorrelationDate = topicBrief;
	}

}
