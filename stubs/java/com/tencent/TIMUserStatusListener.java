// Stand-in for Tencent IM SDK (imsdk, not served by any registry): messages travel in-process, see TIMManager.
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();
}
