/*
 * Charts today's order totals for each device passed in the intent, one point per device on three
 * lines: paid, failed and refunded amounts. onCreate collects the serial numbers and styles the
 * empty chart, then startLoading clears the shared label and entry lists, shows a progress dialog
 * and requests index 0. Each code-200 response appends its points to those lists and requests the
 * next device. completedRequests counts responses, and when it equals the number of serial
 * numbers, setupChart builds the data sets from the shared lists and the dialog closes. onDestroy
 * cancels pending requests by logTag.
 */
package com.veltato.paipaidudit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.gson.Gson;
import com.veltato.bean.DeviceList;
import com.veltato.bean.ResponseData;
import com.veltato.bean.Version;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.MyMarkerView;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备时间线
 */
public class DevicesTimeLineActivity extends AppCompatActivity {

	private Context context;
	/**
	 * Taken from the "deviceList" intent extra; only each device's serial number is used, copied
	 * into serialNums in the same order.
	 */
	private ArrayList<DeviceList> devices;
	private SharedPreferences prefs;
	private Button backButton;
	/**
	 * Read from the "customerId" preference, "" when absent, and sent with every history request.
	 */
	private String customerId;
	private LineChart lineChart;
	/**
	 * labels collects the serial number of each device whose response had a list, one x-axis label
	 * each. The three entry lists hold one point per such device, with x equal to that
	 * device's index.
	 */
	private ArrayList<String> labels = new ArrayList<>(),serialNums = new ArrayList<>();
	private ArrayList<Entry> paidEntries = new ArrayList<Entry>(), failedEntries = new ArrayList<Entry>(), refundEntries = new ArrayList<>();

	/**
	 * Holds only the most recent client, because each loadOrderHistory call replaces it; onDestroy
	 * cancels through it using logTag.
	 */
	private ApiClient request;

	/**
	 * Tag passed with every request and to cancelAll in onDestroy.
	 */
	private final String logTag = "DevicesTimeLineActivity   ";

