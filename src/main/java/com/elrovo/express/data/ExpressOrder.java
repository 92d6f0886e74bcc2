/*
 * Delivery order model filled from server JSON, passed between Android components as a Parcelable
 * and shown as a Noticeable entry. writeToParcel and the Parcel constructor must keep the same
 * field order, with the two booleans packed as single bytes (1 for true, 0 for false). The int
 * status picks both the icon and the title through the Const order state codes. isRead, isDone and
 * _id are marked Ignore.
 */
package com.elrovo.express.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrovo.express.R;
import com.google.gson.annotations.SerializedName;

public class ExpressOrder implements Parcelable, Noticeable {
    /**
     * 服务器返回的id
     */
    @SerializedName("id")
    public String orderId;

    /**
     * Local id, kept apart from the server orderId.
     */
    @Ignore
    public long _id;

    @SerializedName("creation_date")
    public long creationDate;

    @SerializedName("end_date")
    public long terminateDate;

    @SerializedName("finish_date")
    public long doneDate;

    public String address;
    public double lat;
    public double lng;

    @Ignore
    public boolean isRead = false;

    public String phone;

    public String other;

    /**
     * Compared against Const.ORDER_STATE_* values. ExpressOrderTypeAdapter never assigns it, so
     * orders parsed through that adapter keep 0.
     */
    public int status;

    /**
     * The adapter sets this to true when the JSON "status" text is exactly "finished".
     */
    @Ignore
    public boolean isDone;

    public ExpressOrder() {
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; _id is not included, so it
     * comes back as 0.
     */
    protected ExpressOrder(Parcel in) {
        orderId = in.readString();
        creationDate = in.readLong();
        terminateDate = in.readLong();
        doneDate = in.readLong();
        address = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        phone = in.readString();
        other = in.readString();
        status = in.readInt();
        isDone = in.readByte() != 0;
        isRead = in.readByte() != 0;
    }

    public static final Creator<ExpressOrder> CREATOR = new Creator<ExpressOrder>() {
        @Override
        public ExpressOrder createFromParcel(Parcel in) {
            return new ExpressOrder(in);
        }

        @Override
        public ExpressOrder[] newArray(int size) {
            return new ExpressOrder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be written here and read at the same position in the Parcel constructor, or
     * every later field is read out of step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeLong(creationDate);
        dest.writeLong(terminateDate);
        dest.writeLong(doneDate);
        dest.writeString(address);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(phone);
        dest.writeString(other);
        dest.writeInt(status);
        dest.writeByte((byte) (isDone ? 1 : 0));
        dest.writeByte((byte) (isRead ? 1 : 0));
    }

    @Override
    public int getType() {
        return Noticeable.TYPE_ORDER;
    }

    /**
     * Example: status 2 gives the cancelled icon, 0 gives the selected icon, and 1 or 7 gives the
     * news icon.
     */
    @Override
    public int getIconResource() {
        if (status == Const.ORDER_STATE_HAD_BEEN_CANCELED) {
            return R.drawable.ordercancelled;
        }
        if (status == Const.ORDER_STATE_UP_TO_DATE) {
            return R.drawable.order_selected;
        }
        return R.drawable.news;
    }

    /**
     * Uses the same three-way split as getIconResource, so the icon and title always agree for a
     * given status.
     */
    @Override
    public String getTitle() {
        if (status == Const.ORDER_STATE_HAD_BEEN_CANCELED) {
            return "取消订单";
        }
        if (status == Const.ORDER_STATE_UP_TO_DATE) {
            return "新订单";
        }
        return "过期订单";
    }

    @Override
    public String getDescription() {
        return other;
    }

    @Override
    public long getTime() {
        return creationDate;
    }

    /**
     * Returns the single address string to satisfy the Noticeable method.
     */
    @Override
    public String getAddresses() {
        return address;
    }

    @Override
    public boolean isRead() {
        return isRead;
    }

}
