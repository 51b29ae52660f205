/*
 * Copies the id, posting package, title and text out of a StatusBarNotification into a Parcelable
 * value. This lets the value travel as a broadcast extra and be read back on the receiving side.
 * The Parcel constructor reads the four fields in exactly the order writeToParcel writes them, so
 * a change to one of the two must be made in the other.
 */
package com.ixderen.lockmsg.model;

import android.app.Notification;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;

/**
 * One notification as the lock screen shows it: its id, the posting package, its title and text.
 */
public class MsgModel implements Parcelable {
    private int id;
    private String pkg;
    private String title;
    private String text;

    public MsgModel(StatusBarNotification sbn) {
        id = sbn.getId();
        pkg = sbn.getPackageName();
        Bundle extras = sbn.getNotification().extras;
        // When the notification carries no extras, title and text stay null, and every reader must
        // accept null.
        if (extras != null) {
            title = toString(extras.getCharSequence(Notification.EXTRA_TITLE));
            text = toString(extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    protected MsgModel(Parcel in) {
        id = in.readInt();
        pkg = in.readString();
        title = in.readString();
        text = in.readString();
    }

    /**
     * Turns styled text into a plain String, dropping any spans; null passes through as null.
     */
    private static String toString(CharSequence value) {
        return value == null ? null : value.toString();
    }

    public int getId() {
        return id;
    }

    public String getPkg() {
        return pkg;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, pkg, title, text, and it must match the reads in the Parcel
        // constructor.
        dest.writeInt(id);
        dest.writeString(pkg);
        dest.writeString(title);
        dest.writeString(text);
    }

    public static final Creator<MsgModel> CREATOR = new Creator<MsgModel>() {
        @Override
        public MsgModel createFromParcel(Parcel in) {
            return new MsgModel(in);
        }

        @Override
        public MsgModel[] newArray(int size) {
            return new MsgModel[size];
        }
    };
}
