/*
 * Calendar event day that also carries a text note, made Parcelable so it can be passed in a
 * Bundle or an Intent.
 */
package com.academy.keystone.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.applandeo.materialcalendarview.EventDay;

import java.util.Calendar;

public class MyEventDay extends EventDay implements Parcelable {
    private String mNote;

    public MyEventDay(Calendar day, int imageResource, String note) {
        super(day, imageResource);
        mNote = note;
    }

    public String getNote() {
        return mNote;
    }

    //region Parcelable implementation
    private MyEventDay(Parcel in) {
        // Reads the day as a serialized Calendar, then the image resource id, then the note, in
        // that order.
        super((Calendar) in.readSerializable(), in.readInt());
        mNote = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are placed in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}

    public static final Creator<MyEventDay> CREATOR = new Creator<MyEventDay>() {
        @Override
        public MyEventDay createFromParcel(Parcel in) {
            return new MyEventDay(in);
        }

        @Override
        public MyEventDay[] newArray(int size) {
            return new MyEventDay[size];
        }
    };
    //endregion
}
