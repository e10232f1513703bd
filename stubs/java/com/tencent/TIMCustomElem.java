// Stand-in for Tencent IM SDK (imsdk, not served by any registry): messages travel in-process, see TIMManager.
package com.tencent;

/** Free-form payload: data bytes, a description shown in notifications, optional ext bytes. */
public class TIMCustomElem extends TIMElem {
    private byte[] data;
    private byte[] ext;
    private String desc;

    public TIMCustomElem() {
        type = TIMElemType.Custom;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
