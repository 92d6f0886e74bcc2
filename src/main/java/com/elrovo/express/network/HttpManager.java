/*
 * Wraps the app's server protocol in blocking HTTP calls, with one public method per operation,
 * each returning a ServiceStatus that carries a numeric code, a display message and optional data.
 * Every call takes the same path: check connectivity, copy the stored access token into the
 * request where the operation needs one, look up the operation's URL in a table built once from
 * string resources, post a form or JSON body, parse the reply with JSONHelper, and map the reply's
 * fields onto this class's codes through analyzeRequestError(). The access token is the only
 * shared mutable state: login() stores it, grantAccess() and isAccessGranted() read it, and
 * analyzeRequestError() clears it on the expired-login code, all under mLock. OkHttp's execute()
 * blocks the calling thread until the reply arrives or a timeout fires.
 */
package com.elrovo.express.network;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elrovo.express.R;
import com.elrovo.express.data.Agency;
import com.elrovo.express.data.Company;
import com.elrovo.express.data.ExpressOrder;
import com.elrovo.express.data.Notice;
import com.elrovo.express.data.Weather;
import com.elrovo.express.data.Zone;
import com.elrovo.express.database.Notices;
import com.elrovo.express.logger.Log;
import com.elrovo.express.utils.JSONHelper;
import com.elrovo.express.utils.StateUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds a single instance, created by init() or getInstance(Context). Methods that call
 * grantAccess() send a null token until login() has stored one.
 */
public class HttpManager {
    /**
     * Used for the exception logs in the catch blocks. Logs of server error codes use
     * getClass().getName() as their tag instead.
     */
    private static final String TAG = "HttpManager";

    /**
     * In this class the ACTION_ values serve only as keys into mUrlDictionary. Each one has
     * exactly one URL entry, added in the constructor.
     */
    static final int ACTION_GET_COMPANIES_IN_ZONE = 4;
    /**
     * 网络服务激活状态
     */
    static final int ACTION_GET_ACTIVATE_STATE = 23;
    /**
     * 正在激活
     */
    static final int ACTION_ACTIVATING = 24;
    static final int ACTION_GET_ZONES_IN_CITY = 3;
    /**
     * 用户登录
     */
    static final int ACTION_LOGIN = 1;
    /**
     * 用户注册
     */
    static final int ACTION_REGISTER = 5;
    /**
     * 查询验证码
     */
    static final int ACTION_GET_VERIFIED_CODE = 2;
    /**
     * 身份验证
     */
    static final int ACTION_VERIFY_IDENTITY = 6;
    /**
     * 获取指定站点下所有运营商
     */
    static final int ACTION_GET_AGENCIES_IN_COMPANY = 33;
    /**
     * 查询工单
     */
    static final int ACTION_FETCH_TASK = 7;
    /**
     * 查询工单详情
     */
    static final int ACTION_FETCH_TASK_DETAIL = 16;
    /**
     * 完成任务
     */
    static final int ACTION_ACCOMPLISH_TASK = 8;
    /**
     * 轮询通知
     */
    static final int ACTION_FETCH_NOTICE = 9;
    /**
     * 回复通知
     */
    static final int ACTION_REPLY_FETCH_NOTICE = 25;
    /**
     * Key for the identity review status URL that checkIdentityVerifyProgress() posts to.
     */
    static final int ACTION_CHECK_IDENTITY_VERIFY_PROGRESS = 17;
    /**
     * 注册推送服务
     */
    static final int ACTION_REGISTER_PUSH_SERVICE = 18;
    /**
     * 查询天气信息
     */
    static final int ACTION_FETCH_WEATHER_INFO = 19;
    /**
     * 上传GPS数据
     */
    static final int ACTION_UPLOAD_GPS_INFO = 20;
    /**
     * 查询用来找回密码的验证码
     */
    static final int ACTION_FETCH_CODE_FOR_RESET_PASSWORD = 21;
    /**
     * 重设密码
     */
    static final int ACTION_RESET_PASSWORD = 22;
    /**
     * 上传GPS Bundle
     */
    static final int ACTION_UPLOAD_GPS_BUNDLE = 65;

    /**
     * Http请求成功
     */
    public static final int HINT_REQUEST_SUCCESS = 0;

    /**
     * Result codes share one number space. Some are server errorCode values passed through
     * unchanged. Others are set here from a reply's string or feedback fields.
     * analyzeRequestError() turns any of them into a message.
     */
    static final int ERROR_REMOTE_SERVER_FAILED = 1;
    static final int ERROR_REMOTE_SERVICE_ABNORMAL = 3;
    static final int ERROR_LOGIN_ABNORMAL_STATE = 4;
    /**
     * No case in analyzeRequestError() handles this value, so it gets the generic error_others
     * text from the default branch.
     */
    static final int ERROR_PHONE_VERIFIED = 5;
    /**
     * login() sets this when the reply's feedback is 21.
     */
    static final int ERROR_LOGIN_INVALID_PASSWORD = 12;
    /**
     * login() sets this when the reply's feedback is 22.
     */
    static final int ERROR_LOGIN_ACCOUNT_NOT_EXIST = 13;
    /**
     * verify() sets this when the reply's uploadResult is "fail_info_error".
     */
    static final int ERROR_FAIL_INFO_INVALID = 22;

    /**
     * 从Exception返回的错误
     */
    static final int ERROR_FROM_EXCEPTION = -33;
    /**
     * Set before any request is built, when StateUtils reports no network. The method then returns
     * at once without contacting the server.
     */
    static final int ERROR_NETWORK_NOT_AVAILABLE = -34;
    /**
     * Set by accomplish() for an unrecognised operationStatus, and by fetchNotice() and
     * replyFetchNotice() when the returned token is empty. analyzeRequestError() also gives its
     * error_others text to every code that has no case.
     */
    static final int ERROR_UNKNOWN = 99;

    /**
     * 返回的json中没有上报信息
     */
    static final int ERROR_UPLOAD_RESULT_IS_NULL = -21;

    /**
     * Set by fetchWork() when the reply has no result, or when it has a non-empty page of orders
     * but no page token.
     */
    static final int ERROR_PAGE_TOKEN_IS_NULL = -41;

    /**
     * Public so other classes can recognise a logged-out state. Passing this value to
     * analyzeRequestError() clears the stored access token and sends the
     * "action_login_state_is_expired" local broadcast. That includes a server errorCode of 2 that
     * is only being logged.
     */
    public static final int ERROR_LOGIN_STATUS_IS_EXPIRED = 2;


    /**
     * 登录成功
     */
    static final int HINT_LOGIN_SUCCESSFULLY = 11;

    /**
     * 注册成功
     */
    static final int HINT_REGISTER_SUCCESS = 31;
    /**
     * register() maps registerResult values to these codes: 11 to 32, 13 to 33, 14 to 14 and 12 to
     * 34.
     */
    static final int HINT_REGISTER_ACCOUNT_EXIST = 32;
    static final int HINT_REGISTER_VERIFIED_CODE_EXPIRED = 33;
    static final int HINT_REGISTER_VERIFIED_ACTIVATE = 14;
    static final int HINT_INFO_IS_INCORRECT = 34;
    /**
     * 身份验证成功，已经验证过了
     */
    static final int ERROR_IDENTITY_ALREADY_VERIFIED = 23;
    /**
     * verify() uses this value only to pick the message text. A successful upload still returns
     * code 0.
     */
    static final int HINT_UPLOAD_SUCCESS = 21;
    /**
     * 验证码已发送成功
     */
    static final int HINT_VERIFIED_CODE_SENT_SUCCESSFULLY = 71;
    /**
     * fetchCodeForReset() sets this when the reply status is "sent", meaning a code was already
     * issued.
     */
    static final int HINT_VERIFIED_CODE_HAS_BEEN_SEND = 72;
    static final int ERROR_PHONE_IS_INVALID = 73;
    /**
     * resetPassword() and fetchCodeForReset() set these codes from the reply's status string.
     * login() also uses ERROR_PASSWORD_FORMAT_IS_WRONG for feedback 23, and resetPassword() uses
     * it for any status it does not recognise.
     */
    static final int ERROR_ACCOUNT_IS_NOT_REGISTERED = 81;
    static final int ERROR_VERIFIED_CODE_IS_WRONG = 82;
    static final int ERROR_PASSWORD_FORMAT_IS_WRONG = 83;
    static final int ERROR_VERIFIED_NO_ACTIVATE = 84;
    static final int ERROR_PHONE = 85;

