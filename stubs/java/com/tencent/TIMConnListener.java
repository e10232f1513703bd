// Stand-in for Tencent IM SDK (imsdk, not served by any registry): messages travel in-process, see TIMManager.
package com.tencent;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
