/*
 * Reports the active network's connection type through the system ConnectivityManager.
 */
package com.norraVik.misc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

import com.norraVik.core.MainApp;

public class NetworkUtils {
    private static byte cachedBytes[] = null;
    /**
     * Fetched once when the class is initialized, so MainApp.getInstance() must already return the
     * application by the first use of this class.
     */
    private static ConnectivityManager connectivityManager
            = (ConnectivityManager) MainApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

    @Nullable
    private static NetworkInfo getActiveNetworkInfo(){
        NetworkInfo networkInfo = null;
        // Any exception from the system service is swallowed and treated as no network.
        try {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }catch (Exception ignore) {
        }
        return networkInfo;
    }

    /**
     * 获取当前的网络连接方式
     *
     * @return 已连接网络的类型 (ConnectivityManager.TYPE_*), 未连接时返回-1
     */
    public static int getNetworkType(){
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // A network that exists but is not connected also gives -1.
        return networkInfo != null && networkInfo.isConnected() ? networkInfo.getType() : -1;
    }
}
