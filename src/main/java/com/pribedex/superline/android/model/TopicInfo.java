/*
 * Feed post model with author, counts, weather and media fields, parceled as eight ints followed
 * by ten strings in declaration order. Only likeCount, isLiked and updateView have setters; the
 * rest are fixed once read. updateView is transient and not parceled, so every copy built from a
 * Parcel starts with it false. getCREATOR returns the same static CREATOR through a method.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicInfo implements Parcelable {
    private int id;
    private int userId;
    private int status;
    private int postType;
    private int displayScope;
    private int commentCount;
    private int likeCount;
    /**
     * Stored as an int, not a boolean, and parceled with writeInt like the counts.
     */
    private int isLiked;
    private String createTime;
    private String content;
    private String name;
    private String portrait;
    private String city;
    private String temperature;
    private String weather;
    private String imageUrl;
    private String videoCoverUrl;
    private String videoUrl;
    /**
     * Transient and not written by writeToParcel, so it lives only on this instance and reverts to
     * false after a Parcel round trip or Java deserialization.
     */
    private transient boolean updateView;


    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }

    public int getPostType() {
        return postType;
    }

    public int getDisplayScope() {
        return displayScope;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getCity() {
        return city;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeather() {
        return weather;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public TopicInfo() {
    }

    /**
     * Stores the value as given, with no bounds check and no link to isLiked; keeping the two
     * consistent is up to the caller.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isUpdateView() {
        return updateView;
    }

    public void setUpdateView(boolean updateView) {
        this.updateView = updateView;
    }

    /**
     * Reads in the same order as writeToParcel: the ints id through isLiked, then the strings
     * createTime through videoUrl.
     */
    protected TopicInfo(Parcel in) {
        id = in.readInt();
        userId = in.readInt();
        status = in.readInt();
        postType = in.readInt();
        displayScope = in.readInt();
        commentCount = in.readInt();
        likeCount = in.readInt();
        isLiked = in.readInt();
        createTime = in.readString();
        content = in.readString();
        name = in.readString();
        portrait = in.readString();
        city = in.readString();
        temperature = in.readString();
        weather = in.readString();
        imageUrl = in.readString();
        videoCoverUrl = in.readString();
        videoUrl = in.readString();
    }

    public static final Creator<TopicInfo> CREATOR = new Creator<TopicInfo>() {
        @Override
        public TopicInfo createFromParcel(Parcel in) {
            return new TopicInfo(in);
        }

        @Override
        public TopicInfo[] newArray(int size) {
            return new TopicInfo[size];
        }
    };

    /**
     * Static accessor returning the same CREATOR instance as the field.
     */
    public static Parcelable.Creator<TopicInfo> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has a matching read at the same position in the Parcel constructor;
        // inserting a field needs both sides changed together.
        dest.writeInt(id);
        dest.writeInt(userId);
        dest.writeInt(status);
        dest.writeInt(postType);
        dest.writeInt(displayScope);
        dest.writeInt(commentCount);
        dest.writeInt(likeCount);
        dest.writeInt(isLiked);
        dest.writeString(createTime);
        dest.writeString(content);
        dest.writeString(name);
        dest.writeString(portrait);
        dest.writeString(city);
        dest.writeString(temperature);
        dest.writeString(weather);
        dest.writeString(imageUrl);
        dest.writeString(videoCoverUrl);
        dest.writeString(videoUrl);
    }
}
