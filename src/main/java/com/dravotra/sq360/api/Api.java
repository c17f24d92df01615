/*
 * Static gateway to the backend over Volley. The endpoint methods take the current time in whole
 * seconds, sign it with MD5.getSign, build a JsonObjectRequest against HOST plus a path, and queue
 * it on the App request queue under a string tag that the cancel methods later match. There are
 * two signing schemes. Calls made before login sign the seconds rotated left by one bit. Later
 * calls read loginToken and loginPhone from SharedPreferencesUtils and sign token, phone and
 * seconds joined together. GET calls put token, sign and timespan in the query string, POST calls
 * send a JSON body through an overridden getBody, and results return through the listener
 * interfaces.
 */
package com.dravotra.sq360.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravotra.sq360.app.App;
import com.dravotra.sq360.utils.MD5;
import com.dravotra.sq360.utils.SharedPreferencesUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Api
 */
public class Api {

    /**
     * Base URL, which the sq360.api.host system property can override. Every path below starts
     * with "/" and is appended by plain concatenation, so the host value must not end with a
     * slash.
     */
    private static final String HOST = System.getProperty("sq360.api.host", "https://api.example");

    /**
     * The public paths can be passed as url to request(), which puts HOST in front of them.
     */
    public static final String PATH_OPEN_SHOP = "/mobile/home/shop";

    /**
     * Used only by login().
     */
    private static final String URL_USERS_LOGIN = "/v1/users/login";

    public static final String URL_USERS_REGISTER = "/v1/users/register";

    /**
     * Used only by postCode().
     */
    private static final String URL_USERS_CODE = "/v1/users/send_captcha";

    public static final String URL_HOME_SEND_MESSAGE = "/v1/home/rc_message";

    public static final String URL_HOME_RONGIM_USERINFO = "/v1/home/rc_user";

    public static final String URL_SPLASH_HAS_OPENED = "/v1/home/if_application";

    /**
     * Used only by getMainData().
     */
    private static final String URL_HOME = "/v1/home";

    /**
     * Used only by improveInformation().
     */
    private static final String URL_TASKS_INFORMATION = "/v1/tasks/update_user";

    /**
     * Used only by getTasksData().
     */
    private static final String URL_TASKS_LIST = "/v1/tasks";

    /**
     * Used only by getVideoTaskLink().
     */
    private static final String URL_TASKS_VIDEO = "/v1/tasks/video_task_link";

    /**
     * Used only by getJoinTeamData().
     */
    private static final String URL_TASKS_JOIN_TEAM = "/v1/tasks/task_three_qq_qun";

    /**
     * Return codes of getNetworkType. NO_NETWORK also covers a connected network of any type other
     * than mobile or Wi-Fi.
     */
    public static final int NO_NETWORK = -1;

    public static final int WIFI_NETWORK = 1;

    /**
     * Any mobile connection whose extra info is null or is not "cmnet".
     */
    public static final int WAP_NETWORK = 2;

    /**
     * A mobile connection whose extra info equals "cmnet", ignoring case.
     */
    public static final int NET_NETWORK = 3;

    private static final String TAG = Api.class.getSimpleName();

    public static final int GUIDE_PAGE = 1;

    public static final int LOGIN_PAGE = 2;

    public static final int REGISTER_PAGE = 3;

    public static final int INFORMATION_PAGE = 4;

    public static final int NEWMAIN_PAGE = 5;

    public static final int MAIN_PAGE = 6;

