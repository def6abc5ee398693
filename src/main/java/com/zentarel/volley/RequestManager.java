/*
 * Builds one process-wide Volley request queue, an LRU bitmap memory cache and an ImageLoader when
 * the class is first used, and exposes static helpers to fetch images, bind them to an ImageView,
 * decode resource bitmaps and empty the memory cache. Static fields initialize in textual order,
 * so the queue and memory cache must stay declared before the ImageLoader that is built from them.
 * Every initializer calls MyApplication.getInstance(), so that must return a live instance before
 * this class is first touched.
 */
package com.zentarel.volley;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.bratalix.englishbook.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 网络请求队列管理及图片加载管理
 */
public class RequestManager {
    /**
     * 应用可用内存（MB）的五分之一
     */
    private static final int MEM_CACHE_SIZE = ((ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() / 5;
    /**
     * 内存缓存大小，上限10MB
     */
    private static final int DEFAULT_CACHE_SIZE = Math.min(MEM_CACHE_SIZE, 10) * 1024 * 1024;
    /**
     * 磁盘缓存大小
     */
    private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;

    private RequestManager() {
    }

    /**
     * 全局请求队列
     */
    public static RequestQueue mRequestQueue = newRequestQueue();
    /**
     * 用于图片内存缓存
     */
    private static BitmapLruCache mMemoryCache = new BitmapLruCache(DEFAULT_CACHE_SIZE);
    /**
     * 图片加载处理类
     */
    private static ImageLoader mImageLoader = new ImageLoader(mRequestQueue,
            mMemoryCache);

    /**
     * 清空缓存
     */
    public static void clearCache() {
        // Eviction drops the cache's references to its bitmaps, and only then is a collection
        // requested.
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
            System.gc();
        }
    }

    /**
     * 磁盘缓存存储位置，优先使用外部缓存目录
     */
    private static Cache openCache() {
        // getExternalCacheDir returns null when external storage is unavailable, which selects the
        // internal fallback below.
        File cacheDir = MyApplication.getInstance().getExternalCacheDir();

        if (cacheDir != null) {
            return new DiskBasedCache(cacheDir, DISK_CACHE_SIZE);
        }

        // The internal fallback is capped by the memory-cache size, not DISK_CACHE_SIZE; for
        // example a memory class of 48 gives 48 / 5 = 9, so 9 MB.
        return new DiskBasedCache(MyApplication.getInstance().getCacheDir(), DEFAULT_CACHE_SIZE);
    }

    /**
     * 创建请求队列，根据手机核心数设置线程池大小
     */
    private static RequestQueue newRequestQueue() {
        // Network dispatcher threads are twice the core count, for example 8 on a 4-core device;
        // the queue dispatches nothing until start() is called.
        RequestQueue queue = new RequestQueue(openCache(), new BasicNetwork(
                new HurlStack()), Runtime.getRuntime().availableProcessors() * 2);
        // 启动请求队列
        queue.start();
        return queue;
    }

    /**
     * 加载图片
     *
     * @param imageUrl 请求地址
     * @param listener 接收者
     */
    public static ImageLoader.ImageContainer loadImage(String imageUrl,
                                                       ImageLoader.ImageListener listener) {
        // Passing 0 for both limits tells Volley's ImageLoader to decode at full size.
        return loadImage(imageUrl, listener, 0, 0);
    }

    /**
     * 加载图片
     *
     * @param imageUrl  请求地址
     * @param listener  接收者
     * @param maxWidth  图片显示控件的实际宽度
     * @param maxHeight 图片显示控件的实际高度
     */
    public static ImageLoader.ImageContainer loadImage(String imageUrl,
                                                       ImageLoader.ImageListener listener, int maxWidth, int maxHeight) {
        // 对请求地址编码，编码结果为空时使用原地址
        String encodeImageUrl = URLCheck.encode(imageUrl);
        if ("".equals(encodeImageUrl)) {
            encodeImageUrl = imageUrl;
        }
        // ImageLoader keys its cache on URL, limits and scale type, so one URL requested at
        // different sizes is cached separately.
        return mImageLoader.get(encodeImageUrl, listener, maxWidth, maxHeight,
                ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * 解码资源中的图片（如默认封面），不按屏幕密度缩放，读完即关闭资源流
     *
     * @param res 资源
     * @param id  图片资源id
     * @return 图片，解码失败时为null
     */
    public static Bitmap decodeResource(Resources res, int id) {
        try (InputStream in = res.openRawResource(id)) {
            // A bad id throws Resources.NotFoundException from openRawResource, which is not
            // caught; the IOException catch covers stream errors such as closing.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 图片加载接收类
     *
     * @param view         接收控件
     * @param defaultImage 默认图片，不用则传null
     * @param errorImage   错误图片，不用则传null
     */
    public static ImageLoader.ImageListener getImageListenerForImageView(
            final ImageView view, final Bitmap defaultImage,
            final Bitmap errorImage) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no error image the view keeps whatever it was showing.
                if (errorImage != null) {
                    view.setImageBitmap(errorImage);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response,
                                   boolean isImmediate) {
                // The first callback can run synchronously inside get with a null bitmap, so the
                // default image acts as a placeholder; recycled bitmaps are skipped because
                // drawing them throws.
                if (response.getBitmap() != null
                        && !response.getBitmap().isRecycled()) {
                    view.setImageBitmap(response.getBitmap());
                } else if (defaultImage != null) {
                    view.setImageBitmap(defaultImage);
                }
            }
        };
    }
}
