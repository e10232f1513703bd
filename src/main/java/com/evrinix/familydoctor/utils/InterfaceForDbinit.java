/*
 * Callback that doInitDb invokes on the main thread once the attempt to open the region database
 * finishes.
 */
package com.evrinix.familydoctor.utils;

/**
 * 地区数据库准备完成的回调
 */
public interface InterfaceForDbinit {
    void initEnd();
}
