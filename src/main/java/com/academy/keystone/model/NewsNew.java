package com.academy.keystone.model;

/**
 * A fixed loop entry for InLoopAdapter: a drawable resource id and three texts.
 */
public class NewsNew {

    int productImage;
    String title, subtitle, title2;

    public int getProductImage() {
        return productImage;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle2() {
        return title2;
    }
}