    /**
     * Used only for message text: resetPassword() returns code 0 with this hint's text.
     */
    static final int HINT_PASSWORD_RESET_SUCCESSFULLY = 80;

    /**
     * Used only for message text: accomplish() returns code 0 with this text when operationStatus
     * is "ok".
     */
    static final int HINT_ACCOMPLISH_ACTION_SUCCESS = 51;
    /**
     * accomplish() sets this when operationStatus is "fail_no_permission".
     */
    static final int ERROR_ACCOMPLISH_ACTION_FAILED = 52;

    /**
     * checkIdentityVerifyProgress() returns one of these as its code, never 0, for a parsed reply.
     * Callers must therefore test for these values rather than for HINT_REQUEST_SUCCESS.
     */
    public static final int HINT_IDENTITY_VERIFY_SUCCESS = 61;
    public static final int HINT_NEVER_UPLOAD_PROFILE = 62;
    public static final int HINT_IDENTITY_VERIFY_FAILED = 63;
    public static final int HINT_VERIFY_IN_PROGRESS = 64;

    /**
     * Only uploadGpsBundle() posts JSON. Every other method posts the form body that its request
     * object generates.
     */
    static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Set once by init() or getInstance(Context). No code in this class resets it.
     */
    private static HttpManager mSelf;
    /**
     * One client is shared by every call. Its timeouts are set in the constructor.
     */
    private OkHttpClient mClient;
    /**
     * Always an application context, because init() and getInstance(Context) pass
     * getApplicationContext().
     */
    private Context mContext;
    /**
     * Made from remote_server followed by protocol_context. Every entry in mUrlDictionary starts
     * with it.
     */
    private String mBaseUrl;
    /**
     * Guards mAccessToken, which several threads may read and write.
     */
    private Object mLock = new Object();
    /**
     * Null until login() stores a non-empty token. analyzeRequestError() sets it back to null on
     * code 2.
     */
    private String mAccessToken;

    /**
     * Maps each ACTION_ constant to its full request URL. It is filled only in the constructor and
     * only read after that.
     */
    private SparseArray<String> mUrlDictionary = new SparseArray<>();

    /**
     * Builds the HTTP client and the URL table. With a 30-second read timeout, a server that sends
     * no data for longer than that raises an IOException inside execute(), and the calling method
     * reports it as ERROR_FROM_EXCEPTION.
     */
    private HttpManager(Context ctx){
        mContext = ctx;
        mClient = new OkHttpClient();
        mClient.setConnectTimeout(10, TimeUnit.SECONDS);
        mClient.setWriteTimeout(10, TimeUnit.SECONDS);
        mClient.setReadTimeout(30, TimeUnit.SECONDS);

        // URLs are resolved from resources only here, so changing a server string takes effect
        // only in a new instance. The singleton is never rebuilt in this class.
        mBaseUrl = mContext.getString(R.string.remote_server) + mContext.getString(R.string.protocol_context);
        // Keys are appended out of ascending order. SparseArray.append falls back to a sorted
        // insert for such keys, so get() still finds each one. A new action needs an entry here,
        // or mUrlDictionary.get() returns null for it.
        mUrlDictionary.append(ACTION_LOGIN, mBaseUrl + mContext.getString(R.string.protocol_go_to_sign_in));
        mUrlDictionary.append(ACTION_GET_VERIFIED_CODE, mBaseUrl + mContext.getString(R.string.protocol_fetch_verified_code));
        mUrlDictionary.append(ACTION_GET_ZONES_IN_CITY, mBaseUrl + mContext.getString(R.string.protocol_fetch_zones_in_city));
        mUrlDictionary.append(ACTION_GET_COMPANIES_IN_ZONE, mBaseUrl + mContext.getString(R.string.protocol_fetch_companies_in_zone));
        mUrlDictionary.append(ACTION_REGISTER, mBaseUrl + mContext.getString(R.string.protocol_register));
        mUrlDictionary.append(ACTION_VERIFY_IDENTITY, mBaseUrl + mContext.getString(R.string.protocol_identity_verify));
        mUrlDictionary.append(ACTION_FETCH_TASK, mBaseUrl + mContext.getString(R.string.protocol_fetch_works));
        mUrlDictionary.append(ACTION_ACCOMPLISH_TASK, mBaseUrl + mContext.getString(R.string.protocol_accomplish_task));
        mUrlDictionary.append(ACTION_FETCH_NOTICE, mBaseUrl + mContext.getString(R.string.protocol_fetch_notice));
        mUrlDictionary.append(ACTION_REPLY_FETCH_NOTICE, mBaseUrl + mContext.getString(R.string.protocol_reply_fetch_notice));
        mUrlDictionary.append(ACTION_FETCH_TASK_DETAIL, mBaseUrl + mContext.getString(R.string.protocol_fetch_task_detail));
        mUrlDictionary.append(ACTION_CHECK_IDENTITY_VERIFY_PROGRESS, mBaseUrl + mContext.getString(R.string.protocol_check_identity_verify_progress));
        mUrlDictionary.append(ACTION_REGISTER_PUSH_SERVICE, mBaseUrl + mContext.getString(R.string.protocol_register_push_service));
        mUrlDictionary.append(ACTION_FETCH_WEATHER_INFO, mBaseUrl + mContext.getString(R.string.protocol_fetch_weather_info));
        mUrlDictionary.append(ACTION_UPLOAD_GPS_INFO, mBaseUrl + mContext.getString(R.string.protocol_upload_gps_info));
        mUrlDictionary.append(ACTION_FETCH_CODE_FOR_RESET_PASSWORD, mBaseUrl + mContext.getString(R.string.protocol_fetch_code_for_reset_password));
        mUrlDictionary.append(ACTION_RESET_PASSWORD, mBaseUrl + mContext.getString(R.string.protocol_reset_password));
        mUrlDictionary.append(ACTION_GET_AGENCIES_IN_COMPANY, mBaseUrl + mContext.getString(R.string.protocol_get_agencies_in_company));
        mUrlDictionary.append(ACTION_GET_ACTIVATE_STATE, mBaseUrl + mContext.getString(R.string.protocol_fetch_activate));
        mUrlDictionary.append(ACTION_ACTIVATING, mBaseUrl + mContext.getString(R.string.protocol_fetch_activating));
        mUrlDictionary.append(ACTION_UPLOAD_GPS_BUNDLE, mBaseUrl + mContext.getString(R.string.protocol_upload_gps_bundle));
    }

    /**
     * Creates the instance only on the first call. Later calls are ignored, even with a different
     * Context. Unlike the getInstance() methods, this one is not synchronized.
     */
    public static void init(Context context){
        if(mSelf == null) {
            mSelf = new HttpManager(context.getApplicationContext());
        }
    }

    /**
     * Returns null until init() or getInstance(Context) has created the instance.
     */
    public synchronized static HttpManager getInstance(){
        return mSelf;
    }

    /**
     * Creates the instance lazily on the first call and returns the same instance on later calls.
     */
    public synchronized static HttpManager getInstance(Context context){
        if(mSelf != null){
            return mSelf;
        } else {
            mSelf = new HttpManager(context.getApplicationContext());
            return mSelf;
        }
    }

