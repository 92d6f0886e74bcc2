/*
 * Binds a list of Noticeable items to rows inflated from component_notice_item. Each row's child
 * views are cached in a NoticeItemViewHolder stored as the row's tag, so recycled rows skip the
 * lookups. updateData replaces the list reference and refreshes the list, and the count is zero
 * until a list is set. Each row's background shows its read state, and the notice type decides
 * which text fields are visible and filled.
 */
package com.elrovo.express.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrovo.express.R;
import com.elrovo.express.data.Noticeable;
import com.elrovo.express.utils.DisplayUtils;

import java.util.List;

/**
 * The adapter of notice list
 */
public class NoticeAdapter extends BaseAdapter {

    private List<Noticeable> mData;

    /**
     * The caller's list is held by reference, so later changes to it appear after the next
     * notifyDataSetChanged.
     */
    public void updateData(List<Noticeable> notices) {
        mData = notices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeItemViewHolder holder;
        final Noticeable notice = mData.get(position);
        if (convertView == null) {
            holder = new NoticeItemViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_notice_item, parent, false);
            // Setting the tag on first inflation is what lets the else branch recover the same
            // holder when the list hands this row back as convertView.
            convertView.setTag(holder);
            holder.mNoticeItem = convertView;
            holder.mOrderTitle = (TextView) convertView.findViewById(R.id.new_order);
            holder.mIconView = (ImageView) convertView.findViewById(R.id.notice_icon);
            holder.mTitleView = (TextView) convertView.findViewById(R.id.notice_title);
            holder.mNoticeDescription = (TextView) convertView.findViewById(R.id.notice_description);
            holder.mNoticeTime = (TextView) convertView.findViewById(R.id.notice_time);
            holder.mAddress = (TextView) convertView.findViewById(R.id.adress);
            holder.mDescription = (TextView) convertView.findViewById(R.id.description);
        } else {
            holder = (NoticeItemViewHolder) convertView.getTag();
        }
        // Both branches set a color, so a recycled row never keeps the background of the notice it
        // showed before.
        if (notice.isRead()) {
            holder.mNoticeItem.setBackgroundColor(parent.getContext().getResources().getColor(R.color.notice_been_read));
        } else {
            holder.mNoticeItem.setBackgroundColor(parent.getContext().getResources().getColor(R.color.notice_not_read));
        }
        switch (notice.getType()) {
            case Noticeable.TYPE_ORDER:
                // recycled views may have these hidden by a type 2 notice
                holder.mAddress.setVisibility(View.VISIBLE);
                holder.mDescription.setVisibility(View.VISIBLE);
                holder.mNoticeDescription.setVisibility(View.VISIBLE);
                holder.mIconView.setImageResource(notice.getIconResource());
                holder.mOrderTitle.setText(notice.getTitle());
                holder.mTitleView.setText(notice.getAddresses());
                holder.mNoticeDescription.setText(notice.getDescription());
                // Times at or after DisplayUtils.getTodayZero() are shown with the "HH:mm"
                // pattern. Earlier ones use getFullTimeDesc's one-argument form.
                if (notice.getTime() >= DisplayUtils.getTodayZero()) {
                    holder.mNoticeTime.setText(DisplayUtils.getFullTimeDesc(notice.getTime(),"HH:mm"));
                } else {
                    holder.mNoticeTime.setText(DisplayUtils.getFullTimeDesc(notice.getTime()));
                }
                break;
            // Message notices hide the address, description and notice description views, so only
            // the icon, title, addresses and time show. The time follows the same formatting rule
            // as order notices.
            case Noticeable.TYPE_MESSAGE:
                holder.mAddress.setVisibility(View.GONE);
                holder.mDescription.setVisibility(View.GONE);
                holder.mNoticeDescription.setVisibility(View.GONE);
                holder.mIconView.setImageResource(notice.getIconResource());
                holder.mOrderTitle.setText(notice.getTitle());
                holder.mTitleView.setText(notice.getAddresses());
                if (notice.getTime() >= DisplayUtils.getTodayZero()) {
                    holder.mNoticeTime.setText(DisplayUtils.getFullTimeDesc(notice.getTime(),"HH:mm"));
                } else {
                    holder.mNoticeTime.setText(DisplayUtils.getFullTimeDesc(notice.getTime()));
                }
                break;
        }

        // The returned view is either the newly inflated row or the recycled convertView, now
        // filled for this position.
        return convertView;
    }
}
