package com.academy.keystone.model;

/**
 * A news entry; its lists only name the type (WeeklyBulletin, AllCommentEvent) and hold nothing.
 */
public class News {
}
