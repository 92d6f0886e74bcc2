/*
 * Loads a JSON asset of contraband entries once per process, indexes each entry under its
 * keywords, and reports whether a goods name contains any keyword. getInstance creates the single
 * instance from the application context on the first call and returns it afterwards. Unlike an
 * exact lookup, isContraband scans every indexed keyword and tests it as a substring of the name,
 * returning the matching entry's description.
 */
package com.elrovo.express.database;

import android.content.Context;

import com.elrovo.express.data.Contraband;
import com.elrovo.express.utils.JSONHelper;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ContrabandData {

    private HashMap<String, Contraband> mData;
    private ArrayList<Contraband> mRawData;

    private static ContrabandData mSelf;

    private ContrabandData(Context context) {
        try {
            InputStream is = context.getResources().getAssets().open("contraband_data.json");
            InputStreamReader reader = new InputStreamReader(is);
            Type type = new TypeToken<ArrayList<Contraband>>() {
            }.getType();
            mRawData = JSONHelper.getInstance().fromJson(reader, type);
            reader.close();

            mData = new HashMap<String, Contraband>();
            for (Contraband item : mRawData) {
                if (!item.items.isEmpty()) {
                    for (String key : item.keywords) {
                        // A keyword shared by several entries keeps only the last entry read.
                        mData.put(key, item);
                    }
                }
            }
        } catch (IOException e) {
            // If the asset cannot be read, the error is only printed and mData stays null.
            e.printStackTrace();
        }
    }

    public static synchronized ContrabandData getInstance(Context context) {
        if (mSelf != null) {
            return mSelf;
        }

        mSelf = new ContrabandData(context.getApplicationContext());
        return mSelf;
    }

    public HashMap<String, Contraband> getContrabandList() {
        return mData;
    }

    /**
     * Returns the description of the first entry whose keyword occurs inside goodsName, or null
     * when none does. When a name contains two keywords, HashMap iteration order decides which
     * description is returned.
     */
    public String isContraband(String goodsName) {
        String ret = null;
        Set<Map.Entry<String, Contraband>> set = mData.entrySet();
        Iterator<Map.Entry<String, Contraband>> it = set.iterator();

        while (it.hasNext()) {
            Map.Entry<String, Contraband> entry = it.next();

            // The keyword must appear inside goodsName, not the reverse; goodsName "red paint
            // spray" matches keyword "paint".
            if (goodsName.contains(entry.getKey())) {
                ret = mData.get(entry.getKey()).description;
                break;
            }
        }

        return ret;
    }
}
