/*
 * Finds which of four known navigation packages are installed and launches one toward a
 * destination. It builds an app-specific intent URI from the last known location (when there is
 * one) and that destination. With one app it launches directly; with several, a dialog of icons
 * lets the user pick. A second path downloads an APK through DownloadManager and stores its id in
 * the default SharedPreferences. When the completion broadcast arrives and the download succeeded,
 * the file is opened as a package archive. The fields downloadManager, prefs and filePath are set
 * by downloadMap and read later by the receiver and queryDownloadStatus, so downloadMap must run
 * first.
 */
package com.elrovo.express.utils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.elrovo.express.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Navigation出行导航小工具
 *	判断是否安装了导航应用软件(例如百度地图)
 *
 */
public class NavigateUtil {

    /**
     * Always the application context, since getInstance is the only caller of the constructor;
     * that is why every startActivity call here adds FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;

    /**
     * Created lazily on the first getInstance call and then reused for the life of the process.
     */
    private static NavigateUtil mSelf;

    //地图下载需要的东西
    private DownloadManager downloadManager;
    private SharedPreferences prefs;
    /**
     * Preferences key holding the id of the enqueued download; while it is present, downloadMap
     * only checks that download's status instead of enqueuing another.
     */
    private static final String DL_ID = "mapdownload";
    private DownloadManager.Request request;
    private String mimeString;
    /**
     * Directory part of the download destination, such as "/Download/"; the receiver joins it with
     * the download title to rebuild the saved file's full path.
     */
    private String filePath;


    /**
     * Sigleton pattern
     * @param context
     */
    private NavigateUtil(Context context){
        mContext = context;
    }

    //还是一个单例模式
    public static synchronized NavigateUtil getInstance(Context context){
        // Synchronized, so concurrent first calls create a single instance; the context passed on
        // later calls is ignored.
        if(mSelf != null){
            return mSelf;
        }else{
            // Keeps the application context rather than the caller's, so the long-lived singleton
            // does not hold on to a shorter-lived component.
            mSelf = new NavigateUtil(context.getApplicationContext());
            return mSelf;
        }
    }

    /**
     * 查询导航应用是否安装
     * @param holders: 已安装的导航应用会加入该列表
     * @return true for installed, false for uninstalled
     */
    public boolean isNavigatorAppInstalled(List<DataHolder> holders){

        // The caller must pass a non-null list, because matches are added to it before the size
        // check.
        PackageManager pm = mContext.getPackageManager();

        List<PackageInfo> pi = pm.getInstalledPackages(0);

        // Package names are compared case-insensitively, and each matching package adds one
        // DataHolder.
        for(PackageInfo info : pi){
            if(info.packageName.equalsIgnoreCase("com.baidu.BaiduMap") ||//百度地图
                    info.packageName.equalsIgnoreCase("com.autonavi.minimap") ||//高德地图
                    info.packageName.equalsIgnoreCase("com.google.android.apps.maps")||//google maps
                    info.packageName.equalsIgnoreCase("com.autonavi.xmgd.navigator") ){//凯立德
                DataHolder holder = new DataHolder();
                holder.versionName = info.versionName;
                holder.icon = info.applicationInfo.loadIcon(pm);
                holder.applicationName =  (String) info.applicationInfo.loadLabel(pm);
                holder.packageName =  info.packageName;
                holders.add(holder);
            }
        }
        // The result reflects the whole list, so entries the caller had already put in also count
        // as installed.
        return holders != null && holders.size() != 0;
    }

