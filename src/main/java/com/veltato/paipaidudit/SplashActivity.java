/*
 * Runs the app's launch screen: after a fade-in and a one-time agreement dialog, it sets up
 * analytics, default TLS, locale, location updates and push, asks once for storage, phone and
 * location permissions, then asks the server for the latest version. A higher server versionCode
 * shows an update dialog; the APK is downloaded on a worker thread, checked against this app's
 * package name and signing certificates, and handed to the system installer. Other outcomes and
 * most failures route by the saved token and usertype to the login, stores or merchants screen,
 * then finish this activity and remove it from ActivityStack. loginPrefs and agreementPrefs are
 * loaded in onCreate before any of these paths read them, and apkFile carries the downloaded file
 * across the install-permission round trips.
 */
package com.veltato.paipaidudit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.net.ApiClient;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.veltato.bean.Data;
import com.veltato.bean.ResponseData;
import com.veltato.bean.Version;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.CryptoUtil;
import com.veltato.utils.Logger;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 启动页
 */
public class SplashActivity extends AppCompatActivity {
	/**
	 * Tag attached to the version request so onDestroy can cancel it if the screen goes away
	 * before the reply arrives.
	 */
	private final String requestTag = "SplashActivity   ";
	private LocationManager locationManager;
	/**
	 * Written by the download thread; read again when the install permission result or the
	 * unknown-sources settings screen comes back.
	 */
	private File apkFile;
	/**
	 * Used both as a runtime-permission request code and in onRequestPermissionsResult to pick the
	 * install branch.
	 */
	private final int appInstallRequestCode = 0x0104;
	private final int installResultRequestCode = 0x0106;//安装完成回调的requestCode
	private final int unknownSourcesRequestCode = 0x0107;//拒绝安装后重新引导用户允许安装的requestCode
	/**
	 * Doubles as a permission request code and as the Handler message what that opens the
	 * rationale dialog.
	 */
	private final int storagePermissionRequestCode = 0x0105;
	private boolean showAgreementDialog;
	/**
	 * Handler message what meaning "show the carried text as a toast, then route onward".
	 */
	private final int errorMessageWhat = 0x0190;
	/**
	 * 0 until the rationale dialog's OK has been pressed once; after that OK opens the system
	 * app-details screen instead of retrying.
	 */
	private int permissionAttempts = 0;
	private SharedPreferences loginPrefs;
	private SharedPreferences agreementPrefs;
	/**
	 * Non-null while the rationale dialog exists, which stops repeated denials from stacking
	 * dialogs; OK sets it back to null.
	 */
	private Dialog permissionDialog;
	/**
	 * After registration holds the last provider registered, which is passive whenever the passive
	 * provider is enabled.
	 */
	private String locationProvider;
	private ApiClient versionRequester;
	/**
	 * Static and null until initServicesAndPermissions stores this activity in it.
	 */
	private static Context appContext;
	/**
	 * Latest encrypted address from the location listener; empty until the first fix arrives, and
	 * static so it outlives this activity.
	 */
	public static String encryptedLocation = "";
	/**
	 * Mirrors the requestPermission preference read during initServicesAndPermissions.
	 */
	private boolean shouldRequestPermission;

