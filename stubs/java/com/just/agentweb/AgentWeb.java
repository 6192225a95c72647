/*
 * Stand-in for AgentWeb (com.just.agentweb), which no registry serves. A small working replacement
 * written from its callers: the builder chain adds a plain WebView (JavaScript on) to the given
 * parent and go(url) loads the page; getWebCreator().getWebView() hands the WebView on.
 */
package com.just.agentweb;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb {

	private final WebCreator webCreator;

	private AgentWeb(WebCreator webCreator) {
		this.webCreator = webCreator;
	}

	public static AgentBuilder with(Fragment fragment) {
		return new AgentBuilder(fragment.getActivity());
	}

	public WebCreator getWebCreator() {
		return webCreator;
	}

	public static class AgentBuilder {
		private final Context context;

		AgentBuilder(Context context) {
			this.context = context;
		}

		public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
			return new IndicatorBuilder(context, parent, layoutParams);
		}
	}

	public static class IndicatorBuilder {
		private final Context context;
		private final ViewGroup parent;
		private final ViewGroup.LayoutParams layoutParams;

		IndicatorBuilder(Context context, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
			this.context = context;
			this.parent = parent;
			this.layoutParams = layoutParams;
		}

		public CommonBuilder useDefaultIndicator() {
			return new CommonBuilder(this);
		}
	}

	public static class CommonBuilder {
		private final IndicatorBuilder parentBuilder;

		CommonBuilder(IndicatorBuilder parentBuilder) {
			this.parentBuilder = parentBuilder;
		}

		public PreAgentWeb createAgentWeb() {
			WebView webView = new WebView(parentBuilder.context);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			parentBuilder.parent.addView(webView, parentBuilder.layoutParams);
			return new PreAgentWeb(new AgentWeb(new WebCreator(webView)));
		}
	}

	public static class PreAgentWeb {
		private final AgentWeb agentWeb;

		PreAgentWeb(AgentWeb agentWeb) {
			this.agentWeb = agentWeb;
		}

		public PreAgentWeb ready() {
			return this;
		}

		public AgentWeb go(String url) {
			agentWeb.webCreator.getWebView().loadUrl(url);
			return agentWeb;
		}
	}

	public static class WebCreator {
		private final WebView webView;

		WebCreator(WebView webView) {
			this.webView = webView;
		}

		public WebView getWebView() {
			return webView;
		}
	}
}
