/*
 * Holds one list entry whose name, picture URL and seen time are fixed at construction, while the
 * picture bitmap is filled in later through setPhoto.
 */
package com.drarevia;

import android.graphics.Bitmap;

/**
 * One friend as the lists show it: name, picture URL and, in the new and removed lists, the epoch
 * milliseconds when the change was seen ("" otherwise). The picture is cached once downloaded.
 */
class Friend {

    private String name;
    private String url;
    private String lastSeen;
    /**
     * Null until setPhoto is called; the home test polls until every loaded friend has one.
     */
    private Bitmap photo;

    Friend(String name, String url, String lastSeen) {
        this.name = name;
        this.url = url;
        this.lastSeen = lastSeen;
    }

    String getName() {
        return name;
    }

    String getUrl() {
        return url;
    }

    String getLastSeen() {
        return lastSeen;
    }

    Bitmap getPhoto() {
        return photo;
    }

    void setPhoto(Bitmap photo) {
        this.photo = photo;
    }
}
