/*
 * Holds the network configuration as one eagerly created instance: the base hosts for the chosen
 * environment plus every relative endpoint path, exposed as public mutable fields. Construction
 * sets Volley's debug logging from isDebug, then calls setUrl with the static mNetType. setUrl
 * chooses the domain, news domain, tips file and international file for that environment and
 * copies each ServerUrl path into the field of the same name. Endpoint paths carry no leading
 * slash while each domain ends with one, so a domain followed directly by a path has a single
 * slash between them. Other classes may overwrite fields later, as GlobalParameters does with
 * doctor_phone_number.
 */
package com.evrinix.familydoctor.config;

import com.android.volley.VolleyLog;

public final class ConfigNetwork {

    private static final String TAG = ConfigNetwork.class.getSimpleName();
    /**
     * PRD, SIT and DEV select the production, test and development host sets in setUrl.
     */
    public enum NetType {PRD, SIT, DEV}
    /**
     * Read only by the constructor, which runs once when the class is initialized; assigning a new
     * value afterward changes nothing unless setUrl is called again with it.
     */
    public static NetType mNetType = NetType.SIT;
    /**
     * [生产]配置
     */
    private static final String domainPrd = "http://yzm.svc.example/";
    private static final String newsdomainPrd = "http://yznews.svc.example/";
    private static final String homeTipsUrlPrd = "http://yzs.svc.example/yz/resource/tipsJsonFile.json";
    private static final String internationalHostPrd = "http://yzs.svc.example/yz/resource/webjson.json";

    /**
     * [测试]配置
     */
    private static final String domainSit = "http://yzm.test.svc.example/";
    private static final String newsdomainSit = "http://yznews.test.svc.example/";
    private static final String homeTipsUrlSit = "http://yzs.test.svc.example/yz/resource/tipsJsonFile.json";
    private static final String internationalHostSit = "http://yzs.svc.example/yz/resource/webjson.json";

    /**
     * [开发]配置
     */
    private static final String domainDev = "http://yzm.dev.svc.example/";
    private static final String newsdomainDev = "http://yznews.dev.svc.example/";
    private static final String homeTipsUrlDev = "http://yzs.dev.svc.example/yz/resource/tipsJsonFile.json";
    private static final String internationalHostDev = "http://yzs.svc.example/yz/resource/webjson.json";
    /**
     * Suffix shared by every host in this class except the image host.
     */
    public static final String DOMAIN = ".svc.example";

    /**
     * The same agreement page is used for every environment; setUrl copies it into agreementUrl
     * unchanged.
     */
    private static final String userAgreementUrl = "http://yzued.svc.example/h5/agreement/index.html";
    //国际化
    public String defaultInternationalUrl = "http://yzued.svc.example/h5/international/index.html";

    /**
     * Fixed across environments: setUrl never assigns this field.
     */
    public String imgHostUrl = "http://yzimg.imghost.example/";
    /**
     * Starting value for the hotline. setUrl replaces it only in the PRD branch and never restores
     * it, and GlobalParameters.setmCheckUpdate overwrites it with the number from the update
     * check.
     */
    public String doctor_phone_number = "10000001";

