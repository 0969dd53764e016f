/*
 * Plain holder for one category's values, filled and read through getters and setters with no
 * checks; getId/setId use the category_id field and getPhoto/setPhoto use the image field.
 */
package com.application.pid102697.models;

public class Category {
	private int category_id;
	private String name;
	/**
	 * Set and returned unchanged; nothing in this class relates it to another category's id.
	 */
	private int pcid;
	private String image;
	private boolean hassub;
	private int order;
	
	public int getId() {
		return category_id;
	}
	public void setId(int category_id) {
		this.category_id = category_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPcid() {
		return pcid;
	}
	public void setPcid(int pcid) {
		this.pcid = pcid;
	}
	public String getPhoto() {
		return image;
	}
	public void setPhoto(String image) {
		this.image = image;
	}
	public boolean getHassub() {
		return hassub;
	}
	public void setHassub(boolean hassub) {
		this.hassub = hassub;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
}
