package com.academy.keystone.model;

/**
 * A news entry; screens only name it as a list's element type.
 */
public class News {
}
