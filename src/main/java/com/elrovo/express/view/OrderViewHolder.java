/*
 * Shows one delivery order in a RecyclerView row and turns taps into callbacks on a
 * TaskActionListener. bind stores the order and listener that onClick later passes along. It also
 * fills the distance, the minutes left, the address, phone and other text, and disables the done
 * button for finished orders. Taps on the call and done buttons go to onCall and onDone, and a tap
 * anywhere else on the row goes to onCheck.
 */
package com.elrovo.express.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.elrovo.express.R;
import com.elrovo.express.data.ExpressOrder;

public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView mDistanceView;
    private TextView mTimeLimitView;
    private TextView mAddressView;
    private TextView mPhoneView;
    private TextView mOthersView;
    private View mCallBtn;
    private View mDoneBtn;

    private ExpressOrder mTask;
    private TaskActionListener mTaskActionListener;


    /**
     * The holder is the click listener for the row and both buttons, so a single onClick tells
     * them apart by view id.
     */
    public OrderViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        mDistanceView = (TextView) itemView.findViewById(R.id.task_distance);
        mTimeLimitView = (TextView) itemView.findViewById(R.id.task_time_limit);
        mAddressView = (TextView) itemView.findViewById(R.id.task_address);
        mPhoneView = (TextView) itemView.findViewById(R.id.task_phone);
        mOthersView = (TextView) itemView.findViewById(R.id.task_others);

        mCallBtn = itemView.findViewById(R.id.call_btn);
        mCallBtn.setOnClickListener(this);
        mDoneBtn = itemView.findViewById(R.id.done_btn);
        mDoneBtn.setOnClickListener(this);
    }

    public ExpressOrder getTask() {
        return mTask;
    }

    public void bind(ExpressOrder task, AMapLocation loc, TaskActionListener listener) {
        mTask = task;
        mTaskActionListener = listener;
        // AMapUtils gives the straight-line distance from the current position to the order's
        // coordinates. It is rounded to a whole number for the distance_unit_km string, and this
        // text is set only when a location is given.
        if (loc != null) {
            LatLng from = new LatLng(loc.getLatitude(), loc.getLongitude());
            LatLng to = new LatLng(task.lat, task.lng);
            int distance = Math.round(AMapUtils.calculateLineDistance(from, to));
            mDistanceView.setText(mDistanceView.getContext().getString(R.string.distance_unit_km, distance));
        }

        if (mTask.isDone) {
            mDoneBtn.setEnabled(false);
        } else {
            mDoneBtn.setEnabled(true);
        }

        // A terminateDate of 0 shows the "-- --" placeholder in place of a minute count.
        if (task.terminateDate == 0) {
            mTimeLimitView.setText(mTimeLimitView.getContext().getString(R.string.time_unit_minute, "-- --"));
        } else {
            // Integer division truncates to whole minutes. 150,000 ms left gives 2, while 30,000
            // ms gives 0 and falls through to the deadline hint, as does any past deadline.
            long limitTime = (task.terminateDate - System.currentTimeMillis()) / 60000;
            if (limitTime > 0) {
                mTimeLimitView.setText(mTimeLimitView.getContext().getString(R.string.time_unit_minute, String.valueOf(limitTime)));
            } else {
                mTimeLimitView.setText(mTimeLimitView.getContext().getString(R.string.hint_exceed_the_deadline));
            }
        }

        mAddressView.setText(task.address);
        mPhoneView.setText(task.phone);
        mOthersView.setText(task.other);
    }

    @Override
    public void onClick(View v) {
        if (mTaskActionListener != null) {
            switch (v.getId()) {
                case R.id.done_btn:
                    mTaskActionListener.onDone(mTask);
                    break;
                case R.id.call_btn:
                    mTaskActionListener.onCall(mTask);
                    break;
                default:
                    mTaskActionListener.onCheck(mTask);
                    break;
            }
        }
    }

    public interface TaskActionListener {
        void onDone(ExpressOrder task);

        void onCheck(ExpressOrder task);

        void onCall(ExpressOrder task);
    }
}
