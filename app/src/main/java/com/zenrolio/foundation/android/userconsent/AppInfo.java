/*
 * Carries the consent screen's privacy e-mail and policy address inside a Parcel. writeToParcel
 * writes the two strings in field order, and CREATOR reads them back in that same order, so both
 * sides must change together.
 */
package com.zenrolio.foundation.android.userconsent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the consent screen tells of the app: where to write about privacy and where its policy is.
 */
public class AppInfo implements Parcelable {

    private final String privacyEmail;
    private final String privacyPolicyUrl;

    public AppInfo(String privacyEmail, String privacyPolicyUrl) {
        this.privacyEmail = privacyEmail;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String getPrivacyEmail() {
        return privacyEmail;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(privacyEmail);
        out.writeString(privacyPolicyUrl);
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString fills privacyEmail,
            // matching the write order. Swapping the fields in only one of the two places would
            // exchange them.
            return new AppInfo(in.readString(), in.readString());
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
