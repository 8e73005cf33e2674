package com.academy.keystone.model;

/**
 * One picture of an event's gallery strip (SingleEventAdapter): a drawable resource.
 */
public class EventDetails {

    int productImage;

    public int getProductImage() {
        return productImage;
    }
}
