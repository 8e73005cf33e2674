/*
 * Holds one home banner as plain fields filled one setter at a time: an image URL, a name and a
 * description each with a _cn counterpart, a link and the source_type and source_id pair. Getters
 * return exactly what the setters stored, with no fallback between a name and its _cn twin.
 */
package com.academy.keystone.model;

/**
 * One home banner: its image URL, caption by language and the item its source_type and source_id
 * open.
 */
public class Banner {

    /**
     * Package-private and null until set, so a value the reply never gave reads as null rather
     * than empty.
     */
    String image, name, name_cn, description, description_cn, link, source_type, source_id;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescription_cn(String description_cn) {
        this.description_cn = description_cn;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }
}
