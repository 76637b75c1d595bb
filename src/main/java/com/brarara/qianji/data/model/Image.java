/*
 * Parcelable holder of an image's remote url and optional local copy, passed between screens.
 * fromPath fills localPath and the two-argument constructor fills localUri. The preview prefers
 * the local path, while the gif check looks at the url first.
 */
package com.brarara.qianji.data.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * An image to show or preview: a remote url, and where it is on this device a local path or uri,
 * which load first. Width and height are 0 when unknown.
 */
public class Image implements Parcelable {
    public String url;
    public Uri localUri;
    private String localPath;
    public int width;
    public int height;

    public Image(String url) {
        this.url = url;
    }

    public Image(String url, Uri localUri) {
        this.url = url;
        this.localUri = localUri;
    }

    /**
     * localPath is private and has no setter, so outside parcelling this factory is the only way
     * to set it.
     */
    public static Image fromPath(String url, String localPath) {
        Image image = new Image(url);
        image.localPath = localPath;
        return image;
    }

    /**
     * Reads in the exact order writeToParcel writes: url, localUri, localPath, width, height.
     * Changing one side without the other misreads every field after it.
     */
    protected Image(Parcel in) {
        url = in.readString();
        localUri = in.readParcelable(Uri.class.getClassLoader());
        localPath = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public String getLocalPath() {
        return localPath;
    }

    /**
     * The local copy when there is one, else the url.
     */
    public String getListPreviewImageUrl() {
        return TextUtils.isEmpty(localPath) ? url : localPath;
    }

    public boolean isgif() {
        // The url is examined first, and the local path only when the url is null or empty. So url
        // "a.png" with local path "b.gif" is not a gif. Because the test is contains, "x.gif?w=1"
        // is one.
        String path = TextUtils.isEmpty(url) ? localPath : url;
        return path != null && path.toLowerCase().contains(".gif");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeParcelable(localUri, flags);
        dest.writeString(localPath);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
