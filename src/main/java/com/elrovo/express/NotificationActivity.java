/*
 * Lists stored notices (orders and messages) under a weather header and keeps them current while
 * the screen is in front. Lifecycle callbacks post messages to SchedulerHandler, which calls back
 * into goToFetchNotices, replyFetchAction and goToFetchWeatherInfo and schedules the next notice
 * fetch and weather refresh. The fetch and reply tasks are handed the handler itself. Local
 * reloads run through LoadNoticeAsyncTask, started on onStart and on each incoming-notices
 * broadcast. Tapping a notice marks it read, saves that in the background and opens its detail
 * screen.
 */
package com.elrovo.express;

import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.elrovo.express.data.ExpressOrder;
import com.elrovo.express.data.Noticeable;
import com.elrovo.express.data.SMessage;
import com.elrovo.express.data.User;
import com.elrovo.express.data.Weather;
import com.elrovo.express.logger.Log;
import com.elrovo.express.loopj.SmartImageView;
import com.elrovo.express.task.FetchWeatherInfoTask;
import com.elrovo.express.task.GetNoticesTask;
import com.elrovo.express.task.LoadNoticeAsyncTask;
import com.elrovo.express.task.ReadOrderInNoticeTask;
import com.elrovo.express.task.ReplyTask;
import com.elrovo.express.task.UpdateMessageInNoticeTask;
import com.elrovo.express.utils.DateString;
import com.elrovo.express.utils.DisplayUtils;
import com.elrovo.express.utils.LocationManager;
import com.elrovo.express.view.NoticeAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NotificationActivity extends BaseActivity implements FetchWeatherInfoTask.OnWeatherInfoListener {

    /**
     * Message codes handled by SchedulerHandler; MSG_REPLY_FETCH_ACTION and MSG_HANDLER_ERROR
     * carry a String in obj.
     */
    public static final int MSG_GO_TO_FETCH_NOTICE = 1;
    public static final int MSG_REPLY_FETCH_ACTION = 2;
    public static final int MSG_HANDLER_ERROR = 3;
    public static final int MSG_CYCLE_COMPLETE = 4;
    public static final int MSG_FETCH_WEATHER_INFO = 5;

    /**
     * Delays in milliseconds: 60000 ms between notice cycles, 500 ms before retrying while a fetch
     * is still running, and 300000 ms (five minutes) between weather refreshes.
     */
    public static final int DEFAULT_FETCH_INTERVAL = 60 * 1000;
    public static final int DEFAULT_MSG_DELAY = 500;
    public static final int DEFAULT_WEATHER_UPDATE_INTERVAL = 5 * 60 * 1000;

    static final String TAG = "NotificationActivity";

    private LoadNoticeAsyncTask mLoadTask;

    private ListView mListView;
    private NoticeAdapter mAdapter;

    private GetNoticesTask mGetTask;
    private SchedulerHandler mHandler;
    private ReplyTask mReplyTask;


    private TextView mMinMaxTemperatureView, mWeatherDescriptionView;
    private SmartImageView mWeatherPic;
    private TextView mUpdateTimeView;
    private TextView mWeatherDate;


    /**
     * Registered only between onResume and onPause, so broadcasts sent while the screen is hidden
     * trigger no reload; onStart reloads from the database when the screen returns instead.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_incoming_notices".equals(intent.getAction())) {
                loadNoticeFromDB();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setUpUI();
        mHandler = new SchedulerHandler(this);
    }

    private void setUpUI() {
        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new NoticeAdapter();

        // Inflated with the list as parent but not attached, so the list supplies its layout
        // params; addHeaderView then puts it at position 0.
        View headerView = getLayoutInflater().inflate(R.layout.component_header_weather_info, mListView, false);
        mUpdateTimeView = (TextView) headerView.findViewById(R.id.update_time);
        mMinMaxTemperatureView = (TextView) headerView.findViewById(R.id.min_max_temperature);
        mWeatherDescriptionView = (TextView) headerView.findViewById(R.id.weather_description);
        mWeatherDate = (TextView) headerView.findViewById(R.id.weather_date);
        mWeatherPic = (SmartImageView) headerView.findViewById(R.id.weather_pic);
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);
        // Starts from an empty list so the list renders with no rows until the database load runs.
        mAdapter.updateData(new ArrayList<Noticeable>());

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Noticeable noticeable = (Noticeable) parent.getItemAtPosition(position);
                // The header was added without a data object, so tapping the weather header yields
                // null and is ignored.
                if (noticeable != null) {
                    // type 1: express order, type 2: message
                    if (noticeable.getType() == Noticeable.TYPE_ORDER) {
                        ExpressOrder order = (ExpressOrder) noticeable;
                        // The flag is set on the same object the adapter holds, so the row appears
                        // read when the list is redrawn on return.
                        order.isRead = true;
                        new ReadOrderInNoticeTask().execute(order);
                        Intent i = new Intent(NotificationActivity.this, TaskDetailActivity.class);
                        // The action and extra key match what TaskDetailActivity.onCreate checks
                        // to take the order straight from the intent instead of fetching it.
                        i.setAction("com.elrovo.express.action_show_order_detail");
                        i.putExtra("com.elrovo.express.action_show_order_detail.target_task", order);
                        startActivity(i);
                    } else if (noticeable.getType() == Noticeable.TYPE_MESSAGE) {
                        SMessage target = (SMessage) noticeable;
                        target.isRead = true;
                        new UpdateMessageInNoticeTask().execute(target);
                        Intent intent = new Intent(NotificationActivity.this, MessageActivity.class);
                        intent.setAction("action_view_message_detail");
                        intent.putExtra("action_view_message_detail.extra_message", target);
                        startActivity(intent);
                    }
                }
            }
        });

        mHandler = new SchedulerHandler(this);

    }

    @Override
    public void onWeatherInfoUpdated(Weather weather) {
        // A null result leaves the header showing its previous values.
        if (weather != null) {
            mUpdateTimeView.setText(DisplayUtils.getFullTimeDesc(weather.reportDatetime));
            mMinMaxTemperatureView.setText("最低气温:" + weather.minTemperature + "ºC 最高气温:" + weather.maxTemperature + "ºC");
            mWeatherDescriptionView.setText(DateString.split(weather.description,0));
            mWeatherDate.setText(DateString.getWeekday());
            mWeatherPic.setImageUrl(weather.weatherPic);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadNoticeFromDB();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows whose read flag was set by a click before the detail screen opened.
        mAdapter.notifyDataSetChanged();
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("action_incoming_notices"));
        // Both cycles start at once on each resume; after that the notice cycle continues through
        // MSG_CYCLE_COMPLETE.
        mHandler.sendEmptyMessage(MSG_GO_TO_FETCH_NOTICE);
        mHandler.sendEmptyMessage(MSG_FETCH_WEATHER_INFO);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // Only notice fetches are removed; the weather message stays queued, so weather keeps
        // refreshing every five minutes while paused until onDestroy clears the handler.
        mHandler.removeMessages(MSG_GO_TO_FETCH_NOTICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView.setOnItemClickListener(null);
            mListView = null;
        }
        if (mGetTask != null) {
            mGetTask.cancel(true);
            mGetTask = null;
        }
        if (mHandler != null) {
            // A null token matches every pending message, which ends both the notice and the
            // weather cycle.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

    }

    /**
     * fetch notices from server
     */
    public void goToFetchNotices() {
        // At most one GetNoticesTask runs. While one is running, the request is re-posted after
        // 500 ms rather than started twice: a fetch begun at t=0 and still running at t=0.5 s is
        // retried at t=1 s. Otherwise the old task is replaced, because an AsyncTask can execute
        // only once.
        if (mGetTask == null) {
            mGetTask = new GetNoticesTask(mHandler);
            mGetTask.execute(User.getCurrentUser().getUserId());
        } else {
            if (mGetTask.getStatus() == AsyncTask.Status.RUNNING) {
                mHandler.removeMessages(MSG_GO_TO_FETCH_NOTICE);
                mHandler.sendEmptyMessageDelayed(MSG_GO_TO_FETCH_NOTICE, DEFAULT_MSG_DELAY);
            } else {
                mGetTask.cancel(true);
                mGetTask = new GetNoticesTask(mHandler);
                mGetTask.execute(User.getCurrentUser().getUserId());
            }
        }
    }

    /**
     * fetch weather info
     */
    public void goToFetchWeatherInfo() {
        // With no last known fix nothing is fetched; the next attempt comes with the next
        // five-minute weather message.
        AMapLocation location = LocationManager.getInstance(this).getLastKnownLocation();
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            new FetchWeatherInfoTask(this).execute(latLng);
        }
    }

    /**
     * reply with the given token through a ReplyTask
     *
     * @param token the token to reply with
     */
    public void replyFetchAction(String token) {
        // Empty or null tokens are logged and dropped.
        if (TextUtils.isEmpty(token)) {
            Log.e(TAG, "replyFetchAction() -> TOKEN IS NULL");
        } else {
            if (mReplyTask == null) {
                mReplyTask = new ReplyTask(mHandler);
                mReplyTask.execute(token, User.getCurrentUser().getUserId());
            } else {
                // A token that arrives while a reply is still running is dropped, not queued.
                if (mReplyTask.getStatus() != AsyncTask.Status.RUNNING) {
                    mReplyTask = new ReplyTask(mHandler);
                    mReplyTask.execute(token, User.getCurrentUser().getUserId());
                }
            }
        }

    }

    /**
     * A reload requested while one is running is skipped, so a broadcast that arrives during a
     * load does not start a second load.
     */
    public void loadNoticeFromDB() {
        if (mLoadTask == null) {
            mLoadTask = new LoadNoticeAsyncTask(mAdapter);
            mLoadTask.execute((Void[]) null);
        } else {
            if (mLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
                mLoadTask = new LoadNoticeAsyncTask(mAdapter);
                mLoadTask.execute((Void[]) null);
            }
        }
    }


    /**
     * Created on the main thread in onCreate, so it runs there. It holds the activity only weakly
     * so queued delayed messages don't keep a destroyed screen alive; messages handled after the
     * activity is collected do nothing.
     */
    public static class SchedulerHandler extends Handler {

        private WeakReference<NotificationActivity> mActivityRef = null;

        public SchedulerHandler(NotificationActivity activity) {
            super();
            mActivityRef = new WeakReference<NotificationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NotificationActivity activity = mActivityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_GO_TO_FETCH_NOTICE:
                        activity.goToFetchNotices();
                        break;

                    case MSG_REPLY_FETCH_ACTION:
                        activity.replyFetchAction((String) msg.obj);
                        break;

                    case MSG_CYCLE_COMPLETE:
                        // The next fetch is counted from the end of the previous cycle, so slow
                        // fetches stretch the period beyond 60 s. A cycle that ends while the
                        // screen is paused schedules nothing, since onResume starts a new one, and
                        // one fetch at most stays pending.
                        removeMessages(MSG_GO_TO_FETCH_NOTICE);
                        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            sendEmptyMessageDelayed(MSG_GO_TO_FETCH_NOTICE, DEFAULT_FETCH_INTERVAL);
                        }
                        break;

                    case MSG_HANDLER_ERROR:
                        // Shows the String carried in obj.
                        Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_FETCH_WEATHER_INFO:
                        activity.goToFetchWeatherInfo();
                        // Clearing before rescheduling keeps one weather message queued when
                        // onResume posts another while one is still pending; without it each
                        // resume would add a parallel five-minute cycle.
                        removeMessages(MSG_FETCH_WEATHER_INFO);
                        sendEmptyMessageDelayed(MSG_FETCH_WEATHER_INFO, DEFAULT_WEATHER_UPDATE_INTERVAL);
                        break;

                }

            }
        }
    }


}
