/*
 * Keeps a process-wide record of live activities so they can all be finished together. It also
 * holds a counter of visible activities that callers raise with show and lower with hide. The
 * single instance is created eagerly when the class loads.
 */
package com.elrovo.express.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * @Description: Activity 自维护堆栈管理
 */

//单例模式
public class ActivityStackManager {

    private int mVisCount;
    private static ActivityStackManager ourInstance = new ActivityStackManager();
    private Stack<Activity> mStack;


    private ActivityStackManager() {
        mVisCount = 0;
        mStack = new Stack<Activity>();
    }

    public static ActivityStackManager getInstance() {
        return ourInstance;
    }

    public void push(Activity in) {
        mStack.push(in);
    }

    /**
     * Removes the given instance wherever it sits, not just at the top; an absent activity leaves
     * the stack unchanged.
     */
    public void pop(Activity out) {
        if (!mStack.isEmpty()) {
            mStack.remove(out);
        }
    }

    //可见的Activity计数加一
    public void show() {
        mVisCount++;
    }

    //可见的Activity计数减一
    public void hide() {
        mVisCount--;
    }

    //判断是否有可见的Activity
    public boolean isAppVisible() {
        return mVisCount > 0;
    }

    //清空堆栈中内容
    public void clear() {
        if (!mStack.isEmpty()) {
            // Iterates from the oldest pushed activity, finishing each one and removing it through
            // the iterator.
            for (Iterator<Activity> iterator = mStack.iterator(); iterator.hasNext();) {
                Activity removable = iterator.next();
                removable.finish();
                //将已结束的Activity从堆栈中移除
                iterator.remove();
            }
        }
    }
}
