/*
 * Describes one picked image by its file path, its content Uri and the key it gets once uploaded,
 * and can be passed through a Parcel. Two photos match when their Uris are equal or, failing that,
 * when their non-empty paths are equal. newCameraPhoto builds one that has no key yet.
 */
package com.gartedor.free2017.util.photopicker.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Photo  implements Parcelable {

    private String path;
    private Uri uri;
    //该图片上传到服务器的key
    private String imageKey;

    /**
     * This field is not written to the Parcel, so a copy rebuilt from one starts at 0.
     */
    public long debygStartTime;

    public Photo(String path, Uri uri, String imageKey) {
        this.path = path;
        this.uri = uri;
        this.imageKey = imageKey;
    }

    public static Photo newCameraPhoto(String path, Uri uri) {
        return new Photo(path, uri, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Photo)) return false;

        // The Uri is tried first. A null Uri on this side skips to the path check, so two photos
        // with null Uris and empty paths are unequal even when every field matches.
        if (uri != null && uri.equals(((Photo) o).uri)) {
            return true;
        }

        if (!TextUtils.isEmpty(path) && TextUtils.equals(path, ((Photo) o).path)) {
            return true;
        }

        return false;
    }

    public String getImageKey() {
        return imageKey;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Only photos that carry a Uri count as needing upload; a photo with only a path returns
     * false.
     */
    public boolean needUpload() {
        return uri != null;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.imageKey);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: path, Uri, key. Changing one order
     * without the other corrupts the copy.
     */
    protected Photo(Parcel in) {
        this.path = in.readString();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.imageKey = in.readString();
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