    /**
     * send intent to either lanuch the default navigator app, or
     * a menu is popup to give choices about lanuching
     * @param finalLatitude
     * @param finalLongitude
     * @param endAddress
     */
    public void sendIntentToNavigatorApp(double finalLatitude,double finalLongitude,String endAddress){
        // Filled by isNavigatorAppInstalled with one entry per matching package.
        final List <DataHolder> holders = new ArrayList<NavigateUtil.DataHolder>();
        final InputParams mInputParams = new InputParams();

        //获取当前位置
        AMapLocation latestLocation = LocationManager.getInstance(mContext).getLastKnownLocation();

        if(isNavigatorAppInstalled(holders)){
            // Without a last known location, hasOrigin becomes false and the origin fields stay 0;
            // the URI builders then use their destination-only forms.
            if(latestLocation !=  null){
            	mInputParams.origin_name = "我的位置";
                mInputParams.origin_lat = latestLocation.getLatitude();
                mInputParams.origin_lon = latestLocation.getLongitude();
            } else {
                mInputParams.hasOrigin = false;
            }
            mInputParams.destination_name = endAddress;
            mInputParams.destination_lat = finalLatitude;
            mInputParams.destination_lon = finalLongitude;

            // The list is non-empty here because isNavigatorAppInstalled returned true, so get(0)
            // is safe when the size is exactly one.
            if(holders.size() > 1){
                //the user chose app needed when more than
                //1 navigator apps are installed
                showChosenAppPopWindow(holders,mInputParams);
            }else{
                DataHolder holder = holders.get(0);
                launchNavigatorApp(mInputParams,holder);
            }
        }else{
            //no app is installed.
        	Toast.makeText(mContext, "请安装百度地图或高德地图", Toast.LENGTH_LONG).show();
           
        }
    }

