// Stand-in for Tencent IM SDK (imsdk, not served by any registry): messages travel in-process, see TIMManager.
package com.tencent;

/** A profile-change notice from the system. */
public class TIMProfileSystemElem extends TIMElem {
    public TIMProfileSystemElem() {
        type = TIMElemType.ProfileTips;
    }
}
