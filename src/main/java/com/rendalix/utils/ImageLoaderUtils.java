/*
 * Sets up the shared Universal Image Loader instance and supplies its default display options.
 */
package com.rendalix.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class ImageLoaderUtils {

    /**
     * Configures the singleton so in-memory images are limited to maxWidth by maxHeight and the
     * disc cache in the app's cache directory has no size limit. It then returns that same
     * singleton.
     */
    public static ImageLoader buildImageLoader(Context context, int maxWidth, int maxHeight) {
        File cacheDir= context.getCacheDir();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(maxWidth, maxHeight)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .build();

        ImageLoader.getInstance().init(config);
        return ImageLoader.getInstance();
    }

    public static DisplayImageOptions getOptions() {
        // Loaded images are also cached on disc. An empty URI or a failed load shows a transparent
        // placeholder instead of a broken image.
        return new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .build();
    }

}
