/*
 * Loads bitmaps from the app's assets on a background thread and delivers them through the handler
 * to callbacks, keeping decoded bitmaps in a soft-reference memory cache. On a cache hit, load
 * returns a drawable at once. Otherwise load queues a Request, returns null, and starts a worker
 * thread if none is running. The worker takes requests in order from pendingRequests, decodes
 * misses with BitmapDecoder under a size limit, caches them and posts the result to the callback.
 * load and the worker share pendingRequests as their lock, and workerRunning, read and written
 * under it, decides whether a new thread is needed.
 */
package com.mivorio.dev385961.app736336;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageLoader
{
    final Cache cache;
    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that constructs the
     * loader; create must run on a thread that has one.
     */
    private final Handler handler = new Handler();
    /**
     * FIFO queue: load appends and the worker removes index 0, both while holding this list's
     * monitor.
     */
    private final ArrayList<Request> pendingRequests;
    /**
     * One Runnable is reused by every thread the loader starts.
     */
    private final Worker worker = new Worker();
    private Thread thread;
    /** Guarded by pendingRequests: the worker clears it there as it finds the queue empty. */
    private boolean workerRunning;
    /**
     * Weak so the loader does not keep the Context alive; once it is collected, cache misses are
     * dropped with no callback.
     */
    private WeakReference<Context> contextRef = null;

    /**
     * The thread is created here but not started; the first load starts it.
     */
    private ImageLoader(Cache store, Context context) {
        this.thread = new Thread(this.worker);
        this.cache = store;
        this.pendingRequests = new ArrayList<>();
        this.contextRef = new WeakReference<Context>(context);
    }

    public static ImageLoader create(Context context) {
        return new ImageLoader(new MemoryCache(), context);
    }

    /**
     * Returns a drawable only on a hit whose soft reference still holds a bitmap, and then the
     * callback is not called. Otherwise it returns null and the callback runs later on the
     * handler's thread, but only if decoding succeeds. contains is checked first because
     * MemoryCache.get dereferences the map entry.
     */
    public final BitmapDrawable load(String url, Callback callback) {
        if (this.cache.contains(url)) {
            Bitmap bitmap = this.cache.get(url);
            if (bitmap != null) {
                return new BitmapDrawable(bitmap);
            }
        }
        // Duplicate URLs are queued again; the worker serves the later copies from the cache.
        Request request = new Request(url, callback);

        synchronized (this.pendingRequests) {
            this.pendingRequests.add(request);
            // A Thread can be started only once, so a worker that has left its loop is replaced by
            // a new thread.
            if (this.thread.getState() == Thread.State.NEW) {
                this.thread.start();
            } else if (!this.workerRunning) {
                this.thread = new Thread(this.worker);
                this.thread.start();
            }
            // Set under the lock, so a second load made before the worker checks the queue does
            // not start another thread.
            this.workerRunning = true;
        }
        return null;
    }

    /**
     * The GC may clear a SoftReference under memory pressure while its key stays in the map; get
     * then returns null, which callers treat as a miss.
     */
    protected static final class MemoryCache implements Cache {

        private final HashMap<String, SoftReference<Bitmap>> map = new HashMap<>();

        public MemoryCache() {
        }

        /**
         * Precondition: the key is present. For a missing key map.get returns null and the
         * dereference throws NullPointerException.
         */
        public final synchronized Bitmap get(String key) {
            return map.get(key).get();
        }

        public final synchronized void put(String key, Bitmap value) {
            map.put(key, new SoftReference<Bitmap>(value));
        }

        public final synchronized boolean contains(String key) {
            return map.containsKey(key);
        }
    }

    protected interface Cache {
        Bitmap get(String key);
        void put(String key, Bitmap bitmap);
        boolean contains(String key);
    }

    final class Request {
        final Callback callback;
        final String url;

        public Request(String url, Callback callback) {
            this.url = url;
            this.callback = callback;
        }
    }

    public interface Callback {
        void onLoaded(BitmapDrawable bitmapDrawable);
    }

    final class Worker implements Runnable {
        private Worker() {
        }

        @Override
        public final void run() {
            // All threads share this one worker, so holding its monitor for the whole loop stops
            // two threads from running the loop at once.
            synchronized (this) {
                while (true) {
                    final Request request;
                    synchronized (ImageLoader.this.pendingRequests) {
                        // The empty check and clearing workerRunning happen under the lock load
                        // uses, so a request added after this point sees false and starts a new
                        // thread.
                        ImageLoader.this.workerRunning = ImageLoader.this.pendingRequests.size() > 0;
                        if (!ImageLoader.this.workerRunning) {
                            return;
                        }
                        request = ImageLoader.this.pendingRequests.remove(0);
                    }
                    if (request == null) {
                        return;
                    }
                    // Already decoded by an earlier request for the same URL, so the bitmap is
                    // read again on the handler's thread rather than decoded twice.
                    if (ImageLoader.this.cache.contains(request.url) && ImageLoader.this.cache.get(request.url) != null) {
                        ImageLoader.this.handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (request.callback != null) {
                                    Bitmap bitmap = ImageLoader.this.cache.get(request.url);
                                    if (bitmap != null) {
                                        request.callback.onLoaded(new BitmapDrawable(bitmap));
                                    } else {
                                        // Cleared since the check: the request is queued again.
                                        BitmapDrawable drawable = ImageLoader.this.load(request.url, request.callback);
                                        if (drawable != null) {
                                            request.callback.onLoaded(drawable);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        // A collected Context, or a null reference, drops the request without a
                        // callback.
                        final Context context = ImageLoader.this.contextRef != null ? ImageLoader.this.contextRef.get() : null;
                        if (context != null) {
                            try {
                                // The URL is used as a path inside the app's assets.
                                InputStream stream = context.getResources().getAssets().open(request.url);
                                try {
                                    int maxTextureSize;
                                    // The limit is set at most once: only while no maximum is set
                                    // and the query returns a positive size, and then both
                                    // dimensions get that size.
                                    if (!BitmapDecoder.hasMaxSize() && (maxTextureSize = MaxTextureSizeQuery.getMaxTextureSize()) > 0) {
                                        BitmapDecoder.maxHeight = maxTextureSize;
                                        BitmapDecoder.maxWidth = maxTextureSize;
                                    }
                                    final Bitmap bitmap = BitmapDecoder.decode(stream, BitmapDecoder.getMaxWidth(), BitmapDecoder.getMaxHeight());
                                    if (bitmap != null) {
                                        // Cached before posting, so a load for the same URL made
                                        // after this point returns at once.
                                        ImageLoader.this.cache.put(request.url, bitmap);
                                        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                                        ImageLoader.this.handler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                if (request.callback != null) {
                                                    request.callback.onLoaded(drawable);
                                                }
                                            }
                                        });
                                    }
                                } finally {
                                    // Closed in finally, so the stream is released even if
                                    // decoding throws.
                                    stream.close();
                                }
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }
    }
}
