/*
 * Shows a single delivery order: time left, address, phone, notes and a map marker at its
 * location. The order either arrives as a Parcelable extra from the notices list or, for the
 * notification action, is fetched by id in GetOrderDetailTask. A fetched order is stored locally
 * on success and delivered back through postRequest. The activity also acts as the map's location
 * source, forwarding LocationManager fixes to the listener the map supplies between activate and
 * deactivate. It forwards its own lifecycle calls to the MapView.
 */
package com.elrovo.express;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.elrovo.express.data.ExpressOrder;
import com.elrovo.express.database.Orders;
import com.elrovo.express.network.GetTaskDetailRequest;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.ServiceStatus;
import com.elrovo.express.utils.LocationManager;
import com.elrovo.express.utils.NavigateUtil;

import java.lang.ref.WeakReference;

public class TaskDetailActivity extends BaseActivity implements LocationSource, LocationManager.SLocationListener {

    private TextView mTimeLimitView;
    private TextView mAddressView;
    private TextView mPhoneView;
    private TextView mOtherView;

    private MapView mapView;
    private AMap aMap;
    private OnLocationChangedListener onLocationChangedListener;

    private ProgressDialog mProgressDialog;


    private ExpressOrder mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        // UI setup runs first because the fetch branch shows mProgressDialog, which setUpUI
        // creates.
        setUpUI(savedInstanceState);
        if (getIntent().getAction().equals("com.elrovo.express.action_show_order_detail")) {
            mOrder = getIntent().getParcelableExtra("com.elrovo.express.action_show_order_detail.target_task");
        } else if (getIntent().getAction().equals("com.elrovo.express.action_new_order_from_notification")) {
            String orderId = getIntent().getStringExtra("com.elrovo.express.action_new_order_from_notification.order_id");
            new GetOrderDetailTask(this).execute(orderId);
            mProgressDialog.show();
        }
        // On the fetch path mOrder is still null here, so nothing is drawn until postRequest; with
        // any other action the screen stays empty.
        populateView();
    }

    private void setUpUI(Bundle savedInstanceState) {
        View backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mapView = (MapView) findViewById(R.id.map_view);
        // MapView needs the activity lifecycle forwarded; the other calls are in onResume,
        // onPause, onSaveInstanceState, onLowMemory and onDestroy.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // With this source set and my-location enabled, the map calls activate with the listener
        // that onLocationChanged feeds.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(1);
        aMap.getUiSettings().setZoomControlsEnabled(false);


        mTimeLimitView = (TextView) findViewById(R.id.task_time_limit);
        mAddressView = (TextView) findViewById(R.id.task_address);
        mPhoneView = (TextView) findViewById(R.id.task_phone);
        mOtherView = (TextView) findViewById(R.id.task_others);

        View mNaviBtn = findViewById(R.id.navi_btn);
        mNaviBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded order there is nowhere to navigate to.
                if (mOrder != null) {
                    NavigateUtil
                            .getInstance(getApplicationContext())
                            .sendIntentToNavigatorApp(mOrder.lat, mOrder.lng, mOrder.address);
                }
            }
        });

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.hint_loading));
        // Not cancelable, so while an order is being fetched only postRequest or onDestroy closes
        // it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);


    }

    public void postRequest(ServiceStatus<ExpressOrder> status) {
        // mProgressDialog is null only after onDestroy, so a result that reaches a destroyed
        // screen is ignored. Any error code shows the message and closes the screen, since there
        // is no order to display.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
            if (status.errorCode != HttpManager.HINT_REQUEST_SUCCESS) {
                Toast.makeText(this, status.errorMessage, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                mOrder = status.data;
                populateView();
            }
        }
    }

    private void populateView() {
        if (mOrder != null) {
            // A terminateDate of 0 shows a placeholder instead of a time. Otherwise the remaining
            // time is truncated to whole minutes: a deadline 150000 ms away gives 2, while one
            // 30000 ms away gives 0 and already shows the exceeded hint.
            if (mOrder.terminateDate == 0) {
                mTimeLimitView.setText(mTimeLimitView.getContext().getString(R.string.time_unit_minute,"-- --"));
            } else {
                long limitTime = (mOrder.terminateDate - System.currentTimeMillis()) / 60000;
                if (limitTime > 0) {
                    mTimeLimitView.setText(mTimeLimitView.getContext().getString(R.string.time_unit_minute, String.valueOf(limitTime)));
                } else {
                    mTimeLimitView.setText(mTimeLimitView.getContext().getString(R.string.hint_exceed_the_deadline));
                }
            }
            mAddressView.setText(mOrder.address);
            mPhoneView.setText(mOrder.phone);
            mOtherView.setText(mOrder.other);
            if (aMap == null) {
                aMap = mapView.getMap();
            }
            LatLng destination = new LatLng(mOrder.lat, mOrder.lng);
            aMap.addMarker(new MarkerOptions().position(destination));
            // Centers on the destination while keeping the current zoom level.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(destination, aMap.getCameraPosition().zoom));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        LocationManager.getInstance(getApplicationContext()).registerLocationChange(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        LocationManager.getInstance(getApplicationContext()).unRegisterLocationChange(this);
        // Clearing the map's listener means no fixes are forwarded until activate supplies a new
        // one.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        mapView = null;
        if (mProgressDialog != null) {
            // Dismissing avoids leaking the dialog's window. Nulling it is what makes postRequest
            // ignore late results.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocChangedListener) {
        onLocationChangedListener = onLocChangedListener;
    }

    @Override
    public void deactivate() {
        onLocationChangedListener = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (onLocationChangedListener != null) {
            onLocationChangedListener.onLocationChanged(aMapLocation);
        }
    }



    /**
     * Holds the activity weakly so a slow request does not keep a closed screen in memory. If the
     * activity has been collected, the result is dropped, though a successful order has already
     * been stored by then.
     */
    public static class GetOrderDetailTask extends AsyncTask<String, Void, ServiceStatus<ExpressOrder>> {

        private WeakReference<TaskDetailActivity> mRef;

        public GetOrderDetailTask(TaskDetailActivity activity) {
            mRef = new WeakReference<>(activity);
        }

        @Override
        protected ServiceStatus<ExpressOrder> doInBackground(String... params) {
            GetTaskDetailRequest request = new GetTaskDetailRequest();
            request.taskId = params[0];
            ServiceStatus<ExpressOrder> status = HttpManager.getInstance().fetchTaskDetail(request);
            if(status.errorCode == HttpManager.HINT_REQUEST_SUCCESS){
                Orders.insertUndoneOrder(status.data);
            }
            return status;
        }

        @Override
        protected void onPostExecute(ServiceStatus<ExpressOrder> expressOrderServiceStatus) {
            TaskDetailActivity activity = mRef.get();
            if (activity != null) {
                activity.postRequest(expressOrderServiceStatus);
            }
        }
    }
}
