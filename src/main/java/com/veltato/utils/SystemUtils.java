/*
 * Static helpers with no shared state. They format dates from the system clock in the default time
 * zone, format money in yuan with two decimals, and query the device, network and package. The
 * date helpers create a new SimpleDateFormat on every call, so no formatter instance is shared
 * between threads.
 */
package com.veltato.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期、金额、设备与应用信息的静态工具。日期字符串用 yyyy-MM-dd / HH:mm:ss，调用方自行拼接 "%20"。
 */
public class SystemUtils {

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** 当天日期，yyyy-MM-dd */
    public static String getCurrentDate() {
        return format("yyyy-MM-dd", new Date());
    }

    /** 当前时刻，HH:mm:ss */
    public static String getCurrentTime() {
        return format("HH:mm:ss", new Date());
    }

    /** 用在文件名里，所以不含冒号和空格 */
    public static String getCurrentDateTime() {
        return format("yyyy-MM-dd-HH-mm-ss", new Date());
    }

    public static String getCurrentDateTimeStamp() {
        // Uses the same layout as toCalendar and formatTimestamp, so its output parses back
        // through toCalendar.
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 两位月份，如 "05" */
    public static String getCurrentMonth() {
        return format("MM", new Date());
    }

    /** 两位日，如 "09" */
    public static String getCurrentDay() {
        return format("dd", new Date());
    }

    /** 今天往前 days 天的日期，yyyy-MM-dd */
    public static String getDateOffset(int days) {
        Calendar calendar = Calendar.getInstance();
        // A negative days value moves forward instead; Calendar.add carries across month and year
        // ends, and 0 gives today.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return format("yyyy-MM-dd", calendar.getTime());
    }

    /** month 从 1 开始，返回该月最后一天，yyyy-MM-dd */
    public static String getMonthEndDate(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months start at 0, hence month - 1; getActualMaximum then gives 28, 29, 30 or
        // 31 for that year and month, so month 4 gives day 30.
        calendar.set(year, month - 1, 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format("yyyy-MM-dd", calendar.getTime());
    }

    /** 把 yyyy-MM-dd HH:mm:ss 解析成日历并加 days 天；解析失败时取当前时间 */
    public static Calendar toCalendar(String date, int days) {
        Calendar calendar = Calendar.getInstance();
        // If parsing fails, the calendar keeps the current time and the days are still added, so
        // callers get a date relative to now rather than an exception.
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    public static String formatCalendar(String pattern, Calendar calendar) {
        return format(pattern, calendar.getTime());
    }

    /** 按 from 解析再按 to 输出；解析失败时原样返回 */
    public static String convertDateFormat(String date, String from, String to) {
        try {
            // The parsed value is reformatted in full; for example, going from "yyyy-MM-dd
            // HH:mm:ss" to "MM-dd" keeps only the month and day.
            return format(to, new SimpleDateFormat(from).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** 补零："2024-5-3" 变成 "2024-05-03" */
    public static String normalizeDate(String date) {
        return convertDateFormat(date, "yyyy-M-d", "yyyy-MM-dd");
    }

    /** 毫秒时间戳，yyyy-MM-dd HH:mm:ss */
    public static String formatTimestamp(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", new Date(millis));
    }

    public static String formatTimeMillis(String pattern, long millis) {
        return format(pattern, new Date(millis));
    }

    /** 元，两位小数，无千分位 */
    public static String formatYuan(double yuan) {
        // Locale.US keeps the decimal point a dot under every device language, and %.2f rounds
        // half up, so 0.125 prints as "0.13".
        return String.format(Locale.US, "%.2f", yuan);
    }

    /** 分转元，两位小数 */
    public static String formatFenToYuan(float fen) {
        // The float is widened to double before dividing, so only the float's own precision limits
        // the result; for example, 1999f fen gives "19.99".
        return formatYuan(fen / 100d);
    }

    /** int 分不经 float，大额不丢精度 */
    public static String formatFenToYuan(int fen) {
        return formatYuan(fen / 100d);
    }

    /** 分转元的纯数字文本（给 Float.valueOf 用） */
    public static String formatDecimal(long fen) {
        // For example, 5 fen gives "0.05" and 123456 fen gives "1234.56".
        return formatYuan(fen / 100d);
    }

    /** 笔数等整数值 */
    public static String toIntString(double value) {
        // Math.round rounds half up to a long, so 2.5 gives "3" and 2.4 gives "2".
        return String.valueOf(Math.round(value));
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 当前网络类型名，如 WIFI、MOBILE；无网络时为 NONE */
    public static String getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network that is not yet connected all report
        // "NONE".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values; for
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 11 位大陆手机号 */
    public static boolean isValidPhoneNumber(String phone) {
        // matches needs the whole string to fit: a 1, then 3 to 9, then nine more digits; so "12"
        // followed by nine digits fails, as does any 12-digit string, and null gives false.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
