/*
 * Invitation card screen whose share button fetches share content from the wxShareUrl endpoint and
 * hands it to WeChatShareManager. A tap shows a progress dialog, logs an analytics event and sends
 * the common parameters through a new FamilyDoctorNetHelper. WxShareNetListener then dismisses the
 * dialog and stops if the activity is already destroyed. Otherwise it re-parses the response's
 * JSON into WxShareBean and shares the url, title and text when ret is 1 and data is present. Any
 * other parsed reply only shows its message. The layout's own left button and the back key both
 * lead to onBack, which logs a back event.
 */
package com.evrinix.familydoctor.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.mine.bean.WxShareBean;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.share.WeChatShareManager;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.util.HashMap;

public class MineInvitationCardActivity extends BaseActivity {

    private ImageView sharebtnImg;
    private LinearLayout shareBtn;
    private LinearLayout myCardLayout;
    private TextView sharebtnText;
    private UserBean userBean;//用户信息
    private FamilyDoctorNetHelper<FamilyDoctorBean> getShareNetHelper;
    private WxShareBean wxShareBean;//获取分享信息的内容
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_mine_invitation_cards);
        // The standard header is hidden, so the layout's headbar_left_btn, wired in initView, is
        // the on-screen back control.
        dismissHeader();
        userBean=GlobalParameters.getInstance().getmUserBean();//用户信息
        initView();
    }
    
    public void initView(){
        sharebtnImg=getImageView(R.id.sharebtn_img);
        sharebtnText=getTextView(R.id.sharebtn_text);
        shareBtn=getLinearLayout(R.id.share_btn);
        myCardLayout=getLinearLayout(R.id.mycard_layout);
        
        findViewById(R.id.headbar_left_btn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

      shareBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              getShareMessageNet();
              MobclickAgent.onEvent(MineInvitationCardActivity.this,"share_yz_button");
          }
      });
    }
    
        public void getShareMessageNet() {
            ProgressViewDialog.show(getSupportFragmentManager(),  "玩命加载中...",false);
            // A new helper is made on each tap and replaces the field's earlier one.
            getShareNetHelper=new FamilyDoctorNetHelper<>();
            HashMap<String, Object> params = FamilyDoctorNetHelper.publicParameters();
            getShareNetHelper.commonSendRequest(this, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().wxShareUrl, params, new WxShareNetListener(), null);
        }
    
        public class WxShareNetListener implements NetDataListener<FamilyDoctorBean>{

            @Override
            public void onUpdate(FamilyDoctorBean data) {
                ProgressViewDialog.dismissDialog();
                if(ActivityUtils.isActivityDestory(MineInvitationCardActivity.this)){
                    return;
                }
                // A null reply leaves only the dismissed dialog; nothing else is shown.
                if (data!=null) {
                    // The whole JSON object is parsed again, so ret, msg and data are read from
                    // WxShareBean rather than FamilyDoctorBean.
                    wxShareBean=JSON.parseObject(data.getJsonObject().toString(), WxShareBean.class);
                    if (wxShareBean!=null) {
                        // Example: ret 1 with null data skips the share and falls to the last
                        // branch, which shows msg.
                        if(1 == wxShareBean.getRet()&&wxShareBean.getData()!=null){
                            WeChatShareManager.shareToWeChat(MineInvitationCardActivity.this,
                                    wxShareBean.getData().getUrl(),
                                    wxShareBean.getData().getTitle(),
                                    wxShareBean.getData().getText());
                                        
                        }else if(5001 == wxShareBean.getRet()){
                                // Same toast as the final branch; ret 5001 gets no separate
                                // handling.
                                ToastUtil.showMessage(wxShareBean.getMsg());
                        }else{
                                ToastUtil.showMessage(wxShareBean.getMsg());
                        }
                }
               }
            }
            
        }

    @Override
    public void onBack() {
        // The event is logged before super.onBack runs.
        MobclickAgent.onEvent(this, "share_yz_back");
        super.onBack();
    }

    @Override
    public void onBackPressed() {
        this.onBack();
    }
}
