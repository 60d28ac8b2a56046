package rgv.project.youtubesearch;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the ImageLoader singleton that the list rows and AddToFavDialog show thumbnails with.
 * Images are kept in the memory cache and the disk cache.
 */
public class ImageLoaderHelper {
    private Context context;

    public ImageLoaderHelper(Context context) {
        this.context = context;
    }

    public void init() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
