// Stand-in for xUtils 2 (com.lidroid.xutils) bitmap loading, which no repository serves.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
