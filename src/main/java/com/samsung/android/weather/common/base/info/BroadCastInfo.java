/*
 * Carries one broadcast's four strings. writeToParcel and the Parcel constructor move them in the
 * same order (title, category, image, video URL), and CREATOR rebuilds the object from a parcel.
 */
package com.samsung.android.weather.common.base.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One weather broadcast: its title, category, thumbnail image URL and video URL.
 */
public class BroadCastInfo implements Parcelable {
    private String mTitle;
    private String mCategory;
    private String mImage;
    private String mVodUrl;

    /**
     * Every field is null until set.
     */
    public BroadCastInfo() {
    }

    /**
     * Must read in the order writeToParcel writes; a swap would mix up the fields, for example
     * putting the category into the title.
     */
    protected BroadCastInfo(Parcel in) {
        mTitle = in.readString();
        mCategory = in.readString();
        mImage = in.readString();
        mVodUrl = in.readString();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getVodUrl() {
        return mVodUrl;
    }

    public void setVodUrl(String vodUrl) {
        mVodUrl = vodUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mCategory);
        dest.writeString(mImage);
        dest.writeString(mVodUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public static final Creator<BroadCastInfo> CREATOR = new Creator<BroadCastInfo>() {
        @Override
        public BroadCastInfo createFromParcel(Parcel in) {
            return new BroadCastInfo(in);
        }

        @Override
        public BroadCastInfo[] newArray(int size) {
            return new BroadCastInfo[size];
        }
    };
}
