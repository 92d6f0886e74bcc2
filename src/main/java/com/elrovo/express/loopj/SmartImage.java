/*
 * Any source that can produce a Bitmap given a Context.
 */
package com.elrovo.express.loopj;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
