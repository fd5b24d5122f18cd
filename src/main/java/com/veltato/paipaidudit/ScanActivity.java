/*
 * Runs a camera barcode scanner that returns the decoded text to the activity that started it.
 * onCreate wires the zoom and flash controls, initialises CameraManager and calls setupPreview.
 * The preview starts only once a surface exists, from surfaceCreated or from onResume when the
 * surface survived a pause. A CaptureHandler is created after the preview starts and calls back
 * into handleDecode. Each result plays an optional beep; an empty result restarts scanning and a
 * non-empty one is returned as the "result" extra with RESULT_OK. onPause quits the handler and
 * stops the preview, and onDestroy releases the beep player.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.core.scan.camera.CameraManager;
import app.core.scan.decode.CaptureHandler;
import app.core.scan.decode.DecodeFormatManager;
import app.core.scan.util.ScreenHelper;

import com.google.zxing.BarcodeFormat;
import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.Logger;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.VerticalSeekBar;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class ScanActivity extends SwipeBackActivity {
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleUtils.wrapContext(newBase));
	}

	private final long scanInterval = 200l;
	private static final boolean BEEP_ENABLED = true;
	private static final boolean VIBRATE_ENABLED = false;

	private boolean beepEnabled;
	/**
	 * These are used as the left and right channel volumes in setVolume, so the left channel plays
	 * at one tenth of the right.
	 */
	private final float beepVolume = 0.1f;
	private final float fullVolume = 1.0f;
	private MediaPlayer beepPlayer;

	private SurfaceView previewView;
	private boolean surfaceReady = false;

	private final String characterSet = "UTF-8";

	private Vector<BarcodeFormat> decodeFormats;

	private boolean invertColors = false;

	private CameraManager cameraManager;

	private long lastScanTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scan);
		ActivityStack.getInstance().push(this);

		flashCheckBox = (CheckBox) findViewById(R.id.light_cb);
		zoomSeekBar = (VerticalSeekBar) findViewById(R.id.seekBar);
		// Zoom and flash stay disabled until initCamera has started the preview successfully.
		zoomSeekBar.setEnabled(false);
		flashCheckBox.setEnabled(false);
		zoomSeekBar.getThumb().setColorFilter(
				getResources().getColor(R.color.viewfinder_frame),
				PorterDuff.Mode.SRC_ATOP);
		zoomSeekBar.getProgressDrawable().setColorFilter(
				getResources().getColor(R.color.viewfinder_frame),
				PorterDuff.Mode.SRC_ATOP);
		zoomText = (TextView) findViewById(R.id.seekbar_tv);
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						finish();
					}
				});

		zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// The seek bar progress is used directly as the zoom value and label. For example,
				// progress 3 shows "3x" and calls setZoom(3).
				zoomProgress = progress;
				zoomText.setText(zoomProgress + "x");
				CameraManager.getInstance().setZoom(zoomProgress);
			}
		});
		flashCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// The flash is toggled on every change, whatever isChecked is, so the box
						// and the light stay paired only while each change toggles once.
						CameraManager.getInstance().toggleFlash();
					}
				});

		ScreenHelper.setup(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// 初始化 CameraManager
		CameraManager.init(getApplicationContext());
		// 二维码、条形码格式的载入
		setupPreview();
	}

	private CheckBox flashCheckBox;
	private int maxZoom = 0;
	private int zoomProgress = 0;
	private VerticalSeekBar zoomSeekBar;
	private TextView zoomText;

	/**
	 * If startPreview or any later step throws, the method returns early. The controls then stay
	 * disabled, the notice view stays visible and no CaptureHandler exists, so nothing is decoded.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.getInstance().startPreview(surfaceHolder);
			maxZoom = CameraManager.getInstance().getMaxZoom();
			zoomProgress = CameraManager.getInstance().getZoom();
			// A maximum zoom of 0 keeps the zoom panel hidden.
			if (maxZoom != 0) {
				findViewById(R.id.seekbar_view).setVisibility(View.VISIBLE);
				zoomSeekBar.setMax(maxZoom);
				zoomSeekBar.setEnabled(true);
				zoomSeekBar.setProgress(zoomProgress);
				zoomText.setText(zoomProgress + "x");
			}
			flashCheckBox.setEnabled(true);
			findViewById(R.id.accredit_tv).setVisibility(View.GONE);

		} catch (Exception exception) {
			return;
		}
		// The handler is created only when absent. onPause nulls it, so each resume that reaches
		// this point builds a new one.
		if (captureHandler == null) {

			captureHandler = new CaptureHandler(this, decodeFormats,
					characterSet);
		}
	}

	private CaptureHandler captureHandler;
	private List<String> resultList;
	private ListView historyList;
	private DrawerLayout drawerLayout;
	private ImageView flashIcon;
	private boolean cameraReady = true;

	protected static final String TAG = "ScanActivity.class   ";

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (captureHandler != null) {
			// The handler is quit and dropped before the preview stops, so decoding ends before
			// the camera frames do.
			captureHandler.quit();
			captureHandler = null;
		}
		// Unchecking fires the listener only if the box was checked. That toggles the flash once
		// more, so it is off before the preview stops.
		flashCheckBox.setChecked(false);
		 if (CameraManager.getInstance() != null) {
			 CameraManager.getInstance().stopPreview();
		 }
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Paused but not stopped: the surface survived, so surfaceCreated() won't restart what
		// onPause stopped.
		if (surfaceReady) {
			initCamera(previewView.getHolder());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (beepPlayer != null) {
			// The prepared beep player is kept for the whole activity life and released only here.
			beepPlayer.release();
			beepPlayer = null;
		}
	}

	private void setupPreview() {
		cameraReady = true;

		// 扫描相关初始化
		cameraManager = CameraManager.getInstance();
		// Without a CameraManager instance, setup stops here. No formats are set, the surface is
		// not watched and no beep is prepared.
		if (cameraManager == null) {
			return;
		}
		// Decoding covers one-dimensional barcodes, QR codes and Data Matrix.
		decodeFormats = new Vector<BarcodeFormat>();
		decodeFormats.addAll(DecodeFormatManager.oneDFormats);
		decodeFormats.addAll(DecodeFormatManager.qrCodeFormats);
		decodeFormats.addAll(DecodeFormatManager.dataMatrixFormats);

		CameraManager.getInstance().setInvertColors(invertColors);

		previewView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = previewView.getHolder();
		previewView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (cameraManager != null) {
					cameraManager.focusOnTouch(ScanActivity.this, event,
							new Camera.AutoFocusCallback() {

								@Override
								public void onAutoFocus(boolean success,
														Camera camera) {

								}
							});
				}
				// Returning false leaves the touch unconsumed. Tapping only requests focus, and
				// the focus result is ignored.
				return false;
			}
		});
		if (surfaceReady) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(new SurfaceHolder.Callback() {

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					// Clearing the flag lets the next surfaceCreated start the camera again.
					surfaceReady = false;
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					// The flag check keeps a repeated surfaceCreated from starting the camera
					// twice.
					if (!surfaceReady) {
						surfaceReady = true;
						initCamera(holder);
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
										   int width, int height) {

				}
			});
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is enabled only in normal ringer mode, so silent and vibrate modes create no
		// player.
		beepEnabled = audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;

		// 初始化 Beep声
		initBeep();
	}

	private void initBeep() {
		if (!BEEP_ENABLED) {
			beepEnabled = false;
		}
		// The player is built once and reused. An IOException while loading leaves it null, which
		// makes playBeep do nothing.
		if (beepEnabled && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				beepPlayer.setVolume(beepVolume, fullVolume);

				beepPlayer.prepare();

			} catch (IOException e) {
				beepPlayer = null;
			}
		}
	}

	private void playBeep() {
		if (beepEnabled && beepPlayer != null) {
			beepPlayer.start();
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Rewinding after each play lets the next start() play the beep from the beginning.
			mp.seekTo(0);

		}
	};

	public CameraManager getCameraManager() {
		// Returns the instance captured in setupPreview, which is null if CameraManager had none.
		return cameraManager;
	}

	public void handleDecode(String result, String typeName) {
		// The beep plays before the result is checked, so even an empty decode beeps.
		playBeep();
		if (TextUtils.isEmpty(result)) {
			ToastUtils.show(this, R.string.smsb, Toast.LENGTH_SHORT, ToastStyle.NORMAL);
			// An empty result shows a toast and keeps the scanner running instead of finishing.
			if (captureHandler != null) {
				captureHandler.restartScan();
			}
		} else
			handleScanResult(result, typeName);
	}

	private void handleScanResult(String result, String typeName) {

		Logger.logError(result + "----handleScanResult---" + typeName);
		// The launching intent is reused as the result intent, so its existing extras go back to
		// the caller along with "result".
		Intent intent = getIntent();
		intent.putExtra("result", result);
		ScanActivity.this.setResult(RESULT_OK, intent);
		finish();
	}

	public static int scanCount = 0;

}
