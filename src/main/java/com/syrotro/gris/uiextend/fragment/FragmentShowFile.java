/*
 * Shows a remote document inside the fragment by wrapping the `url` argument as the `src` query
 * value of the Office online viewer page and loading that page through AgentWeb. `onCreateView`
 * binds the `div_body` container and `onViewCreated` then loads into it, so the container must
 * already be bound when loading starts.
 */
package com.syrotro.gris.uiextend.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.syrotro.gris.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FragmentShowFile extends Fragment {

    LinearLayout bodyContainer;
    /**
     * The bundle is created empty, so the `url` key that `onViewCreated` reads has to be added to
     * `getArguments()` by the caller before the view is created.
     */
    public static FragmentShowFile newInstance() {
        Bundle args = new Bundle();
        FragmentShowFile fragment = new FragmentShowFile();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_file, container, false);
        bodyContainer= view.findViewById(R.id.div_body);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        String url = bundle.getString("url");
        loadUrl(url);
    }

    private void loadUrl(String url) {
        // Encoding the file address keeps its own `?`, `&` and `=` from being read as parameters
        // of the viewer page; for example `a b&c` becomes `a+b%26c`.
        String finalUrl = "https://view.officeapps.live.com/op/view.aspx?src=";
        finalUrl+=encodeQueryValue(url);
        // Both -1 values are `MATCH_PARENT`, so the web view fills the container in width and
        // height.
        AgentWeb agentWeb = AgentWeb.with(this)
                .setAgentWebParent(bodyContainer, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(finalUrl);
        // Remove script interfaces that the system WebView may expose
        agentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibility");
        agentWeb.getWebCreator().getWebView().removeJavascriptInterface("searchBoxJavaBridge_");
        agentWeb.getWebCreator().getWebView().removeJavascriptInterface("accessibilityTraversal");

    }

    /**
     * Null passes straight through and is returned as null rather than encoded.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this wrap of the checked
            // exception is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
