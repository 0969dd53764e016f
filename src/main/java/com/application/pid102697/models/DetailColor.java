/*
 * A plain holder of an int id and four strings. The id is 0 and the strings null until set.
 */
package com.application.pid102697.models;

/**
 * One entry of a product's colours, custom options or extra images.
 */
public class DetailColor {
    private int id;
    private String cn;
    /**
     * type can be set but has no getter, so outside code can read only id, cn, value and value2.
     */
    private String type;
    private String value;
    private String value2;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }
}
