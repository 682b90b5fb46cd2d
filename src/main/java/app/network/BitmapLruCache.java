package app.network;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {

	public BitmapLruCache(){
		this(defaultCacheSize());
	}

	public BitmapLruCache(int maxByteSize){
		super(maxByteSize);
	}

	public static int defaultCacheSize(){
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;

		return cacheSize;
	}

	@Override
	protected int sizeOf(String key, Bitmap value){
		// The cache size will be measured in kilobytes rather than
		// number of items.
		return value.getRowBytes() * value.getHeight() / 1024;
	}

}
