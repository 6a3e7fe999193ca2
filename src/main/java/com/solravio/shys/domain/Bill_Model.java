/*
 * Holds one bill record as a plain bean: an int id plus four strings, _mny, _time, _msg and _date,
 * each read and set through a matching getter and setter.
 */
package com.solravio.shys.domain;

public class Bill_Model {

	private int _id;
	private String _mny;
	private String _time;
	private String _msg;
	private String _date;
	
	public int getId() { return _id;}
	public void setId(int id) {_id = id;}
	
	public String getMny() { return _mny;}
	public void setMny(String mny) {_mny = mny;}
	
	public String getTime() { return _time;}
	public void setTime(String time) { _time=time;}
	
	public String getMsg() { return _msg;}
	public void setMsg(String msg) { _msg=msg;}
	
	public String getDateOf() { return _date;}
	public void setDateOf(String dt) { _date=dt;}
	
}
