/*
 * Displays one image from the `url` argument in a `PinchImageView`, with a progress bar shown
 * while Glide loads it. `onViewCreated` binds the views and starts the load. The Glide target
 * subclass only toggles the progress bar around the normal target behaviour, showing it when
 * loading starts and hiding it on success or failure.
 */
package com.syrotro.gris.uiextend.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.syrotro.gris.R;
import com.syrotro.gris.widget.PinchImageView;

public class FragmentShowImg extends Fragment {
    PinchImageView imageView;
    ProgressBar progressBar;

    /**
     * The bundle is created empty, so the caller must put `url` into `getArguments()` before the
     * view is created, because `loadImage` reads it.
     */
    public static FragmentShowImg newInstance() {
        Bundle args = new Bundle();
        FragmentShowImg fragment = new FragmentShowImg();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_img, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        loadImage(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private  void bindViews(View view){
        imageView = view.findViewById(R.id.pinchImageView);
        progressBar = view.findViewById(R.id.progressBar);
    }

    private void loadImage(View view) {
        // These lookups set the same two fields `bindViews` just set, so `loadImage` works on the
        // current view even without the earlier bind.
        progressBar = view.findViewById(R.id.progressBar);
        imageView = view.findViewById(R.id.pinchImageView);
        Bundle bundle = getArguments();
        String url = bundle.getString("url");
        // `Glide.with(this)` ties the request to this fragment's lifecycle, so Glide pauses or
        // clears it as the fragment stops or is destroyed.
        Glide.with(this)
                .load(url)
                .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {//加载中
                        progressBar.setVisibility(View.VISIBLE);
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Failure also hides the bar, so it does not keep spinning over an image
                        // that will never arrive.
                        progressBar.setVisibility(View.GONE);
                        super.onLoadFailed(e, errorDrawable);
                    }

                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
                        progressBar.setVisibility(View.GONE);
                        super.onResourceReady(resource, animation);
                    }
                });
    }
}
