/*
 * Uploads GPS fixes on a single worker queue. A new fix is validated, deduplicated by timestamp
 * and saved in the local Locations table first; then every point not yet uploaded is sent in one
 * bundle. Cache uploads, a null intent and the online-state check share one recovery path: when
 * "pref_upload_failed_without_grant" is set, the cached account logs in again, which clears the
 * flag and refreshes the stored user. The flag is set only when a bundle upload fails because the
 * login expired.
 */
package com.elrovo.express.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.elrovo.express.data.GpsPoint;
import com.elrovo.express.data.User;
import com.elrovo.express.database.DataBaseHelper;
import com.elrovo.express.database.Locations;
import com.elrovo.express.database.Users;
import com.elrovo.express.logger.Log;
import com.elrovo.express.logger.LogConfig;
import com.elrovo.express.network.HttpManager;
import com.elrovo.express.network.LoginRequest;
import com.elrovo.express.network.LoginResponse;
import com.elrovo.express.network.ServiceStatus;
import com.elrovo.express.network.UploadGpsBundleRequest;
import com.elrovo.express.receiver.LanternReceiver;
import com.elrovo.express.utils.PrefsUtils;
import com.elrovo.express.utils.StateUtils;

import java.util.List;

/**
 * @功能 上传GPS的Service
 * @分工 1：在未授权上传失败后用缓存的账号重新登录
 * 2：上传Gps
 * 3：保存GPS到本地数据库
 */

public class RocketService extends IntentService {
    private static final String TAG = RocketService.class.getSimpleName();

    public RocketService() {
        this("RocketService");
    }

    public RocketService(String name) {
        super(name);
        // Set in the constructor, before onCreate; an intent interrupted by a process kill is
        // redelivered, and a null intent takes the cache-upload branch.
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HttpManager.init(this);
        DataBaseHelper.init(this);
        PrefsUtils.init(this);
    }

    /**
     * 处理上传缓存数据、上传新GPS数据和检查在线状态的请求
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null || "com.elrovo.express.action_upload_cache_data".equals(intent.getAction())) {
            // With the flag set, only the login is attempted, and the points wait for the next
            // trigger. With the flag clear, the full report path runs, which logs in itself when
            // access is missing.
            if (PrefsUtils.getInstance().readPref("pref_upload_failed_without_grant", false)) {
                acquiredAccessWithCache();
            } else {
                reportLocationToRemoteServer();
            }
        } else if ("com.elrovo.express.action_upload_gps_data".equals(intent.getAction())) {
            Location receivedGpsFix = intent.getParcelableExtra("com.elrovo.express.action_upload_gps_data.extra_gps_data");
            // The parcelled Location is copied into an AMapLocation, the type the validation and
            // database code take.
            AMapLocation gpsFix = new AMapLocation(receivedGpsFix);
            if (LogConfig.isTracing()) {
                Log.t(TAG, LogConfig.getTraceTimestamp() + "on receive new gps data\n");
                Log.t(TAG, "gps info : + " + LogConfig.describe(gpsFix) + "\n");
            }
            /*
             * 第一步，将接收到的位置转换成本地数据库中Location类型,如果Gps接收得到的坐标无效，则停止后续工作，
             * 包括后续的Gps数据更改的无效操作，都在判断条件中完成。
             */
            handleNewLocation(gpsFix);
            // 第二步，上传本地未上传的数据
            reportLocationToRemoteServer();

