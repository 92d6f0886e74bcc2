/*
 * Builds the app's single Gson on first use, behind a synchronized getter so concurrent first
 * calls still create only one. ExpressOrder values are converted by ExpressOrderTypeAdapter. Every
 * field carrying the Ignore annotation is skipped when serializing and when deserializing.
 */
package com.elrovo.express.utils;

import com.elrovo.express.data.ExpressOrder;
import com.elrovo.express.data.ExpressOrderTypeAdapter;
import com.elrovo.express.data.Ignore;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Holds the app's one Gson: orders go through ExpressOrderTypeAdapter and fields marked
 * {@link Ignore} are neither read nor written.
 */
public class JSONHelper {
    /**
     * Null until the first getInstance call; only written inside the synchronized method.
     */
    private static Gson mGson;

    public static synchronized Gson getInstance() {
        if (mGson == null) {
            mGson = new GsonBuilder()
                    .registerTypeAdapter(ExpressOrder.class, new ExpressOrderTypeAdapter())
                    .setExclusionStrategies(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            return f.getAnnotation(Ignore.class) != null;
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            // Exclusion is decided per field only; no whole class is skipped.
                            return false;
                        }
                    })
                    .create();
        }
        return mGson;
    }
}
