package com.academy.keystone.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One category (a pager tab) with its items. It is passed to each tab's fragment in its arguments,
 * so it is Serializable.
 */
public class NewsModel implements Serializable {

    String id, name, name_cn;
    ArrayList<NewsItem> newsItemArrayList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_cn() {
        return name_cn;
    }

    public void setName_cn(String name_cn) {
        this.name_cn = name_cn;
    }

    public void setNewsItemArrayList(ArrayList<NewsItem> newsItemArrayList) {
        this.newsItemArrayList = newsItemArrayList;
    }
}
