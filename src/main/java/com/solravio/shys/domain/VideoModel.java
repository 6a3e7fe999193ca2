/*
 * Every field except id is a String, kept without checks or conversion. Each getter returns
 * exactly what its setter was last given: null for a string until it is set, 0 for id.
 */
package com.solravio.shys.domain;

/**
 * One video or room row of a list. Plain holder: setters keep the value as given.
 */
public class VideoModel {
	private int id;
	private String videoname;
	private String imgurl;
	private String vurl;
	private String tag;
	/**
	 * Kept as text. Any number parsing or formatting is up to the code that reads it.
	 */
	private String price;
	private String trends;
	private String type;
	private String time;
	private String statue;
	private String unit;
	/**
	 * Like the other string fields, it may stay null when a source row does not provide it.
	 */
	private String crtid;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }

	public String getVideoname() { return videoname; }
	public void setVideoname(String videoname) { this.videoname = videoname; }

	public String getImgurl() { return imgurl; }
	public void setImgurl(String imgurl) { this.imgurl = imgurl; }

	public String getVurl() { return vurl; }
	public void setVurl(String vurl) { this.vurl = vurl; }

	public String getTag() { return tag; }
	public void setTag(String tag) { this.tag = tag; }

	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }

	public String getTrends() { return trends; }
	public void setTrends(String trends) { this.trends = trends; }

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }

	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }

	public String getStatue() { return statue; }
	public void setStatue(String statue) { this.statue = statue; }

	public String getUnit() { return unit; }
	public void setUnit(String unit) { this.unit = unit; }

	public String getCrtid() { return crtid; }
	public void setCrtid(String crtid) { this.crtid = crtid; }
}
