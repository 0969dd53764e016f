/*
 * Plain data holder for one order row: a Long id plus date, price and status, all kept as strings
 * exactly as set, with a getter and setter for each field and no checks or conversion.
 */
package com.application.pid102697.models;

/**
 * One order in the order list; id is the order (tracking) number.
 */
public class OrderList {
    private Long id;
    private String date;
    /**
     * Price is text, not a number, so any grouping or currency formatting stays as the caller
     * gives it.
     */
    private String price;
    private String status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