    /**
     * Content view of the picker dialog; its tag holds the shown dialog so an icon's click handler
     * can dismiss it, and both are cleared after the first click.
     */
    private  View  rootView;
    /**
     * Each of the three entries starts downloadMap with a display name and its source, then
     * dismisses the dialog.
     */
    private void showInstallMapDialog(){
    	final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View installmapView = inflater.inflate(R.layout.component_app_install_prompt,null);
		View gaodemap = installmapView.findViewById(R.id.install_gaodemap);
		View baidumap = installmapView.findViewById(R.id.install_baidumap);
		View googlemap = installmapView.findViewById(R.id.install_googlemap);
		gaodemap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uri = "http://gdown.baidu.com/data/wisegame/1b1bed8dc8d9c2ca/gaodeditu_460.apk";
				String name = "高德地图";
				downloadMap(name, uri);
				dialog.dismiss();
			}
		});
		baidumap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uri = "http://gdown.baidu.com/data/wisegame/cb78a3750b16009d/baiduditu_559.apk";
				String name = "百度地图";
				downloadMap(name, uri);
				dialog.dismiss();
			}
		});
		googlemap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uri = "http://down.apk.hiapk.com/down?aid=2844409&em=13";
				String name = "谷歌地图";
				downloadMap(name, uri);
				dialog.dismiss();
			}
		});
		
		Window dialogWindow = dialog.getWindow();
		// A system-alert window type lets a dialog built on the application context, which has no
		// activity window token, be shown; it needs the overlay permission.
		dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
    	dialogWindow.setContentView(installmapView);
    }
    public String encodeGB(String string){
        //转换中文编码
        // Only the path is encoded; a query string is kept as it is.
        int queryStart = string.indexOf('?');
        String split[] = (queryStart < 0 ? string : string.substring(0, queryStart)).split("/");
        for (int i = 1; i < split.length; i++) {
            try {
            	// If encoding fails, the segment is kept unencoded but still appended.
            	split[i] = URLEncoder.encode(split[i],"GB2312");
            }catch(UnsupportedEncodingException e){
            	e.printStackTrace();
            }
            // String.split drops trailing empty strings, so a trailing '/' in the path is not
            // kept.
            split[0] = split[0]+"/"+split[i];
        }
        // A literal '+' in the input has already been encoded as %2B, so only the encoder's own
        // spaces become %20.
        split[0] = split[0].replaceAll("\\+", "%20");
        return queryStart < 0 ? split[0] : split[0] + string.substring(queryStart);
    }
    /**
     * Gets the system service and default preferences on each call, which the receiver and
     * queryDownloadStatus then reuse.
     */
    private void downloadMap(String name ,String url){
    	downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (downloadManager == null) {
            System.out.println("下载失败，请重新下载。");
        }else{
        	// A stored id means an earlier request exists, so a repeated click checks that request
        	// instead of queuing a second download.
        	if (prefs.contains(DL_ID)) {
	            //该标示符下有下载请求存在
	            queryDownloadStatus();   //查询是否存在下载请求
	        } else {
	            // Only the request URI is encoded; the MIME lookup below still reads the raw url.
	            Uri resource = Uri.parse(encodeGB(url));
	            request = new DownloadManager.Request(resource);
	            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
	            request.setAllowedOverRoaming(false);
	            //设置文件类型
	            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
	            // The MIME type comes from the file extension of the raw url.
	            mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
	                    .getFileExtensionFromUrl(url));
	            request.setMimeType(mimeString);
	            //在通知栏中显示，默认就是显示的
	            request.setShowRunningNotification(true);
	            request.setVisibleInDownloadsUi(true);
	            //sdcard的目录下的download文件夹，必须设置
	            filePath = "/"+downloadFolderName()+"/";
	            request.setDestinationInExternalPublicDir(filePath, name+".apk");
	            //将下载请求加入下载队列
	            request.setTitle(name+".apk");
	            // The title is set to the same name+".apk" as the destination file, which lets the
	            // receiver rebuild the path from COLUMN_TITLE.
	            long downloadId = downloadManager.enqueue(request);
	            //加入下载队列后会给该任务返回一个long型的id，
	            //通过该id可以取消任务，重启任务、获取下载的文件等等
	            prefs.edit().putLong(DL_ID,downloadId).commit();      //将下载请求的id放入preference，重开程序时方便取用
	        	}
        }
        // Registered on the application context for completion broadcasts; each call registers the
        // receiver again.
        mContext.registerReceiver(receiver ,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
	/**
	 * Relies on the downloadManager and prefs fields set by downloadMap before registration.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("intent" , intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,0)+"");
            String action = intent.getAction();
            if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                // Looks up the id saved in preferences, not the one carried by the broadcast, so
                // the status checked is always that of the download this class enqueued.
                query.setFilterById(prefs.getLong(DL_ID, 0));
                Cursor c = downloadManager.query(query);
                if(c.moveToFirst()){
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if(DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)){
                        String fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        // Rebuilds the path as external storage root + filePath + title, e.g. root
                        // + "/Download/" + name.apk, matching the destination set in downloadMap.
                        openFileFromSDCard(Environment.getExternalStorageDirectory()+filePath+fileName, "application/vnd.android.package-archive");
                    }
                }
            }
            // Runs for every broadcast received, whatever the status; clear() empties the whole
            // default preferences file, not only DL_ID.
            prefs.edit().clear().commit();
        }
    };
    /** 查询下载状态*/
    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(prefs.getLong(DL_ID,0));
        Cursor c = downloadManager.query(query);
        System.out.println("Cursor:"+Cursor.class.toString());
        // If the stored id matches no row, nothing is cleared and the id stays in preferences.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            System.out.println("status："+status);
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Log.v("down", "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.v("down", "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    //正在下载，不做任何事情
                    Log.v("down", "STATUS_RUNNING");
                    break;
                // Clearing on success lets the next downloadMap call enqueue a fresh request.
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    prefs.edit().clear().commit();
                    Log.v("down", "下载完成");
                    break;
                // Removes the failed download and clears the stored id, so the next downloadMap
                // call starts over.
                case DownloadManager.STATUS_FAILED:
                    //清除已下载的内容，重新下载
                    Log.v("down", "STATUS_FAILED");
                    downloadManager.remove(prefs.getLong(DL_ID, 0));
                    prefs.edit().clear().commit();
                    break;
            }
        }
    }
    /**
     * Creates the public downloads directory, parent directories included, when it is missing or
     * is not a directory.
     */
    private String downloadFolderName(){
        //创建目录
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!folder.exists()||!folder.isDirectory()){//folder.mkdirs();会创建文件夹的所有上级目录包括Download文件夹
            folder.mkdirs();
        }
        return folder.getName();

    }
    public void openFileFromSDCard(String fileStr, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        System.out.println("--------------"+fileStr);
        File file= new File(fileStr);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
    /**
     * A null intent from createIndicatedIntent, whether from a version below the minimum or an
     * unparsable URI, shows a "version too low" toast instead of launching.
     */
    void launchNavigatorApp(InputParams params,DataHolder holder){
        Intent resultIntent = createIndicatedIntent(holder,params);

        if(resultIntent != null){
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(resultIntent);
        }else{
            Toast.makeText(mContext, holder.applicationName+"版本太低", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds a URI string for the holder's package, parses it into an intent and adjusts its
     * package or action; it returns null when parsing fails or the version check rejects the app.
     */
    public Intent createIndicatedIntent(DataHolder holder,InputParams params){
        Intent intent = null;
        StringBuilder sbuilder =new StringBuilder("") ;
        if(holder.packageName.equalsIgnoreCase("com.baidu.BaiduMap")){
            //处理百度地图逻辑
            sbuilder.append("intent://map/direction?origin=");
            if(params.hasOrigin){
                sbuilder.append(params.origin_lat)
                .append(",")
                .append(params.origin_lon);
            }
            sbuilder.append("&destination=")
            .append(params.destination_lat)
            .append(",")
            .append(params.destination_lon)
            .append("&mode=driving")
            .append("&coord_type=gcj02")
			.append("&src=zhongan|fireway")
            .append("#Intent;scheme=bdapp;package="+holder.packageName+";end");
       } else if (holder.packageName.equalsIgnoreCase("com.autonavi.minimap")) {//高德地图

            /**
             * In the standard navigation mode, =t, =0 is the car route planning, =1 is the bus route planning, =2 is the walking route planning;
             * In real walking navigation mode, parameter t = 4;
             * In real driving navigation mode, parameter t = 0; 
             */

            //判断高德地图版本是不是不能用这种方法
			// Compared field by field, so 10.0.0 is newer than 4.1.3.
			String[] version = holder.versionName.split("\\.");
			// Example: "4.1.2" matches 4 and 1, then 2 < 3 returns null; "4.1" matches both of its
			// fields, the loop ends, and the app is accepted.
			int[] minVersion = {4, 1, 3};
			for (int i = 0; i < Math.min(version.length, 3); i++) {
				int versionField = Integer.parseInt(version[i]);
				if (versionField != minVersion[i]) {
					if (versionField < minVersion[i]) {
						return null;
					}
					break;
				}
			}
            // With an origin, a route URI with start and end is built; otherwise a view-map URI
            // marks only the destination.
            if (params.hasOrigin) {
                sbuilder .append("androidamap://route?")
                .append("sourceApplication=navi168")
                .append("&").append("slat=")
                .append(params.origin_lat)
                .append("&").append("slon=")
                .append(params.origin_lon)
                .append("&").append("sname=")
                .append(params.origin_name)
                .append("&").append("dlat=")
                .append(params.destination_lat)
                .append("&").append("dlon=")
                .append(params.destination_lon)
                .append("&").append("dname=")
                .append(Uri.encode(params.destination_name))
                .append("&").append("dev=0")       //这个逻辑必须是原始数据，非偏移数据
                .append("&").append("m=0")
                .append("&").append("t=2").
                append("&").append("showType=1");
                		
            }else{
                //只有终点坐标的情况
                sbuilder.append("androidamap://viewMap?")
                .append("sourceApplication=navi168")
                .append("&").append("lat=")
                .append(params.destination_lat)
                .append("&").append("lon=")
                .append(params.destination_lon)
                .append("&").append("poiname=")
                .append(Uri.encode(params.destination_name))
                .append("&").append("dev=0")
                .append("&").append("style=0");
            }

        }else if(holder.packageName.equalsIgnoreCase("com.google.android.apps.maps")){
            // With an origin, an http directions URL with saddr and daddr; otherwise a geo: URI
            // with a query at the destination coordinates.
            if (params.hasOrigin) {
                sbuilder.append("http://maps.google.com/maps?")
                .append("saddr=").append(params.origin_lat).append(",")
                .append(params.origin_lon).append("&")
                .append("daddr=").append(params.destination_lat).append(",")
                .append(params.destination_lon);
            }else{
                sbuilder.append("geo:")
                .append(params.destination_lat).append(",")
                .append(params.destination_lon).append("?")
                .append("q=").append(params.destination_lat).append(",")
                .append(params.destination_lon);
            }
        }else if(holder.packageName.equalsIgnoreCase("com.autonavi.xmgd.navigator")){
            // Longitude comes before latitude in this URI.
            sbuilder.append("NAVI:")
            .append(params.destination_lon)
            .append(",")
            .append(params.destination_lat);
        }
        try {
            // On a parse failure the intent stays null and the caller reports it.
            intent = Intent.parseUri(sbuilder.toString(), 0);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if(intent != null){
            // The route and view-map URIs carry no package, so it is set here; the package-name
            // branch for com.baidu.BaiduMap already has it inside its URI.
            if(holder.packageName.equalsIgnoreCase("com.autonavi.minimap")){
                intent.setPackage("com.autonavi.minimap");
            }else if(holder.packageName.equalsIgnoreCase("com.google.android.apps.maps")){
                intent.setAction(Intent.ACTION_VIEW);
            }else if(holder.packageName.equalsIgnoreCase("com.autonavi.xmgd.navigator")){
                intent.setAction("com.autonavi.xmgd.action.NAVIGATOR");
            }
        }
        return intent;
    }

    /**
     * 每个应用由一个图标和名称通过一个竖向的LinearLayout连接
     * @param holders
     * @param mParams
     */
    void showChosenAppPopWindow(List <DataHolder> holders,InputParams mParams){
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_popwindow_chosen_apps, null, false);

        LinearLayout container = (LinearLayout) rootView.findViewById(R.id.app_holder_container);

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // applyDimension multiplies dp by the screen density, so at density 2.0 the sizes become
        // 96, 8 and 640 pixels.
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,metrics);//48
        int defaultPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,metrics);//4
        int windowSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320,metrics);//320

        // Clears any children from the inflated layout before the app entries are added.
        container.removeAllViews();

        //add cube to the middle panel
        for(DataHolder data : holders){
            //构造cube

           LinearLayout appCube = new LinearLayout(mContext);
           appCube.setOrientation(LinearLayout.VERTICAL);
           appCube.setPadding(defaultPadding,defaultPadding,defaultPadding,defaultPadding);
           appCube.setGravity(Gravity.CENTER);

            //构造image pane
            ImageView mImageView = new ImageView(mContext);
            mImageView.setImageDrawable(data.icon);
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mImageView.setMaxHeight(defaultSize);
            mImageView.setMaxWidth(defaultSize);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(defaultSize, defaultSize);
            mImageView.setLayoutParams(params);
            mImageView.setTag(data);
            mImageView.setClickable(true);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is found through rootView's tag; clearing the tag and rootView
                    // makes a second tap skip the dismiss step.
                    if(rootView != null){
                        Object obj = rootView.getTag();
                        if(obj != null){
                            AlertDialog popWindow = (AlertDialog) obj;
                            popWindow.dismiss();
                            rootView.setTag(null);
                            rootView = null;
                        }
                    }
                      DataHolder holder = (DataHolder) v.getTag();
                      launchNavigatorApp(mParams,holder);
                }
            });
            appCube.addView(mImageView);

            //构造text pane
            TextView mTextView = new TextView(mContext);
            mTextView.setTextColor(Color.BLACK);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP ,10);
            mTextView.setText(data.applicationName);
            appCube.addView(mTextView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            //加入到曾容器中
            container.addView(appCube, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    	
    	final AlertDialog dialog = builder.create();
		// Same system-alert window type as the install dialog, because the builder uses the
		// application context.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		dialog.show();
		// Set after show, so the click handlers can reach the dialog through rootView.
		rootView.setTag(dialog);
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(windowSize, LinearLayout.LayoutParams.WRAP_CONTENT);
		para.gravity = Gravity.CENTER;
    	dialog.getWindow().setContentView(rootView);
   
    }
    /**
     * hasOrigin starts true and is set false only when no last known location exists, which tells
     * the URI builders to omit the start point.
     */
    static class InputParams{
        public double origin_lat;
        public double origin_lon;
        public String origin_name;
        public double destination_lat;
        public double destination_lon;
        public String destination_name;
        public boolean hasOrigin = true;
    }
    /**
     * One entry per matched installed package; versionName feeds the version check and the icon
     * and label feed the picker.
     */
    static class DataHolder{
        public Drawable icon;//图标
        public String applicationName;//应用名称
        public String packageName;//包名
        public String versionName;
    }
}
