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
 * java和网页js互相调用的桥. 页面加载完后注入 assets/wvjb_bridge.js.txt;
 * js调用 WebViewJavascriptBridge.callHandler(name, data, callback) 时把消息放进队列,
 * 再打开 wvjbscheme://__WVJB_QUEUE_MESSAGE__ 通知java, java取出队列交给注册的处理器.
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
	/** 没有指定处理器名字的消息交给它 */
	private final WVJBHandler messageHandler;
	private final Map<String, WVJBHandler> messageHandlers = new HashMap<String, WVJBHandler>();
	private boolean logging;

	public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
		this.webView = webView;
		this.messageHandler = messageHandler;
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
				WVJBHandler handler = message.has("handlerName")
						? messageHandlers.get(message.getString("handlerName")) : messageHandler;
				if (handler == null) {
					log("NO HANDLER", message);
					continue;
				}
				final String callbackId = message.optString("callbackId", null);
				handler.request(message.opt("data"), new WVJBResponseCallback() {
					@Override
					public void callback(Object data) {
						if (callbackId == null) {
							return;
						}
						try {
							JSONObject response = new JSONObject();
							response.put("responseId", callbackId);
							response.put("responseData", data);
							log("SEND", response);
							executeJavascript("WebViewJavascriptBridge._handleMessageFromJava(" + response + ")");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (JSONException e) {
			log("BAD QUEUE", messages);
		}
	}
}
