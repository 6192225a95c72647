/*
 * Base for fragments hosted by MainFunctionActivity. onCreate caches the host activity, the
 * AppContext and PrefsHelper singletons and an inflater. onCreateView then runs the subclass hooks
 * findViews, setListeners and initData in that order and returns rootView. It ignores the inflater
 * it is given, so a subclass must inflate and assign rootView before calling super.onCreateView.
 */
package com.syrotro.gris.uiextend.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

public abstract class BaseFragment extends Fragment {

    protected MainFunctionActivity activity;
    protected AppContext appContext;
    protected PrefsHelper prefs;
    protected LayoutInflater inflater;
    protected Context context;
    protected View rootView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        this.context = getActivity();
        // Whatever getActivity() returns must be a MainFunctionActivity, or this cast throws.
        this.activity = ((MainFunctionActivity) getActivity());
        this.appContext = AppContext.getInstance();
        this.prefs = PrefsHelper.getInstance();
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Searches only inside rootView, so it works once rootView is set and throws a
     * NullPointerException before that.
     */
    public View findViewOf(int id) {
        return this.rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        findViews();
        setListeners();
        initData();
        return this.rootView;
    }

    protected abstract void setListeners();

    protected abstract void initData();

    protected abstract void findViews();

}
