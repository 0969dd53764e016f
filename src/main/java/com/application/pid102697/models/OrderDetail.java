/*
 * A plain holder of one order line's values. No constructor fills it, so every field is null until
 * its setter runs. Numbers, flags and dates are all strings, so callers parse them as needed. Some
 * fields have only setters, so outside code can read back only those with getters.
 */
package com.application.pid102697.models;

/**
 * One line of an order; every value is kept as the text the server sent.
 */
public class OrderDetail {
    private String name;
    private String type;
    /**
     * The shipping values are stored only through setters and have no getters here.
     */
    private String shipping_price;
    private String shipping_type;
    private String shipping_desc;
    private String status;
    private String link;
    private String download_des;
    /**
     * quantity, price and off are text, so any total needs parsing by the caller, and an empty or
     * non-numeric value fails at that step.
     */
    private String quantity;
    private String price;
    private String off;
    /**
     * These hold the colour and custom-option text as sent, and this class does not parse it.
     */
    private String detail_color;
    private String detail_custom;
    private String created_at;
    /**
     * is_cod and cod_bill_no are strings too, so a check on is_cod compares text, not a boolean.
     */
    private String is_cod;
    private String cod_bill_no;
    /**
     * The two cart prices are separate strings, and neither is derived from the line's price or
     * quantity.
     */
    private String cart_price;
    private String cart_price_no_tax;
    private String user_name;
    private String address;
    private String seller_detail;
    private String bank_name;
    /**
     * image is the one picture field, returned as set or null.
     */
    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setShipping_price(String shipping_price) {
        this.shipping_price = shipping_price;
    }

    public void setShipping_type(String shipping_type) {
        this.shipping_type = shipping_type;
    }

    public void setShipping_desc(String shipping_desc) {
        this.shipping_desc = shipping_desc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDownload_des() {
        return download_des;
    }

    public void setDownload_des(String download_des) {
        this.download_des = download_des;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOff() {
        return off;
    }

    public void setOff(String off) {
        this.off = off;
    }

    public String getDetail_color() {
        return detail_color;
    }

    public void setDetail_color(String detail_color) {
        this.detail_color = detail_color;
    }

    public String getDetail_custom() {
        return detail_custom;
    }

    public void setDetail_custom(String detail_custom) {
        this.detail_custom = detail_custom;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setIs_cod(String is_cod) {
        this.is_cod = is_cod;
    }

    public void setCod_bill_no(String cod_bill_no) {
        this.cod_bill_no = cod_bill_no;
    }

    public void setCart_price(String cart_price) {
        this.cart_price = cart_price;
    }

    public void setCart_price_no_tax(String cart_price_no_tax) {
        this.cart_price_no_tax = cart_price_no_tax;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSeller_detail(String seller_detail) {
        this.seller_detail = seller_detail;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
