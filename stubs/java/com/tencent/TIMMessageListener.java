// Stand-in for Tencent IM SDK (imsdk, not served by any registry): messages travel in-process, see TIMManager.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
