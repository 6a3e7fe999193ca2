package com.solravio.shys.domain;

/**
 * One news row: id, title, summary, time and icon URL, kept as the strings given.
 */
public class NewsModel {
	private String id;
	private String title;
	private String summary;
	private String time;
	private String icon_url;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getSummary() { return summary; }
	public void setSummary(String summary) { this.summary = summary; }

	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }

	public String getIcon_url() { return icon_url; }
	public void setIcon_url(String icon_url) { this.icon_url = icon_url; }
}