    /**
     * homeTipsUrl and internationalUrl are set only inside an environment branch, so they stay
     * null if setUrl gets a type that matches none of the branches.
     */
    public String homeTipsUrl;
    /**
     * setUrl never leaves this or newsdomainUrl null, because both get the production value before
     * the branch.
     */
    public String domainUrl;//普通
    public String newsdomainUrl;//新闻接口
    public String agreementUrl;
    public String internationalUrl;
    //URL config
    public String upimage;
    /**
     * These endpoint fields hold the ServerUrl path of the same name, assigned in setUrl; they are
     * relative and need a domain in front.
     */
    public String main_index;
    public String checkup;
    public String loginUrl;
    public String registerUrl;
    public String getRegisterCodeUrl;
    public String sendBundleCodeUrl;
    public String perfectUrl;
    public String bundlePhoneUrl;
    public String doctorInfoUrl;
    public String wxShareUrl;
    public String getFindPswdCodeUrl;
    public String resetPasswordUrl;
    public String modifyUserInfoUrl;
    public String consultation;
    public String checkInquery;
    public String myInfoUrl;
    public String inquery_list;
    public String pay_type;
    public String company_list;
    public String activate_server;
    public String getServerList;
    public String doctor_list_h5;
    public String query_consult_payfee;
    public String inquiry_detail;
    public String payThenComment;
    public String getPayTrade;
    public String check_order_result;
    public String get_inqueryStatus_doctorInfo;
    public String userFeedBack;
    public String setPushToken;
    public String push_switch;
    public String advertise;
    public String yaowang_userinfo;
    public String getActivityConfigUrl;
    public String arrangeDoctor;//排班管理
    public String serve_list;//我的服务列表
    public String serve_detail;//服务详情
    public String userAVInfo;//获取语音及聊天初始化参数
    public String myTicketListExpire;//获取过期金额
    public String myTicketListNotexpire;//获取不过期金额
    public String addTicket;//绑定账户
    public String inqueryShowUrl;//咨询状态
    public String patient_list;//调用就诊人接口
    public String addPatient;//增加就诊人
    public String editPatient;//编辑就诊人
    public String getMedi_in_Video;//得到某个就诊人的病历
    public String edit_medi_in_video;//添加病历
    public String video_statistics;//音视频统计

    public String newsList;//新闻列表
    public String inqueryCancel;//咨询列表页面取消问诊
    public String myDoctors; //我的医生
    public String privateDoctor; //我的私人医生
    public String doctorCare;//是否关注医生
    public String checkPatientSign;  //校验签约规则
    public String scanCard;
    public String signDoc; //签约医生
    public String doctor_scan; //医生扫码接口
    public String yw_mall; //健康商城


    /**
     * Constants in an interface are implicitly public, static and final, and this interface is
     * package-private, so code outside this package reads the paths only through the instance
     * fields copied in setUrl.
     */
    interface ServerUrl {
        String upimage = "up_file/v2/up_img";
        String main_index = "app/v2/main";
        String checkup = "app/v2/checkup";
        String loginUrl = "passport/v2/login";
        String registerUrl = "passport/v2/register";
        String getRegisterCodeUrl = "sms/v2/get_reg_code";
        String sendBundleCodeUrl = "sms/v2/send_bundle_code";
        String perfectUrl = "user/v2/perfect";
        String bundlePhoneUrl = "user/v2/bundle_phone";
        String doctorInfoUrl = "doctor/v2/doctor_info";
        String wxShareUrl = "open/v2/wx_share";
        String getFindPswdCodeUrl = "sms/v2/send_find_pass_code";
        String resetPasswordUrl = "user/v2/reset_password";
        String modifyUserInfoUrl = "user/v2/modify_user_info";
        String consultation = "inquery/v3/submit_inquery";
        String checkInquery = "inquery/v2/check_inquery";
        String myInfoUrl = "user/v2/my_info";
        String inquery_list = "inquery/v2/get_inquery_list";
        String pay_type = "pay/v2/get_pay_list";
        String company_list = "company/v2/get_company_list";
        String activate_server = "company/v2/act_service";
        String getServerList = "user/v2/get_service_list";
        String doctor_list_h5 = "doctor/v2/doctor_list";
        String query_consult_payfee = "spu/v2/promote_spu_info";
        String inquiry_detail = "inquery/v2/inquery_detail";
        String payThenComment = "comment/v2/comment";
        String getPayTrade = "pay/v2/pay";
        String check_order_result = "pay/v2/check_order";
        String get_inqueryStatus_doctorInfo = "inquery/v2/get_inquery_docinfo";
        String userFeedBack = "user/v2/feedback";
        String setPushToken = "sms/v2/set_push_token";
        String push_switch = "sms/v2/switch";
        String advertise = "advertise/v2/config";
        String yaowang_userinfo="user/v2/yw_user_info_cookie";
        String getActivityConfigUrl = "system/v2/get_activity_config";
        /**
         * An HTML page path rather than an API path, relative like the rest.
         */
        String arrangeDoctor = "m/yz-class-h5/index.html";
        String serve_list = "user/v2/get_my_service_list";
        String serve_detail = "user/v2/get_service_detail";
        String myTicketListExpire = "ticket/v2/my_ticket_list_expire";
        String myTicketListNotexpire = "ticket/v2/my_ticket_list_notexpire";
        String addTicket = "app/add_ticket";
        String userAVInfo = "video/v2/ticket";
        String inqueryShowUrl = "app/v3/inquery_show";
        String patient_list = "app/v2/patient_list";
        String addPatient = "app/v2/add_patient";
        String editPatient = "app/v2/edit_patient";
        String getMedi_in_Video = "app/v2/get_medi_his_in_video";
        String edit_medi_in_video = "app/v2/edit_medi_his_in_video";
        String video_statistics = "video/v2/count_video";
        String newsList = "api/v1/news_list";
        String inqueryCancel = "inquery/v2/cancel";
        String myDoctors = "user/v2/my_doctor_list";
        String privateDoctor = "doctor/v2/mydoc_list";
        String doctorCare = "doctor/v2/care";
        String checkPatientSign = "doctor/v2/check_patient_signed";
        String scanCard = "app/v2/scan_card";
        String signDoc = "doctor/v2/signDoc";
        String doctor_scan = "app/v2/scan";
        String yw_mall = "app/h5/yw_mall";
    }


