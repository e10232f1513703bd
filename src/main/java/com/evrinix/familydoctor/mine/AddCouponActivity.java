/*
 * Coupon entry screen. A text watcher keeps the activate button red and clickable only while the
 * code field holds text. A tap reads the code and either rejects an empty one with a toast or
 * sends it as activity_code through CouponNetHelper. ResponseListener handles the reply: on ret 1
 * it shows the server message, sets result code 2 and closes the screen with a slide animation,
 * and on any other ret it only shows the message.
 */
package com.evrinix.familydoctor.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.mine.net.CouponNetHelper;
import com.evrinix.familydoctor.utils.StringUtils;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.util.HashMap;

/**
 * 添加优惠券界面
 *
 */
public class AddCouponActivity extends BaseActivity implements View.OnClickListener {

    private EditText myCouponcodeEdit;
    private TextView myActivateBtn;
    private ResponseListener responseListener;
    private String activityCode;
    private CouponNetHelper couponNetHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_addcoupon);
        setHeaderTitle(R.string.add_coupon);
        initView();
    }

    public void initView() {
        myCouponcodeEdit = (EditText)findViewById(R.id.couponcode_edit);
        myActivateBtn = (TextView)findViewById(R.id.activate_btn);

        // Until the first text change, the button's look and clickability come from the layout,
        // not from the watcher below.
        myActivateBtn.setOnClickListener(this);

        myCouponcodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character counts, including spaces, so a code made only of spaces enables
                // the button; the emptiness check in activate runs separately on tap.
                if (s != null && s.length() > 0) {
                    myActivateBtn.setBackgroundResource(R.drawable.btn_shape_red);
                    myActivateBtn.setClickable(true);
                } else {
                    myActivateBtn.setBackgroundResource(R.drawable.btn_shape_gray);
                    myActivateBtn.setClickable(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activate_btn:
            activate();
            break;
        default:
            break;
        }

    }

    public void activate() {
        // The code is kept in a field because requestData reads it from there rather than taking
        // it as a parameter.
        activityCode = myCouponcodeEdit.getText().toString();
        if (StringUtils.isEmpty(activityCode)) {
            ToastUtil.showMessage(this, "请输入优惠码");
        } else {
            requestData();
        }

    }

    public void requestData() {
        // The helper and the listener are created on the first request and reused for later taps.
        if (couponNetHelper == null) {
            couponNetHelper = new CouponNetHelper();
        }
        if (responseListener == null) {
            responseListener = new ResponseListener();
        }
        // The success listener is set again before each request; no error listener is passed to
        // CouponNetHelper here.
        couponNetHelper.setmSucessListener(responseListener);

        // Shared base parameters come first, then the code is added under activity_code.
        HashMap<String, Object> params = CouponNetHelper.publicParameters();
        params.put("activity_code", activityCode);
        couponNetHelper.addCouponRequest(this, params);

    }



    public class ResponseListener implements NetDataListener<FamilyDoctorBean> {

        @Override
        public void onUpdate(FamilyDoctorBean data) {
            // A null reply is ignored: no toast is shown and the screen stays open.
            if (data != null) {
                if (1 == data.getRet()) {
                    ToastUtil.showMessage(AddCouponActivity.this, data.getMsg());
                    // Result code 2 is what the starting activity receives when a coupon was
                    // accepted.
                    AddCouponActivity.this.setResult(2);
                    finish();
                    overridePendingTransition(R.anim.activity_left_harf_in, R.anim.activity_right_out);
                } else {
                	ToastUtil.showMessage(AddCouponActivity.this, data.getMsg());
                }
            }

        }

    }
}
