/*
 * Supplies company names to a spinner, with a fixed first entry that uses code "-1" and the
 * register_select label before any real company. updateData keeps that entry and replaces the
 * rest, then calls notifyDataSetChanged. getView reuses or inflates a TextView and shows
 * companyName in it. BaseAdapter's default dropdown view also goes through getView.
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
import com.elrovo.express.data.Company;

import java.util.ArrayList;
import java.util.List;

public class CompanySpinnerAdapter extends BaseAdapter {

    /**
     * The placeholder always sits at index 0, so a position chosen in the spinner is one higher
     * than the company's index in the list passed in.
     */
    private List<Company> mCompanies = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public CompanySpinnerAdapter(Context ctx, List<Company> companies) {
        mContext = ctx;
        mInflater = LayoutInflater.from(mContext);

        Company defaultCompany = new Company();
        defaultCompany.companyCode = "-1";
        defaultCompany.companyName = mContext.getString(R.string.register_select);
        mCompanies.add(defaultCompany);

        if (companies != null) {
            mCompanies.addAll(companies);
        }
    }

    public void updateData(List<Company> companies) {
        // Removing index 0 is safe because the constructor always adds the placeholder. It is kept
        // and re-added after clear, so the placeholder survives every update, and passing null
        // leaves only it.
        Company defaultCompany = mCompanies.remove(0);
        mCompanies.clear();
        mCompanies.add(defaultCompany);
        if (companies != null) {
            mCompanies.addAll(companies);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCompanies.size();
    }

    @Override
    public Object getItem(int position) {
        return mCompanies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView itemView;
        if (convertView == null) {
            // The layout's root must be a TextView, because both new and recycled views are cast
            // to it.
            itemView = (TextView) mInflater.inflate(R.layout.component_spinner_item, parent, false);
        } else {
            itemView = (TextView) convertView;
        }
        Company company = mCompanies.get(position);
        itemView.setGravity(Gravity.CENTER);
        itemView.setTextColor(Color.GRAY);
        itemView.setTextSize(15);
        itemView.setText(company.companyName);
        return itemView;
    }
}
