/*
 * Mutable product summary used for list screens: ProductJSONParser fills every field except bitmap
 * from a feed entry, and callers read it back through getters. Flags such as featured, post_free,
 * shipping_free, orderable and infinite are stored as plain ints rather than booleans, so any
 * value the feed gives is kept as is. No setter validates or derives anything, so the object only
 * ever holds what was last set.
 */
package com.application.pid102697.models;

import android.graphics.Bitmap;

public class Product {
	private int product_id;
	private String name;
	private String cid;
	private int price;
	private int off;
	private int show_off;
	private String photo;
	/**
	 * ProductJSONParser never fills this, so it stays null until setBitmap is called; callers must
	 * check before drawing it.
	 */
	private Bitmap bitmap;
	private int shipping_free;
	private int post_free;
	private int featured;
	private int mojoodi;
	private int mojoodi_val;
	private int infinite;
    /**
     * ProductJSONParser stores a code here from the feed's price_type string: 1 for "freePrice", 2
     * for "hasPrice", 3 for "tamasBegirid", 4 for "noPrice" and for any other string.
     */
    private int price_type;
    private int orderable;

	/**
	 * No setter sits beside this getter; setOff is further down.
	 */
	public int getOff() {
		return off;
	}

	public int getMojoodi() {
		return mojoodi;
	}

	public int getShow_off() {
		return show_off;
	}

	public void setShow_off(int show_off) {
		this.show_off = show_off;
	}

	public int getOrderable() {
		return orderable;
	}

	public void setOrderable(int orderable) {
		this.orderable = orderable;
	}

	public int getPrice_type() {
		return price_type;
	}

	public void setPrice_type(int price_type) {
		this.price_type = price_type;
	}

	public void setMojoodi(int mojoodi) {
		this.mojoodi = mojoodi;
	}

	public int getMojoodi_val() {
		return mojoodi_val;
	}

	public void setMojoodi_val(int mojoodi_val) {
		this.mojoodi_val = mojoodi_val;
	}

	public int getInfinite() {
		return infinite;
	}

	public void setInfinite(int infinite) {
		this.infinite = infinite;
	}

	public int getPost_free() {
		return post_free;
	}

	public void setPost_free(int post_free) {
		this.post_free = post_free;
	}

	public int getFeatured() {
		return featured;
	}
	
	public void setFeatured(int featured) {
		this.featured = featured;
	}

	public void setOff(int off) {
		this.off = off;
	}

	public int getProduct_id() {
		return product_id;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getShipping_free() {
		return shipping_free;
	}

	public void setShipping_free(int shipping_free) {
		this.shipping_free = shipping_free;
	}

}
