/*
 * Plain data holder for one slider entry: image, link, caption text and a type string, plus two
 * int ids, proid and catid, with a getter and setter for each and no checks.
 */
package com.application.pid102697.models;

/**
 * One home slider entry; type is "link", "product" or "cat".
 */
public class Slide {
    private String img;
    private String link;
    private String text;
    private String type;
    /**
     * proid and catid are primitives, so an entry that never sets them reads 0 rather than null.
     */
    private int proid;
    private int catid;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getProid() {
        return proid;
    }

    public void setProid(int proid) {
        this.proid = proid;
    }

    public int getCatid() {
        return catid;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }
}
