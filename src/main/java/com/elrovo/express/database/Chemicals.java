/*
 * Loads a JSON asset of chemical entries once per process and indexes each entry under every name
 * in its item list, so a goods name can be checked by exact lookup. getInstance builds the single
 * instance from the application context on the first call, and later calls return that same
 * instance. The getters then read the index built in the constructor.
 */
package com.elrovo.express.database;

import android.content.Context;

import com.elrovo.express.data.Chemical;
import com.elrovo.express.utils.JSONHelper;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class Chemicals {

    private HashMap<String, Chemical> mData;
    private ArrayList<Chemical> mRawData;

    private static Chemicals mSelf;

    private Chemicals(Context context) {
        try {
            InputStream is = context.getResources().getAssets().open("chemicals_data.json");
            InputStreamReader reader = new InputStreamReader(is);
            Type type = new TypeToken<ArrayList<Chemical>>() {
            }.getType();
            mRawData = JSONHelper.getInstance().fromJson(reader, type);
            reader.close();

            mData = new HashMap<String, Chemical>();
            for (Chemical item : mRawData) {
                // Entries with an empty item list add nothing to the index.
                if (!item.items.isEmpty()) {
                    for (String key : item.items) {
                        // A name listed by two entries maps to the later one, because put
                        // overwrites.
                        mData.put(key, item);
                    }
                }
            }
        } catch (IOException e) {
            // If the asset cannot be read, the error is only printed and mData stays null.
            e.printStackTrace();
        }
    }

    public static synchronized Chemicals getInstance(Context context) {
        if (mSelf != null) {
            return mSelf;
        }

        mSelf = new Chemicals(context.getApplicationContext());
        return mSelf;
    }

    public HashMap<String, Chemical> getChemicalList() {
        return mData;
    }

    /**
     * Exact, case-sensitive match against the indexed names, so a longer name that merely contains
     * one of them does not match.
     */
    public boolean isChemical(String goodsName) {
        return  mData.containsKey(goodsName);
    }
}
