package com.academy.keystone.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One list item of a news, event, publication or gallery category. It travels inside NewsModel in
 * fragment arguments, so it is Serializable.
 */
public class NewsItem implements Serializable {

    String id, title, title_cn, description, desc, image, description_cn, addedBy, total_comments, slug, is_commented, link, category_id, group_ids, datetime, modifiedBy, modifiedOn, status, deleted, addedOn, start_date, end_date, start_time, end_time, tags;
    int total_likes, total_share, is_liked;
    ArrayList<HashMap<String, String>> listGallery;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_cn() {
        return title_cn;
    }

    public void setTitle_cn(String title_cn) {
        this.title_cn = title_cn;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDescription_cn(String description_cn) {
        this.description_cn = description_cn;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public void setTotal_comments(String total_comments) {
        this.total_comments = total_comments;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setIs_commented(String is_commented) {
        this.is_commented = is_commented;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setGroup_ids(String group_ids) {
        this.group_ids = group_ids;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getAddedOn() {
        return addedOn;
    }

    public void setAddedOn(String addedOn) {
        this.addedOn = addedOn;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getTotal_likes() {
        return total_likes;
    }

    public void setTotal_likes(int total_likes) {
        this.total_likes = total_likes;
    }

    public void setTotal_share(int total_share) {
        this.total_share = total_share;
    }

    public int getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(int is_liked) {
        this.is_liked = is_liked;
    }

    public void setListGallery(ArrayList<HashMap<String, String>> listGallery) {
        this.listGallery = listGallery;
    }
}
