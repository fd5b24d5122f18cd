/*
 * Draws a per-store line chart of today's paid, real and refund values, plotted either as amounts
 * or as counts depending on the spinner. A spinner selection calls loadData with the chosen
 * position. loadData fetches today's list for the stored treeId, refills the shared label and
 * entry lists, and then calls renderChart. renderChart builds three styled data sets from those
 * lists and hands the same lists to the marker view. Any request still pending under tag is
 * cancelled in onDestroy.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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
import com.veltato.bean.ResponseStore;
import com.veltato.bean.StoreData;
import com.veltato.bean.Version;
import app.net.ApiClient;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.MyMarkerView;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MerchantsTimeLineActivity  extends AppCompatActivity {
    /**
     * Used both to send each request and to cancel it in onDestroy.
     */
    private final String tag = "MerchantsTimeLineActivity   ";
    private LineChart chart;
    private Spinner modeSpinner;
    private Context context;
    private SharedPreferences prefs;
    private String treeId;
    private ApiClient request;
    private Button backButton;
    /**
     * The four lists run in parallel: the entry with x = i in each series belongs to the store
     * named labels[i], and the marker reads the same lists.
     */
    private ArrayList<String> labels = new ArrayList<>();
    private ArrayList<Entry> payEntries = new ArrayList<>();
    private ArrayList<Entry> realEntries = new ArrayList<>();
    private ArrayList<Entry> refundEntries = new ArrayList<>();
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_merchantstimeline);
        ActivityStack.getInstance().push(this);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        modeSpinner = findViewById(R.id.spinner);
        // The order fixes the mode values: position 0 is amounts and position 1 is counts, which
        // loadData checks as mode == 0.
        String[] modes = {getString(R.string.jyje), getString(R.string.jybs)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, modes);
        modeSpinner.setAdapter(adapter);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner also reports its first selection once it is laid out, so this is where
                // the first load happens; nothing else calls loadData.
                loadData(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        context = this;
        prefs = getSharedPreferences("inspirytpaipaiduditlogin", MODE_PRIVATE);
        labels.clear();

        chart = findViewById(R.id.lineChart);
        Description description = new Description();
        // An empty description stops the chart's default description label from being drawn.
        description.setText("");
        chart.setBorderColor(Color.parseColor("#77666666"));
        chart.setDescription(description);
        // Shown until renderChart first sets data, and kept if the first answer is empty or fails.
        chart.setNoDataText(getString(R.string.zwsj));
        chart.setNoDataTextColor(Color.parseColor("#333333"));
        chart.setDoubleTapToZoomEnabled(false); //双击屏幕不缩放图表
        chart.setDrawGridBackground(false); //不绘制表格背景
        chart.setDrawBorders(true); //设置表格边框可见
        chart.setDragEnabled(true); //表格是否可以拖拽
        // 是否可以触摸和缩放
        chart.setTouchEnabled(true);
        chart.setScaleEnabled(true);
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancelAll(tag);
            request = null;
        }

    }

    /**
     * All four lists are cleared when a non-empty answer arrives, so switching modes never appends
     * to the old series, and until then the chart keeps its labels. treeId is re-read on every
     * call.
     */
    private void loadData(final int mode) {
        treeId= prefs.getString("treeId","");
        request = new ApiClient();
        // %20 is an encoded space, so the range runs from today's date at 00:00:00 to 23:59:59 and
        // covers the whole day.
        request.get(this, Version.v18, "income/list?treeId="+treeId+"&startDate="+ SystemUtils.getCurrentDate()+"%2000:00:00&endDate="+ SystemUtils.getCurrentDate()+"%2023:59:59&tv=2", new ApiClient.Callback() {
            @Override
            public void onSuccess(String result) {
                ResponseStore responseStore = new Gson().fromJson(result, ResponseStore.class);
                if (responseStore.getCode() == 200) {
                    // With code 200 but empty data, the lists are kept and renderChart is not
                    // called, so the previous chart remains drawn.
                    if (responseStore.getData() != null && responseStore.getData().size()>0) {
                        labels.clear();
                        payEntries.clear();
                        realEntries.clear();
                        refundEntries.clear();
                        List<StoreData> datalist = responseStore.getData();
                        for (int i = 0; i < datalist.size(); i++) {
                            labels.add(datalist.get(i).getCustomerName());
                            if(mode == 0){
                                // Fees are plotted in yuan as sent, as the store list shows them.
                                payEntries.add(new Entry(i, (float) (datalist.get(i).getPayFee())));
                                realEntries.add(new Entry(i, (float) (datalist.get(i).getRealFee())));
                                refundEntries.add(new Entry(i, (float) (datalist.get(i).getRefundFee())));
                            }else{
                                payEntries.add(new Entry(i, datalist.get(i).getPayCount()));
                                realEntries.add(new Entry(i, datalist.get(i).getRealCount()));
                                refundEntries.add(new Entry(i, datalist.get(i).getRefundCount()));
                            }

                        }
                        renderChart(mode);
                    }
                } else {
                    // A non-200 code shows the server's message and leaves the lists and chart
                    // unchanged.
                    ToastUtils.show(MerchantsTimeLineActivity.this, responseStore.getMessage(), Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                }
            }

            // Network errors are ignored, so the chart keeps whatever it drew last.
            @Override
            public void onError(VolleyError error) {

            }
        }, tag);
    }

    /**
     * Sets up the axes, the legend and three data sets from the current lists each time it runs,
     * then replaces the chart's data. It expects labels to be non-empty, which loadData ensures
     * before calling it.
     */
    private void renderChart(final int mode) {
        Legend legend = chart.getLegend();
        XAxis xAxis = chart.getXAxis();
        // Held only as a ComponentBase because the right axis only gets a text colour and is then
        // disabled.
        ComponentBase axisRight = chart.getAxisRight();
        YAxis leftAxis = chart.getAxisLeft();

        xAxis.setDrawGridLines(true);
        leftAxis.setDrawGridLines(true);

        // 自定义图例
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);

        // 设置图表额外偏移
        chart.setExtraTopOffset(10f);
        // Extra right offset keeps the last x label and the bezier curve from being clipped at the
        // border.
        chart.setExtraRightOffset(20f);


        // 设置X轴的位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 设置标签在底部显示
        // Dashes are 10 long with 5 gaps and no phase, for both the x and the left axis grid.
        xAxis.enableGridDashedLine(10f, 5f, 0f);
        leftAxis.enableGridDashedLine(10f, 5f, 0f);
        // The left axis is fixed to start at zero rather than at the smallest value, so bars of
        // data compare from a common base.
        leftAxis.setAxisMinimum(0f);

        xAxis.setValueFormatter(new IAxisValueFormatter() { // 设置X轴标签格式化器
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The cast truncates, so 2.7 becomes 2, and the modulo keeps the index in range.
                // With 5 stores, a value of 6 maps to label 1. labels is only emptied and refilled
                // by a non-empty response.
                int index = (int) value % labels.size(); // 使用模运算将X轴值映射到标签索引
                return String.valueOf(labels.get(index)); // 格式化X轴标签
            }
        });

        // A granularity of 1 keeps x labels on whole steps, so each label lines up with one store
        // index.
        xAxis.setGranularity(1f);

        // 设置图例标签的颜色
        legend.setTextColor(Color.parseColor("#666666"));
        // 设置X轴标签的颜色
        xAxis.setTextColor(Color.parseColor("#666666"));
        // 设置Y轴右侧刻度的颜色
        axisRight.setTextColor(Color.parseColor("#666666"));
        // 设置Y轴左侧刻度的颜色
        leftAxis.setTextColor(Color.parseColor("#666666"));
        // 关闭Y轴的右侧刻度
        axisRight.setEnabled(false);

        // All three series use the left axis and the same styling; only the colour and the legend
        // text differ.
        LineDataSet payDataSet = new LineDataSet(payEntries, getString(R.string.sr));
        payDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        payDataSet.setColor(Color.parseColor("#1E90FF"));

        payDataSet.setCircleColor(Color.parseColor("#1E90FF"));
        payDataSet.setLineWidth(2f);
        payDataSet.setCircleRadius(3f);
        // The fill alpha of 65 out of 255 keeps overlapping filled areas readable.
        payDataSet.setFillAlpha(65);
        payDataSet.setDrawFilled(true);
        payDataSet.setDrawCircleHole(false);
        payDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);//曲线模式
        payDataSet.setFillColor(Color.parseColor("#1E90FF"));
        // Value text over the points is hidden; the marker view shows the figures when a point is
        // selected.
        payDataSet.setDrawValues(false);
        payDataSet.setHighLightColor(Color.parseColor("#1E90FF"));
        payDataSet.setDrawHighlightIndicators(false);

        LineDataSet realDataSet = new LineDataSet(realEntries, getString(R.string.ss));
        realDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        realDataSet.setColor(Color.parseColor("#32CD32"));

        realDataSet.setCircleColor(Color.parseColor("#32CD32"));
        realDataSet.setLineWidth(2f);
        realDataSet.setCircleRadius(3f);
        realDataSet.setFillAlpha(65);
        realDataSet.setDrawFilled(true);
        realDataSet.setDrawCircleHole(false);
        realDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);//曲线模式
        realDataSet.setFillColor(Color.parseColor("#32CD32"));
        realDataSet.setDrawValues(false);
        realDataSet.setHighLightColor(Color.parseColor("#32CD32"));
        realDataSet.setDrawHighlightIndicators(false);

        LineDataSet refundDataSet = new LineDataSet(refundEntries, getString(R.string.tk));
        refundDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        refundDataSet.setColor(Color.parseColor("#FFA500"));

        refundDataSet.setCircleColor(Color.parseColor("#FFA500"));
        refundDataSet.setLineWidth(2f);
        refundDataSet.setCircleRadius(3f);
        refundDataSet.setFillAlpha(65);
        refundDataSet.setDrawFilled(true);
        refundDataSet.setDrawCircleHole(false);
        refundDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);//曲线模式
        refundDataSet.setFillColor(Color.parseColor("#FFA500"));
        refundDataSet.setDrawValues(false);
        refundDataSet.setHighLightColor(Color.parseColor("#FFA500"));
        refundDataSet.setDrawHighlightIndicators(false);

        LineData data = new LineData(payDataSet, realDataSet, refundDataSet);
        chart.setData(data);
        // Animates the series along x over 500 ms each time new data is set.
        chart.animateX(500);
        // The marker gets the same list objects, so it shows whatever the last successful load put
        // into them, in the given mode.
        chart.setMarker(new MyMarkerView(this, mode, labels, payEntries, realEntries, refundEntries));
        chart.highlightValue(chart.getHeight(), 0);
        // 刷新图表
        chart.invalidate();
    }
}
