/*
 * Fetches weather for a single map coordinate in the background and, only on success, passes the
 * Weather data to the NotificationActivity that created the task. The constructor rejects an
 * activity that does not implement OnWeatherInfoListener. The activity is held through a weak
 * reference, so a finished screen is skipped.
 */
package com.elrovo.express.task;

import android.os.AsyncTask;

import com.amap.api.maps.model.LatLng;
import com.elrovo.express.NotificationActivity;
import com.elrovo.express.data.Weather;
import com.elrovo.express.network.GetWeatherInfoRequest;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.ServiceStatus;

import java.lang.ref.WeakReference;

public class FetchWeatherInfoTask extends AsyncTask<LatLng, Void,
        ServiceStatus<Weather>> {

    private WeakReference<NotificationActivity> mRef;

    public FetchWeatherInfoTask(NotificationActivity activity) {
        if (!OnWeatherInfoListener.class.isInstance(activity)) {
            throw new IllegalArgumentException("you must implement the OnLoginListener " +
                    "interface");
        }
        mRef = new WeakReference<>(activity);
    }

    @Override
    protected ServiceStatus<Weather> doInBackground(LatLng... params) {
        GetWeatherInfoRequest request = new GetWeatherInfoRequest();
        // Only the first LatLng is read, so execute must be given at least one, or indexing params
        // throws.
        request.latitude = params[0].latitude;
        request.longitude = params[0].longitude;
        return HttpManager.getInstance().fetchWeatherInfo(request);
    }

    @Override
    protected void onPostExecute(ServiceStatus<Weather> weatherServiceStatus) {
        // Any code other than HINT_REQUEST_SUCCESS is dropped without a callback, so the activity
        // is never told about a failure.
        if (weatherServiceStatus.errorCode == HttpManager.HINT_REQUEST_SUCCESS) {
            NotificationActivity activity = mRef.get();
            if (activity != null) {
                activity.onWeatherInfoUpdated(weatherServiceStatus.data);
            }
        }
    }

    public interface OnWeatherInfoListener {
        /**
         *  天气信息更新后的回调
         * @param weather
         */
        void onWeatherInfoUpdated(Weather weather);
    }
}
