package com.solravio.shys.domain;

/**
 * One bank card of the user: id, holder name, bank (type) and card number.
 */
public class BackCardModel {
	private int id;
	private String name;
	private String type;
	private String num;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }

	public String getNum() { return num; }
	public void setNum(String num) { this.num = num; }
}
