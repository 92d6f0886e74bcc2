/*
 * Checks a remote XML descriptor for a newer app version, decides whether the update is optional
 * or forced, downloads the APK to external storage and reports the new version in use.
 * checkHasUpdate fetches and parses the descriptor into mUpdateInfo. isUpdateMust, getUpdateInfo
 * and downLoadNewApk then read that cached value, so checkHasUpdate must run first, and until it
 * succeeds they return false or null. Version comparison is delegated to a VersionStrategy. Each
 * network method blocks the calling thread.
 */
package com.elrovo.express.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Xml;

import com.elrovo.express.R;
import com.elrovo.express.logger.Log;
import com.elrovo.express.network.ServiceStatus;
import com.elrovo.express.update.version.ThreeFieldVersionStrategy;
import com.elrovo.express.update.version.intf.VersionStrategy;
import com.elrovo.express.utils.JSONHelper;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @Description: 更新管理+XML文件解析类
 */
public class UpdateManager {
    static final String TAG = "UpdateManager";

	/**
	 * Used only by reportNewVersionInUse; the version check and the APK download open
	 * HttpURLConnection directly.
	 */
	private OkHttpClient mClient;
	/**
	 * Decides from the installed and server version strings whether an update exists and whether
	 * it is forced.
	 */
	private VersionStrategy versionStrategy = new ThreeFieldVersionStrategy();

	/**
	 * Element names read from the update descriptor; parseUpdateInfo ignores any other element.
	 */
	public static final String XML_VERSION_NUMBER = "version";
	public static final String XML_DOWNLOAD_URL = "apk_url";
	public static final String XML_NEW_VERSION_DESC = "desc";
	private Context mContext;
	//返回的安装包url
	private UpdateInfo mUpdateInfo;

    /**
     * Shared instance handed out by getInstance.
     */
    private static UpdateManager mSelf;

