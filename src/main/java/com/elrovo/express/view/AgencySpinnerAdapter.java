/*
 * Feeds a spinner with agency names and always keeps a placeholder entry at position 0, whose code
 * is "-1" and whose label is the register_select string. The constructor builds that placeholder
 * once. updateData swaps every entry after it and notifies the spinner, and getView writes each
 * entry's agencyName into a reused TextView.
 */
package com.elrovo.express.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrovo.express.R;
import com.elrovo.express.data.Agency;

import java.util.ArrayList;
import java.util.List;

public class AgencySpinnerAdapter extends BaseAdapter {

    /**
     * Index 0 is the placeholder and real agencies start at index 1, so three agencies give a
     * count of four and getItem(1) returns the first agency.
     */
    private List<Agency> mAgencies = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public AgencySpinnerAdapter(Context ctx, List<Agency> agencies) {
        mContext = ctx;
        mInflater = LayoutInflater.from(mContext);

        Agency defaultAgency = new Agency();
        defaultAgency.agencyCode = "-1";
        defaultAgency.agencyName = mContext.getString(R.string.register_select);
        mAgencies.add(defaultAgency);

        if (agencies != null) {
            mAgencies.addAll(agencies);
        }
    }

    public void updateData(List<Agency> agencies) {
        // The constructor guarantees the list is never empty, so removing index 0 keeps the same
        // placeholder object before the old agencies are cleared. A null list leaves only the
        // placeholder.
        Agency defaultAgency = mAgencies.remove(0);
        mAgencies.clear();
        mAgencies.add(defaultAgency);
        if (agencies != null) {
            mAgencies.addAll(agencies);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAgencies.size();
    }

    @Override
    public Object getItem(int position) {
        return mAgencies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView itemView;
        if (convertView == null) {
            itemView = (TextView) mInflater.inflate(R.layout.component_spinner_item, parent, false);
        } else {
            itemView = (TextView) convertView;
        }
        Agency agency = mAgencies.get(position);
        // Gravity, gray color and 15sp size are reapplied on every call, so recycled and fresh
        // views look the same.
        itemView.setGravity(Gravity.CENTER);
        itemView.setTextColor(Color.GRAY);
        itemView.setTextSize(15);
        itemView.setText(agency.agencyName);
        return itemView;
    }
}
