/*
 * Runs a Volley request described by a RequestVo and delivers the parsed result to a DataCallback
 * through a Handler. getDataFromServer checks the network, then sends either a POST with no
 * parameters or a GET with the parameters in the query string. MyResponse re-decodes the text,
 * parses it with the request's jsonParser and posts a message, which BaseHandler turns into a
 * callback or an error toast. The singleton keeps the last request, context and handler in fields,
 * so each new call replaces them.
 */
package com.torrivia.liu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torrivia.liu.R;
import com.torrivia.liu.application.MyVolley;
import com.torrivia.liu.constant.Constant;
import com.torrivia.liu.vo.RequestVo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class MyVolleyUtil {
    private static MyVolleyUtil myvolleyutil = null;
    /**
     * Static flag that makes the next response skip re-decoding and logging; onResponse clears it
     * after one use.
     */
    public static boolean ishtml = false;
    private RequestVo reqVo;
    private BaseHandler baseHandler;
    private Context context;

    public synchronized static MyVolleyUtil getInstance() {
        if (myvolleyutil == null) {
            myvolleyutil = new MyVolleyUtil();
        }
        return myvolleyutil;
    }

    public void getDataFromServer(RequestVo reqVo, DataCallback response) {
        this.reqVo = reqVo;
        context = reqVo.context;
        // A Handler created here binds to the calling thread's Looper, so this must be called from
        // a thread that has one, normally the main thread. The callback then runs on that thread.
        baseHandler = new BaseHandler(context, response);
        if (NetUtil.hasNetwork(context)) {
            if (reqVo.requestDataMap == null) {
                getDataFromServer(reqVo.requestUrl, new MyResponse(baseHandler, reqVo));
            } else {
                getDataFromServer(reqVo.requestUrl, reqVo.requestDataMap, new MyResponse(baseHandler, reqVo));
            }
        } else {
            // 网络错误
            Message msg = Message.obtain();
            msg.what = Constant.NET_FAILED;
            baseHandler.sendMessage(msg);
        }
    }

    public void getDataFromServer(final String url,
                                  MyResponse resListener) {
        Logger.e("url-->" + url);
        // Volley errors are only logged and shown as a toast; the DataCallback gets no call in
        // that case.
        StringRequest request = new StringRequest(Request.Method.POST, url, resListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("url--" + url + "--EERROR");
                ToastManager.getInstance().show("服务器出错了");
            }
        }) {
        };
        MyVolley.getRequestQueue().add(request);
    }

    public void getDataFromServer(final String url, final Map<String, String> map, MyResponse resListener) {
        // The parameters are appended to the URL, e.g. {id=5} gives url?id=5&.
        String geturl = GetURL(url, map);
        if (geturl != null) {
            Logger.e("url-->" + geturl);
        }

        StringRequest request = new StringRequest(Request.Method.GET, geturl, resListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("url" + url + "EERROR");
                ToastManager.getInstance().show("服务器出错了");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        MyVolley.getRequestQueue().add(request);
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    private String GetURL(String url, Map<String, String> Params) {
        String geturl = url + "?";
        try {
            geturl = geturl + new String(this.getBody(Params));
        } catch (AuthFailureError e) {
            Logger.e("GetURL----EEOER");
            geturl = null;
        }
        return geturl;
    }

    private byte[] getBody(Map<String, String> params)
            throws AuthFailureError {
        // A null or empty map gives no bytes, so the URL ends with a bare '?'.
        if (params != null && params.size() > 0) {
            return encodeParameters(params, "UTF-8");
        }
        return new byte[0];
    }

    private byte[] encodeParameters(Map<String, String> params,
                                    String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            // Keys and values are URL-encoded in UTF-8 and each pair is followed by '&', e.g. name
            // = "a b" gives name=a+b&.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(),
                        paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(),
                        paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: "
                    + paramsEncoding, uee);
        }
    }

    public class MyResponse implements Response.Listener<String> {
        private Handler handler;
        private RequestVo reqVo;

        public MyResponse(Handler handler, RequestVo reqVo) {
            this.handler = handler;
            this.reqVo = reqVo;
        }

        @Override
        public void onResponse(String response) {
            if (!ishtml) {
                try {
                    // Reinterprets the text's ISO-8859-1 bytes as UTF-8, which restores Chinese
                    // text that was decoded as Latin-1. Both charsets are always present in Java,
                    // so the catch is not expected to run.
                    response = new String(response.getBytes("ISO8859-1"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Logger.d(response);
            } else {
                ishtml = false;
            }
            Message msg = Message.obtain();
            msg.what = Constant.NET_SUCCESS;
            // The parser's result, possibly null, travels in msg.obj; BaseHandler treats null as a
            // failed request.
            msg.obj = reqVo.jsonParser.parseJSON(response);
            handler.sendMessage(msg);
        }
    }

    class BaseHandler extends Handler {

        public Context context;
        public DataCallback callBack;

        public BaseHandler(Context context, DataCallback callBack) {
            this.context = context;
            this.callBack = callBack;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constant.NET_SUCCESS) {// 成功访问到内容
                if (msg.obj == null) {
                    ToastManager.getInstance().show(context.getResources().getString(R.string.net_error));
                } else {
                    // Success is always reported as true here; failures never reach the callback.
                    callBack.processData(msg.obj, true);
                }
            } else if (msg.what == Constant.NET_FAILED) {//出错了
                ToastManager.getInstance().show(context.getResources().getString(R.string.net_error));
            }
        }
    }

    /**
     * 回调
     *
     * @param <T>
     */
    public interface DataCallback<T> {
        void processData(T object, boolean bIsSuccess);
    }
}
