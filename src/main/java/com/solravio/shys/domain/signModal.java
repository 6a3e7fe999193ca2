/*
 * Plain bean with two strings, rlt and costrex, each read and set through a getter and setter with
 * no checks.
 */
package com.solravio.shys.domain;

public class signModal {
	private String rlt;   //结果
	private String costrex;
	public String getRlt() {
		return rlt;
	}
	public void setRlt(String rlt) {  
		this.rlt = rlt;
	}
	public String getCostrEx() {
		return costrex;
	}
	public void setCostrEx(String costrex) { 
		this.costrex = costrex;
	}
}
