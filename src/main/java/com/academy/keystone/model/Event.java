package com.academy.keystone.model;

/**
 * A calendar event; the calendar's map only names the type (Frag_Calender) and holds nothing.
 */
public class Event {
}
