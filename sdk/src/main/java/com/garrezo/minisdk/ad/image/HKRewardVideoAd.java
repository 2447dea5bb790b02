/*
 * Data model of one reward video creative: the API response fills its fields through the Gson
 * SerializedName keys, and it is Parcelable so HKAdEngine can pass it in an Intent to
 * RewardVideoAdPlayActivity. The parcel constructor reads fields in the same order writeToParcel
 * writes them, id, video URL, icon, title, intro, link, so the two must change together. The video
 * URL also names the local video file, through CipherUtils, in both the loader and the engine.
 */
package com.garrezo.minisdk.ad.image;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garrezo.minisdk.Keep;

@Keep
public class HKRewardVideoAd implements Parcelable {
    /**
     * Without a SerializedName, Gson fills id from a JSON key spelled id.
     */
    private String id;
    @SerializedName("video")
    private String videoUrl;
    @SerializedName("pic")
    private String icon;
    @SerializedName("creative_title")
    private String title;
    @SerializedName("blurb")
    private String intro;
    @SerializedName("url")
    private String link;

    public HKRewardVideoAd() {
    }

    /**
     * Reads strings in exactly the order writeToParcel wrote them; reordering either side silently
     * swaps fields, for example title with intro.
     */
    protected HKRewardVideoAd(Parcel in) {
        id = in.readString();
        videoUrl = in.readString();
        icon = in.readString();
        title = in.readString();
        intro = in.readString();
        link = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild the ad from a parcel, as getParcelableExtra
     * does in the play activity.
     */
    public static final Creator<HKRewardVideoAd> CREATOR = new Creator<HKRewardVideoAd>() {
        @Override
        public HKRewardVideoAd createFromParcel(Parcel in) {
            return new HKRewardVideoAd(in);
        }

        @Override
        public HKRewardVideoAd[] newArray(int size) {
            return new HKRewardVideoAd[size];
        }
    };

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        return "HKRewardVideoAd{" +
                "id='" + id + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", icon='" + icon + '\'' +
                ", title='" + title + '\'' +
                ", intro='" + intro + '\'' +
                ", link='" + link + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout; null strings are written too and read back as
        // null.
        dest.writeString(id);
        dest.writeString(videoUrl);
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(intro);
        dest.writeString(link);
    }
}
