/*
 * Sends GET and POST calls to the bill API with Volley and hands each answer to a Callback. A call
 * builds its URL from the base URL, a type, a method path, the app language and the stored login
 * token, then runs the request on a new queue that stops itself when the request finishes. Answers
 * are checked for HTML/XML pages and for JSON "code" values 502, 1000, 302 and 205, which show a
 * toast and open LoginActivity instead of reaching the callback. The loading dialog, the
 * User-Agent text and the latest queue of each kind live in fields shared by every call on one
 * instance.
 */
package app.net;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.veltato.paipaidudit.LoginActivity;
import com.veltato.paipaidudit.R;
import com.veltato.utils.Logger;
import com.veltato.utils.SystemUtils;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.LoadingDialog;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    private final String logTag = "NetWork";

    /**
     * Read from the "api.url" system property, falling back to the default; type and "/bills/" are
     * appended to it directly, so it must end with "/".
     */
    private final String baseUrl = System.getProperty("api.url", "http://app.service.example/api/");

    //当前调用接口所使用语言
    private String language;

    //当前请求的userAgent
    private StringBuffer userAgent;

    //get请求队列
    private RequestQueue getQueue;
    //post请求队列
    private RequestQueue postQueue;

    public boolean showDialog = true;

    /**
     * Only read when the loading dialog is first built in get; changing it afterwards has no
     * effect on an existing dialog.
     */
    public boolean cancelable = true;

    /**
     * Both methods run on Volley's delivery thread, which is the main thread; onSuccess gets the
     * raw response text, not a parsed object.
     */
    public interface Callback {

        public void onSuccess(String results);

        public void onError(VolleyError error);

    }

    private StringRequest getRequest;
    private StringRequest postRequest;
    private static RequestQueue sharedQueue;

    /**
     * Built lazily by the first get while showDialog is true and then reused by every later call
     * on this instance; post only ever dismisses it.
     */
    private LoadingDialog loadingDialog;


    private static String emptyPrefix = "";

    /**
     * tag marks the request so cancelAll(tag) can drop it; the callback is skipped for the
     * login-related codes and for answers that fail to parse as JSON.
     */
    public void get(final Context context, String type, final String method, final Callback callback, final String tag) {
        if (loadingDialog == null && showDialog) {
            //设置加载框样式
            loadingDialog = new LoadingDialog(context, cancelable, context.getString(R.string.net_jzz));
        }

        if ((loadingDialog != null) && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        //判断当前语言
        language = LocaleUtils.getAppLanguage(context);
        // Any language other than "zh" is sent as "en_us", e.g. "fr" becomes "en_us".
        language = language.equals("zh") ? "zh_cn" : "en_us";

        final String token = context.getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE).getString("token", "");
        // With type "t", method "list?x=1" and token "abc" this gives base +
        // "t/bills/list?x=1&lang=zh_cn&token=abc"; method must already hold a "?" since lang is
        // joined with "&". The token is last so the logged URL can drop it by cutting
        // token.length() characters off the end, leaving "...&token="; an empty token leaves the
        // URL whole.
        final String url = baseUrl + type + "/bills/" + method.replace(" ", "%20") + "&lang=" + language + "&token=" + token;
        //日志中不记录token
        final String loggedUrl = url.substring(0, url.length() - token.length());
        // Each request has a queue of its own, stopped once it has answered so its threads end (newQueue).
        final RequestQueue queue = newQueue(context);
        // Each call overwrites the field, so cancelAll and the listeners below reach only the most
        // recent GET's queue, not this request's own one if another get started since.
        getQueue = queue;
        getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if ((loadingDialog != null) && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        Logger.logInfoForContext(context, "请求：" + loggedUrl + "解析到的：" + response);
                        // An answer containing "<xml", "<html" or "<!DOCTYPE" is treated as a
                        // failed call rather than data.
                        if (response.indexOf("<xml") == -1 && response.indexOf("<html") == -1 && response.indexOf("<!DOCTYPE") == -1) {
                            if (response != null) {
                                try {
                                    // The answer must be a JSON object with an integer "code";
                                    // otherwise the JSONException branch only shows a toast, and
                                    // neither the callback nor cancelAll runs.
                                    int code = new JSONObject(response).getInt("code");
                                    if (code == 502 || code == 1000) {
                                        ToastUtils.show(context, R.string.net_qdl, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                                        Intent loginIntent = new Intent(context, LoginActivity.class);
                                        context.startActivity(loginIntent);
                                    }else if (code == 302) {
                                        ToastUtils.show(context, R.string.net_zhyddl, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                                        Intent loginIntent = new Intent(context, LoginActivity.class);
                                        context.startActivity(loginIntent);
                                    }else if (code == 205) {
                                        ToastUtils.show(context, R.string.net_dlgqqcxdl, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                                        Intent loginIntent = new Intent(context, LoginActivity.class);
                                        context.startActivity(loginIntent);
                                    }else {
                                        callback.onSuccess(response);
                                    }
                                    // Runs after every parsed answer, whether it went to the
                                    // callback or to the login screen.
                                    if (getQueue != null) {
                                        //取消所有的request请求
                                        getQueue.cancelAll(tag);
                                    }
                                } catch (JSONException e) {
                                    ToastUtils.show(context, R.string.net_sjjxyc, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                                }
                            } else {
                                Logger.logInfoForContext(context, "服务器响应失败！");
                                if (getQueue == null) {
                                    return;
                                }
                                //取消所有的request请求
                                getQueue.cancelAll(tag);
                            }
                        } else {
                            // Calls whose method contains "version?token=" get a toast instead of
                            // an onError callback.
                            if (method.indexOf("version?token=") == -1) {
                                callback.onError(new VolleyError());
                            } else {
                                ToastUtils.show(context, R.string.net_qjcwl, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                            }
                            if (getQueue == null) {
                                return;
                            }
                            //取消所有的request请求
                            getQueue.cancelAll(tag);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network failures and timeouts arrive here; the callback is told before
                        // the log line and the toast.
                        if ((loadingDialog != null) && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        callback.onError(volleyError);
                        Logger.logInfoForContext(context, "请求：" + loggedUrl + "VolleyError：" + volleyError.getMessage());
                        // For "version?token=" calls the error still reaches the callback, only
                        // the toast is suppressed.
                        if (method.indexOf("version?token=") == -1) {
                            ToastUtils.show(context, R.string.net_wlycqszwlhcs, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                        }
                        if (getQueue != null) {
                            //取消所有的request请求
                            getQueue.cancelAll(tag);
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();

                // Built once per instance and kept, so it carries the language of the first
                // request that built it even if a later call sees another one.
                if (userAgent == null) {

                    userAgent = new StringBuffer();

                    userAgent.append("AppName");
                    userAgent.append("/");
                    userAgent.append(context.getString(com.umeng.umzid.R.string.app_name));
                    userAgent.append(" ");
                    userAgent.append("AppVersion");
                    userAgent.append("/");
                    userAgent.append("v");
                    userAgent.append(SystemUtils.getVersionName(context));
                    userAgent.append("(");
                    userAgent.append(SystemUtils.getVersionCode(context));
                    userAgent.append(")");
                    userAgent.append(" ");
                    userAgent.append("Phone");
                    userAgent.append("/");
                    userAgent.append(SystemUtils.getBrand());
                    userAgent.append("[");
                    // Spaces and slashes are taken out of the model so it cannot break the
                    // "Name/value" layout, giving e.g. "Phone/Brand[ModelX(13)]".
                    userAgent.append(SystemUtils.getModel().replace(" ", "").replace("/", ""));
                    userAgent.append("(");
                    userAgent.append(SystemUtils.getOsVersion());
                    userAgent.append(")");
                    userAgent.append("]");

                    userAgent.append(" ");
                    userAgent.append("NetType");
                    userAgent.append("/");
                    userAgent.append(SystemUtils.getNetworkState(context));
                    userAgent.append(" ");
                    userAgent.append("Language");
                    userAgent.append("/");
                    userAgent.append(language);
                }

                headers.put("User-Agent", userAgent.toString());
                return headers;
            }
        };
        // 50000 ms timeout with zero retries, so a slow request fails once rather than being sent
        // again.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
        getRequest.setTag(tag);
        getQueue.add(getRequest);
    }

    /**
     * Shares the URL, language, token and code handling of get but never shows the loading dialog,
     * sends params as a form body and always uses the fixed tag "tag".
     */
    public void post(final Context context, String type, final String method, final Map<String, String> params, final Callback callback) {
        //判断当前语言
        language = LocaleUtils.getAppLanguage(context);
        language = language.equals("zh") ? "zh_cn" : "en_us";

        final String token = context.getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE).getString("token", "");
        // Unlike get, spaces in method are sent as they are, not turned into "%20".
        final String url = baseUrl + type + "/bills/" + method + "&lang=" + language + "&token=" + token;
        //日志中不记录token
        final String loggedUrl = url.substring(0, url.length() - token.length());
        // As for get; the answer cleans only its own queue, not a later post's.
        final RequestQueue queue = newQueue(context);
        postQueue = queue;
        // These listeners cancel through the local queue, so a later post cannot redirect them to
        // another queue.
        postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if ((loadingDialog != null) && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        Logger.logInfoForContext(context, "请求：" + loggedUrl + "解析到的：" + response);
                        if (response.indexOf("<xml") == -1 && response.indexOf("<html") == -1 && response.indexOf("<!DOCTYPE") == -1) {
                            if (response != null) {
                                try {
                                    int code = new JSONObject(response).getInt("code");
                                    if (code == 502 || code == 1000) {
                                        ToastUtils.show(context, R.string.net_qdl, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                                        Intent loginIntent = new Intent(context, LoginActivity.class);
                                        context.startActivity(loginIntent);
                                    }else if (code == 302) {
                                        ToastUtils.show(context, R.string.net_zhyddl, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                                        Intent loginIntent = new Intent(context, LoginActivity.class);
                                        context.startActivity(loginIntent);
                                    }else if (code == 205) {
                                        ToastUtils.show(context, R.string.net_dlgqqcxdl, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                                        Intent loginIntent = new Intent(context, LoginActivity.class);
                                        context.startActivity(loginIntent);
                                    } else {
                                        // As in get, codes 502, 1000, 302 and 205 open
                                        // LoginActivity and skip the callback; every other code
                                        // reaches onSuccess.
                                        callback.onSuccess(response);
                                    }
                                    //取消所有的request请求
                                    queue.cancelAll("tag");
                                } catch (JSONException e) {
                                    ToastUtils.show(context, R.string.net_sjjxyc, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                                }
                            } else {
                                Logger.logInfoForContext(context, "服务器响应失败！");
                                //取消所有的request请求
                                queue.cancelAll("tag");
                            }
                        } else {
                            ToastUtils.show(context, R.string.net_qjcwl, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                            //取消所有的request请求
                            queue.cancelAll("tag");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Unlike get, the error toast is shown for every method, and the loading
                        // dialog is left as it is.
                        callback.onError(volleyError);
                        ToastUtils.show(context, R.string.net_wlycqszwlhcs, Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                        Logger.logInfoForContext(context, "请求：" + loggedUrl + "VolleyError：" + volleyError.getMessage());
                        //取消所有的request请求
                        queue.cancelAll("tag");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The caller's map is logged and returned as the form fields that Volley encodes
                // into the body.
                Map<String, String> requestParams = params;

                Logger.logInfoDefault(logTag + requestParams.toString());


                return requestParams;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();

                if (userAgent == null) {

                    userAgent = new StringBuffer();

                    userAgent.append("AppName");
                    userAgent.append("/");
                    userAgent.append(context.getString(com.umeng.umzid.R.string.app_name));
                    userAgent.append(" ");
                    userAgent.append("AppVersion");
                    userAgent.append("/");
                    userAgent.append("v");
                    userAgent.append(SystemUtils.getVersionName(context));
                    userAgent.append("(");
                    userAgent.append(SystemUtils.getVersionCode(context));
                    userAgent.append(")");
                    userAgent.append(" ");
                    userAgent.append("Phone");
                    userAgent.append("/");
                    userAgent.append(SystemUtils.getBrand());
                    userAgent.append("[");
                    userAgent.append(SystemUtils.getModel().replace(" ", "").replace("/", ""));
                    userAgent.append("(");
                    userAgent.append(SystemUtils.getOsVersion());
                    userAgent.append(")");
                    userAgent.append("]");

                    userAgent.append(" ");
                    userAgent.append("NetType");
                    userAgent.append("/");
                    userAgent.append(SystemUtils.getNetworkState(context));
                    userAgent.append(" ");
                    userAgent.append("Language");
                    userAgent.append("/");
                    userAgent.append(language);
                }

                headers.put("User-Agent", userAgent.toString());
                return headers;
            }
        };
        // 500000 ms timeout, ten times the GET timeout, with no retries.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        // A fixed tag, so cancelAll("tag") on the POST queue drops whatever post is pending there.
        postRequest.setTag("tag");
        postQueue.add(postRequest);
    }

    /**
     * A queue for one request, stopped when that request finishes, also when it is cancelled
     * (cancelAll), which its listeners never hear of.
     */
    private static RequestQueue newQueue(Context context) {
        // A fresh queue per request; stopping it in the finished listener ends its worker threads
        // once the request is done.
        final RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // Runs once the request completes, fails or is cancelled, so after any answer this
                // queue takes no more work.
                queue.stop();
            }
        });
        return queue;
    }

    /**
     * 取消所有请求
     */
    public void cancelAll(String tag) {
        // Only the latest GET and POST queues are reached, and a POST is dropped only when tag is
        // "tag".
        if (getQueue != null) {
            getQueue.cancelAll(tag);
        }
        if (postQueue != null) {
            // 取消所有的request请求
            postQueue.cancelAll(tag);
        }
    }

    /**
     * 设置是否显示加载中对话框
     */
    public void setShowDialog(boolean showDialog) {
        // Has no effect on a dialog that was already built; it only decides whether get builds
        // one.
        this.showDialog = showDialog;
    }
}
