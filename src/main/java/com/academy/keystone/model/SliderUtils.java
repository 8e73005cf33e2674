/*
 * Plain holder for a slider item's name and image URL, with getters and setters that do no
 * checking.
 */
package com.academy.keystone.model;

public class SliderUtils {

    String name, sliderImageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSliderImageUrl() {
        return sliderImageUrl;
    }

    public void setSliderImageUrl(String sliderImageUrl) {
        this.sliderImageUrl = sliderImageUrl;
    }
}
