package com.elrovo.express.utils;

import java.util.Calendar;

/**
 * @Description: 日期返回工具类
 *
 *****/

public class DateString {

    private static String mWay;

    public static String StringData(){
        //利用Calendar类获取当天对应的星期 取值为1-7 利用switch匹配
        mWay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        switch (mWay){
            case "1":
                mWay = "天";
                break;
            case "2":
                mWay = "一";
                break;
            case "3":
                mWay = "二";
                break;
            case "4":
                mWay = "三";
                break;
            case "5":
                mWay = "四";
                break;
            case "6":
                mWay = "五";
                break;
            case "7":
                mWay = "六";
                break;
        }
        return "星期" + mWay;
    }

    /**
     * 切割后返回对应下标的数据
     * @param Data
     * @param index
     * @return
     */
    public static String split(String Data, int index){
        //利用String的切割函数对数据进行切割 采用","进行
        String[] data = Data.split(",");
        return data[index];
    }
}