    /**
     * For the report request, connect and write time out after 10 s and reads after 30 s.
     */
    public UpdateManager(Context context) {
		this.mContext = context;
		mClient = new OkHttpClient();
		mClient.setConnectTimeout(10, TimeUnit.SECONDS);
		mClient.setWriteTimeout(10, TimeUnit.SECONDS);
		mClient.setReadTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * Creates the instance once, holding the application context rather than the caller's, and
     * returns that same instance on every later call whatever context is passed.
     */
    public static synchronized UpdateManager getInstance(Context context) {
        if (mSelf != null) {
           return mSelf;
        }
        mSelf = new UpdateManager(context.getApplicationContext());
        return mSelf;
    }

	public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * reportNewVersionInUse(更新新版本时的服务接口)
     * @param request ReportNewVersionInUseRequest
     * @return ServiceStatus<Boolean>
     */
	public ServiceStatus<Boolean> reportNewVersionInUse
        (ReportNewVersionInUseRequest request) {
        // The request object is serialized to JSON and posted to the URL held in the string
        // resource remote_update_server.
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, JSONHelper.getInstance().toJson(request));
        Request req = new Request.Builder().url(mContext.getString(R.string.remote_update_server)).post(body).build();
        ServiceStatus<Boolean> status = new ServiceStatus<>();
        // Stays false unless the server answers with a 2xx code; an IOException also leaves it
        // false.
        status.data = false;
        try {
            Response resp = mClient.newCall(req).execute();
            if (resp.isSuccessful()) {
                status.data = true;
            }
            // Closes the body to release the connection; the response content itself is never
            // read.
            resp.body().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return status;
	}

    /**
     * 获取更新信息
     * */
	public UpdateInfo getUpdateInfo() {
		return mUpdateInfo;
	}

	/**
	 * 获取当前客户端版本信息
     */
	public String getVersionName() throws Exception{
		/*获取packagemanager的实例，转调PackageManager的getPackageInfo()方法返回PackageInfo
         *getPackageInfo(String package , int flags)接口描述
		 *1、package参数 为应用程序包名，package等于当前包名  返回当前包名的包信息
		 *2、flags参数 为额外参数，此处为0
		 * 最终获得的是一个PackageInfo，该packageInfo的versionName引用为当前清单文件AndoridManifest.xml的versionName属性值
         */
		PackageManager packageManager = mContext.getPackageManager();
		// 获取packagemanager的实例
		PackageInfo packInfo = packageManager.getPackageInfo
				(mContext.getPackageName(),0);
		// getPackageName()是当前应用的包名  返回当前包的PackageInfo
		return packInfo.versionName;
		//返回当前包版本名
	}

	/**
	 * A field stays null when the descriptor lacks the matching element.
	 */
	public class UpdateInfo {
		public String version;
		public String apkUrl;
        public String desc;

        @Override
        public String toString() {
            return "UpdateInfo: version = " + version
                    + ";  apkUrl = " + apkUrl + ";  desc = " + desc;
        }
    }

    /**
     * 从Xml文件物理流中解析更新信息
     * @param inputStream InputStream
     * @return UpdateInfo
     */
	private UpdateInfo parseUpdateInfo(InputStream inputStream) {
        // Returns null on any XML or read error, otherwise a possibly partial UpdateInfo.
        UpdateInfo updateInfo = null;
		XmlPullParser xmlParser = Xml.newPullParser();
        try {
            updateInfo = new UpdateInfo();
            xmlParser.setInput(inputStream, "utf-8");
            // 获得事件类型
            int type = xmlParser.getEventType();
            //当type不等于文档末尾时循环 循环条件
            while(type != XmlPullParser.END_DOCUMENT){
                //对type进行判断
                switch (type) {
                    // Tags are matched by name at any depth, and when a name repeats, the last
                    // occurrence wins.
                    case XmlPullParser.START_TAG:
                        String tag = xmlParser.getName();
                        if(XML_VERSION_NUMBER.equals(tag)){
                            // nextText reads the element's text and moves to its end tag, so the
                            // loop continues after that element.
                            updateInfo.version = xmlParser.nextText();
                        }else if(XML_DOWNLOAD_URL.equals(tag)){
                            updateInfo.apkUrl = xmlParser.nextText();
                        } else if (XML_NEW_VERSION_DESC.equals(tag)) {
                            updateInfo.desc = xmlParser.nextText();
                        }
                        break;
                }
                // 获得下一个事件类型并赋值给type  进入下次循环
                type = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            updateInfo = null;
        } catch (IOException e) {
            e.printStackTrace();
            updateInfo = null;
        }
        return updateInfo;
	}

    /**
     * 检查是否有更新版本
     * @return boolean
     */
	public boolean checkHasUpdate() {
		// Returns true only when the descriptor was fetched and parsed and the strategy finds its
		// version newer than the installed one; any failure gives false.
		boolean result = false;
        String versionServerString = mContext.getString(R.string.remote_update_info);
        try {
            URL url = new URL(versionServerString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited, to 3 s; reading uses the connection's default.
            conn.setConnectTimeout(3000);
            InputStream is = conn.getInputStream();

            // Overwrites the cached info on every call, including with null when parsing fails,
            // which makes isUpdateMust return false and downLoadNewApk return null.
            mUpdateInfo = parseUpdateInfo(is);
            is.close();
            conn.disconnect();
            if (mUpdateInfo != null) {
                Log.d(TAG, "checkHasUpdate: " + mUpdateInfo.toString());
                String curVersionString = getVersionName();
                if (curVersionString != null) {
                    // E.g. installed 1.4.2 against server 1.5.0 gives true with the three-field
                    // strategy.
                    result = versionStrategy.isNewVersion(curVersionString, mUpdateInfo.version);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "checkHasUpdate()", e);
        }
        return result;
	}

	/**
	 * Uses the info cached by checkHasUpdate; without it, or when reading the installed version
	 * fails, the answer is false.
	 */
	public boolean isUpdateMust() {
		boolean result = false;
        if (mUpdateInfo != null) {
            try {
                String curVersionString = getVersionName();
                if (curVersionString != null) {
                    result = versionStrategy.isUpdateMust(curVersionString, mUpdateInfo.version);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
	}

    /**
     * 下载新版本APK
     * @param listener DownLoadProgressListener
     * @return File
     */
	public File downLoadNewApk(DownLoadProgressListener listener) {
        // Returns the downloaded file, or null when the listener is null, storage is not mounted,
        // no APK URL is cached or the transfer fails.
        File file = null;
        if (listener == null) {
            return null;
        }
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(
             //已挂载状态
                Environment.MEDIA_MOUNTED)) {
            // This return skips onDownloadFailed.
            if (mUpdateInfo == null || mUpdateInfo.apkUrl == null) {
                return null;
            }
            try {
                URL url = new URL(mUpdateInfo.apkUrl);
                // 创建连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                //Content-Length 描述content内容长度  单位为B
                if (listener != null) {
                    // getContentLength is -1 when the server sends no length, so the listener can
                    // receive -1 as the total.
                    listener.onTotalCount(conn.getContentLength());
                }
                // 创建目标文件及输入流
                file = new File(Environment.getExternalStorageDirectory(),
                        "carmonitor_update.apk");
                InputStream is = conn.getInputStream();
                // The fixed file name in the external storage root means each download overwrites
                // the previous one.
                FileOutputStream fos = new FileOutputStream(file);
                // 为了提高读文件的速度 构建bis流
                BufferedInputStream bis = new BufferedInputStream(is);
                // Reads up to 1024 bytes per chunk.
                byte[] buffer = new byte[1024];
                // 每次读取的长度
                int len;
                //表示已经读取的长度
                int total = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    if (listener != null) {
                        // Progress is the cumulative byte count, not a percentage; e.g. after
                        // three full chunks it is 3072.
                        listener.onProgressChanged(total);
                    }
                }
                //关闭流，释放资源
                bis.close();
                fos.close();
                is.close();
                conn.disconnect();
            } catch (IOException e) {
                // Reports failure to the listener and returns null instead of the partly written
                // file.
                listener.onDownloadFailed();
                e.printStackTrace();
                file = null;
            }
        }else{
            // Unmounted external storage is reported as a failed download.
            listener.onDownloadFailed();
        }
		return file;
	}
}
