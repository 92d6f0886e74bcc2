/*
 * Weather report mapped from JSON: the temperatures stay as strings, the report date is a long,
 * and there is an image URL string and a description.
 */
package com.elrovo.express.data;

import com.google.gson.annotations.SerializedName;

public class Weather {
    @SerializedName("now_temp")
    public String currentTemperature;
    @SerializedName("high_temp")
    public String maxTemperature;
    @SerializedName("low_temp")
    public String minTemperature;
    @SerializedName("weather_date")
    public long reportDatetime;
    @SerializedName("pic_url")
    public String weatherPic;
    @SerializedName("description")
    public String description;
}
