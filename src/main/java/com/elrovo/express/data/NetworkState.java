/*
 * Holds two connectivity flags, one for mobile and one for Wi-Fi, and carries them between
 * components as a Parcelable.
 */
package com.elrovo.express.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Connectivity snapshot made by StateUtils.updateNetworkState; Parcelable so it can ride in
 * the action_connectivity_change broadcast.
 */
public class NetworkState implements Parcelable {
    public boolean mIsMobileConnected;
    public boolean mIsWifiConnected;

    public NetworkState() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, one byte each, with any
     * nonzero byte read as true. Adding a field means changing both methods in step.
     */
    protected NetworkState(Parcel in) {
        mIsMobileConnected = in.readByte() != 0;
        mIsWifiConnected = in.readByte() != 0;
    }

    public static final Creator<NetworkState> CREATOR = new Creator<NetworkState>() {
        @Override
        public NetworkState createFromParcel(Parcel in) {
            return new NetworkState(in);
        }

        @Override
        public NetworkState[] newArray(int size) {
            return new NetworkState[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mIsMobileConnected ? 1 : 0));
        dest.writeByte((byte) (mIsWifiConnected ? 1 : 0));
    }
}
