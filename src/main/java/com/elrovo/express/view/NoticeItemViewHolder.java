/*
 * Plain holder of one notice row's child views, cached in the row's tag so recycled rows avoid
 * repeated findViewById lookups.
 */
package com.elrovo.express.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class NoticeItemViewHolder {
    public View mNoticeItem;
    public ImageView mIconView;
    public TextView mTitleView;
    public TextView mOrderTitle;
    public TextView mNoticeDescription;
    public TextView mNoticeTime;
    public TextView mAddress;
    public TextView mDescription;
}
