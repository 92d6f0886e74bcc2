/*
 * Small date and string helpers: a Chinese weekday label for today and extraction of one
 * comma-separated field.
 */
package com.elrovo.express.utils;

import java.util.Calendar;

/**
 * @Description: 日期返回工具类
 *
 *****/

public class DateString {

    private static String mWeekday;

    public static String getWeekday(){
        //利用Calendar类获取当天对应的星期 取值为1-7 利用switch匹配
        mWeekday = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        switch (mWeekday){
            case "1":
                mWeekday = "天";
                break;
            case "2":
                mWeekday = "一";
                break;
            case "3":
                mWeekday = "二";
                break;
            case "4":
                mWeekday = "三";
                break;
            case "5":
                mWeekday = "四";
                break;
            case "6":
                mWeekday = "五";
                break;
            case "7":
                mWeekday = "六";
                break;
        }
        return "星期" + mWeekday;
    }

    /**
     * 切割后返回对应下标的数据
     * @param text
     * @param index
     * @return
     */
    public static String split(String text, int index){
        //利用String的切割函数对数据进行切割 采用","进行
        String[] data = text.split(",");
        // E.g. split("a,b,c", 1) returns "b". An index past the last field throws
        // ArrayIndexOutOfBoundsException, and String.split drops trailing empty fields.
        return data[index];
    }
}