    /**
     * Turns a result code into a localized message. It returns null for HINT_REQUEST_SUCCESS, so
     * success paths set code 0 but pass a hint constant, such as HINT_LOGIN_SUCCESSFULLY, to get
     * readable text. Codes without a case, such as ERROR_PHONE_IS_INVALID's neighbour
     * ERROR_PHONE_VERIFIED (5), fall to the default branch and get error_others. The
     * ERROR_LOGIN_STATUS_IS_EXPIRED case also has a side effect on the shared token.
     */
    public String analyzeRequestError(int errorCode) {
        String errorInfo = null;

        switch (errorCode) {
            case ERROR_NETWORK_NOT_AVAILABLE:
                errorInfo = mContext.getString(R.string.hint_network_unavailable);
                break;
            // The message stays null for code 0.
            case HINT_REQUEST_SUCCESS:
                break;
            case ERROR_REMOTE_SERVER_FAILED:
                errorInfo = mContext.getString(R.string.error_remote_server_failed);
                break;
            case ERROR_LOGIN_ABNORMAL_STATE:
                errorInfo = mContext.getString(R.string.error_login_abnormal_state);
                break;
            case ERROR_LOGIN_INVALID_PASSWORD:
                errorInfo = mContext.getString(R.string.error_login_invalid_password);
                break;
            case ERROR_LOGIN_ACCOUNT_NOT_EXIST:
                errorInfo = mContext.getString(R.string.error_login_account_not_exist);
                break;
            case HINT_REGISTER_ACCOUNT_EXIST:
                errorInfo = mContext.getString(R.string.hint_register_account_exist);
                break;
            case HINT_REGISTER_VERIFIED_CODE_EXPIRED:
                errorInfo = mContext.getString(R.string.hint_register_verified_code_expired);
                break;
            case HINT_REGISTER_VERIFIED_ACTIVATE:
                errorInfo = mContext.getString(R.string.success_service_activate);
                break;
            case HINT_INFO_IS_INCORRECT:
                errorInfo = mContext.getString(R.string.hint_register_info_invalid);
                break;
            case HINT_ACCOMPLISH_ACTION_SUCCESS:
                errorInfo = mContext.getString(R.string.hint_accomplish_action_success);
                break;
            case HINT_LOGIN_SUCCESSFULLY:
                errorInfo = mContext.getString(R.string.hint_login_success);
                break;
            case HINT_REGISTER_SUCCESS:
                errorInfo = mContext.getString(R.string.hint_register_success);
                break;
            // Clears the shared token and announces the logout. Most methods call this method
            // twice with a server errorCode of 2: once inside Log.e and once when setting the
            // message. In those methods the token is cleared and the broadcast is sent twice for a
            // single reply. The broadcast is sent after the lock is released.
            case ERROR_LOGIN_STATUS_IS_EXPIRED:
                errorInfo = mContext.getString(R.string.error_login_status_is_expired);
                synchronized (mLock) {
                    mAccessToken = null;
                }

                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("action_login_state_is_expired"));
                break;
            case ERROR_ACCOMPLISH_ACTION_FAILED:
                errorInfo = mContext.getString(R.string.error_accomplish_action_failed);
                break;
            case HINT_VERIFIED_CODE_SENT_SUCCESSFULLY:
                errorInfo = mContext.getString(R.string.hint_verified_code_sent_successfully);
                break;
            case HINT_VERIFIED_CODE_HAS_BEEN_SEND:
                errorInfo = mContext.getString(R.string.hint_verified_code_has_been_send);
                break;
            // ERROR_FROM_EXCEPTION and ERROR_REMOTE_SERVICE_ABNORMAL show the same text, so the
            // message alone cannot tell a transport failure from a rejected reply. Compare the
            // codes to tell them apart.
            case ERROR_FROM_EXCEPTION:
                errorInfo = mContext.getString(R.string.error_remote_service_abnormal);
                break;
            case HINT_PASSWORD_RESET_SUCCESSFULLY:
                errorInfo = mContext.getString(R.string.hint_password_reset_successfully);
                break;
            case ERROR_REMOTE_SERVICE_ABNORMAL:
                errorInfo = mContext.getString(R.string.error_remote_service_abnormal);
                break;
            case ERROR_UNKNOWN:
                errorInfo = mContext.getString(R.string.error_others);
                break;
            case ERROR_UPLOAD_RESULT_IS_NULL:
                errorInfo = mContext.getString(R.string.hint_remote_server_busy_but_get_code_failed);
                break;
            case ERROR_PAGE_TOKEN_IS_NULL:
                errorInfo = mContext.getString(R.string.hint_remote_server_busy);
                break;
            case HINT_UPLOAD_SUCCESS:
                errorInfo = mContext.getString(R.string.hint_data_upload_success);
                break;
            case ERROR_PHONE_IS_INVALID:
                errorInfo = mContext.getString(R.string.error_phone_is_invalid);
                break;
            case ERROR_ACCOUNT_IS_NOT_REGISTERED:
                errorInfo = mContext.getString(R.string.error_account_is_not_registered);
                break;
            case ERROR_VERIFIED_CODE_IS_WRONG:
                errorInfo = mContext.getString(R.string.error_verified_code_is_wrong);
                break;
            case ERROR_FAIL_INFO_INVALID:
                errorInfo = mContext.getString(R.string.error_fail_info_invalid);
                break;
            case ERROR_PASSWORD_FORMAT_IS_WRONG:
                errorInfo = mContext.getString(R.string.error_password_format_is_wrong);
                break;
            case ERROR_IDENTITY_ALREADY_VERIFIED:
                errorInfo = mContext.getString(R.string.hint_identity_already_verified);
                break;
            case HINT_IDENTITY_VERIFY_SUCCESS:
                errorInfo = mContext.getString(R.string.hint_identity_verify_success);
                break;
            case HINT_NEVER_UPLOAD_PROFILE:
                errorInfo = mContext.getString(R.string.hint_never_upload_profile);
                break;
            case HINT_IDENTITY_VERIFY_FAILED:
                errorInfo = mContext.getString(R.string.hint_identity_verify_failed);
                break;
            case HINT_VERIFY_IN_PROGRESS:
                errorInfo = mContext.getString(R.string.hint_verify_in_progress);
                break;
            case ERROR_VERIFIED_NO_ACTIVATE:
                errorInfo = mContext.getString(R.string.error_no_activate);
                break;
            case ERROR_PHONE:
                errorInfo = mContext.getString(R.string.error_no_phone);
                break;
            default:
                errorInfo = mContext.getString(R.string.error_others);
                break;
        }

