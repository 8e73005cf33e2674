package com.academy.keystone.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One category (tab) of a news, event, publication or media list, with the items it came with.
 */
public class NewsModel implements Serializable {

    private String id;
    private String name;
    private String name_cn;
    private ArrayList<NewsItem> newsItemArrayList;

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