	/**
	 * Created in startLoading. It is dismissed on a network error, on a non-200 code, or after the
	 * chart is built.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Raised at the start of every onSuccess, before the response code is checked.
	 */
	private int completedRequests;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleUtils.wrapContext(newBase));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clearing the fullscreen flag keeps the status bar visible on this screen.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_devicestimeline);
		ActivityStack.getInstance().push(DevicesTimeLineActivity.this);

		// The extra must be present and hold at least one device: the loop below reads it, and
		// startLoading reads element 0 of serialNums.
		devices = (ArrayList<DeviceList>) getIntent().getSerializableExtra("deviceList");
		for(int i = 0 ; i < devices.size(); i++){
			serialNums.add(devices.get(i).getSerialNum());
		}

		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		context = DevicesTimeLineActivity.this;

		prefs = getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);
		customerId = prefs.getString("customerId", "");

		lineChart = (LineChart) findViewById(R.id.lineChart);
		// An empty description text keeps the chart from drawing a description label.
		Description description = new Description();
		description.setText("");

		lineChart.setBorderColor(Color.parseColor("#77666666"));
		lineChart.setDescription(description);
		// This text shows until setupChart gives the chart data, and it stays if the chain ends
		// early.
		lineChart.setNoDataText(getString(R.string.zwsj));
		lineChart.setNoDataTextColor(Color.parseColor("#333333"));
		lineChart.setDoubleTapToZoomEnabled(false);
		lineChart.setDrawGridBackground(false);
		lineChart.setDrawBorders(true);
		lineChart.setDragEnabled(true);
		lineChart.setTouchEnabled(true);
		lineChart.setScaleEnabled(true);
		lineChart.setScaleXEnabled(true);
		lineChart.setScaleYEnabled(true);

		// Runs last because the first request needs context and customerId, and its results go
		// into the chart configured above.
		startLoading();

	}

	/**
	 * Requests run one at a time. Each code-200 response starts the request for the next index, so
	 * points are appended in device order. Any other code shows the message and ends the chain, so
	 * the chart is not built; it and a network error take the loading dialog away.
	 */
	private void loadOrderHistory(final int index, final String serialNum, String payType, String orderNo){
		// The client's own dialog is turned off because the activity's progress dialog covers the
		// whole chain of requests.
		request = new ApiClient();
		request.showDialog = false;
		// Both dates are today from SystemUtils, with %20 as an encoded space before the time, so
		// the range runs from 00:00:00 to 23:59:59. payType is prefixed to the start date and
		// every caller passes "". A page size of 200000 asks for the whole day in one page.
		request.get(context, Version.v11, "order/history?serialNum=" + serialNum + "&customerId=" + customerId + "&startDate=" + payType + SystemUtils.getCurrentDate() + "%2000:00:00" + "&endDate=" + SystemUtils.getCurrentDate() + "%2023:59:59" + "&pageIndex=1&pageSize=200000", new ApiClient.Callback() {

			@Override
			public void onSuccess(String data) {
				// Counted before the code check, so a non-200 reply also counts.
				completedRequests++;
				ResponseData responseData = new Gson().fromJson(data, ResponseData.class);
				if (responseData.getCode() == 200) {
					// When data or its list is missing, this device gets no label and no points,
					// but the chain still moves to the next device.
					if(responseData.getData() != null && responseData.getData().getList() != null){
						List<DeviceList> list = responseData.getData().getList();
						labels.add(serialNum);
						// An empty list still plots the device, as zero on all three lines.
						if(responseData.getData().getList().size() == 0){
							paidEntries.add(new Entry(index, 0));
							failedEntries.add(new Entry(index, 0));
							refundEntries.add(new Entry(index, 0));
						}else{
							// Slot 0 sums payFee for status 1, slot 1 sums payFee for status 2,
							// and slot 2 sums refundFee for status 3. Other statuses are ignored.
							long [] sums = new long [3];
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getOrderStatus() == 1){
									sums[0] = (long) (sums[0] + list.get(i).getPayFee());
								} else if (list.get(i).getOrderStatus() == 2){
									sums[1] = (long) (sums[1] + list.get(i).getPayFee());
								} else if (list.get(i).getOrderStatus() == 3){
									sums[2] = (long) (sums[2] + list.get(i).getRefundFee());
								}
							}
							// Sums are divided by 100 for display. For example, pay fees of 1000
							// and 250 give sums[0] = 1250 and a paid point at 12.5.
							paidEntries.add(new Entry(index, sums[0]/100F));
							failedEntries.add(new Entry(index, sums[1]/100F));
							refundEntries.add(new Entry(index, sums[2]/100F));
						}
					}

					// The next device is requested only from here, after this one's points are
					// stored, which keeps x values and list order in step.
					if(index != serialNums.size() - 1){
						loadOrderHistory(index + 1, serialNums.get(index + 1), "", "");
					}

					// With n devices, the last code-200 response raises the count to n, so the
					// chart is built once, 200 ms later.
					if(serialNums.size() == completedRequests){
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								setupChart();
								progressDialog.dismiss();
							}
						}, 200);
					}
				} else {
					ToastUtils.show(DevicesTimeLineActivity.this, responseData.getMessage(), Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
					// A non-200 code stops the chain here, so later devices are never requested
					// and the chart keeps its no-data text.
					progressDialog.dismiss();
				}
			}

			@Override
			public void onError(VolleyError error) {
				// A network error likewise ends the chain without drawing the chart.
				progressDialog.dismiss();
			}
		}, logTag);
	}
	
	/**
	 * 配置图表
	 */
	private void setupChart() {
		Legend legend = lineChart.getLegend();
		XAxis xAxis = lineChart.getXAxis();
		// Only text color and visibility are set on the right axis, so it is held as a
		// ComponentBase.
		ComponentBase rightAxis = lineChart.getAxisRight();
		YAxis leftAxis = lineChart.getAxisLeft();

		xAxis.setDrawGridLines(true);
		leftAxis.setDrawGridLines(true);

		legend.setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);
		
		lineChart.setExtraTopOffset(10f);
		lineChart.setExtraLeftOffset(5f);
		lineChart.setExtraRightOffset(28f);

		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.enableGridDashedLine(10f, 5f, 0f);
		leftAxis.enableGridDashedLine(10f, 5f, 0f);
		// The left axis is fixed to start at 0.
		leftAxis.setAxisMinimum(0);
		xAxis.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// The modulo keeps any x value inside labels, which must not be empty. Labels
				// longer than 8 characters keep only their first and last four, so "ABCD1234XYZ"
				// becomes "ABCD...4XYZ".
				String result = labels.get(((int)value) % labels.size()) + "";
				int length = result.length();
				if(length > 8){
					result = result.substring(0,4) + "..." + result.substring(result.length()-4,length);
				}
				return result;
			}
		});
		// A granularity of 1 keeps x labels on whole indices, one label per device.
		xAxis.setGranularity(1f);

		legend.setTextColor(Color.parseColor("#666666"));//设置“图表”字体颜色
		xAxis.setTextColor(Color.parseColor("#666666"));//设置X轴上字体颜色
		rightAxis.setTextColor(Color.parseColor("#666666"));//设置右Y轴上字体颜色
		leftAxis.setTextColor(Color.parseColor("#666666"));//设置左Y轴上字体颜色
		// With the right axis hidden, all three sets are drawn against the left axis.
		rightAxis.setEnabled(false);
		
		// 新建一条线
		LineDataSet paidLineDataSet = new LineDataSet(paidEntries, getString(R.string.sr));

		// All three data sets share one style: left axis, line width 2, radius-3 circles without
		// holes, fill at alpha 65, horizontal Bézier curves, and no value text or highlight lines.
		// They differ only in color and legend string.
		paidLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
		paidLineDataSet.setColor(Color.parseColor("#1E90FF"));
		paidLineDataSet.setCircleColor( Color.parseColor("#1E90FF"));
		paidLineDataSet.setLineWidth(2f);
		paidLineDataSet.setCircleRadius(3f);
		paidLineDataSet.setFillAlpha(65);
		paidLineDataSet.setDrawFilled(true);
		paidLineDataSet.setDrawCircleHole(false);
		paidLineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
		paidLineDataSet.setFillColor(Color.parseColor("#1E90FF"));
		paidLineDataSet.setDrawValues(false);//禁用曲线所在点的数据显示
		paidLineDataSet.setHighLightColor(Color.parseColor("#1E90FF"));//设置十字标记线的颜色
		paidLineDataSet.setDrawHighlightIndicators(false);//十字标记

		LineDataSet failedLineDataSet = new LineDataSet(failedEntries, getString(R.string.sb));
		failedLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
		failedLineDataSet.setColor(Color.parseColor("#F81822"));
		failedLineDataSet.setCircleColor( Color.parseColor("#F81822"));
		failedLineDataSet.setLineWidth(2f);
		failedLineDataSet.setCircleRadius(3f);
		failedLineDataSet.setFillAlpha(65);
		failedLineDataSet.setDrawFilled(true);
		failedLineDataSet.setDrawCircleHole(false);
		failedLineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
		failedLineDataSet.setFillColor(Color.parseColor("#F81822"));
		failedLineDataSet.setDrawValues(false);//禁用曲线所在点的数据显示
		failedLineDataSet.setHighLightColor(Color.parseColor("#F81822"));//设置十字标记线的颜色
		failedLineDataSet.setDrawHighlightIndicators(false);//十字标记

		LineDataSet refundLineDataSet = new LineDataSet(refundEntries, getString(R.string.tk));
		refundLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
		refundLineDataSet.setColor(Color.parseColor("#FFA500"));
		refundLineDataSet.setCircleColor( Color.parseColor("#FFA500"));
		refundLineDataSet.setLineWidth(2f);
		refundLineDataSet.setCircleRadius(3f);
		refundLineDataSet.setFillAlpha(65);
		refundLineDataSet.setDrawFilled(true);
		refundLineDataSet.setDrawCircleHole(false);
		refundLineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
		refundLineDataSet.setFillColor(Color.parseColor("#FFA500"));
		refundLineDataSet.setDrawValues(false);//禁用曲线所在点的数据显示
		refundLineDataSet.setHighLightColor(Color.parseColor("#FFA500"));//设置十字标记线的颜色
		refundLineDataSet.setDrawHighlightIndicators(false);//十字标记

		// The order here sets the drawing order: paid, then refund, then failed. The marker gets
		// the raw lists and labels separately.
		LineData lineData = new LineData(paidLineDataSet, refundLineDataSet, failedLineDataSet);
		// Setting the data replaces the no-data text.
		lineChart.setData(lineData);
		lineChart.animateX(500);
		// The marker gets the same list objects the data sets were built from.
		lineChart.setMarker(new MyMarkerView(this, labels, paidEntries, failedEntries, refundEntries));

		lineChart.highlightValue(lineChart.getHeight(), 0);
		lineChart.invalidate();
	}

	private void startLoading(){
		// serialNums is left untouched; it is filled once in onCreate.
		labels.clear();
		paidEntries.clear();
		failedEntries.clear();
		refundEntries.clear();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getString(R.string.net_jzz));
		progressDialog.show();
		// Only index 0 starts here; each later index is requested by loadOrderHistory itself.
		loadOrderHistory(0,serialNums.get(0),"","");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (request != null) {
			request.cancelAll(logTag);
			request = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics pause, paired with the resume call in onResume.
		MobclickAgent.onPause(this);// 友盟统计
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
