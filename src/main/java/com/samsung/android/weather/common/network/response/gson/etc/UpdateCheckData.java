/*
 * Holds one package's update-check answer as five strings, as received, and carries it across
 * processes as a Parcelable. The Parcel constructor and writeToParcel handle the same fields in
 * the same order. That shared order is what lets CREATOR rebuild an equal object on the other
 * side.
 */
package com.samsung.android.weather.common.network.response.gson.etc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app store's answer for one package: its result code (0 no such app, 1 no update,
 * 2 update available, 1000/2000 errors) and the version it offers.
 */
public class UpdateCheckData implements Parcelable {
    private String appId;
    private String resultCode;
    private String resultMsg;
    private String versionCode;
    private String versionName;

    public UpdateCheckData(String appId, String resultCode, String resultMsg, String versionCode, String versionName) {
        this.appId = appId;
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    /**
     * Reads in the order writeToParcel writes. Adding or moving a field means changing both, or
     * values land in the wrong fields.
     */
    protected UpdateCheckData(Parcel in) {
        appId = in.readString();
        resultCode = in.readString();
        resultMsg = in.readString();
        versionCode = in.readString();
        versionName = in.readString();
    }

    public String getAppId() {
        return appId;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are written as null strings and read back as null.
        dest.writeString(appId);
        dest.writeString(resultCode);
        dest.writeString(resultMsg);
        dest.writeString(versionCode);
        dest.writeString(versionName);
    }

    /**
     * Required by Parcelable: Android uses createFromParcel to rebuild the object and newArray to
     * size typed arrays when unparcelling.
     */
    public static final Creator<UpdateCheckData> CREATOR = new Creator<UpdateCheckData>() {
        @Override
        public UpdateCheckData createFromParcel(Parcel in) {
            return new UpdateCheckData(in);
        }

        @Override
        public UpdateCheckData[] newArray(int size) {
            return new UpdateCheckData[size];
        }
    };
}
