/*
 * Shows GIF frames one at a time. Each load advances the decoder, reads its delay and starts a
 * request whose bitmap lands in a DelayTarget, and that target then posts itself to a Handler for
 * the frame's due time. The handler's callback makes the new target current, tells the
 * FrameCallback, queues the previous target for release and starts the next load, so only one load
 * is in flight at a time. start, stop and clear switch this loop on and off. After clear, frames
 * that still arrive are released instead of shown.
 */
package com.bumptech.glide.load.resource.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.c_2;
import com.bumptech.glide.e_2;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

class GifFrameLoader {

    private final FrameCallback frameCallback;
    private c_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> requestBuilder;
    private final com.bumptech.glide.b.a_2 gifDecoder;
    private final Handler handler;
    private boolean isRunning = false;
    /**
     * True from the start of a load until onFrameAvailable handles its frame; while it is set,
     * loadNextFrame starts no second load.
     */
    private boolean isLoadPending = false;
    /**
     * Set by clear and reset by start; while it is set, frames that arrive are released rather
     * than made current.
     */
    private boolean isCleared;
    /**
     * Target of the frame now shown; getCurrentFrame returns its bitmap.
     */
    private DelayTarget delayTarget;

    public GifFrameLoader(Context context, FrameCallback frameCallback, com.bumptech.glide.b.a_2 gifDecoder, int width, int height) {
        this(frameCallback, gifDecoder, null, buildRequestBuilder(context, gifDecoder, width, height, e_2.a(context).a()));
    }

    GifFrameLoader(FrameCallback frameCallback, com.bumptech.glide.b.a_2 gifDecoder, Handler handler,
            c_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> requestBuilder) {
        // With no handler given, one on the main looper is built, so frame messages and
        // onFrameAvailable run on the main thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), new FrameHandlerCallback());
        }
        this.frameCallback = frameCallback;
        this.gifDecoder = gifDecoder;
        this.handler = handler;
        this.requestBuilder = requestBuilder;
    }

    public void setFrameTransformation(com.bumptech.glide.load.f<Bitmap> transformation) {
        if (transformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }
        // The field takes what b returns, so only loads started after this call use the new
        // transformation.
        this.requestBuilder = this.requestBuilder.b(new com.bumptech.glide.load.f[]{transformation});
    }

    public void start() {
        // A call while already running does nothing, so a second loop never starts.
        if (isRunning) {
            return;
        }

        isRunning = true;
        isCleared = false;
        loadNextFrame();
    }

    public void stop() {
        // Only the flag changes: a frame already loading still arrives and is shown, but
        // onFrameAvailable then starts no further load.
        isRunning = false;
    }

    public void clear() {
        stop();
        if (delayTarget != null) {
            // The current target goes to e_2.a, and from here on getCurrentFrame returns null.
            e_2.a(delayTarget);
            delayTarget = null;
        }
        isCleared = true;
    }

    public Bitmap getCurrentFrame() {
        return delayTarget != null ? delayTarget.getResource() : null;
    }

    private void loadNextFrame() {
        if (!isRunning || isLoadPending) {
            return;
        }
        isLoadPending = true;

        gifDecoder.a();
        // The due time uses the uptime clock that Handler.sendMessageAtTime expects; for example,
        // uptime 5000 plus a b() of 100 gives 5100.
        long targetTime = SystemClock.uptimeMillis() + gifDecoder.b();
        DelayTarget target =
                new DelayTarget(handler, gifDecoder.d(), targetTime);
        // Each frame request gets a fresh UuidKey, so no two frame requests carry equal keys.
        requestBuilder.b(new UuidKey()).a(target);
    }

    void onFrameAvailable(DelayTarget resource) {
        if (isCleared) {
            // A frame that arrives after clear is never made current; it is queued for release,
            // and isLoadPending stays set.
            handler.obtainMessage(2, resource).sendToTarget();
            return;
        }
        DelayTarget previous = delayTarget;
        // The new target becomes current before the callback runs, so getCurrentFrame inside
        // onFrameReady already returns the new bitmap.
        delayTarget = resource;
        frameCallback.onFrameReady(resource.index);
        if (previous != null) {
            // The old target is released by a queued message after the callback, not inside this
            // call.
            handler.obtainMessage(2, previous).sendToTarget();
        }

        // Resetting the flag lets the next load begin; if stop was called, loadNextFrame returns
        // without loading.
        isLoadPending = false;
        loadNextFrame();
    }

    static class DelayTarget extends com.bumptech.glide.request.b.e<Bitmap> {

        private final Handler handler;
        private final int index;
        /**
         * Uptime at which this frame is due, fixed when its load started rather than when the
         * bitmap arrived.
         */
        private final long targetTime;
        private Bitmap resource;

        public DelayTarget(Handler handler, int index, long targetTime) {
            this.handler = handler;
            this.index = index;
            this.targetTime = targetTime;
        }

        public Bitmap getResource() {
            return resource;
        }

        @Override
        public void a(Bitmap resource, com.bumptech.glide.request.a.c<? super Bitmap> glideAnimation) {
            this.resource = resource;

            Message msg = handler.obtainMessage(1, this);
            // A bitmap that arrives after targetTime is delivered as soon as the queue allows, so
            // a slow frame shows late but never before its time.
            handler.sendMessageAtTime(msg, targetTime);
        }
    }

    private static c_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> buildRequestBuilder(Context context, com.bumptech.glide.b.a_2 gifDecoder,
                                                                                                   int width, int height, com.bumptech.glide.load.engine.a.c bitmapPool) {

        h frameResourceDecoder = new h(bitmapPool);
        g transcoder = new g();
        com.bumptech.glide.load.a_2 frameTransformation =
                com.bumptech.glide.load.resource.a_2.b();

        // The chain passes DiskCacheStrategy.NONE, so frames are not kept in Glide's disk cache.
        return e_2.b(context)
                .a(transcoder, com.bumptech.glide.b.a_2.class)
                .a(gifDecoder)
                .a(Bitmap.class)
                .b(frameTransformation)
                .b(frameResourceDecoder)
                .b(true)
                .b(DiskCacheStrategy.NONE)
                .b(width, height);
    }

    /**
     * Equality and hash come only from the UUID; the no-argument constructor picks a random one,
     * and the package constructor lets a caller fix it.
     */
    static class UuidKey implements b_2 {

        private final UUID id;

        public UuidKey() {
            this(UUID.randomUUID());
        }

        UuidKey(UUID id) {
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof UuidKey) {
                UuidKey other = (UuidKey) o;
                return other.id.equals(id);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public void a(MessageDigest messageDigest) throws UnsupportedEncodingException {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    private class FrameHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // 1: a frame is ready to be shown, 2: a target is to be cleared
            if (msg.what == 1) {
                DelayTarget target = (DelayTarget) msg.obj;
                GifFrameLoader.this.onFrameAvailable(target);
                // Only a ready-frame message is reported as consumed.
                return true;
            } else if (msg.what == 2) {
                e_2.a((DelayTarget) msg.obj);
            }
            return false;
        }
    }

    public interface FrameCallback {
        /**
         * index is the value the decoder's d() gave when this frame's load began.
         */
        void onFrameReady(int index);
    }
}
