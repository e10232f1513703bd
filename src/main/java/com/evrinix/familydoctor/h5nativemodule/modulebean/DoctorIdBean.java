/*
 * Carries a doctor id on top of the inherited callback id.
 */
package com.evrinix.familydoctor.h5nativemodule.modulebean;

public class DoctorIdBean extends ModuleBean {
    //医生id
    public String doctorId;
}