        return errorInfo;
    }

    /**
     * Asks the server to send a verification code. On success the status has code 0 and the "code
     * sent" hint text. A rejected reply passes the server's errorCode through. IOException becomes
     * ERROR_FROM_EXCEPTION. Any other Throwable, including the IllegalArgumentException for an
     * unparsable reply, is swallowed and leaves the status as constructed.
     */
    public ServiceStatus fetchVerifiedCode(GetVerifiedCodeRequest request){
        ServiceStatus status = new ServiceStatus();

        // Connectivity is checked before the request is built, so with no network the request body
        // is never generated and the server is never called.
        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        Request req = new Request.Builder().
                url(mUrlDictionary.get(ACTION_GET_VERIFIED_CODE))
                .post(request.generateFormBody())
                .build();
        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            // A non-2xx HTTP status is turned into an IOException, so it is reported exactly like
            // a connection failure: code -33.
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }

            // OkHttp's string() reads the whole body and closes it, so the response needs no
            // further cleanup on this path.
            String json = res.body().string();
            GetVerifiedCodeResponse getVerifiedCodeResponse = JSONHelper.getInstance().fromJson(json, GetVerifiedCodeResponse.class);

            if(getVerifiedCodeResponse == null){
                throw new IllegalArgumentException("json is null");
            }
            // A reply counts as accepted only when isNormal() is true and errorCode is 0. For
            // example, an errorCode of 12 is copied into the status and gets the invalid-password
            // text.
            if(!getVerifiedCodeResponse.isNormal() || getVerifiedCodeResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(getVerifiedCodeResponse.errorCode));
                status.errorCode = getVerifiedCodeResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
                return status;
            }

            status.errorCode = HINT_REQUEST_SUCCESS;
            status.errorMessage = analyzeRequestError(HINT_VERIFIED_CODE_SENT_SUCCESSFULLY);

        }  catch (IOException e) {
            Log.e(TAG, "fetchVerifiedCode()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
            return status;
        } catch (Throwable e) {
            // any other failure leaves the status as set so far
        }

        return status;
    }

    /**
     * Requests a code for resetting a password. Here errorCode is a String, and no branch returns
     * early, so the status string checked afterwards can overwrite an error code. For example,
     * errorCode "73" with status "ok" ends as code 0, while errorCode "73" with an unlisted status
     * keeps 73 and its phone-invalid text. A non-numeric errorCode or a null status throws inside
     * the try, and the Throwable catch leaves the status as set so far.
     */
    public ServiceStatus fetchCodeForReset(GetCodeForResetRequest request) {
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        Request req = new Request.Builder().
                url(mUrlDictionary.get(ACTION_FETCH_CODE_FOR_RESET_PASSWORD))
                .post(request.generateFormBody())
                .build();

        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }

            String json = res.body().string();
            GetCodeForResetResponse getCodeForResetResponse = JSONHelper.getInstance().fromJson(json, GetCodeForResetResponse.class);
            if(getCodeForResetResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            // Compares strings because this reply type carries errorCode as text. The value is
            // parsed to an int only when it differs from "0".
            if(!getCodeForResetResponse.errorCode.equals("0")){
                status.errorCode = Integer.parseInt(getCodeForResetResponse.errorCode);
                status.errorMessage = analyzeRequestError(status.errorCode);
            }

            // Only the four listed status strings change the code. Any other status keeps whatever
            // the errorCode step set, or the status as constructed.
            if(getCodeForResetResponse.status.equals("ok")){
                status.errorCode = HINT_REQUEST_SUCCESS;
                status.errorMessage = analyzeRequestError(HINT_VERIFIED_CODE_SENT_SUCCESSFULLY);
            }else if(getCodeForResetResponse.status.equals("sent")){
                status.errorCode = HINT_VERIFIED_CODE_HAS_BEEN_SEND;
                status.errorMessage = analyzeRequestError(HINT_VERIFIED_CODE_HAS_BEEN_SEND);
            }else if(getCodeForResetResponse.status.equals("phone_error")){
                status.errorCode = ERROR_PHONE;
                status.errorMessage = analyzeRequestError(ERROR_PHONE);
            }else if(getCodeForResetResponse.status.equals("not_activated")){
                status.errorCode = ERROR_VERIFIED_NO_ACTIVATE;
                status.errorMessage = analyzeRequestError(ERROR_VERIFIED_NO_ACTIVATE);
            }

        }  catch (IOException e) {
            Log.e(TAG, "fetchCodeForReset()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
            return status;
        } catch (Throwable e) {
            // any other failure leaves the status as set so far
        }

        return status;
    }

    /**
     * Resets a password with a verification code. A rejected reply is logged and its code recorded
     * but does not return, so result.status still decides the final code. If result is null, the
     * resulting NullPointerException is swallowed by the Throwable catch and the status keeps the
     * server's code. For example, status "verify_error" gives code 82, and an unlisted status such
     * as "weak" gives 83.
     */
    public ServiceStatus resetPassword(ResetPasswordRequest request) {
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        Request req = new Request.Builder().
                url(mUrlDictionary.get(ACTION_RESET_PASSWORD))
                .post(request.generateFormBody())
                .build();

        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }

            String json = res.body().string();
            ResetPasswordResponse resetPasswordResponse = JSONHelper.getInstance().fromJson(json, ResetPasswordResponse.class);
            if(resetPasswordResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            if(!resetPasswordResponse.isNormal() || resetPasswordResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(resetPasswordResponse.errorCode));
                status.errorCode = resetPasswordResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
            }
            // The else branch makes ERROR_PASSWORD_FORMAT_IS_WRONG the result for every status
            // other than the four named ones.
            if(resetPasswordResponse.result.status.equals("ok")){
                status.errorCode = HINT_REQUEST_SUCCESS;
                status.errorMessage = analyzeRequestError(HINT_PASSWORD_RESET_SUCCESSFULLY);
            }else if(resetPasswordResponse.result.status.equals("not_registed")){
                status.errorCode = ERROR_ACCOUNT_IS_NOT_REGISTERED;
                status.errorMessage = analyzeRequestError(ERROR_ACCOUNT_IS_NOT_REGISTERED);
            }else if(resetPasswordResponse.result.status.equals("verify_error")){
                status.errorCode = ERROR_VERIFIED_CODE_IS_WRONG;
                status.errorMessage = analyzeRequestError(ERROR_VERIFIED_CODE_IS_WRONG);
            }else if(resetPasswordResponse.result.status.equals("not_activated")){
                status.errorCode = ERROR_VERIFIED_NO_ACTIVATE;
                status.errorMessage = analyzeRequestError(ERROR_VERIFIED_NO_ACTIVATE);
            }else{
                status.errorCode = ERROR_PASSWORD_FORMAT_IS_WRONG;
                status.errorMessage = analyzeRequestError(ERROR_PASSWORD_FORMAT_IS_WRONG);
            }

        }  catch (IOException e) {
            Log.e(TAG, "resetPassword()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
            return status;
        } catch (Throwable e) {
            // any other failure leaves the status as set so far
        }

        return status;
    }

    /**
     * Returns the zones of a city in status.data. Only IOException is caught in this method, so a
     * null parse result throws IllegalArgumentException out to the caller.
     */
    public ServiceStatus<List<Zone>> fetchZoneInCity(GetZonesRequest request){
        // Unlike the token-using methods, this method does not call grantAccess(), so the stored
        // access token is not copied into the request.
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        Request req = new Request.Builder().
                url(mUrlDictionary.get(ACTION_GET_ZONES_IN_CITY))
                .post(request.generateFormBody())
                .build();
        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }

            String json = res.body().string();
            GetZonesResponse getZonesResponse = JSONHelper.getInstance().fromJson(json, GetZonesResponse.class);
            if(getZonesResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            // On a rejected reply the method returns before status.data is set, so callers find
            // data only on success.
            if(!getZonesResponse.isNormal() || getZonesResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(getZonesResponse.errorCode));
                status.errorCode = getZonesResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
                return status;
            }

            status.errorCode = HINT_REQUEST_SUCCESS;
            status.errorMessage = analyzeRequestError(HINT_REQUEST_SUCCESS);
            status.data = getZonesResponse.result;

        }  catch (IOException e) {
            Log.e(TAG, "fetchZoneInCity()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        }

        return status;
    }

    /**
     * Activates the account and, on success, returns the whole reply in data. The network check
     * runs before the null check, so a null request with no network returns -34 instead of
     * throwing. Only IOException is caught, so a null parse result or any other runtime failure
     * propagates to the caller. No access token is added to the request.
     */
    public ServiceStatus<AccountActivateResponse> doActivating(AccountActivateRequest request){
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        if(request == null){
            throw new IllegalArgumentException();
        }

        Request req = new Request.Builder()
                .url(mUrlDictionary.get(ACTION_ACTIVATING))
                .post(request.generateFormBody())
                .build();
        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }
            String json = res.body().string();
            AccountActivateResponse accountActivateResponse = JSONHelper.getInstance().fromJson(json, AccountActivateResponse.class);
            if(accountActivateResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            // Checks the same accepted-reply rule as the other methods, with the branches
            // inverted: success sets data, and failure copies the server's errorCode.
            if(accountActivateResponse.isNormal() && accountActivateResponse.errorCode == 0){
                status.errorCode = HINT_REQUEST_SUCCESS;
                status.errorMessage = analyzeRequestError(HINT_REQUEST_SUCCESS);
                status.data = accountActivateResponse;
            }else{

                status.errorCode = accountActivateResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
            }

        }  catch (IOException e) {
            Log.e(TAG, "doActivating()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        }

        return status;
    }

    /**
     * Queries the activation state and returns the whole reply in data on success. This method has
     * no null check on the request, so a null request fails with a NullPointerException at
     * generateFormBody() when a network is available. Only IOException is caught here.
     */
    public ServiceStatus<GetActivatingStateResponse> fetchActivatingState(GetActivatingStateRequest request){
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        Request req = new Request.Builder()
                .url(mUrlDictionary.get(ACTION_GET_ACTIVATE_STATE))
                .post(request.generateFormBody())
                .build();
        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }
            String json = res.body().string();
            GetActivatingStateResponse getActivatingStateResponse = JSONHelper.getInstance().fromJson(json, GetActivatingStateResponse.class);
            if(getActivatingStateResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            if(getActivatingStateResponse.isNormal() && getActivatingStateResponse.errorCode == 0){
                status.errorCode = HINT_REQUEST_SUCCESS;
                status.errorMessage = analyzeRequestError(HINT_REQUEST_SUCCESS);
                status.data = getActivatingStateResponse;
            }else{

                status.errorCode = getActivatingStateResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
            }

        }  catch (IOException e) {
            Log.e(TAG, "fetchActivatingState()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        }

        return status;
    }

    /**
     * Returns the companies in status.data. Like fetchZoneInCity(), it catches only IOException.
     */
    public ServiceStatus<List<Company>> fetchCompaniesInZone(GetCompaniesInZoneRequest request){
        // Builds the request without calling grantAccess(), so no stored token is added.
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        Request req = new Request.Builder().
                url(mUrlDictionary.get(ACTION_GET_COMPANIES_IN_ZONE))
                .post(request.generateFormBody())
                .build();

        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }

            String json = res.body().string();
            GetCompaniesInZoneResponse getCompaniesInZoneResponse = JSONHelper.getInstance().fromJson(json, GetCompaniesInZoneResponse.class);
            if(getCompaniesInZoneResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            if(!getCompaniesInZoneResponse.isNormal() || getCompaniesInZoneResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(getCompaniesInZoneResponse.errorCode));
                status.errorCode = getCompaniesInZoneResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
                return status;
            }

            status.errorCode = HINT_REQUEST_SUCCESS;
            status.errorMessage = analyzeRequestError(HINT_REQUEST_SUCCESS);
            status.data = getCompaniesInZoneResponse.result;

        }  catch (IOException e) {
            Log.e(TAG, "fetchCompaniesInZone()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        }

        return status;
    }

    /**
     * Returns the agencies in status.data. Like fetchZoneInCity(), it catches only IOException.
     */
    public ServiceStatus<List<Agency>> fetchAgenciesInCompanies(GetCompanyAgenciesRequest request){
        // Like the zone and company lookups, this method posts without adding the stored token and
        // sets data only after an accepted reply.
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        Request req = new Request.Builder().
                url(mUrlDictionary.get(ACTION_GET_AGENCIES_IN_COMPANY))
                .post(request.generateFormBody())
                .build();
        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }

            String json = res.body().string();
            GetCompanyAgenciesResponse getCompanyAgenciesResponse = JSONHelper.getInstance().fromJson(json, GetCompanyAgenciesResponse.class);
            if(getCompanyAgenciesResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            if(!getCompanyAgenciesResponse.isNormal() || getCompanyAgenciesResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(getCompanyAgenciesResponse.errorCode));
                status.errorCode = getCompanyAgenciesResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
                return status;
            }

            status.errorCode = HINT_REQUEST_SUCCESS;
            status.errorMessage = analyzeRequestError(HINT_REQUEST_SUCCESS);
            status.data = getCompanyAgenciesResponse.result;

        }  catch (IOException e) {
            Log.e(TAG, "fetchAgenciesInCompanies()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        }

        return status;
    }

    /**
     * Logs in and, on success, stores the returned access token for later calls. A rejected reply
     * is always reported as ERROR_REMOTE_SERVICE_ABNORMAL (3), not as the server's code. The Log.e
     * call still passes the server's code to analyzeRequestError(), so a code of 2 still clears
     * the token. Only IOException is caught, so a reply without a result throws out to the caller.
     */
    public ServiceStatus<LoginResponse.StatusData> login(LoginRequest request){
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        Request req = new Request.Builder().
                url(mUrlDictionary.get(ACTION_LOGIN))
                .post(request.generateFormBody())
                .build();
        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }

            String json = res.body().string();
            LoginResponse loginResponse = JSONHelper.getInstance().fromJson(json, LoginResponse.class);
            if(loginResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            if(!loginResponse.isNormal() || loginResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(loginResponse.errorCode));
                status.errorCode = ERROR_REMOTE_SERVICE_ABNORMAL;
                status.errorMessage = analyzeRequestError(status.errorCode);
                return status;
            }

            // Data is set before the feedback branches, so callers receive the result, including
            // its feedback value, whichever outcome follows.
            status.data = loginResponse.result;
            // Feedback maps as follows: 0 to code 0 with the login-success text, 21 to 12, 22 to
            // 13 and 23 to 83. The last three return without storing a token. Any other feedback
            // sets no code and moves on to the token check.
            int feedback = loginResponse.result.feedback;
            if(feedback == 0){
                status.errorCode = HINT_REQUEST_SUCCESS;
                status.errorMessage = analyzeRequestError(HINT_LOGIN_SUCCESSFULLY);
            } else if (feedback == 21){
                status.errorCode = ERROR_LOGIN_INVALID_PASSWORD;
                status.errorMessage = analyzeRequestError(ERROR_LOGIN_INVALID_PASSWORD);
                return status;
            } else if (feedback == 22){
                status.errorCode = ERROR_LOGIN_ACCOUNT_NOT_EXIST;
                status.errorMessage = analyzeRequestError(ERROR_LOGIN_ACCOUNT_NOT_EXIST);
                return status;
            }else if (feedback == 23){
                status.errorCode = ERROR_PASSWORD_FORMAT_IS_WRONG;
                status.errorMessage = analyzeRequestError(ERROR_PASSWORD_FORMAT_IS_WRONG);
                return status;
            }

            // An empty token gives code 4 even when feedback was 0. The caller then has data but
            // is not logged in.
            if(TextUtils.isEmpty(loginResponse.result.accessToken)){
                status.errorCode = ERROR_LOGIN_ABNORMAL_STATE;
                status.errorMessage = analyzeRequestError(status.errorCode);
                return status;
            }

            // The token is stored under the lock that grantAccess() and isAccessGranted() use. The
            // status keeps the code from the feedback branch: 0 for feedback 0, or the constructed
            // value for unlisted feedback.
            synchronized (mLock) {
                mAccessToken = loginResponse.result.accessToken;
            }
        }  catch (IOException e) {
            Log.e(TAG, "login()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        }

        return status;
    }

    /**
     * Registers an account and returns the raw registerResult in data. A rejected reply becomes
     * code 3. Only IOException is caught, so a missing result throws out to the caller. For
     * example, registerResult 13 yields code 33 with the "verification code expired" text, and
     * registerResult 0 yields code 0 with the register-success text.
     */
    public ServiceStatus<Integer> register(RegisterRequest request){
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        Request req = new Request.Builder().
                url(mUrlDictionary.get(ACTION_REGISTER))
                .post(request.generateFormBody())
                .build();
        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }

            String json = res.body().string();

            RegisterResponse registerResponse = JSONHelper.getInstance().fromJson(json, RegisterResponse.class);
            if(registerResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            if(!registerResponse.isNormal() || registerResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(registerResponse.errorCode));
                status.errorCode = ERROR_REMOTE_SERVICE_ABNORMAL;
                status.errorMessage = analyzeRequestError(status.errorCode);
                return status;
            }

            int registerResult = registerResponse.result.registerResult;
            status.data = registerResult;
            // registerResult values other than 0, 11, 12, 13 and 14 leave the status as
            // constructed, with data still holding the raw value.
            switch (registerResult){
                case 0:
                    status.errorCode = HINT_REQUEST_SUCCESS;
                    status.errorMessage = analyzeRequestError(HINT_REGISTER_SUCCESS);
                    break;
                case 11:
                    status.errorCode = HINT_REGISTER_ACCOUNT_EXIST;
                    status.errorMessage = analyzeRequestError(HINT_REGISTER_ACCOUNT_EXIST);
                    break;
                case 12:
                    status.errorCode = HINT_INFO_IS_INCORRECT;
                    status.errorMessage = analyzeRequestError(HINT_INFO_IS_INCORRECT);
                    break;
                case 13:
                    status.errorCode = HINT_REGISTER_VERIFIED_CODE_EXPIRED;
                    status.errorMessage = analyzeRequestError(HINT_REGISTER_VERIFIED_CODE_EXPIRED);
                    break;
                case 14:
                    status.errorCode = HINT_REGISTER_VERIFIED_ACTIVATE;
                    status.errorMessage = analyzeRequestError(HINT_REGISTER_VERIFIED_ACTIVATE);
                    break;
            }

        }  catch (IOException e) {
            Log.e(TAG, "register()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        }

        return status;
    }

    /**
     * Uploads identity details for review. It needs the stored token, and a null request throws
     * IllegalArgumentException once a network is available. The reply's uploadResult decides the
     * code: "upload_success" gives 0 with the upload-success text, "fail_info_error" gives 22, and
     * any other non-empty value gives 23. A null result or an empty uploadResult gives -21.
     */
    public ServiceStatus verify(VerifyRequest request){
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        if(request == null){
            throw new IllegalArgumentException();
        }

        // The token must be set before generateFormBody() runs, because the form body is built
        // from the request's fields at that point.
        grantAccess(request);

        Request req = new Request.Builder().
                url(mUrlDictionary.get(ACTION_VERIFY_IDENTITY))
                .post(request.generateFormBody())
                .build();
        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }

            String json = res.body().string();

            VerifyResponse verifyResponse = JSONHelper.getInstance().fromJson(json, VerifyResponse.class);
            if(verifyResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            if(!verifyResponse.isNormal() || verifyResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(verifyResponse.errorCode));
                status.errorCode = verifyResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
                return status;
            }

            if(verifyResponse.result == null || TextUtils.isEmpty(verifyResponse.result.uploadResult)){
                status.errorCode = ERROR_UPLOAD_RESULT_IS_NULL;
                status.errorMessage = analyzeRequestError(status.errorCode);
                return status;
            }

            if(verifyResponse.result.uploadResult.equals("upload_success")){
                status.errorCode = HINT_REQUEST_SUCCESS;
                status.errorMessage = analyzeRequestError(HINT_UPLOAD_SUCCESS);
            }else if(verifyResponse.result.uploadResult.equals("fail_info_error")){
                status.errorCode = ERROR_FAIL_INFO_INVALID;
                status.errorMessage = analyzeRequestError(ERROR_FAIL_INFO_INVALID);
            }else{
                status.errorCode = ERROR_IDENTITY_ALREADY_VERIFIED;
                status.errorMessage = analyzeRequestError(ERROR_IDENTITY_ALREADY_VERIFIED);
            }
        }  catch (IOException e) {
            Log.e(TAG, "verify()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        } catch (Throwable e) {
            // any other failure leaves the status as set so far
        }
        return status;
    }

    /**
     * Fetches one page of work orders. On success, status.data holds the page with its orders and its
     * page token.
     */
    public ServiceStatus<GetTasksResponse.InnerData> fetchWork(GetTasksRequest request){

        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        if(request == null){
            throw new IllegalArgumentException();
        }
        // Copies the stored token into the request before the body is generated.
        grantAccess(request);

        // Page 0 drops any page token, so the first page is requested without one. Later pages
        // send whatever token the caller placed on the request.
        if(request.page == 0){
            request.pageToken = null;
        }

        Request req = new Request.Builder().
                url(mUrlDictionary.get(ACTION_FETCH_TASK))
                .post(request.generateFormBody())
                .build();
        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }

            String json = res.body().string();
            GetTasksResponse getTasksResponse = JSONHelper.getInstance().fromJson(json, GetTasksResponse.class);
            if(getTasksResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            if(!getTasksResponse.isNormal() || getTasksResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(getTasksResponse.errorCode));
                status.errorCode = getTasksResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
                return status;
            }

            // A reply without a result, or a non-empty page without a page token, is reported as
            // ERROR_PAGE_TOKEN_IS_NULL (-41) and returns no orders. An empty page with no token
            // counts as success.
            if(getTasksResponse.result == null || TextUtils.isEmpty(getTasksResponse.result.pageToken)
                    && getTasksResponse.result.orders != null && !getTasksResponse.result.orders.isEmpty()){
                status.errorCode = ERROR_PAGE_TOKEN_IS_NULL;
                status.errorMessage = analyzeRequestError(status.errorCode);
            }else{
                status.errorCode = HINT_REQUEST_SUCCESS;
                status.errorMessage = analyzeRequestError(HINT_REQUEST_SUCCESS);
                status.data = getTasksResponse.result;

                // Every order in the page gets isDone true when the page type is "finished" and
                // false for any other type. A null type throws inside equals(), and the Throwable
                // catch then returns the success code and data already set, with the flags left
                // untouched.
                if(getTasksResponse.result.orders != null && !getTasksResponse.result.orders.isEmpty()){
                    boolean isDone = getTasksResponse.result.type.equals("finished");
                    for(ExpressOrder order : getTasksResponse.result.orders){
                        order.isDone = isDone;
                    }
                }
            }

        }  catch (IOException e) {
            Log.e(TAG, "fetchWork()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        } catch (Throwable e) {
            // any other failure leaves the status as set so far
        }

        return status;
    }

    /**
     * Copies the current token into the request under mLock. The value is null before login()
     * succeeds or after code 2 cleared it, and the request is sent anyway.
     */
    private void grantAccess(BusinessRequest request){
        synchronized (mLock) {
            request.accessToken = mAccessToken;
        }
    }

    /**
     * Marks a work order as done. The operationStatus decides the code: "ok" gives 0 with the
     * accomplish-success text, "fail_no_permission" gives 52, and anything else gives 99. A null
     * result or operationStatus throws, and the Throwable catch swallows it, leaving the status as
     * set so far.
     */
    public ServiceStatus<String> accomplish(AccomplishTaskRequest request) {
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        if(request == null){
            throw new IllegalArgumentException();
        }

        grantAccess(request);

        Request req = new Request.Builder().
                url(mUrlDictionary.get(ACTION_ACCOMPLISH_TASK))
                .post(request.generateFormBody())
                .build();

        // The task id is placed in data before the call, so every outcome after this point,
        // including exceptions and rejected replies, tells the caller which task it concerns. The
        // early no-network return happens before this step and carries no id.
        status.data = request.taskId;

        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }

            String json = res.body().string();
            AccomplishTaskResponse accomplishTaskResponse = JSONHelper.getInstance().fromJson(json, AccomplishTaskResponse.class);
            if(accomplishTaskResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            if(!accomplishTaskResponse.isNormal() || accomplishTaskResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(accomplishTaskResponse.errorCode));
                status.errorCode = accomplishTaskResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
                return status;
            }

            if(accomplishTaskResponse.result.operationStatus.equals("ok")){
                status.errorCode = HINT_REQUEST_SUCCESS;
                status.errorMessage = analyzeRequestError(HINT_ACCOMPLISH_ACTION_SUCCESS);
            }else if(accomplishTaskResponse.result.operationStatus.equals("fail_no_permission")){
                status.errorCode = ERROR_ACCOMPLISH_ACTION_FAILED;
                status.errorMessage = analyzeRequestError(ERROR_ACCOMPLISH_ACTION_FAILED);
            }else{
                status.errorCode = ERROR_UNKNOWN;
                status.errorMessage = analyzeRequestError(ERROR_UNKNOWN);
            }

        }  catch (IOException e) {
            Log.e(TAG, "accomplish()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        } catch (Throwable e) {
            // any other failure leaves the status as set so far
        }

        return status;
    }

    /**
     * Polls for notices. New notices are written to Notices and announced locally, and the poll
     * token is returned in data.
     */
    public ServiceStatus<String> fetchNotice(GetWorkTaskNotifyRequest request) {
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        if(request == null){
            throw new IllegalArgumentException();
        }

        // The token is added before the body is generated, as in every method that needs it.
        grantAccess(request);

        Request req = new Request.Builder().
                url(mUrlDictionary.get(ACTION_FETCH_NOTICE))
                .post(request.generateFormBody())
                .build();

        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }

            String json = res.body().string();
            GetWorkTaskNotifyResponse getWorkTaskNotifyResponse = JSONHelper.getInstance().fromJson(json, GetWorkTaskNotifyResponse.class);
            if(getWorkTaskNotifyResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            if(!getWorkTaskNotifyResponse.isNormal() || getWorkTaskNotifyResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(getWorkTaskNotifyResponse.errorCode));
                status.errorCode = getWorkTaskNotifyResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
                return status;
            }

            // A reply with no result makes the next line throw a NullPointerException, which the
            // Throwable catch swallows, leaving the status as constructed.
            Notice notice = getWorkTaskNotifyResponse.result;
            // The token is returned in status.data whatever its value.
            status.data = notice.token;

            // The notices are stored before the broadcast is sent, so a receiver that reads
            // Notices when the broadcast arrives can find them.
            if(notice.hasIncomingData()){
                Notices.insert(notice);

                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("action_incoming_notices"));
            }

            // The outcome depends on the token alone. A reply that carries new notices but an
            // empty token still stores and broadcasts them, yet returns code 99.
            if(!TextUtils.isEmpty(getWorkTaskNotifyResponse.result.token)){
                status.errorCode = HINT_REQUEST_SUCCESS;
                status.errorMessage = analyzeRequestError(HINT_REQUEST_SUCCESS);
            }else{
                status.errorCode = ERROR_UNKNOWN;
                status.errorMessage = analyzeRequestError(ERROR_UNKNOWN);
            }

        }  catch (IOException e) {
            Log.e(TAG, "fetchNotice()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        } catch (Throwable e) {
            // any other failure leaves the status as set so far
        }

        return status;
    }

    /**
     * Sends a follow-up request to the notice reply URL with the stored token and returns the
     * token from the reply. A null request throws IllegalArgumentException once a network is
     * available. A reply without a result throws at result.token, and the Throwable catch leaves
     * the status as constructed.
     */
    public ServiceStatus<String> replyFetchNotice(ReplyWorkTaskNotifyRequest request) {
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        if(request == null){
            throw new IllegalArgumentException();
        }

        grantAccess(request);

        Request req = new Request.Builder()
                .url(mUrlDictionary.get(ACTION_REPLY_FETCH_NOTICE))
                .post(request.generateFormBody())
                .build();

        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }

            String json = res.body().string();
            ReplyWorkTaskNotifyResponse replyWorkTaskNotifyResponse = JSONHelper.getInstance().fromJson(json, ReplyWorkTaskNotifyResponse.class);
            if(replyWorkTaskNotifyResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            if(!replyWorkTaskNotifyResponse.isNormal() || replyWorkTaskNotifyResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(replyWorkTaskNotifyResponse.errorCode));
                status.errorCode = replyWorkTaskNotifyResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
                return status;
            }

            // The reply's token is returned in data, and an empty token makes the result
            // ERROR_UNKNOWN.
            status.data = replyWorkTaskNotifyResponse.result.token;

            if(!TextUtils.isEmpty(replyWorkTaskNotifyResponse.result.token)){
                status.errorCode = HINT_REQUEST_SUCCESS;
                status.errorMessage = analyzeRequestError(HINT_REQUEST_SUCCESS);
            }else{
                status.errorCode = ERROR_UNKNOWN;
                status.errorMessage = analyzeRequestError(ERROR_UNKNOWN);
            }

        }  catch (IOException e) {
            Log.e(TAG, "replyFetchNotice()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        } catch (Throwable e) {
            // any other failure leaves the status as set so far
        }

        return status;
    }

    /**
     * Fetches one work order's details into data. A rejected reply passes the server's code
     * through. A reply without a result throws at result.order, and the Throwable catch leaves the
     * status as constructed, without data.
     */
    public ServiceStatus<ExpressOrder> fetchTaskDetail(GetTaskDetailRequest request) {
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        if(request == null){
            throw new IllegalArgumentException();
        }

        grantAccess(request);

        Request req = new Request.Builder()
                .url(mUrlDictionary.get(ACTION_FETCH_TASK_DETAIL))
                .post(request.generateFormBody())
                .build();

        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }
            String json = res.body().string();
            GetTaskDetailResponse getTaskDetailResponse = JSONHelper.getInstance().fromJson(json, GetTaskDetailResponse.class);
            if(getTaskDetailResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            if(!getTaskDetailResponse.isNormal() || getTaskDetailResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(getTaskDetailResponse.errorCode));
                status.errorCode = getTaskDetailResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
                return status;
            }

            status.errorCode = HINT_REQUEST_SUCCESS;
            status.errorMessage = analyzeRequestError(HINT_REQUEST_SUCCESS);
            status.data = getTaskDetailResponse.result.order;

        }  catch (IOException e) {
            Log.e(TAG, "fetchTaskDetail()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        } catch (Throwable e) {
            // any other failure leaves the status as set so far
        }

        return status;
    }

    /**
     * Checks the identity review state. The answer is carried by the status code rather than by data.
     */
    public ServiceStatus checkIdentityVerifyProgress(GetVerifyInfoRequest request){
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        if(request == null){
            throw new IllegalArgumentException();
        }

        grantAccess(request);

        Request req = new Request.Builder()
                .url(mUrlDictionary.get(ACTION_CHECK_IDENTITY_VERIFY_PROGRESS))
                .post(request.generateFormBody())
                .build();

        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }
            String json = res.body().string();
            GetVerifyInfoResponse getVerifyInfoResponse = JSONHelper.getInstance().fromJson(json, GetVerifyInfoResponse.class);
            if(getVerifyInfoResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            if(!getVerifyInfoResponse.isNormal() || getVerifyInfoResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(getVerifyInfoResponse.errorCode));
                status.errorCode = getVerifyInfoResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
                return status;
            }

            // For example, "success" gives 61, "failed" gives 63 and "in_progress" gives 64. Any
            // other value, which includes every status the server may add later, gives 62. A null
            // verifyStatus throws and is swallowed, leaving the status as constructed.
            if(getVerifyInfoResponse.result.verifyStatus.equals("success")){
                status.errorCode = HINT_IDENTITY_VERIFY_SUCCESS;
                status.errorMessage = analyzeRequestError(HINT_IDENTITY_VERIFY_SUCCESS);
            }else if(getVerifyInfoResponse.result.verifyStatus.equals("failed")){
                status.errorCode = HINT_IDENTITY_VERIFY_FAILED;
                status.errorMessage = analyzeRequestError(HINT_IDENTITY_VERIFY_FAILED);
            }else if(getVerifyInfoResponse.result.verifyStatus.equals("in_progress")){
                status.errorCode = HINT_VERIFY_IN_PROGRESS;
                status.errorMessage = analyzeRequestError(HINT_VERIFY_IN_PROGRESS);
            }else{
                status.errorCode = HINT_NEVER_UPLOAD_PROFILE;
                status.errorMessage = analyzeRequestError(HINT_NEVER_UPLOAD_PROFILE);
            }

        }  catch (IOException e) {
            Log.e(TAG, "checkIdentityVerifyProgress()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        } catch (Throwable e) {
            // any other failure leaves the status as set so far
        }

        return status;
    }

    /**
     * Registers this device with the push service using the stored token. The errorCode field
     * alone decides the result, because the rejected-reply block does not return. A zero code
     * gives success even when isNormal() is false. A non-zero code keeps the server's value and
     * text.
     */
    public ServiceStatus registerPushService(RegisterPushServiceRequest request){
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        if(request == null){
            throw new IllegalArgumentException();
        }

        grantAccess(request);

        Request req = new Request.Builder()
                .url(mUrlDictionary.get(ACTION_REGISTER_PUSH_SERVICE))
                .post(request.generateFormBody())
                .build();

        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }
            String json = res.body().string();
            RegisterPushServiceResponse registerPushServiceResponse = JSONHelper.getInstance().fromJson(json, RegisterPushServiceResponse.class);
            if(registerPushServiceResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            if(!registerPushServiceResponse.isNormal() || registerPushServiceResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(registerPushServiceResponse.errorCode));
                status.errorCode = registerPushServiceResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
            }

            // For example, isNormal() false with errorCode 0 first sets code 0 with a null
            // message, and then this step sets code 0 again with the success message.
            if(registerPushServiceResponse.errorCode == 0){
                status.errorCode = HINT_REQUEST_SUCCESS;
                status.errorMessage = analyzeRequestError(HINT_REQUEST_SUCCESS);
            }

        }  catch (IOException e) {
            Log.e(TAG, "registerPushService()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        } catch (Throwable e) {
            // any other failure leaves the status as set so far
        }

        return status;
    }

    /**
     * Fetches weather data into data. It follows the same rule as registerPushService(): data and
     * success are set only when errorCode is 0, and isNormal() alone does not block them.
     */
    public ServiceStatus<Weather> fetchWeatherInfo(GetWeatherInfoRequest request) {
        ServiceStatus<Weather> status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        if(request == null){
            throw new IllegalArgumentException();
        }

        grantAccess(request);

        Request req = new Request.Builder()
                .url(mUrlDictionary.get(ACTION_FETCH_WEATHER_INFO))
                .post(request.generateFormBody())
                .build();

        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }
            String json = res.body().string();
            GetWeatherInfoResponse getWeatherInfoResponse = JSONHelper.getInstance().fromJson(json, GetWeatherInfoResponse.class);
            if(getWeatherInfoResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            if(!getWeatherInfoResponse.isNormal() || getWeatherInfoResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(getWeatherInfoResponse.errorCode));
                status.errorCode = getWeatherInfoResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
            }

            if(getWeatherInfoResponse.errorCode == 0){
                status.errorCode = HINT_REQUEST_SUCCESS;
                status.errorMessage = analyzeRequestError(HINT_REQUEST_SUCCESS);
                status.data = getWeatherInfoResponse.result;
            }

        }  catch (IOException e) {
            Log.e(TAG, "fetchWeatherInfo()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        } catch (Throwable e) {
            // any other failure leaves the status as set so far
        }

        return status;
    }

    /**
     * Reports only whether a non-empty token is stored locally. It does not contact the server, so
     * a token the server has expired still counts until a reply with code 2 clears it.
     */
    public boolean isAccessGranted(){
        synchronized (mLock){
            return !TextUtils.isEmpty(mAccessToken);
        }
    }

    /**
     * Uploads a single GPS record with the stored token. The outcome follows the errorCode-only
     * rule used by registerPushService(), and no data is returned.
     */
    public ServiceStatus uploadGps(UploadGpsRequest request){
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        if(request == null){
            throw new IllegalArgumentException();
        }

        grantAccess(request);

        Request req = new Request.Builder()
                .url(mUrlDictionary.get(ACTION_UPLOAD_GPS_INFO))
                .post(request.generateFormBody())
                .build();

        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }
            String json = res.body().string();
            UploadGpsResponse uploadGpsResponse = JSONHelper.getInstance().fromJson(json, UploadGpsResponse.class);
            if(uploadGpsResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            if(!uploadGpsResponse.isNormal() || uploadGpsResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(uploadGpsResponse.errorCode));
                status.errorCode = uploadGpsResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
            }

            if(uploadGpsResponse.errorCode == 0){
                status.errorCode = HINT_REQUEST_SUCCESS;
                status.errorMessage = analyzeRequestError(HINT_REQUEST_SUCCESS);
            }

        }  catch (IOException e) {
            Log.e(TAG, "uploadGps()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        } catch (Throwable e) {
            // any other failure leaves the status as set so far
        }

        return status;
    }

    /**
     * Uploads a batch of GPS records with the same errorCode-only outcome as uploadGps(). A null
     * request throws IllegalArgumentException once a network is available.
     */
    public ServiceStatus uploadGpsBundle(UploadGpsBundleRequest request){
        ServiceStatus status = new ServiceStatus();

        if(!StateUtils.checkNetworkAvailable(mContext)){
            status.errorCode = ERROR_NETWORK_NOT_AVAILABLE;
            status.errorMessage = analyzeRequestError(ERROR_NETWORK_NOT_AVAILABLE);
            return status;
        }

        if(request == null){
            throw new IllegalArgumentException();
        }

        // grantAccess() runs before toJson() is called, so the token field is already set when the
        // request is serialized.
        grantAccess(request);

        // Sends the body as JSON with MEDIA_TYPE_JSON instead of the form encoding the other
        // methods use.
        Request req = new Request.Builder()
                .url(mUrlDictionary.get(ACTION_UPLOAD_GPS_BUNDLE))
                .post(RequestBody.create(MEDIA_TYPE_JSON, request.toJson()))
                .build();

        Response res = null;
        try {
            res = mClient.newCall(req).execute();
            if(!res.isSuccessful()){
                throw new IOException("Unexpected code " + res);
            }
            String json = res.body().string();
            UploadGpsBundleResponse uploadGpsBundleResponse = JSONHelper.getInstance().fromJson(json, UploadGpsBundleResponse.class);
            if(uploadGpsBundleResponse == null){
                throw new IllegalArgumentException(" json is null");
            }
            if(!uploadGpsBundleResponse.isNormal() || uploadGpsBundleResponse.errorCode != 0){
                Log.e(getClass().getName(), analyzeRequestError(uploadGpsBundleResponse.errorCode));
                status.errorCode = uploadGpsBundleResponse.errorCode;
                status.errorMessage = analyzeRequestError(status.errorCode);
            }

            if(uploadGpsBundleResponse.errorCode == 0){
                status.errorCode = HINT_REQUEST_SUCCESS;
                status.errorMessage = analyzeRequestError(HINT_REQUEST_SUCCESS);
            }

        }  catch (IOException e) {
            Log.e(TAG, "uploadGpsBundle()", e);
            status.errorCode = ERROR_FROM_EXCEPTION;
            status.errorMessage = analyzeRequestError(ERROR_FROM_EXCEPTION);
        } catch (Throwable e) {
            // any other failure leaves the status as set so far
        }

        return status;
    }
}