    /**
     * 调试开关，构造时用于控制volley log
     */
    private boolean isDebug = true;

    /**
     * Field initializers run before this body, so isDebug is already true here and Volley debug
     * logging starts switched on.
     */
    private ConfigNetwork() {
        VolleyLog.DEBUG = isDebug;
        // Uses the static mNetType, which is already SIT at this point because its initializer
        // sits above the instance field in text order.
        setUrl(mNetType);

    }

    /**
     * Created during class initialization, which the JVM runs once under its own lock, so
     * getInstance needs no locking. It must stay below mNetType, or the constructor would read
     * mNetType as null and setUrl would fall back to production domains with no tips or
     * international URL.
     */
    private static volatile ConfigNetwork instance = new ConfigNetwork();

    /**
     * Returns the instance built at class load; nothing in this class replaces it, so it is never
     * null.
     */
    public static ConfigNetwork getInstance() {
        return instance;
    }


    public boolean isDebug() {
        return isDebug;
    }

    /**
     * Changes only the value isDebug returns; VolleyLog.DEBUG was assigned once in the constructor
     * and is not touched here.
     */
    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * 根据不同环境配置不同的环境路径
     *
     * @param netType
     */
    public void setUrl(NetType netType) {
        // Production main and news domains are set first as the fallback, so a netType that
        // matches no branch, including null, still gets production domains. equals is called on
        // the constant, so a null argument does not throw.
        this.domainUrl = domainPrd;
        this.newsdomainUrl = newsdomainPrd;
        if (NetType.SIT.equals(netType)) {
            this.homeTipsUrl = homeTipsUrlSit;
            this.domainUrl = domainSit;
            this.newsdomainUrl = newsdomainSit;
            this.internationalUrl = internationalHostSit;
        } else if (NetType.PRD.equals(netType)) {
            // Only the PRD branch sets the phone number; a later switch to SIT or DEV keeps
            // whatever value the field already holds.
            this.doctor_phone_number = "10000002";
            this.homeTipsUrl = homeTipsUrlPrd;
            this.domainUrl = domainPrd;
            this.newsdomainUrl = newsdomainPrd;
            this.internationalUrl = internationalHostPrd;
        } else if (NetType.DEV.equals(netType)) {
            this.domainUrl = domainDev;
            this.homeTipsUrl = homeTipsUrlDev;
            this.newsdomainUrl = newsdomainDev;
            this.internationalUrl = internationalHostDev;
        }
        // Set after the branch because the agreement page does not vary by environment.
        this.agreementUrl = userAgreementUrl;

        /**
         * URL_config
         */
        this.upimage = ServerUrl.upimage;
        this.main_index = ServerUrl.main_index;
        this.checkup = ServerUrl.checkup;
        this.loginUrl = ServerUrl.loginUrl;
        this.registerUrl = ServerUrl.registerUrl;
        this.getRegisterCodeUrl = ServerUrl.getRegisterCodeUrl;
        this.sendBundleCodeUrl = ServerUrl.sendBundleCodeUrl;
        this.perfectUrl = ServerUrl.perfectUrl;
        this.bundlePhoneUrl = ServerUrl.bundlePhoneUrl;
        this.doctorInfoUrl = ServerUrl.doctorInfoUrl;
        this.wxShareUrl = ServerUrl.wxShareUrl;
        this.getFindPswdCodeUrl = ServerUrl.getFindPswdCodeUrl;
        this.resetPasswordUrl = ServerUrl.resetPasswordUrl;
        this.modifyUserInfoUrl = ServerUrl.modifyUserInfoUrl;
        this.consultation = ServerUrl.consultation;
        this.checkInquery = ServerUrl.checkInquery;
        this.myInfoUrl = ServerUrl.myInfoUrl;
        this.inquery_list = ServerUrl.inquery_list;
        this.pay_type = ServerUrl.pay_type;
        this.company_list = ServerUrl.company_list;
        this.activate_server = ServerUrl.activate_server;
        this.getServerList = ServerUrl.getServerList;
        this.doctor_list_h5 = ServerUrl.doctor_list_h5;
        this.query_consult_payfee = ServerUrl.query_consult_payfee;
        this.inquiry_detail = ServerUrl.inquiry_detail;
        this.payThenComment = ServerUrl.payThenComment;
        this.getPayTrade = ServerUrl.getPayTrade;
        this.check_order_result = ServerUrl.check_order_result;
        this.get_inqueryStatus_doctorInfo = ServerUrl.get_inqueryStatus_doctorInfo;
        this.userFeedBack = ServerUrl.userFeedBack;
        this.setPushToken = ServerUrl.setPushToken;
        this.push_switch = ServerUrl.push_switch;
        this.advertise = ServerUrl.advertise;
        this.yaowang_userinfo = ServerUrl.yaowang_userinfo;
        this.getActivityConfigUrl = ServerUrl.getActivityConfigUrl;
        this.arrangeDoctor = ServerUrl.arrangeDoctor;
        this.serve_list = ServerUrl.serve_list;
        this.serve_detail = ServerUrl.serve_detail;
        this.myTicketListExpire = ServerUrl.myTicketListExpire;
        this.myTicketListNotexpire = ServerUrl.myTicketListNotexpire;
        this.addTicket = ServerUrl.addTicket;
        this.userAVInfo = ServerUrl.userAVInfo;
        this.inqueryShowUrl = ServerUrl.inqueryShowUrl;
        this.patient_list = ServerUrl.patient_list;
        this.addPatient = ServerUrl.addPatient;
        this.editPatient = ServerUrl.editPatient;
        this.getMedi_in_Video = ServerUrl.getMedi_in_Video;
        this.edit_medi_in_video = ServerUrl.edit_medi_in_video;
        this.video_statistics = ServerUrl.video_statistics;
        this.newsList = ServerUrl.newsList;
        this.inqueryCancel = ServerUrl.inqueryCancel;
        this.myDoctors = ServerUrl.myDoctors;
        this.privateDoctor = ServerUrl.privateDoctor;
        this.doctorCare = ServerUrl.doctorCare;
        this.checkPatientSign = ServerUrl.checkPatientSign;
        this.scanCard = ServerUrl.scanCard;
        this.signDoc = ServerUrl.signDoc;
        this.doctor_scan = ServerUrl.doctor_scan;
        this.yw_mall = ServerUrl.yw_mall;
    }

}
