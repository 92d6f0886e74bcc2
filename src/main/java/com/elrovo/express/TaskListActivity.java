/*
 * Shows the courier's express orders for one chosen day as a paged card list, split into an
 * unfinished tab and a finished tab. Each tab keeps its own RemoteRequestState with type, page,
 * batch size, page token, date and the list saved when the tab was left; mCurrentDataType picks
 * the live one. goToFetchOrder starts a GetWorkTask, and fetch replies are handled in postGetWork,
 * which either replaces the adapter's list or appends a page to it. One receiver, registered in
 * onResume and removed in onPause, reacts to location updates, incoming new or cancelled orders
 * and connectivity changes. InternalHandler stops the pull-to-refresh spinner, and
 * AccomplishTaskAction marks an order done on the server and then drops it from the list.
 */
package com.elrovo.express;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.elrovo.express.data.ExpressOrder;
import com.elrovo.express.data.NetworkState;
import com.elrovo.express.logger.Log;
import com.elrovo.express.network.AccomplishTaskRequest;
import com.elrovo.express.network.GetTasksResponse;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.ServiceStatus;
import com.elrovo.express.task.GetWorkTask;
import com.elrovo.express.utils.DisplayUtils;
import com.elrovo.express.utils.LocationManager;
import com.elrovo.express.utils.PrefsUtils;
import com.elrovo.express.utils.StateUtils;
import com.elrovo.express.view.EndlessRecyclerOnScrollListener;
import com.elrovo.express.view.OrderViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own listener for swipe refresh, tab clicks, card actions and the date
 * dialog, so all of these run on the main thread against the same fields.
 */
public class TaskListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        OrderViewHolder.TaskActionListener, DatePickerDialog.OnDateSetListener {
    /**
     * Both message codes lead to postRefreshData, which hides the refresh spinner.
     */
    static final int MSG_REFRESH_DATA_DONE = 1;
    static final int MSG_REFRESH_DATA_CANCEL = 33;

    /**
     * Compared against mCurrentDataType to decide which RemoteRequestState a request, refresh or
     * reply belongs to.
     */
    static final int TASK_TYPE_DONE = 1;
    static final int TASK_TYPE_UNDONE = 2;

    private DatePickerDialog mDatePickerDialog;
    /**
     * Last chosen date in DatePicker terms; the month is zero-based, as in Calendar.MONTH.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mWarningBanner;
    private TextView mDateChooser;
    private TextView mDoneTabBtn;
    private TextView mUndoneTabBtn;
    private RecyclerView mTaskCards;
    private View mTaskBg;
    private TaskAdapter mAdapter;
    private EndlessRecyclerOnScrollListener mScrollListener;
    private LinearLayoutManager mLayoutManager;
    /**
     * Starts on the unfinished tab, which matches the tab button selected in setUpUI.
     */
    private int mCurrentDataType = TASK_TYPE_UNDONE;

    /**
     * Reused for every date calculation; it keeps its millisecond field, so picking today again
     * gives a value equal to mToday.
     */
    private Calendar mHelperCalendar;
    /**
     * Midnight of the chosen day in epoch millis; mToday is midnight of the day the picker was set
     * up, and equality between them means today is shown.
     */
    private long mCurrent;
    private long mToday;

    private GetWorkTask mGetWorkTask;
    private Handler mHandler;

    /**
     * Latest known position, seeded from LocationManager and replaced by GPS broadcasts; may be
     * null, and it is passed to every card when bound.
     */
    private AMapLocation mCurrentLocation;

    private RemoteRequestState mUndoneState;
    private RemoteRequestState mDoneState;

