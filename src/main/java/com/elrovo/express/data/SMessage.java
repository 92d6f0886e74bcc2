/*
 * Server message model read from JSON keys such as message_content and sender_name. It is shown as
 * a Noticeable of TYPE_MESSAGE with a fixed icon and passed between components as a Parcelable.
 * The Parcel constructor reads fields in the same order writeToParcel writes them, with isTop and
 * isRead as single bytes.
 */
package com.elrovo.express.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrovo.express.R;
import com.google.gson.annotations.SerializedName;

public class SMessage implements Noticeable, Parcelable {
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_HTML = "html";

    @SerializedName("timestamp")
    public long timeStamp;
    public String title;
    @SerializedName("message_content")
    public String body;
    @SerializedName("id")
    public String msgId;
    /**
     * Not written to the parcel, so a parcelled copy comes back with senderName null.
     */
    @SerializedName("sender_name")
    public String senderName;
    @SerializedName("message_type")
    public String msgType;
    @SerializedName("require_top")
    public boolean isTop;
    @Ignore
    public boolean isRead = false;
    @Ignore
    public long _id;

    @Override
    public int getType() {
        return Noticeable.TYPE_MESSAGE;
    }

    @Override
    public int getIconResource() {
        return R.drawable.newothers;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return body;
    }

    @Override
    public long getTime() {
        return timeStamp;
    }

    /**
     * Returns the title as the address line.
     */
    @Override
    public String getAddresses() {
        return title;
    }

    @Override
    public boolean isRead() {
        return isRead;
    }

    public SMessage() {
    }

    protected SMessage(Parcel in) {
        timeStamp = in.readLong();
        title = in.readString();
        body = in.readString();
        msgId = in.readString();
        msgType = in.readString();
        isTop = in.readByte() != 0;
        isRead = in.readByte() != 0;
        // Unlike ExpressOrder, the local _id is parcelled, so it survives the round trip.
        _id = in.readLong();
    }

    public static final Creator<SMessage> CREATOR = new Creator<SMessage>() {
        @Override
        public SMessage createFromParcel(Parcel in) {
            return new SMessage(in);
        }

        @Override
        public SMessage[] newArray(int size) {
            return new SMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be written here and read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timeStamp);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(msgId);
        dest.writeString(msgType);
        dest.writeByte((byte) (isTop ? 1 : 0));
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeLong(_id);
    }
}