    /**
     * Posts the phone, the MD5.getLoginEncryptPwd form of the password and a time signature under
     * the tag "login", so cancelAllLogin can drop it while it is pending. On success loginListener
     * receives the raw response JSON, and on an HTTP error it receives the status code and the
     * body. loginListener may be null.
     */
    public static void login(final Context context, String phone, String password, final LoginListener loginListener) {
        // Filled before the request is queued and read later by the getBody override. The
        // reference is final so the anonymous subclass can capture it.
        final StringBuffer requestBody = new StringBuffer();
        // While the millisecond clock has 13 digits, its first 10 digits are whole seconds. For
        // example, 1234567890123 becomes "1234567890".
        String data = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        long timespan = Long.parseLong(data);
        // For a positive long below 2^62, rotating left by one equals doubling. So 1234567890
        // gives the signed plaintext "2469135780".
        String plainText = String.valueOf(Long.rotateLeft(timespan, 1));
        try {
            String sign = MD5.getSign(plainText);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("sign", sign);
            // timespan goes out as a JSON number holding the unrotated seconds, not the rotated
            // plaintext.
            jsonObject.put("timespan", timespan);
            jsonObject.put("password", MD5.getLoginEncryptPwd(password));

            requestBody.append(jsonObject.toString());

            // the request body carries the encrypted password, so it is not logged
            Log.v(TAG, "----------login---------");
        } catch (Exception e) {
            // If signing or JSON building throws, the buffer stays empty and getBody returns null.
            // The POST is still queued, with no body.
            e.printStackTrace();
        }
        // Built without a JSON argument, so the body comes only from the getBody override below.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, HOST + URL_USERS_LOGIN, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d(TAG, jsonObject.toString());
                if (loginListener != null) {
                    loginListener.onSuccess(jsonObject);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, volleyError.getMessage(), volleyError);
                // The toast appears only when getNetworkType returns NO_NETWORK at the moment of
                // the error. It is independent of the listener call below.
                if (Api.getNetworkType(context) == Api.NO_NETWORK) {
                    Toast.makeText(context, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT ).show();
                }
                // networkResponse is null for failures without an HTTP reply, such as timeouts or
                // refused connections. In those cases onFail is not called and the caller gets no
                // callback at all.
                if (loginListener != null && volleyError.networkResponse != null) {
                    // The error body bytes are decoded with the platform default charset.
                    loginListener.onFail(volleyError.networkResponse.statusCode, new String(volleyError.networkResponse.data));
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                // getParamsEncoding is Volley's request encoding, UTF-8 unless overridden, so this
                // header matches the utf-8 bytes that getBody produces.
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() {
                byte[] body = null;
                try {
                    // An empty buffer yields a null body rather than an empty array.
                    body = !TextUtils.isEmpty(requestBody.toString()) ? requestBody.toString().getBytes("utf-8") : null;
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody,
                            "utf-8");
                }
                return body;
            }
        };
        // The tag must stay equal to the string that cancelAllLogin cancels.
        App.getInstance().addToRequestQueue(jsonObjectRequest, "login");
    }

    /**
     * Reads the KEY entry from this package's manifest meta-data. Returns null when context is
     * null, the package lookup fails, there is no meta-data bundle, or the entry is absent or not
     * a string.
     */
    public static String getChannnel(Context context) {
        String ret = null;
        String KEY = "UMENG_CHANNEL";
        if (context == null || TextUtils.isEmpty(KEY)) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (null != packageManager) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (null != applicationInfo && applicationInfo.metaData != null) {
                    ret = applicationInfo.metaData.getString(KEY);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Asks for a verification code for phone under the tag "code", signed from the rotated seconds
     * exactly as login is. On success the listener receives the response's "success" field as a
     * string, or "" when it is missing.
     */
    public static void postCode(final Context context, final String phone, final VerificationCodeListener verificationCodeListener) {
        final StringBuffer requestBody = new StringBuffer();
        String data = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        long timespan = Long.parseLong(data);
        String plainText = String.valueOf(Long.rotateLeft(timespan, 1));
        try {
            String sign = MD5.getSign(plainText);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("sign", sign);
            jsonObject.put("timespan", timespan);

            // As in login, a signing failure leaves the buffer empty and the POST is still queued
            // without a body.
            requestBody.append(jsonObject.toString());

            // Unlike login, the full request JSON is logged here.
            Log.v(TAG, "----------postCode---------" + jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, HOST + URL_USERS_CODE, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.v("postCode::onResponse", jsonObject.toString());
                if (Api.getNetworkType(context) == Api.NO_NETWORK) {
                    Toast.makeText(context, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                }
                if (verificationCodeListener != null) {
                    verificationCodeListener.onSuccess(jsonObject.optString("success"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // No toast on this error path; the listener is told only when an HTTP response
                // exists.
                Log.e(TAG, volleyError.getMessage(), volleyError);
                if (verificationCodeListener != null && volleyError.networkResponse != null) {
                    verificationCodeListener.onFail(volleyError.networkResponse.statusCode, new String(volleyError.networkResponse.data));
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() {
                byte[] body = null;
                try {
                    body = !TextUtils.isEmpty(requestBody.toString()) ? requestBody.toString().getBytes("utf-8") : null;
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody,
                            "utf-8");
                }
                return body;
            }
        };
        // The tag must stay equal to one of the strings that cancelAllRegister cancels.
        App.getInstance().addToRequestQueue(jsonObjectRequest, "code");
    }

    /**
     * Fetches the home payload with a token-signed GET and passes the whole response JSON to
     * mainDataListener. If building the signature throws, nothing is queued and neither callback
     * fires.
     */
    public static void getMainData(final Context context, final MainDataListener mainDataListener) {
        String data = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        long timespan = Long.parseLong(data);
        // Login state comes from preferences. The phone is signed but not sent.
        String loginPhone = SharedPreferencesUtils.getInstance().getString(context, "loginPhone");
        String loginToken = SharedPreferencesUtils.getInstance().getString(context, "loginToken");
        try {
            // The sign covers token, then phone, then seconds. For example, token "t", phone "p"
            // and 1234567890 produce the plaintext "tp1234567890".
            String sign = MD5.getSign(loginToken + loginPhone + timespan);
            JSONObject getJsonObject = new JSONObject();
            getJsonObject.put("sign", sign);
            getJsonObject.put("timespan", data);
            getJsonObject.put("token", loginToken);
            Log.v(TAG, "----------getMainData---------" + getJsonObject.toString());
            // token and sign are concatenated into the query string as they are, without URL
            // encoding.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, HOST + URL_HOME + "?token=" + loginToken + "&sign=" + sign + "&timespan=" + timespan, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("getMainData::onResponse", jsonObject.toString());
                    if (mainDataListener != null) {
                        mainDataListener.onSuccess(jsonObject);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e(TAG, volleyError.getMessage(), volleyError);
                    if (Api.getNetworkType(context) == Api.NO_NETWORK) {
                        Toast.makeText(context, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                    }
                    if (mainDataListener != null && volleyError.networkResponse != null) {
                        mainDataListener.onFail(volleyError.networkResponse.statusCode, new String(volleyError.networkResponse.data));
                    }
                }
            });
            // The tag "home" is cancelled by cancelAllHome.
            App.getInstance().addToRequestQueue(jsonObjectRequest, "home");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts username, wechat and qq with the token signature under the tag "information". On
     * success the listener receives the response's "first" and "application" flags, each false
     * when absent.
     */
    public static void improveInformation(final Context context, String username, String wechat, String qq, final ImproveInformationListener improveInformationListener) {
        final StringBuffer requestBody = new StringBuffer();
        String data = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        long timespan = Long.parseLong(data);
        String loginPhone = SharedPreferencesUtils.getInstance().getString(context, "loginPhone");
        String loginToken = SharedPreferencesUtils.getInstance().getString(context, "loginToken");
        try {
            String sign = MD5.getSign(loginToken + loginPhone + timespan);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sign", sign);
            jsonObject.put("timespan", timespan);
            jsonObject.put("token", loginToken);
            jsonObject.put("username", username);
            jsonObject.put("wechat", wechat);
            jsonObject.put("qq", qq);

            // The buffer is filled before the request object exists, so getBody always sees the
            // finished JSON.
            requestBody.append(jsonObject.toString());

            Log.v(TAG, "----------improveInformation---------" + jsonObject.toString());

            // Unlike login, the request is built inside the try, so a failure while signing leaves
            // nothing queued and no callback.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, HOST + URL_TASKS_INFORMATION, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("information::onResponse", jsonObject.toString());
                    if (Api.getNetworkType(context) == Api.NO_NETWORK) {
                        Toast.makeText(context, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                    }
                    if (improveInformationListener != null) {
                        improveInformationListener.onSuccess(jsonObject.optBoolean("first"), jsonObject.optBoolean("application"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e(TAG, volleyError.getMessage(), volleyError);
                    if (improveInformationListener != null && volleyError.networkResponse != null) {
                        improveInformationListener.onFail(volleyError.networkResponse.statusCode, new String(volleyError.networkResponse.data));
                    }
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=" + getParamsEncoding();
                }

                @Override
                public byte[] getBody() {
                    byte[] body = null;
                    try {
                        body = !TextUtils.isEmpty(requestBody.toString()) ? requestBody.toString().getBytes("utf-8") : null;
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody,
                                "utf-8");
                    }
                    return body;
                }
            };
            // The tag "information" is what cancelAllInformation cancels.
            App.getInstance().addToRequestQueue(jsonObjectRequest, "information");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A token-signed GET against the tasks path under the tag "tasks", passing the full response
     * JSON to the listener. Unlike getMainData, it shows no toast when the network is lost.
     */
    public static void getTasksData(final Context context, final TasksDataListener tasksDataListener) {
        String data = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        long timespan = Long.parseLong(data);
        String loginPhone = SharedPreferencesUtils.getInstance().getString(context, "loginPhone");
        String loginToken = SharedPreferencesUtils.getInstance().getString(context, "loginToken");
        try {
            // The sign is built the same way as in getMainData: token, phone and seconds joined in
            // that order.
            String sign = MD5.getSign(loginToken + loginPhone + timespan);
            JSONObject getJsonObject = new JSONObject();
            getJsonObject.put("sign", sign);
            getJsonObject.put("timespan", data);
            getJsonObject.put("token", loginToken);
            Log.v(TAG, "----------getTasksData---------" + getJsonObject.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, HOST + URL_TASKS_LIST + "?token=" + loginToken + "&sign=" + sign + "&timespan=" + timespan, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("tasksData::onResponse", jsonObject.toString());
                    if (tasksDataListener != null) {
                        tasksDataListener.onSuccess(jsonObject);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e(TAG, volleyError.getMessage(), volleyError);
                    if (tasksDataListener != null && volleyError.networkResponse != null) {
                        tasksDataListener.onFail(volleyError.networkResponse.statusCode, new String(volleyError.networkResponse.data));
                    }
                }
            });
            // The tag "tasks" is what cancelAllTasks cancels.
            App.getInstance().addToRequestQueue(jsonObjectRequest, "tasks");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A token-signed GET for the video task path under the tag "video". Only the response's "link"
     * string reaches the listener, or "" when it is absent.
     */
    public static void getVideoTaskLink(final Context context, final VideoTaskListener videoTaskListener) {
        String data = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        long timespan = Long.parseLong(data);
        String loginPhone = SharedPreferencesUtils.getInstance().getString(context, "loginPhone");
        String loginToken = SharedPreferencesUtils.getInstance().getString(context, "loginToken");
        try {
            String sign = MD5.getSign(loginToken + loginPhone + timespan);
            JSONObject getJsonObject = new JSONObject();
            getJsonObject.put("sign", sign);
            getJsonObject.put("timespan", data);
            getJsonObject.put("token", loginToken);
            Log.v(TAG, "----------getVideoTaskLink---------" + getJsonObject.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, HOST + URL_TASKS_VIDEO + "?token=" + loginToken + "&sign=" + sign + "&timespan=" + timespan, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("videoLink::onResponse", jsonObject.toString());
                    if (videoTaskListener != null) {
                        videoTaskListener.onSuccess(jsonObject.optString("link"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e(TAG, volleyError.getMessage(), volleyError);
                    if (videoTaskListener != null && volleyError.networkResponse != null) {
                        videoTaskListener.onFail(volleyError.networkResponse.statusCode, new String(volleyError.networkResponse.data));
                    }
                }
            });
            // The tag "video" is what cancelAllVideo cancels.
            App.getInstance().addToRequestQueue(jsonObjectRequest, "video");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A token-signed GET under the tag "joinTeam". Only the response's "QQqun_key" string reaches
     * the listener, or "" when it is absent.
     */
    public static void getJoinTeamData(final Context context, final JoinTeamDataListener joinTeamDataListener) {
        String data = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        long timespan = Long.parseLong(data);
        String loginPhone = SharedPreferencesUtils.getInstance().getString(context, "loginPhone");
        String loginToken = SharedPreferencesUtils.getInstance().getString(context, "loginToken");
        try {
            String sign = MD5.getSign(loginToken + loginPhone + timespan);
            JSONObject getJsonObject = new JSONObject();
            getJsonObject.put("sign", sign);
            getJsonObject.put("timespan", data);
            getJsonObject.put("token", loginToken);
            Log.v(TAG, "----------getJoinTeamData---------" + getJsonObject.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, HOST + URL_TASKS_JOIN_TEAM + "?token=" + loginToken + "&sign=" + sign + "&timespan=" + timespan, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("joinTeam::onResponse", jsonObject.toString());
                    if (joinTeamDataListener != null) {
                        joinTeamDataListener.onSuccess(jsonObject.optString("QQqun_key"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e(TAG, volleyError.getMessage(), volleyError);
                    if (joinTeamDataListener != null && volleyError.networkResponse != null) {
                        joinTeamDataListener.onFail(volleyError.networkResponse.statusCode, new String(volleyError.networkResponse.data));
                    }
                }
            });
            // The tag "joinTeam" is what cancelAllTeam cancels.
            App.getInstance().addToRequestQueue(jsonObjectRequest, "joinTeam");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generic sender for caller-built parameters, such as those from the set*Params helpers.
     * method must be Request.Method.GET or Request.Method.POST; any other value queues nothing and
     * never calls the listener. Both branches toast on NO_NETWORK errors and use the shared tags
     * "get" and "post".
     */
    public static void request(final Context context, int method, JSONObject jsonObject, String url, final ResponseListener responseListener) {
        final StringBuffer requestBody = new StringBuffer();
        if (jsonObject != null) {
            Log.v(TAG, "----------request---------" + jsonObject.toString());
        }
        // For GET, jsonObject is only logged, so any parameters must already be part of url.
        if (method == Request.Method.GET) {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, HOST + url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("request::get-----------", jsonObject.toString());
                    if (responseListener != null) {
                        responseListener.onSuccess(jsonObject);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e(TAG, volleyError.getMessage(), volleyError);
                    if (Api.getNetworkType(context) == Api.NO_NETWORK) {
                        Toast.makeText(context, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                    }
                    if (responseListener != null && volleyError.networkResponse != null) {
                        responseListener.onFail(volleyError.networkResponse.statusCode, new String(volleyError.networkResponse.data));
                    }
                }
            });
            App.getInstance().addToRequestQueue(request, "get");
        } else if (method == Request.Method.POST) {
            // A null jsonObject leaves the buffer empty, so the POST is sent with no body.
            if (jsonObject != null) {
                requestBody.append(jsonObject.toString());
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, HOST + url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.v("request::post==========", jsonObject.toString());
                    if (responseListener != null) {
                        responseListener.onSuccess(jsonObject);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e(TAG, volleyError.getMessage(), volleyError);
                    if (Api.getNetworkType(context) == Api.NO_NETWORK) {
                        Toast.makeText(context, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                    }
                    if (responseListener != null && volleyError.networkResponse != null) {
                        responseListener.onFail(volleyError.networkResponse.statusCode, new String(volleyError.networkResponse.data));
                    }
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=" + getParamsEncoding();
                }

                @Override
                public byte[] getBody() {
                    byte[] body = null;
                    try {
                        body = !TextUtils.isEmpty(requestBody.toString()) ? requestBody.toString().getBytes("utf-8") : null;
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody,
                                "utf-8");
                    }
                    return body;
                }
            };
            // Every POST made through request() shares the tag "post", so one cancel drops all of
            // them together.
            App.getInstance().addToRequestQueue(request, "post");
        }
    }

    /**
     * Builds token-signed parameters (sign, timespan, token) for an authenticated GET. Returns
     * null if signing or JSON building throws. request() does not turn a JSON object into a query
     * string, so a caller must append these values to url itself.
     */
    public static JSONObject setGetRequestParams(Context context) {
        JSONObject jsonObject = null;
        String data = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        long timespan = Long.parseLong(data);
        String loginPhone = SharedPreferencesUtils.getInstance().getString(context, "loginPhone");
        String loginToken = SharedPreferencesUtils.getInstance().getString(context, "loginToken");
        try {
            String sign = MD5.getSign(loginToken + loginPhone + timespan);
            jsonObject = new JSONObject();
            jsonObject.put("sign", sign);
            // timespan is the string "1234567890" here, but a JSON number in both POST helpers.
            jsonObject.put("timespan", data);
            jsonObject.put("token", loginToken);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Builds parameters for a POST made before login: a sign over the rotated seconds, as in
     * login, plus a numeric timespan and no token. Returns null on failure, which request() sends
     * as an empty body.
     */
    public static JSONObject setPostRequestParams() {
        JSONObject jsonObject = null;
        String data = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        long timespan = Long.parseLong(data);
        String plainText = String.valueOf(Long.rotateLeft(timespan, 1));
        try {
            String sign = MD5.getSign(plainText);
            jsonObject = new JSONObject();
            jsonObject.put("sign", sign);
            jsonObject.put("timespan", timespan);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Builds token-signed POST parameters. The sign is the same as in setGetRequestParams, but
     * timespan is a number. Returns null if signing or JSON building throws.
     */
    public static JSONObject setPostRequestParams(Context context) {
        JSONObject jsonObject = null;
        String data = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        long timespan = Long.parseLong(data);
        String loginPhone = SharedPreferencesUtils.getInstance().getString(context, "loginPhone");
        String loginToken = SharedPreferencesUtils.getInstance().getString(context, "loginToken");
        try {
            String sign = MD5.getSign(loginToken + loginPhone + timespan);
            jsonObject = new JSONObject();
            jsonObject.put("sign", sign);
            jsonObject.put("timespan", timespan);
            jsonObject.put("token", loginToken);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Classifies the active network reported by ConnectivityManager. context must be non-null. No
     * active network, or any type other than mobile or Wi-Fi, returns NO_NETWORK.
     */
    public static int getNetworkType(Context context) {
        int netType = Api.NO_NETWORK;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = networkInfo.getExtraInfo();
                // For example, a mobile extra info of "CMNET" lowercases to "cmnet" and gives
                // NET_NETWORK. Null or any other value gives WAP_NETWORK.
                if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
                    netType = Api.NET_NETWORK;
                } else {
                    netType = Api.WAP_NETWORK;
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = Api.WIFI_NETWORK;
            }
        }
        return netType;
    }

    /**
     * Each cancel method drops pending requests whose tag equals a string used when they were
     * queued.
     */
    public static void cancelAllLogin() {
        App.getInstance().cancelPendingRequests("login");
    }

    /**
     * Cancels the "code" tag used by postCode, plus the "register" tag.
     */
    public static void cancelAllRegister() {
        App.getInstance().cancelPendingRequests("code");
        App.getInstance().cancelPendingRequests("register");
    }

    /**
     * Also cancels "get" and "post", which stops every pending request() call, not just home ones.
     */
    public static void cancelAllHome() {
        App.getInstance().cancelPendingRequests("home");
        App.getInstance().cancelPendingRequests("userInfo");
        App.getInstance().cancelPendingRequests("get");
        App.getInstance().cancelPendingRequests("post");
    }

    public static void cancelAllInformation() {
        App.getInstance().cancelPendingRequests("information");
    }

    public static void cancelAllTasks() {
        App.getInstance().cancelPendingRequests("tasks");
    }

    public static void cancelAllVideo() {
        App.getInstance().cancelPendingRequests("video");
    }

    public static void cancelAllTeam() {
        App.getInstance().cancelPendingRequests("joinTeam");
    }

    /**
     * Cancels only requests sent through request(). The dedicated endpoint methods use other tags,
     * so their requests stay queued.
     */
    public static void cancelAll() {
        App.getInstance().cancelPendingRequests("get");
        App.getInstance().cancelPendingRequests("post");
    }
}