            //不做条数判断，全部走本地保存
        } else if ("com.elrovo.express.action_check_on_line_state".equals(intent.getAction())) {
            try {
                boolean uploadFailedWithoutGrant = PrefsUtils.getInstance().readPref("pref_upload_failed_without_grant", false);
                if (uploadFailedWithoutGrant) {
                    acquiredAccessWithCache();
                }
            } finally {
                // In finally so the wakeful start is completed even when the login throws, such as
                // the IllegalStateException for a lost cached account.
                LanternReceiver.completeWakefulIntent(intent);
            }
        }
    }

    /**
     * 根据条件去判断是否将该位置信息转换成本地数据库使用的Location
     *
     * @param mapLocation
     */
    private void handleNewLocation(AMapLocation mapLocation) {
        // 判断经纬度
        if (mapLocation == null || dropItWhenIllegalValue(mapLocation)) {
            // Invalid fixes stop here, so they are neither stored nor made the reference for the
            // next duplicate check.
            return;
        }

        //更新相同的位置不做处理
        if (dropItWhenEquals(mapLocation, GpsReporterService.getPassiveLocation())) {
            if (LogConfig.isTracing()) {
                Log.t(TAG, LogConfig.getTraceTimestamp() + "drop it because it is identical to last one.\n");
            }
        } else {
            insertLocationInLocalDatabase(mapLocation);
            // A dropped duplicate leaves the reference unchanged; only a stored fix replaces it.
            GpsReporterService.setPassiveLocation(mapLocation);
        }

    }

    /**
     * 判断一些非法的数据
     *
     * @param location GPS数据
     * @return true/false
     */
    private boolean dropItWhenIllegalValue(AMapLocation location) {
        // Rejects mock-provider fixes (checked only on API 18 and later), a zero latitude or
        // longitude, and equal coordinates. For example, 30.5/30.5 or 0/104.0 is dropped, while
        // 30.5/104.0 passes.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && location.isFromMockProvider()) || location.getLatitude() == 0
                || location.getLongitude() == 0 || location.getLatitude() == location.getLongitude();
    }

    /**
     * 判断当前位置是否已经在上一次被判断过了
     *
     * @param location GPS数据
     * @param last     Gps数据
     * @return true/false
     */
    private boolean dropItWhenEquals(AMapLocation location, Location last) {
        // Equality is by fix time only: a new fix with the same getTime() as the stored one is
        // dropped even if its coordinates differ, and with no stored fix nothing is dropped.
        return last != null && (location.getTime() == last.getTime());
    }

    /**
     * 将每条有效的Gps数据插入到本地数据库
     *
     * @param mapLocation 新的GPS数据
     */
    public void insertLocationInLocalDatabase(AMapLocation mapLocation) {
        if (LogConfig.isTracing()) {
            Log.t(TAG, LogConfig.getTraceTimestamp() + "insert the point into database first,in case that network is not available\n");
        }

        /*
         * 先判断，检查当前内存里是否有用户信息，如果没有，则去取
         * 从缓存中去出登陆的用户信息,如果该用户信息已经损坏，则抛出异常
         */
        if (User.getCurrentUser() == null || (User.getCurrentUser().belongTo() == Long.MIN_VALUE)) {
            // With no current user, or one whose belongTo is Long.MIN_VALUE, the user is reloaded
            // from the row id cached in preferences and registered before the insert; the
            // Long.MIN_VALUE default means no id was cached.
            long id = PrefsUtils.getInstance().readPref("pref_current_belong_to", Long.MIN_VALUE);
            if (id == Long.MIN_VALUE) {
                // A missing id or a missing row throws, so the fix is not inserted and the
                // exception leaves onHandleIntent.
                throw new IllegalStateException("Cached user Data is lost!");
            }
            User user = Users.query(id);
            if (user == null) {
                throw new IllegalStateException("Cached user Data is lost!");
            }
            user.register();
        }
        Locations.insertLocation(mapLocation);
    }

    /**
     * 报告GPS位置到远程服务器
     */
    public void reportLocationToRemoteServer() {
        // Offline, nothing is sent; stored points wait in the database while StateUtils watches
        // for connectivity changes.
        if (!StateUtils.isInternetAccessible(this)) {
            if (LogConfig.isTracing()) {
                Log.t(TAG, LogConfig.getTraceTimestamp() + "network is lost, start to monitor the connectivity change event" + "\n");
            }
            StateUtils.startListeningWhenNetworkIsNotAvailable(this);
        } else {
            //accessToken有效时才上传缓存中的数据
            if (!checkAccessTokenNotAvailable() || acquiredAccessWithCache()) {
                // Cached points are sent only while access is granted, after logging in again
                // with the cached account if needed; otherwise they stay in the database.
                uploadCacheData();
            }
        }
    }

    /**
     * 如果网络连接正常，则上传缓存中的坐标
     */
    public void uploadCacheData() {
        // Every point still marked not uploaded goes into one request, so a long offline period
        // yields one large bundle; an empty list returns before any network call.
        List<GpsPoint> points = Locations.queryPointNotUploaded();
        if (LogConfig.isTracing()) {
            Log.t(TAG, LogConfig.getTraceTimestamp() + " begin to upload the cached points = " + points.size() + "\n");
        }
        if (points.isEmpty()) return;

        UploadGpsBundleRequest req = new UploadGpsBundleRequest();
        req.mLocations = points;
        ServiceStatus uploadStatus = HttpManager.getInstance(this).uploadGpsBundle(req);
        if (uploadStatus.errorCode == HttpManager.HINT_REQUEST_SUCCESS) {
            // Success clears the flag, then Locations.changePointState marks exactly the list that
            // was sent.
            PrefsUtils.getInstance().writePref("pref_upload_failed_without_grant", false);
            if (LogConfig.isTracing()) {
                Log.t(TAG, LogConfig.getTraceTimestamp() + " finish uploading the missing points, and delete those uploaded ones\n");
            }
            // 更新已上传数据的状态
            Locations.changePointState(points);

        } else {
            // An expired login sets the flag so the next cache trigger logs in first; other errors
            // leave the flag as is, and in every failure the points stay marked not uploaded.
            if (uploadStatus.errorCode == HttpManager.ERROR_LOGIN_STATUS_IS_EXPIRED) {
                PrefsUtils.getInstance().writePref("pref_upload_failed_without_grant", true);
            }
            if (LogConfig.isTracing()) {
                Log.t(TAG, LogConfig.getTraceTimestamp() + uploadStatus.errorMessage + " ,failed to upload the missing points\n");
            }
        }
    }

    /**
     * 使用缓存的账号密码重新登录，并将用户信息更新到内存和本地数据库
     */
    public boolean acquiredAccessWithCache() {
        if (LogConfig.isTracing()) {
            Log.t(TAG, LogConfig.getTraceTimestamp() + " try to login for report gps data\n");
        }
        String username = PrefsUtils.getInstance().readPref("pref_cached_latest_account", "");
        String password = PrefsUtils.getInstance().readPref("pref_cached_latest_password", "");
        // Empty defaults mean no account was cached, which throws rather than returning false.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            throw new IllegalStateException("Cached user Data is lost!");
        }
        if (LogConfig.isTracing()) {
            Log.t(TAG, LogConfig.getTraceTimestamp() + "Login username: " + username + "\n");
        }
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.loginAccount = username;
        loginRequest.password = password;
        ServiceStatus<LoginResponse.StatusData> statusData = HttpManager.getInstance().login(loginRequest);
        // Any non-success code returns false and leaves the flag as it was, so a later trigger
        // tries again.
        if (statusData.errorCode != HttpManager.HINT_REQUEST_SUCCESS) {
            if (LogConfig.isTracing()) {
                Log.t(TAG, LogConfig.getTraceTimestamp() + " user failed to login\n");
            }
            return false;
        } else {
            // 登陆成功，清除未授权导致上传失败的标记
            PrefsUtils.getInstance().writePref("pref_upload_failed_without_grant", false);
            if (LogConfig.isTracing()) {
                Log.t(TAG, LogConfig.getTraceTimestamp() + " user succeeded to login\n");
            }
            // Registering before the database work lets insertLocationInLocalDatabase find a
            // current user without reloading.
            User currentUser = statusData.data.inflate();
            currentUser.register();
            // 将最新用户信息更新到本地数据库和配置文件中
            long id = PrefsUtils.getInstance().readPref("pref_current_belong_to", 0L);
            // Here 0L is the read default, unlike the Long.MIN_VALUE used when inserting points.
            // With no id saved, a new row is inserted and its _id saved. With id 7 and the same
            // userId, row 7 is updated. With id 7 but another userId or no row, a new row is
            // inserted and its _id saved.
            if (id == 0) {
                // 本地数据库未保存
                Users.insert(currentUser);
                PrefsUtils.getInstance().writePref("pref_current_belong_to", currentUser.get_id());
            } else {
                // 数据库找到id,再根据id查询该用户
                User old = Users.query(id);
                // 如果两者的userId一致，则更新，
                // 如果userId不一致，说明当前登陆用户是一个新用户，则插入数据库
                if (old != null && old.getUserId().equals(currentUser.getUserId())) {
                    //再更新之前需要单独设置id
                    currentUser.set_id(id);
                    Users.update(currentUser);

                } else {
                    Users.insert(currentUser);
                    PrefsUtils.getInstance().writePref("pref_current_belong_to", currentUser.get_id());
                }
            }
            return true;
        }
    }

    private boolean checkAccessTokenNotAvailable() {
        // True when HttpManager reports no access, which sends reportLocationToRemoteServer
        // through a login before uploading.
        return !HttpManager.getInstance().isAccessGranted();
    }

}
