package com.solravio.shys.domain;

/**
 * One student in a live room. problem is 1 while the student has a question pending.
 */
public class PersonModel {
	private int id;
	private String uid;
	private String name;
	private String avator_image;
	private int problem;

	public void setId(int id) { this.id = id; }

	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getAvator_image() { return avator_image; }
	public void setAvator_image(String avator_image) { this.avator_image = avator_image; }

	public int getProblem() { return problem; }
	public void setProblem(int problem) { this.problem = problem; }
}
