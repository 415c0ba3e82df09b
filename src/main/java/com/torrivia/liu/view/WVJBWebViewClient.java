package com.torrivia.liu.view;

import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * 网页js调用java的桥. 页面加载完后注入 assets/wvjb_bridge.js.txt;
 * js调用 WebViewJavascriptBridge.callHandler(name, data) 时把消息放进队列,
 * 再打开 wvjbscheme://__WVJB_QUEUE_MESSAGE__ 通知java, java取出队列交给按名字注册的处理器.
 * 页面的调用都指名处理器, 也不等回复: 构造时的 messageHandler 不用, 交给处理器的 callback 为null.
 */
public class WVJBWebViewClient extends WebViewClient {
	private static final String SCHEME = "wvjbscheme://";
	private static final String QUEUE_MESSAGE = SCHEME + "__WVJB_QUEUE_MESSAGE__";

	public interface WVJBHandler {
		void request(Object data, WVJBResponseCallback callback);
	}

	public interface WVJBResponseCallback {
		void callback(Object data);
	}

	protected WebView webView;
	private final Map<String, WVJBHandler> messageHandlers = new HashMap<String, WVJBHandler>();
	private boolean logging;

	public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
		this.webView = webView;
	}

	public void enableLogging() {
		logging = true;
	}

	public void registerHandler(String handlerName, WVJBHandler handler) {
		messageHandlers.put(handlerName, handler);
	}

	public void executeJavascript(String script) {
		executeJavascript(script, null);
	}

	private void executeJavascript(String script, ValueCallback<String> resultCallback) {
		webView.evaluateJavascript(script, resultCallback);
	}

	private void log(String action, Object msg) {
		if (logging) {
			Log.d("WVJB", action + ": " + msg);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		try {
			Scanner scanner = new Scanner(view.getContext().getAssets().open("wvjb_bridge.js.txt"), "UTF-8");
			executeJavascript(scanner.useDelimiter("\\A").next());
			scanner.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!url.startsWith(SCHEME)) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		if (url.equals(QUEUE_MESSAGE)) {
			executeJavascript("WebViewJavascriptBridge._fetchQueue()", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					processQueue(value);
				}
			});
		}
		return true;
	}

	/** 处理js队列里的消息, messages 是消息数组的json */
	private void processQueue(String messages) {
		try {
			JSONArray array = new JSONArray(messages);
			for (int i = 0; i < array.length(); i++) {
				JSONObject message = array.getJSONObject(i);
				log("RCVD", message);
				WVJBHandler handler = messageHandlers.get(message.optString("handlerName"));
				if (handler == null) {
					log("NO HANDLER", message);
					continue;
				}
				handler.request(message.opt("data"), null);
			}
		} catch (JSONException e) {
			log("BAD QUEUE", messages);
		}
	}
}
