/*
 * Base payload holding a callback id, which DoctorIdBean extends.
 */
package com.evrinix.familydoctor.h5nativemodule.modulebean;

public class ModuleBean {
    //回调ID
    public String callId;
}
