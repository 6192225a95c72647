/*
 * Target base that keeps the request handed to a(request) and returns it from c(); every other
 * callback is empty, so a subclass overrides only the ones it uses.
 */
package com.bumptech.glide.request.b;

import android.graphics.drawable.Drawable;

public abstract class BaseTarget<Z> implements h<Z> {
    private com.bumptech.glide.request.a_2 request;

    @Override
    public void a(com.bumptech.glide.request.a_2 request) {
        this.request = request;
    }

    @Override
    public com.bumptech.glide.request.a_2 c() {
        return request;
    }

    @Override
    public void d() { }

    @Override
    public void e() { }

    @Override
    public void f() { }

    @Override
    public void b(Drawable placeholder) { }

    @Override
    public void c(Drawable errorPlaceholder) { }

    @Override
    public void a(Exception e, Drawable errorDrawable) { }
}
