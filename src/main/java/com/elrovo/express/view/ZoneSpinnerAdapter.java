/*
 * Lists zone names in a spinner, starting with a placeholder whose code is "-1" and whose name
 * comes from register_select. The constructor creates the placeholder once. updateData keeps it at
 * index 0 while replacing the zones after it and notifying the spinner, and getView shows each
 * zone's name in a centered gray TextView.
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
import com.elrovo.express.data.Zone;

import java.util.ArrayList;
import java.util.List;

public class ZoneSpinnerAdapter extends BaseAdapter {

    /**
     * The real zones are offset by one because of the placeholder, so two zones give a count of
     * three and position 0 never maps to a real zone.
     */
    private List<Zone> mZones = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public ZoneSpinnerAdapter(Context ctx, List<Zone> zones) {
        mContext = ctx;
        mInflater = LayoutInflater.from(mContext);

        Zone defaultZone = new Zone();
        defaultZone.code = "-1";
        defaultZone.name = mContext.getString(R.string.register_select);
        mZones.add(defaultZone);

        if (zones != null) {
            mZones.addAll(zones);
        }
    }

    public void updateData(List<Zone> zones) {
        // The list always holds the placeholder, so remove(0) cannot fail. The same object is put
        // back first, and null input leaves it as the only entry.
        Zone defaultZone = mZones.remove(0);
        mZones.clear();
        mZones.add(defaultZone);
        if (zones != null) {
            mZones.addAll(zones);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mZones.size();
    }

    @Override
    public Object getItem(int position) {
        return mZones.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever updateData shifts the entries.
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
        Zone zone = mZones.get(position);
        itemView.setGravity(Gravity.CENTER);
        itemView.setTextColor(Color.GRAY);
        itemView.setTextSize(15);
        itemView.setText(zone.name);
        return itemView;
    }
}