    /**
     * The same receiver object is registered twice in onResume: with LocalBroadcastManager for GPS
     * and order events, and with the system for connectivity events.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_gps_update".equals(intent.getAction())) {
                mCurrentLocation = intent.getParcelableExtra("action_gps_update.extra_location");

                //根据当前位置检查未完成订单是否需要建立围栏
                tryBuildFenceAlert();
                //列表刷新
                mAdapter.refreshDistance();
            } else if ("com.elrovo.express.action_new_order_incoming".equals(intent.getAction())) {
                // New-order events only matter on the unfinished tab. findFirstVisibleItemPosition
                // returns -1 when no item is visible, so a non-empty list with -1 is skipped.
                // Otherwise the list reloads only for today, on page 0 and at the top or empty; a
                // user on page 2 or scrolled to item 5 keeps their place.
                if (mCurrentDataType != TASK_TYPE_DONE) {
                    int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                    if (mLayoutManager.getItemCount() != 0 && firstVisiblePosition == -1) {
                        //弹射列表状态，不进行局部上传
                    } else if (mCurrent == mToday
                            && (mUndoneState.page == 0)
                            && (firstVisiblePosition == 0 || firstVisiblePosition == -1)) {
                        //如果是未完成的订单列表
                        requestFromScratch();
                    }
                }
            } else if ("com.elrovo.express.action_cancel_order_incoming".equals(intent.getAction())) {
                // Same rule as for new orders: reload the unfinished list only when it shows
                // today's first page from the top.
                if (mCurrentDataType != TASK_TYPE_DONE) {
                    int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                    if (mLayoutManager.getItemCount() != 0 && firstVisiblePosition == -1) {
                        //弹射列表状态，不进行局部上传
                    } else if (mCurrent == mToday
                            && (mUndoneState.page == 0)
                            && (firstVisiblePosition == 0 || firstVisiblePosition == -1)) {
                        //如果是未完成的订单列表
                        requestFromScratch();
                    }
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    || "action_connectivity_change".equals(intent.getAction())) {
                // The system connectivity broadcast does not carry this extra, so the state is
                // then computed again through StateUtils.
                NetworkState ns = intent.getParcelableExtra("action_connectivity_change.extra_network_state");
                if (ns == null) {
                    ns = StateUtils.updateNetworkState(context);
                }

                // The banner shows only when neither mobile data nor Wi-Fi is connected.
                if (!ns.mIsMobileConnected
                        && !ns.mIsWifiConnected) {
                    enableWarningBanner(true);
                } else {
                    enableWarningBanner(false);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks);

        setUpUI();
        mCurrentLocation = LocationManager.getInstance(this).getLastKnownLocation();
        mHandler = new InternalHandler(this);
        // Must run after setUpUI, because setUpDatePicker sets mCurrent, which is copied into both
        // states' dates here.
        initRemoteRequestState();
    }

    private void setUpUI() {
        mDoneTabBtn = (TextView) findViewById(R.id.finished_tasks);
        mUndoneTabBtn = (TextView) findViewById(R.id.unfinished_tasks);
        mTaskBg = findViewById(R.id.task_bg);
        // Matches the default mCurrentDataType of TASK_TYPE_UNDONE.
        mUndoneTabBtn.setSelected(true);
        mDoneTabBtn.setOnClickListener(this);
        mUndoneTabBtn.setOnClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mTaskCards = (RecyclerView) findViewById(R.id.task_cards);
        mTaskCards.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mTaskCards.setLayoutManager(mLayoutManager);

        // Starts with no list; getItemCount treats a null list as zero cards.
        mAdapter = new TaskAdapter(null);
        mTaskCards.setAdapter(mAdapter);
        ((DefaultItemAnimator) mTaskCards.getItemAnimator()).setSupportsChangeAnimations(true);

        // Requests the next page with a clone, so the stored state is not changed until
        // postGetWork accepts the reply. For example, a state at page 0 asks for page 1, and only
        // a reply with the same token moves the state to page 1 and appends its orders.
        mScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // request the next page.
                RemoteRequestState target;
                if (mCurrentDataType == TASK_TYPE_UNDONE) {
                    target = mUndoneState.clone();
                } else {
                    target = mDoneState.clone();
                }
                target.page++;
                target.date = mCurrent;
                goToFetchOrder(target);
            }
        };
        mTaskCards.addOnScrollListener(mScrollListener);

        //点击显示在地图上
        View showOnMapBtn = findViewById(R.id.show_on_map_btn);
        showOnMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskListActivity.this, MapViewActivity.class);
                intent.setAction("action_show_orders_on_map");
                // putParcelableArrayListExtra needs an ArrayList, so the adapter's list is copied;
                // with no list the extra is null.
                intent.putParcelableArrayListExtra("action_show_orders_on_map.extra_orders",
                        mAdapter.mData != null ? new ArrayList<ExpressOrder>(mAdapter.mData) : null);
                startActivity(intent);
            }
        });

        mWarningBanner = (TextView) findViewById(R.id.network_unavailable_banner);
        mWarningBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the offline banner opens the system wireless settings.
                Intent goToConfig = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(goToConfig);
            }
        });

        setUpDatePicker();
    }

    private void setUpDatePicker() {
        // Hour, minute and second are zeroed so the value is midnight of today; the same value
        // starts both mCurrent and mToday.
        mHelperCalendar = Calendar.getInstance();
        mHelperCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mHelperCalendar.set(Calendar.MINUTE, 0);
        mHelperCalendar.set(Calendar.SECOND, 0);
        mCurrent = mToday = mHelperCalendar.getTimeInMillis();

        mYear = mHelperCalendar.get(Calendar.YEAR);
        mMonth = mHelperCalendar.get(Calendar.MONTH);
        mDay = mHelperCalendar.get(Calendar.DAY_OF_MONTH);
        // One dialog is built here and reused; the activity receives the picked date in onDateSet.
        mDatePickerDialog = new DatePickerDialog(this, this, mYear, mMonth, mDay);
        mDateChooser = (TextView) findViewById(R.id.date_chooser);
        mDateChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the dialog to the last chosen date, since the user may have moved it and
                // cancelled.
                mDatePickerDialog.updateDate(mYear, mMonth, mDay);
                mDatePickerDialog.show();
            }
        });
        updateDisplay();
        mCurrentLocation = LocationManager.getInstance(this).getLastKnownLocation();
        mHandler = new InternalHandler(this);
    }

    private void updateDisplay() {
        // Today shows a fixed hint string; any other day shows its date as yyyy-MM-dd.
        if (mToday == mCurrent) {
            mDateChooser.setText(R.string.hint_today);
        } else {
            mDateChooser.setText(DisplayUtils.getFullTimeDesc(mCurrent, "yyyy-MM-dd"));
        }
    }

    /**
     * Skips unless auto-complete is on, a location is known and the saved unfinished list is
     * non-empty. That list is stored only when switching to the finished tab, so this check reads
     * the list saved then, not the adapter's current one.
     */
    private void tryBuildFenceAlert() {
        //如果没有缓存订单，则不需要根据当前位置建立围栏，
        // 既当前是第一次拉取数据状态
        if (!PrefsUtils.getInstance().readPref("pref_auto_complete_order", false)
                || mCurrentLocation == null
                || mUndoneState.mCachedData == null
                || mUndoneState.mCachedData.isEmpty()) {
            return;
        }
        //只要距离其中任何一个订单小于500米，
        // 就需要触发条件
        for (ExpressOrder order : mUndoneState.mCachedData) {
            LatLng orderLocation = new LatLng(order.lat, order.lng);
            LatLng currentLocation = new LatLng(mCurrentLocation.getLatitude(),
                    mCurrentLocation.getLongitude());
            // Straight-line distance in meters. Each order within 500 m starts its own service
            // call; with saved orders at 200, 800 and 450 m, two calls are made.
            float distance = AMapUtils.calculateLineDistance(orderLocation, currentLocation);
            if (distance > 500) {
                continue;
            }
            Intent intent = new Intent("com.elrovo.express.action_build_fence_alert_for_undone_order");
            intent.putExtra("com.elrovo.express.action_build_fence_alert_for_undone_order.extra_has_cached", true);
            intent.putExtra("com.elrovo.express.action_build_fence_alert_for_undone_order.extra_new_order", order);
            // Restricts the intent to this app's package so the service is resolved inside it.
            intent.setPackage(getPackageName());
            startService(intent);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        checkGpsState();
        enableWarningBanner(!StateUtils.isInternetAccessible(this));
        // Every resume reloads the current tab from page 0, so returning from detail or map
        // screens shows fresh data.
        requestFromScratch();
        IntentFilter filter = new IntentFilter("action_gps_update");
        filter.addAction("com.elrovo.express.action_new_order_incoming");
        filter.addAction("com.elrovo.express.action_cancel_order_incoming");
        // Local events and system connectivity events need separate registrations; onPause undoes
        // both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

        IntentFilter internetFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        internetFilter.addAction("action_connectivity_change");
        registerReceiver(mReceiver, internetFilter);
        mScrollListener.reset(0, true);
    }

    private void checkGpsState() {
        // Defaults to true; choosing ignore in the dialog stores false, so the GPS dialog is not
        // shown again.
        boolean showAlert = PrefsUtils.getInstance(this).readPref("pref_show_gps_disabled_warning", true);
        if (showAlert && !StateUtils.isGpsEnable(this)) {
            //弹窗未启用
            AlertDialog.Builder builder = new AlertDialog.Builder(TaskListActivity.this);
            builder.setTitle(R.string.title_request_gps);
            builder.setMessage(R.string.hint_gps_is_needed);
            builder.setPositiveButton(R.string.action_config, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent gotoSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(gotoSettings);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.action_ignore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PrefsUtils.getInstance().writePref("pref_show_gps_disabled_warning", false);
                }
            });
            builder.show();
        }
    }

    private void enableWarningBanner(boolean enable) {
        if (enable) {
            mWarningBanner.setVisibility(View.VISIBLE);
        } else {
            mWarningBanner.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both registrations from onResume must be undone, one through each manager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending handler messages are removed so no spinner update reaches a destroyed activity.
        mTaskCards.removeOnScrollListener(mScrollListener);
        mTaskCards = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mDatePickerDialog != null) {
            mDatePickerDialog.dismiss();
            mDatePickerDialog = null;
        }
    }

    /**
     * When offline, only the banner is shown and no request starts. Otherwise a new GetWorkTask is
     * made for each call and the field points at the latest one.
     */
    private void goToFetchOrder(RemoteRequestState remoteRequestState) {
        if (!StateUtils.isInternetAccessible(this)) {
            mWarningBanner.setVisibility(View.VISIBLE);
        } else {
            //执行订单拉取动作
            mGetWorkTask = new GetWorkTask(this);
            mGetWorkTask.execute(remoteRequestState);
        }
    }

    /**
     * Both tabs start at page 0 with a batch of 30 orders, dated with mCurrent, which setUpUI has
     * already set.
     */
    private void initRemoteRequestState() {
        mDoneState = new RemoteRequestState();
        mDoneState.type = "finished";
        mDoneState.page = 0;
        mDoneState.batch = 30;
        mDoneState.date = mCurrent;

        mUndoneState = new RemoteRequestState();
        mUndoneState.type = "unfinished";
        mUndoneState.page = 0;
        mUndoneState.batch = 30;
        mUndoneState.date = mCurrent;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public void onRefresh() {
        requestFromScratch();
    }

    /**
     * Called through InternalHandler once a fetch reply arrives, to hide the pull-to-refresh
     * spinner.
     */
    public void postRefreshData() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A tab switch saves the adapter's list into the state being left, shows the other tab's saved
     * list at once, then fetches with that state itself, not a clone. Its page is not reset: if
     * the unfinished state is at page 2, page 2 is requested again, and a reply with page 2 and
     * the same token leaves the saved list unchanged.
     */
    @Override
    public void onClick(View v) {
        RemoteRequestState target;
        switch (v.getId()) {
            case R.id.unfinished_tasks:
                //切换按钮
                //请求未完成的任务
                if (mCurrentDataType != TASK_TYPE_UNDONE) {
                    mDoneTabBtn.setSelected(false);
                    mUndoneTabBtn.setSelected(true);
                    // The adapter's list object itself is stored, so the saved list and the
                    // adapter share one list until updateData swaps it.
                    mDoneState.mCachedData = mAdapter.mData;
                    //切换数据源
                    mCurrentDataType = TASK_TYPE_UNDONE;
                    mAdapter.updateData(mUndoneState.mCachedData);
                    target = mUndoneState;
                    target.date = mCurrent;
                    goToFetchOrder(target);
                }
                break;

            case R.id.finished_tasks:
                //切换按钮
                //请求已完成的任务
                if (mCurrentDataType != TASK_TYPE_DONE) {
                    mDoneTabBtn.setSelected(true);
                    mUndoneTabBtn.setSelected(false);

                    mUndoneState.mCachedData = mAdapter.mData;
                    //切换数据源
                    mCurrentDataType = TASK_TYPE_DONE;
                    mAdapter.updateData(mDoneState.mCachedData);
                    target = mDoneState;
                    target.date = mCurrent;
                    goToFetchOrder(target);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDone(ExpressOrder task) {
        // The order leaves the list only after the server reports success, in
        // AccomplishTaskAction.onPostExecute.
        new AccomplishTaskAction().execute(task.orderId);
    }

    @Override
    public void onCheck(ExpressOrder task) {
        Intent intent = new Intent(TaskListActivity.this, TaskDetailActivity.class);
        intent.setAction("com.elrovo.express.action_show_order_detail");
        intent.putExtra("com.elrovo.express.action_show_order_detail.target_task", task);
        startActivity(intent);
    }

    @Override
    public void onCall(ExpressOrder task) {
        // A null or empty phone does nothing; ACTION_DIAL only opens the dialer with the number
        // filled in.
        if (!TextUtils.isEmpty(task.phone)) {
            Uri number = Uri.parse("tel:" + task.phone);
            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
            startActivity(callIntent);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
        // The reused calendar is moved to midnight of the picked day; monthOfYear is zero-based
        // like Calendar.MONTH.
        mHelperCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mHelperCalendar.set(Calendar.MINUTE, 0);
        mHelperCalendar.set(Calendar.SECOND, 0);
        mHelperCalendar.set(Calendar.YEAR, year);
        mHelperCalendar.set(Calendar.MONTH, monthOfYear);
        mHelperCalendar.set(Calendar.DAY_OF_MONTH, mDay);
        mCurrent = mHelperCalendar.getTimeInMillis();

        updateDisplay();

        // A new date always restarts the current tab from page 0.
        requestFromScratch();
    }

    /**
     * Resets page to 0 but keeps pageToken. postGetWork replaces the list with the page-0 reply,
     * whatever its token.
     */
    private void requestFromScratch() {
        RemoteRequestState target;
        if (mCurrentDataType == TASK_TYPE_UNDONE) {
            target = mUndoneState;
        } else {
            target = mDoneState;
            // Logs the finished-tab state before each from-scratch request.
            Log.e("requestFrom", mDoneState + "");
        }
        // Changes the stored state directly, so page 0 stays set even when the device is offline
        // and no request starts.
        target.page = 0;
        target.date = mCurrent;

        goToFetchOrder(target);
    }

    public void postGetWork(ServiceStatus<GetTasksResponse.InnerData> result) {
        mGetWorkTask = null;
        // After onDestroy mHandler is null, so the method must return before sending the message.
        if (isDestroyed()) return;
        // The spinner is hidden for both success and error replies.
        mHandler.sendEmptyMessage(MSG_REFRESH_DATA_DONE);
        if (result.errorCode == HttpManager.HINT_REQUEST_SUCCESS) {
            RemoteRequestState incoming;
            if ("finished".equals(result.data.type)) {
                incoming = mDoneState;
            } else {
                incoming = mUndoneState;
            }
            // A reply for the tab that is no longer shown, for example after a switch during the
            // fetch, is dropped and leaves both states unchanged.
            RemoteRequestState target = mCurrentDataType == TASK_TYPE_DONE ? mDoneState : mUndoneState;
            if (incoming != target) {
                //do nothing
            } else {
                // Three cases. Example with the state at page 1 and token A: a reply for page 2
                // with token A and 30 orders appends them and sets page 2; page 2 with token B
                // replaces the list and stores page 2 and B; page 2 with token A but no orders
                // changes nothing, so the next load-more asks for page 2 again.
                if (target.pageToken == null || result.data.page == 0) {//首次请求或第一页，不留存数据
                    target.page = result.data.page;
                    target.pageToken = result.data.pageToken;
                    mAdapter.updateData(result.data.orders);
                } else if (!target.pageToken.equals(result.data.pageToken)) {//非首次请求，但页编号发送变化，也不留存数据
                    target.page = result.data.page;
                    target.pageToken = result.data.pageToken;
                    mAdapter.updateData(result.data.orders);
                } else {//非首次请求，并且页编号没有变化，则留存上次查询的结果
                    //返回的是新的一页且数据非空时，追加到列表中
                    if (target.page != result.data.page
                            && result.data.orders != null && result.data.orders.size() != 0) {//数据非空
                        target.page = result.data.page;
                        mAdapter.cacheData(result.data.orders);
                    }
                }
            }
        } else {
            // On failure the list and the states are left as they were, and only the server
            // message is shown.
            Toast.makeText(this, result.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Holds the list behind the cards and switches between the empty background and the list view
     * when its data is replaced or an order is removed.
     */
    public class TaskAdapter extends RecyclerView.Adapter<OrderViewHolder> {

        private int num = 0;
        private List<ExpressOrder> mData;

        /**
         * A null list leaves mData null, which getItemCount reports as zero cards.
         */
        public TaskAdapter(List<ExpressOrder> orders) {
            if (orders != null) {
                this.mData = orders;
            }
        }

        /**
         * A full rebind makes every card bind again with the updated mCurrentLocation.
         */
        public void refreshDistance() {
            notifyDataSetChanged();
        }

        /**
         * Removes by position and animates it; unlike the id version it leaves the empty
         * background as it is.
         */
        public void accomplish(int taskPosition) {
            if (mData != null) {
                mData.remove(taskPosition);
                notifyItemRemoved(taskPosition);
            }

        }

        /**
         * taskId must not be null. Only the first order with a matching orderId is removed, and
         * the empty background is updated even when no order matches.
         */
        public void accomplish(String taskId) {
            if (mData != null) {
                for (int i = 0; i < mData.size(); i++) {
                    ExpressOrder order = mData.get(i);
                    if (taskId.equals(order.orderId)) {
                        notifyItemRemoved(i);
                        mData.remove(order);
                        break;
                    }
                }

                if (mData.size() == 0) {
                    mTaskBg.setVisibility(View.VISIBLE);
                    mTaskCards.setVisibility(View.GONE);
                } else {
                    mTaskBg.setVisibility(View.GONE);
                    mTaskCards.setVisibility(View.VISIBLE);
                }
            }

        }

        /**
         * Keeps a reference to the given list rather than a copy, so a list saved in a
         * RemoteRequestState and the adapter can be the same object.
         */
        public void updateData(List<ExpressOrder> orders) {
            if (orders == null || orders.size() == 0) {
                mTaskBg.setVisibility(View.VISIBLE);
                mTaskCards.setVisibility(View.GONE);
            } else {
                mTaskBg.setVisibility(View.GONE);
                mTaskCards.setVisibility(View.VISIBLE);
            }
            mData = orders;
            notifyDataSetChanged();
        }

        /**
         * Appends a page to the shown list, creating one if none exists; since that list may also
         * be a tab's saved list, the saved list grows with it.
         */
        public void cacheData(List<ExpressOrder> orders) {
            if (orders == null) {
                throw new IllegalArgumentException("cache data should not be null");
            }
            if (mData == null) {
                mData = new ArrayList<ExpressOrder>();
            }
            mData.addAll(orders);
            notifyDataSetChanged();
        }

        @Override
        public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.component_task_item, parent, false);
            return new OrderViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(OrderViewHolder holder, int position) {
            // Each card gets the current location for its distance and the activity as the
            // listener for done, check and call actions.
            holder.bind(mData.get(position), mCurrentLocation, TaskListActivity.this);
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }
    }

    /**
     * Request parameters and the saved list for one tab; type is "finished" or "unfinished", and
     * postGetWork matches replies to a tab by that same string.
     */
    public static class RemoteRequestState {
        public String type;
        public int page;
        public int batch;
        public String pageToken;
        public List<ExpressOrder> mCachedData;
        public long date;

        @Override
        public RemoteRequestState clone() {
            RemoteRequestState rs = new RemoteRequestState();
            rs.type = this.type;
            rs.page = this.page;
            rs.batch = this.batch;
            rs.pageToken = this.pageToken;
            rs.date = this.date;
            return rs;
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep it in memory; a message that
     * arrives after the activity is collected is dropped.
     */
    public static class InternalHandler extends Handler {

        private WeakReference<TaskListActivity> mActivityRef;

        public InternalHandler(TaskListActivity target) {
            mActivityRef = new WeakReference<TaskListActivity>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivityRef.get() != null) {
                switch (msg.what) {
                    case MSG_REFRESH_DATA_DONE:
                        mActivityRef.get().postRefreshData();
                        break;
                    case MSG_REFRESH_DATA_CANCEL:
                        mActivityRef.get().postRefreshData();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sends one order id to the server off the main thread and updates the list on the main thread
     * afterward.
     */
    public class AccomplishTaskAction extends AsyncTask<String, Void, ServiceStatus<String>> {

        private String taskId;

        @Override
        protected ServiceStatus<String> doInBackground(String... params) {
            AccomplishTaskRequest request = new AccomplishTaskRequest();
            request.taskId = params[0];
            // Saved in a field so onPostExecute knows which order to remove.
            taskId = params[0];
            return HttpManager.getInstance(getApplicationContext()).accomplish(request);
        }

        @Override
        protected void onPostExecute(ServiceStatus<String> stringServiceStatus) {
            // The list views are gone once the activity is destroyed.
            if (isDestroyed()) return;
            // Only a success removes the card; the server message is shown as a toast in both
            // cases.
            if (stringServiceStatus.errorCode == HttpManager.HINT_REQUEST_SUCCESS) {
                mAdapter.accomplish(taskId);
            }
            Toast.makeText(TaskListActivity.this, stringServiceStatus.errorMessage, Toast.LENGTH_SHORT).show();
        }

    }
}
