/*
 * Server result that groups new, deadline and cancelled orders plus messages under their JSON
 * keys, along with a token. hasIncomingData reports whether any of the four lists holds something.
 */
package com.elrovo.express.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Notice {

    public static final int HAVE_REPLIED_YES = 1;
    public static final int HAVE_REPLIED_NO = 0;

    @Ignore
    public long _id;

    @SerializedName("new_orders")
    public List<ExpressOrder> incomingTasks = new ArrayList<>();
    @SerializedName("deadline_orders")
    public List<ExpressOrder> outOfDateTasks = new ArrayList<>();
    @SerializedName("cancelled_orders")
    public List<ExpressOrder> canceledTasks = new ArrayList<>();

    @SerializedName("messages")
    public List<SMessage> incomingMsgs = new ArrayList<>();

    public String token;

    /**
     * True as soon as any one list is non-null and non-empty. The null checks matter because these
     * public fields can be replaced after construction.
     */
    public boolean hasIncomingData() {
        return (incomingTasks != null && incomingTasks.size() > 0) ||
                (canceledTasks != null && canceledTasks.size() > 0 ) ||
                (outOfDateTasks != null && outOfDateTasks.size() > 0) ||
                (incomingMsgs != null && incomingMsgs.size() > 0);
    }
}
