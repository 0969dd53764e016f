/*
 * A plain holder for one product's values. It has no constructor and no logic: each value is
 * stored by its setter and returned unchanged by its getter, where a getter exists. Ints start at
 * 0 and strings at null until set, so a field the caller never filled is indistinguishable from
 * one the server sent as 0. No field is derived from another, so keeping related values consistent
 * is up to whoever fills the object.
 */
package com.application.pid102697.models;

/**
 * One product as the product page gets it from getSingleItem; comments, imgs, detail_color and
 * detail_custom hold JSON text for their own parsers.
 */
public class CProduct {
    /**
     * All fields start at 0 or null; a setter that is never called leaves that default in place.
     */
    private int product_id;
    private int orderable;
    private String name;
    private String details;
    private String details2;
    /**
     * The class computes no discounted price: price and off are whole numbers kept exactly as set,
     * and price_type is free text beside them.
     */
    private int price;
    private String price_type;
    private int no_tax;
    private int featured;
    private String type;
    /**
     * forCod and codprice are set separately, and nothing here makes codprice depend on forCod.
     */
    private int forCod;
    private int codprice;
    private String download_type;
    private String download_value;
    private String download_des;
    /**
     * has_off and off are independent, so setting one does not change the other.
     */
    private int has_off;
    private int off;
    /**
     * mojoodi, mojoodi_val and infinite are three separate ints, and no setter here ties them
     * together.
     */
    private int mojoodi;
    private int mojoodi_val;
    private int infinite;
    private int weight;
    /**
     * weight and post_free are stored as given; this class applies no rule to them.
     */
    private int post_free;
    private int peyk_price;
    private int comment_open;
    private int comment_count;
    /**
     * count_rates, sum_rates and rate are stored independently; rate is not worked out from the
     * other two, so changing the sum or count leaves it as it was.
     */
    private int count_rates;
    private int sum_rates;
    private int rate;
    private int sell;
    private int sold;
    /**
     * img2 to img4 and image each hold a single string, while imgs holds JSON text.
     */
    private String img2;
    private String img3;
    private String img4;
    private String image;
    /**
     * The JSON fields are kept as unparsed text, and each getter returns exactly the string that
     * was set, or null.
     */
    private String comments;
    private String imgs;
    private String detail_color;
    private String detail_custom;
    private String item_properties;
    /**
     * cid is text here, matching the TEXT cid column of the cart table.
     */
    private String cid;
    /**
     * shipping_free and show_off are plain ints with no range check.
     */
    private int shipping_free;
    private int show_off;
    /**
     * discounts and expire_discounts are ints whose format this class neither checks nor converts.
     */
    private int discounts;
    private int expire_discounts;

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getOrderable() {
        return orderable;
    }

    public void setOrderable(int orderable) {
        this.orderable = orderable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDetails2() {
        return details2;
    }

    public void setDetails2(String details2) {
        this.details2 = details2;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getPrice_type() {
        return price_type;
    }

    public void setPrice_type(String price_type) {
        this.price_type = price_type;
    }

    public void setNo_tax(int no_tax) {
        this.no_tax = no_tax;
    }

    public int getFeatured() {
        return featured;
    }

    public void setFeatured(int featured) {
        this.featured = featured;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getForCod() {
        return forCod;
    }

    public void setForCod(int forCod) {
        this.forCod = forCod;
    }

    public int getCodprice() {
        return codprice;
    }

    public void setCodprice(int codprice) {
        this.codprice = codprice;
    }

    public void setDownload_type(String download_type) {
        this.download_type = download_type;
    }

    public void setDownload_value(String download_value) {
        this.download_value = download_value;
    }

    public void setDownload_des(String download_des) {
        this.download_des = download_des;
    }

    public void setHas_off(int has_off) {
        this.has_off = has_off;
    }

    public int getOff() {
        return off;
    }

    public void setOff(int off) {
        this.off = off;
    }

    public int getMojoodi() {
        return mojoodi;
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

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setPost_free(int post_free) {
        this.post_free = post_free;
    }

    public void setPeyk_price(int peyk_price) {
        this.peyk_price = peyk_price;
    }

    public int getComment_open() {
        return comment_open;
    }

    public void setComment_open(int comment_open) {
        this.comment_open = comment_open;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getCount_rates() {
        return count_rates;
    }

    public void setCount_rates(int count_rates) {
        this.count_rates = count_rates;
    }

    public void setSum_rates(int sum_rates) {
        this.sum_rates = sum_rates;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setSell(int sell) {
        this.sell = sell;
    }

    public void setSold(int sold) {
        this.sold = sold;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public void setImg3(String img3) {
        this.img3 = img3;
    }

    public void setImg4(String img4) {
        this.img4 = img4;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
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

    public String getItem_properties() {
        return item_properties;
    }

    public void setItem_properties(String item_properties) {
        this.item_properties = item_properties;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getShipping_free() {
        return shipping_free;
    }

    public void setShipping_free(int shipping_free) {
        this.shipping_free = shipping_free;
    }

    public void setShow_off(int show_off) {
        this.show_off = show_off;
    }

    public int getDiscounts() {
        return discounts;
    }

    public void setDiscounts(int discounts) {
        this.discounts = discounts;
    }

    public int getExpire_discounts() {
        return expire_discounts;
    }

    public void setExpire_discounts(int expire_discounts) {
        this.expire_discounts = expire_discounts;
    }
}