	/**
	 * 版本检测,下载更新
	 * @param versionInfo
	 * @return
	 */
	private File downloadApk(Data versionInfo, ProgressDialog downloadProgress) throws IOException {
		// Returns null, shown to the user as a failed update, unless external storage is mounted,
		// even though from Android 7 on the file itself goes under getFilesDir.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		// getResponseCode sends the request; the stream is opened even if a matching file already
		// exists, so the server must be reachable.
		HttpURLConnection conn = (HttpURLConnection) new URL(versionInfo.getDownloadUrl()).openConnection();
		int responseCode = conn.getResponseCode();
		// Any status other than 200 disconnects and returns null, which the caller reports as a
		// failed update.
		if(responseCode == 200){
			// The byte count sets the progress bar maximum and the total shown in the label.
			int filesize = conn.getContentLength();
			downloadProgress.setMax(filesize);
			InputStream is = conn.getInputStream();
			// Below Android 7 the installer reads the file itself, so it goes to external storage.
			File file = new File("/" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getFilesDir() : getExternalFilesDir(null)).getPath() + "/" + getString(R.string.storage) + "/" + "APK");
			// mkdirs creates every missing parent directory in one call.
			if (!file.exists()) {
				file.mkdirs();
			}
			// 获取文件名
			File apk = new File(file + "/" + getString(R.string.storage) + versionInfo.getVersion() + ".apk");
			// The file name holds the server version, so a copy left from an earlier attempt at
			// the same version can be reused without downloading.
			if (apk.exists()) {
				PackageInfo info = getPackageManager().getPackageArchiveInfo(apk.getPath(), PackageManager.GET_ACTIVITIES);
				// 未下载完整的文件无法解析，需重新下载
				if (info != null && info.versionCode == versionInfo.getVersionCode() && info.packageName.equals("com.veltato.paipaidudit") && hasMatchingSignature(apk)) {
					is.close();
					conn.disconnect();
					return apk;
				}
			}
			// Opening the stream truncates any existing file, so a partial or mismatched copy is
			// overwritten from byte zero.
			FileOutputStream fos = new FileOutputStream(apk);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// The finally block closes every stream and the connection even when a read throws;
			// the exception still reaches startUpdateDownload's catch.
			try {
				while((len =bis.read(buffer))!=-1){
					fos.write(buffer, 0, len);
					total+=len;
					downloadProgress.setProgress(total);
					// Example: after 1,048,576 of 5,242,880 bytes the label reads "1.00M/5.00M".
					downloadProgress.setProgressNumberFormat(String.format("%.2fM/%.2fM", total*1.0f/1024f/1024f, filesize*1.0f/1024f/1024f));
				}
			} finally {
				fos.close();
				bis.close();
				is.close();
				conn.disconnect();
			}
			// A file that downloaded fully but fails the package or certificate check is deleted,
			// so it can't be reused on the next attempt.
			if (!hasMatchingSignature(apk)) {
				apk.delete();
				return null;
			}
			return apk;
		}
		conn.disconnect();
		return null;
	}

	/**
	 * 校验安装包的包名与签名是否与当前应用一致
	 * @param apk 安装包
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private boolean hasMatchingSignature(File apk) {
		// Returns true when the archive parses, has this app's package name, and its set of
		// signing certificates equals the installed app's set.
		PackageManager pm = getPackageManager();
		// getPackageArchiveInfo returns null for a truncated or unparsable file, which fails the
		// check here.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			// Reads this app's own certificates to compare against.
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			// Set comparison ignores order, but an extra or missing certificate on either side
			// makes the sets unequal.
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package can't be looked up, so it is treated as a mismatch.
			return false;
		}
	}

	/**
	 * 获取地址及经纬度
	 * @param location
	 * @return
	 */
	private String getAddressFromLocation(Location location) {
		// Returns an empty string when no address is found or the geocoder throws IOException.
		String address = "";
		// The Chinese locale controls the language of the returned address lines.
		Geocoder gcoder = new Geocoder(this.getBaseContext(), Locale.CHINESE);
		try {
			// At most one result is asked for; only its first address line is used.
			List<Address> lstAddress = gcoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (lstAddress.size() > 0) {
				Address adsLocation = lstAddress.get(0);
				// Coordinates come from the geocoded Address, not the raw fix; e.g. line "X" at
				// 116.4, 39.9 gives "X 经度116.4 纬度39.9".
				address = adsLocation.getAddressLine(0).concat(" 经度").concat(String.valueOf(adsLocation.getLongitude()))
						.concat(" 纬度").concat(String.valueOf(adsLocation.getLatitude()));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return address;
	}

	/**
	 * 开启应用内更新下载
	 * @param versionInfo
	 */
	private void startUpdateDownload(final Data versionInfo) {
		// Not cancelable, so the user can't dismiss progress and leave the screen waiting on the
		// worker thread.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getString(R.string.zzxzgx));
		progressDialog.show();
		// Network and file I/O run off the main thread; the result is stored in apkFile for the
		// later permission callbacks.
		new Thread() {
			@Override
			public void run() {
				try {
					apkFile = downloadApk(versionInfo, progressDialog);
					if (apkFile == null) {
						// The handler's errorMessageWhat case shows the toast and routes on as
						// if no update were pending. Sending through the handler moves that work off
						// the download thread onto the main thread.
						Message message = messageHandler.obtainMessage(errorMessageWhat, getString(R.string.gxwjsb));
						messageHandler.sendMessage(message);
						progressDialog.dismiss();
					} else {
						// Runs from the worker thread; on Android 8+ without install permission it
						// only requests the permission and returns.
						checkInstallPermissionAndInstall(apkFile);
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					// Any exception, including I/O errors thrown inside downloadApk, takes the
					// same route as a null file: failure toast, then navigation.
					e.printStackTrace();
					Message message = messageHandler.obtainMessage(errorMessageWhat, getString(R.string.gxwjsb));
					messageHandler.sendMessage(message);
					progressDialog.dismiss();
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 更新提示框
	 *
	 * @param versionInfo            网络接口返回实体
	 */
	private void showUpdateDialog(final Data versionInfo, final String userType){
		// Leaves fullscreen so the dialog appears with the status bar visible.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(R.string.bbsj);
		// Message is the description, the new version and the size followed by the unit string.
		builder.setMessage(versionInfo.getUpgradeDescription() + "\n\n" + getString(R.string.gxbb) + versionInfo.getVersion() + "\n" + getString(R.string.wjdx) + versionInfo.getAppSize() + getString(R.string.m));
		builder.setPositiveButton(R.string.qd, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgent.onEvent(SplashActivity.this, "splashactivity_update", "应用启动应用升级");
				startUpdateDownload(versionInfo);
			}
		});
		// Only when isforce is "0" is there a skip button; otherwise the dialog is not cancelable
		// and confirming the update is the only choice.
		if (versionInfo.getIsforce().equals("0")) {
			builder.setNegativeButton(R.string.xczs,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MobclickAgent.onEvent(SplashActivity.this, "splashactivity_skipupdate", "应用启动应用升级跳过");
							dialog.dismiss();
							// A token still equal to the default "0" means not logged in; usertype
							// "3" goes to stores and "2" to merchants; any other usertype starts
							// nothing but the screen still finishes.
							String token = loginPrefs.getString("token", "0");
							if(token.equals("0")){
								Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
								SplashActivity.this.startActivity(intent);
							}else if(userType.equals("3")){
								Intent intent = new Intent(SplashActivity.this,StoresActivity.class);
								SplashActivity.this.startActivity(intent);
							}else if(userType.equals("2")){
								Intent intent = new Intent(SplashActivity.this,MerchantsActivity.class);
								SplashActivity.this.startActivity(intent);
							}
							finish();
							// Removed after finish so ActivityStack does not keep a reference to
							// the finished splash.
							ActivityStack.getInstance().remove(SplashActivity.this);
						}
					});
		}
		builder.show();
	}

	/**
	 * 检查安装未知来源应用的权限，有权限则安装apk
	 *
	 * @param file apk文件
	 */
	private void checkInstallPermissionAndInstall(final File file) {
		// 检测是否有未知应用来源安装权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 8 and up require the unknown-sources permission; older versions skip the
			// check and install straight away.
			boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
			if (!hasInstallPermission) {
				Logger.logDebug("手机未获取应用安装权限！");
				// 请求安装未知应用的权限
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, appInstallRequestCode);
				return;
			}else{
				Logger.logDebug("手机已拥有应用安装权限！");
			}
		}
		// 如果已经有app安装权限，执行安装逻辑
		installApk(file);
	}

	/**
	 * Returns null if called before initServicesAndPermissions has run.
	 */
	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Created with the thread that constructs the activity, so messages posted from the download
	 * thread are handled on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
				// msg.obj carries the toast text; afterwards the same token and usertype routing
				// as elsewhere runs.
				case errorMessageWhat:
					String message = (String)msg.obj;
					ToastUtils.show(SplashActivity.this, message, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
					String token = loginPrefs.getString("token", "0");
					String userType = loginPrefs.getString("usertype", "0");
					if(token.equals("0")){
						Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
						SplashActivity.this.startActivity(intent);
					}else if(userType.equals("3")){
						Intent intent = new Intent(SplashActivity.this,StoresActivity.class);
						SplashActivity.this.startActivity(intent);
					}else if(userType.equals("2")){
						Intent intent = new Intent(SplashActivity.this,MerchantsActivity.class);
						SplashActivity.this.startActivity(intent);
					}
					SplashActivity.this.finish();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					ActivityStack.getInstance().remove(SplashActivity.this);
					break;
				// msg.obj is not read here; the dialog explains the missing permissions and offers
				// a retry or going on without them.
				case storagePermissionRequestCode:
					if (permissionDialog == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
						builder.setIcon(R.drawable.ic_launcher);
						builder.setTitle(R.string.sfsq);
						builder.setMessage(R.string.wsqjwfsj);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.qd, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// First OK reruns initServicesAndPermissions, which registers the
								// SDKs and location again; by then the requestPermission
								// preference is already false, so it goes on to the version check
								// rather than asking again.
								if (permissionAttempts >= 1) {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent.setData(Uri.fromParts("package", getPackageName(), null));
									// Request code 320 equals 0x140, which onActivityResult
									// matches to run initServicesAndPermissions after returning
									// from the settings screen.
									startActivityForResult(intent, 320);
								} else {
									initServicesAndPermissions();
									permissionAttempts = 1;
								}
								permissionDialog = null;
							}
						});
						// Cancel continues into the app without the permissions, using the same
						// routing.
						builder.setNegativeButton(R.string.qx, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String token = loginPrefs.getString("token", "0");
								String userType = loginPrefs.getString("usertype", "0");
								if(token.equals("0")){
									Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
									SplashActivity.this.startActivity(intent);
								}else if(userType.equals("3")){
									Intent intent = new Intent(SplashActivity.this,StoresActivity.class);
									SplashActivity.this.startActivity(intent);
								}else if(userType.equals("2")){
									Intent intent = new Intent(SplashActivity.this,MerchantsActivity.class);
									SplashActivity.this.startActivity(intent);
								}
								SplashActivity.this.finish();
								getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
								ActivityStack.getInstance().remove(SplashActivity.this);
							}
						});
						permissionDialog = builder.create();
						permissionDialog.show();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Null key and trust managers mean the platform defaults for certificate and host checks.
	 */
	@SuppressLint("TrulyRandom")
	private void initSslDefaults() {
		try {
			// 使用系统默认的证书校验和主机名校验
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			// Process-wide default for every later HttpsURLConnection, including the APK download
			// when its URL is https; failures are only logged.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 初始化第三方服务 */
	private void initServicesAndPermissions() {
		// Must be set first: the language save and the location service lookup below use
		// appContext.
		appContext = this;
		initSslDefaults();
		// Analytics is initialised only after the agreement has been accepted, since onCreate
		// defers this method until then.
		UMConfigure.init(this, null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
		UMConfigure.setLogEnabled(false);
		Logger.enabled = false;
		applyLocale();
		LocaleUtils.saveLanguage(appContext, null);
		// 判断手机定位的方式（GPS 定位 还是 网络定位）(默认)
		locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);// 高精度
		criteria.setPowerRequirement(Criteria.POWER_HIGH); // 高功耗
		criteria.setAltitudeRequired(false); // 不要求海拔
		criteria.setSpeedRequired(false); // 不要求速度
		criteria.setCostAllowed(true); // 允许有花费
		locationManager.getBestProvider(criteria, true);
		// 获取当前所有可用方式
		List<String> providers = locationManager.getProviders(true);
		// Without either location permission no provider is registered, whichever are present;
		// push initialisation, the permission request and the version check still follow.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Clearing the list skips every registration below without a separate branch.
			providers.clear();
		}
		// 判断是否存在gps定位方式
		if (providers.contains(LocationManager.GPS_PROVIDER)) {
			locationProvider = LocationManager.GPS_PROVIDER;
			// Each enabled provider is registered with the same listener, at most once per hour
			// (60 * 60 * 1000 = 3,600,000 ms) and only after moving 50 metres.
			locationManager.requestLocationUpdates(locationProvider, 60 * 60 * 1000, 50, locationListener);
		}
		if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			locationProvider = LocationManager.NETWORK_PROVIDER;
			locationManager.requestLocationUpdates(locationProvider, 60 * 60 * 1000, 50, locationListener);
		}
		if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
			locationProvider = LocationManager.PASSIVE_PROVIDER;
			locationManager.requestLocationUpdates(locationProvider, 60 * 60 * 1000, 50, locationListener);
		}
		// Push starts before the permission outcome is known.
		initPush();

		PackageManager pkgManager = getPackageManager();
		// Each grant is checked through PackageManager for this package name.
		boolean sdCardWritePermission = pkgManager.checkPermission(
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				getPackageName()) == PackageManager.PERMISSION_GRANTED;
		boolean getPhonePermission = pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
		boolean getLocationPermission = pkgManager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED;
		// 如果安卓版本6.0及以上并且没有被授予SD卡写入权限，或缺少电话、定位权限，则请求权限
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& !sdCardWritePermission)
				|| !getPhonePermission || !getLocationPermission) {
			// Storage counts only from Android 6; missing phone or location permission triggers
			// this branch on any version. The flag defaults to true, so the system dialog comes up
			// the first time this branch is reached; later launches go straight to the version
			// check even if still denied.
			shouldRequestPermission = agreementPrefs.getBoolean("requestPermission", true);
			if (shouldRequestPermission) {
				requestStoragePermissions();
				// commit writes synchronously, so the flag is stored before the permission result
				// can arrive.
				agreementPrefs.edit().putBoolean("requestPermission", false).commit();
			}else{
				checkAppVersion();
			}
		} else {
			checkAppVersion();
		}
	}

	private void applyLocale() {
		LocaleUtils.applyLocale(this);
	}

	/**
	 * 请求存储权限
	 */
	private void requestStoragePermissions() {
		// Order matters: onRequestPermissionsResult checks grantResults indices 0, 1 and 2 against
		// this array.
		ActivityCompat.requestPermissions(this,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION }, storagePermissionRequestCode);
	}

	/**
	 * 经纬度变化监听
	 */
	public final LocationListener locationListener = new LocationListener() {
		// 位置发生改变后调用
		public void onLocationChanged(Location location) {
			// Geocoding happens on each callback, and an empty address is still encrypted and
			// stored.
			String address = getAddressFromLocation(location);
			// The key comes from string resources.
			String key = getString(R.string.key);
			String encrypt = CryptoUtil.encrypt(address, key);
			// Overwrites the previous value on every fix.
			encryptedLocation = encrypt;
			Logger.logInfoDefault("位置发生变化：" + encrypt);
		}

		// provider 被用户关闭后调用
		public void onProviderDisabled(String provider) {
		}

		// provider 被用户开启后调用
		public void onProviderEnabled(String provider) {
		}

		// provider 状态变化时调用
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Sends the saved token and appType=0 as query parameters; the reply decides between the
	 * update dialog and routing.
	 */
	private void checkAppVersion(){
		// Defaults to empty here, whereas the callbacks default token to "0" when deciding
		// routing.
		String token = loginPrefs.getString("token", "");
		// A new client per call; the field is kept so onDestroy can cancel by requestTag.
		versionRequester = new ApiClient();
		versionRequester.setShowDialog(false);
		versionRequester.get(this, Version.v16,"version?"+"token="+token+"&appType=0", new ApiClient.Callback() {
			@Override
			public void onError(VolleyError error) {
				// Network or server errors don't block startup; the user is routed as if no update
				// existed.
				String token = loginPrefs.getString("token", "0");
				String userType = loginPrefs.getString("usertype", "0");
				if(token.equals("0")){
					Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
					SplashActivity.this.startActivity(intent);
				}else if(userType.equals("3")){
					Intent intent = new Intent(SplashActivity.this,StoresActivity.class);
					SplashActivity.this.startActivity(intent);
				}else if(userType.equals("2")){
					Intent intent = new Intent(SplashActivity.this,MerchantsActivity.class);
					SplashActivity.this.startActivity(intent);
				}
				SplashActivity.this.finish();
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				ActivityStack.getInstance().remove(SplashActivity.this);
			}

			@Override
			public void onSuccess(String data) {
				// Gson maps the reply into ResponseData; only code 200 with non-null data is
				// examined further.
				Gson gson = new Gson();
				ResponseData upgradeInfo = gson.fromJson(data, ResponseData.class);
				String token = loginPrefs.getString("token", "0");
				String userType = loginPrefs.getString("usertype", "0");
				if(upgradeInfo.getCode() == 200){
					Data versionInfo = upgradeInfo.getData();
					if(versionInfo!=null){
						try {
							// Example: server versionCode 15 with installed 14 shows the dialog;
							// 14 against 14 routes onward.
							if(versionInfo.getVersionCode()>SystemUtils.getVersionCode(SplashActivity.this)){
								showUpdateDialog(versionInfo, userType);
							}else{
								if(token.equals("0")){
									Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
									SplashActivity.this.startActivity(intent);
								}else if(userType.equals("3")){
									Intent intent = new Intent(SplashActivity.this,StoresActivity.class);
									SplashActivity.this.startActivity(intent);
								}else if(userType.equals("2")){
									Intent intent = new Intent(SplashActivity.this,MerchantsActivity.class);
									SplashActivity.this.startActivity(intent);
								}
								SplashActivity.this.finish();
								getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
								ActivityStack.getInstance().remove(SplashActivity.this);
							}
						} catch (Exception e) {
							// Any exception from the version lookup or building the dialog falls
							// back to routing.
							if(token.equals("0")){
								Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
								SplashActivity.this.startActivity(intent);
							}else if(userType.equals("3")){
								Intent intent = new Intent(SplashActivity.this,StoresActivity.class);
								SplashActivity.this.startActivity(intent);
							}else if(userType.equals("2")){
								Intent intent = new Intent(SplashActivity.this,MerchantsActivity.class);
								SplashActivity.this.startActivity(intent);
							}
							SplashActivity.this.finish();
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
							ActivityStack.getInstance().remove(SplashActivity.this);
						}
					}else{
						if(token.equals("0")){
							Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
							SplashActivity.this.startActivity(intent);
						}else if(userType.equals("3")){
							Intent intent = new Intent(SplashActivity.this,StoresActivity.class);
							SplashActivity.this.startActivity(intent);
						}else if(userType.equals("2")){
							Intent intent = new Intent(SplashActivity.this,MerchantsActivity.class);
							SplashActivity.this.startActivity(intent);
						}
						SplashActivity.this.finish();
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						ActivityStack.getInstance().remove(SplashActivity.this);
					}
				}else{
					if(token.equals("0")){
						Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
						SplashActivity.this.startActivity(intent);
					}else if(userType.equals("3")){
						Intent intent = new Intent(SplashActivity.this,StoresActivity.class);
						SplashActivity.this.startActivity(intent);
					}else if(userType.equals("2")){
						Intent intent = new Intent(SplashActivity.this,MerchantsActivity.class);
						SplashActivity.this.startActivity(intent);
					}
					SplashActivity.this.finish();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					ActivityStack.getInstance().remove(SplashActivity.this);
				}
			}
		}, requestTag);
	}

	/**
	 * Returns to onActivityResult with installResultRequestCode when the installer closes.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		//兼容7.0及以上
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// setFlags replaces all flags; the read grant lets the installer open the content Uri.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			//参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致 参数3  共享的文件
			Uri apkUri = FileProvider.getUriForFile(this, "com.veltato.paipaidudit", file);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			// Below Android 7 a plain file Uri is used, which is why downloadApk writes to
			// external files there.
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Started for a result so the routing can continue once the installer finishes.
		startActivityForResult(intent, installResultRequestCode);
	}

	/**
	 * Wraps the base context before anything reads resources, so strings load in the saved
	 * language.
	 */
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleUtils.wrapContext(newBase));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the installer returns, routing happens whatever the resultCode was; returning from
		// the unknown-sources screen retries installApk with the stored apkFile whether or not the
		// permission was granted.
		if (requestCode == installResultRequestCode) {
			String token = loginPrefs.getString("token", "0");
			String userType = loginPrefs.getString("usertype", "0");
			if(token.equals("0")){
				Intent intent = new Intent(this,LoginActivity.class);
				SplashActivity.this.startActivity(intent);
			}else if(userType.equals("3")){
				Intent intent = new Intent(this,StoresActivity.class);
				SplashActivity.this.startActivity(intent);
			}else if(userType.equals("2")){
				Intent intent = new Intent(this,MerchantsActivity.class);
				SplashActivity.this.startActivity(intent);
			}
			finish();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			ActivityStack.getInstance().remove(SplashActivity.this);
		} else if (requestCode == unknownSourcesRequestCode) {
			// 调用系统安装界面
			installApk(apkFile);
		}else if(requestCode == 0x140){
			initServicesAndPermissions();
		}
		// Called after the app's own handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println(123);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Saves the new language and reapplies it; appContext is the value stored by
		// initServicesAndPermissions.
		LocaleUtils.saveLanguage(appContext, newConfig.locale.getLanguage());
		applyLocale();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// API 19 and below get the fullscreen flag, 21 and above get immersive transparent bars;
		// API 20 matches neither branch.
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (currentapiVersion <= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// Translucent flags are cleared so the transparent bar colours set below take effect.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			window.getDecorView().setSystemUiVisibility(flag);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}
		setContentView(R.layout.activity_splash);
		// Each routing path later removes this entry again.
		ActivityStack.getInstance().push(this);
		MobclickAgent.onEvent(this, "startsplashactivity", "应用启动");
		// Login state (token, usertype) and agreement/permission flags sit in separate preference
		// files.
		loginPrefs = getSharedPreferences("inspirytpaipaiduditlogin", MODE_PRIVATE);
		agreementPrefs = getSharedPreferences("showAgreementDialog", MODE_PRIVATE);
		// All startup work waits for onAnimationEnd, so the fade always finishes first.
		final Animation alphaAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_anim);
		View view = findViewById(R.id.rl_anim);
		view.startAnimation(alphaAnim);
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
                // Defaults to true, so the agreement shows on first launch and until it is
                // accepted.
                showAgreementDialog = agreementPrefs.getBoolean("showDialog", true);
				if(showAgreementDialog){
					final AgreementDialog dialog = new AgreementDialog(SplashActivity.this);
					dialog.setCancelable(false);
					dialog.setMessage(getString(R.string.ydxy))
							.setTitleText(getString(R.string.fwxy))
							.setPositiveText("同意")
							.setNegativeHidden(false)
							.setListener(new AgreementDialog.AgreementDialogListener() {
								@Override
								public void onPositiveClick() {
									dialog.dismiss();
									// Stored before initialisation so a crash during setup does
									// not bring the agreement back.
									agreementPrefs.edit().putBoolean("showDialog", false).commit();
									System.out.println(loginPrefs.getBoolean("showDialog", true));
									// Services, permissions and the version check start only after
									// acceptance on this path.
									initServicesAndPermissions();
								}
								@Override
								public void onLinkClick() {
									//隐私政策
									Intent intent = new Intent(SplashActivity.this, WebActivity.class);
									intent.putExtra("web_uri", "https://center.example/app-web/html/privacy-chazhang-cn.html");
									intent.putExtra("web_title", getString(R.string.fwxy));
									startActivity(intent);
								}
								@Override
								public void onNegativeClick() {
									// Declining closes every tracked activity and ends the
									// process.
									dialog.dismiss();
									ActivityStack.getInstance().exitApp();
									System.exit(0);
								}
							}).show();
				}else{
					initServicesAndPermissions();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by tag keeps a late reply from routing from a destroyed activity.
		if (versionRequester != null) {
			versionRequester.cancelAll(requestTag);
			versionRequester = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == storagePermissionRequestCode) {
			// Requires all three grants; any denial, or an empty result from an interrupted
			// request, goes to the rationale dialog.
			if (grantResults.length == 3
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED
					&& grantResults[2] == PackageManager.PERMISSION_GRANTED) {
				checkAppVersion();
			} else {
				MobclickAgent.onEvent(this, "splashactivity_storage_location_permissions", "应用启动存储权限位置权限未授权");
				// Posted through the handler rather than shown directly, so the dialog code lives
				// in one place.
				Message message = messageHandler.obtainMessage(storagePermissionRequestCode, getString(R.string.wsq));
				messageHandler.sendMessage(message);
			}
		} else if (requestCode == appInstallRequestCode) {
			// Granted: installs the stored apkFile.
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				installApk(apkFile);
			} else {
				MobclickAgent.onEvent(this, "splashactivity_appinstall_permissions", "应用启动安装应用权限未授权");
				// Denied: explains, then opens the unknown-sources settings for this package;
				// onActivityResult installs when that screen returns.
				ToastUtils.show(this, R.string.qyxwzyycxaz, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
				// 打开允许安装未知应用界面
				Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, unknownSourcesRequestCode);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Must run after initialize, since turnOnPush acts on the initialised push manager.
	 */
	public void initPush(){
		PushManager.getInstance().initialize(this);
		PushManager.getInstance().turnOnPush(this);
	}
}
