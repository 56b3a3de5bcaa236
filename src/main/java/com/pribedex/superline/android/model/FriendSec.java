/*
 * Data holder for a friend entry with an id, a name, a portrait and a list of common-friend
 * strings, flattened to an Android Parcel and rebuilt from one so it can be passed in Intents or
 * Bundles. The Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them: id, name, portrait, then the list.
 */
package com.pribedex.superline.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FriendSec implements Parcelable{
    private int id;
    private String name;
    private String portrait;
    private ArrayList<String> commonFriend;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    public ArrayList<String> getCommonFriend() {
        return commonFriend;
    }


    public FriendSec() {
    }

    protected FriendSec(Parcel in) {
        id = in.readInt();
        name = in.readString();
        portrait = in.readString();
        // Pairs with writeStringList below; a null list written there comes back as null here, not
        // as an empty list.
        commonFriend = in.createStringArrayList();
    }

    public static final Creator<FriendSec> CREATOR = new Creator<FriendSec>() {
        @Override
        public FriendSec createFromParcel(Parcel in) {
            return new FriendSec(in);
        }

        @Override
        public FriendSec[] newArray(int size) {
            return new FriendSec[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(portrait);
        dest.writeStringList(commonFriend);
    }
}
