/*
 * Shows one health-archive entry passed in through the intent: the doctor's card, a title, two
 * switchable text tabs (the patient's own description and the consultation notes), an event
 * reminder and a photo link. initView reads the extras through initDoctorInfo and stops early when
 * no record arrived. Otherwise it fills each section from the same RecordsDetial, starting on the
 * consultation tab. Clicks switch tabs, expand long text, or open RecordsPhotoActivity with all
 * photo URLs joined into one string.
 */
package com.evrinix.familydoctor.account.records;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.RecordsDetial;
import com.evrinix.familydoctor.account.records.view.MTextView;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.customview.ExpandableLinearLayout;
import com.evrinix.familydoctor.utils.DateTimeUtils;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.ToastUtil;

/**
 * 医生档案详情页面
 */
public class MineRecordsDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MineRecordsDetailActivity.class.getSimpleName();
    //ui
    private ExpandableLinearLayout mExpandableLayout;
    private LinearLayout mViewLesionLayout;
    private LinearLayout mViewCaseLayout;
    private TextView mLesionDescription;
    private TextView mConsultationRecords;
    private TextView mDescConsultContent;
    private TextView mViewDescConsultDetial;
    private TextView mRecordsEventTime;
    private TextView mRecordsEventContent;
    private TextView mLesionPhotoTv;
    private TextView mCasePhotoTv;
    private ImageView mLesionPhotoArrow;
    private ImageView mCasePhotoArrow;

    private ImageView doctorFeceImg;

    /**
     * Set only by initDoctorInfo from the "recordsDetial" parcelable; every later method
     * dereferences it without a null check.
     */
    private RecordsDetial mRecordsDetial;//档案数据
    private String recordsTitle;//标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_mine_records_detail);
        dismissHeader();
        initView();
    }

    private void initView() {
        mViewLesionLayout = (LinearLayout) findViewById(R.id.records_lesion_view);
        mViewCaseLayout = (LinearLayout) findViewById(R.id.records_case_view);
        mExpandableLayout = (ExpandableLinearLayout) findViewById(R.id.records_expandable);
        mLesionDescription = (TextView) findViewById(R.id.records_lesion_description);
        mConsultationRecords = (TextView) findViewById(R.id.records_consultation_records);
        mDescConsultContent = (TextView) findViewById(R.id.records_description_records);
        mViewDescConsultDetial = (TextView) findViewById(R.id.records_view_detial);
        mRecordsEventTime = (TextView) findViewById(R.id.records_event_time);
        mRecordsEventContent = (TextView) findViewById(R.id.records_event_content);
        mLesionPhotoTv = (TextView) findViewById(R.id.records_lesion_view_photo);
        mLesionPhotoArrow = (ImageView) findViewById(R.id.records_lesion_arrow);
        mCasePhotoTv = (TextView) findViewById(R.id.records_case_view_photo);
        mCasePhotoArrow = (ImageView) findViewById(R.id.records_case_arrow);
        doctorFeceImg = (ImageView) findViewById(R.id.doctor_fece_img);
        // The back control reuses onBack so it behaves like the system back key.
        findViewById(R.id.records_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });
        findViewById(R.id.records_event).setSelected(true);
        findViewById(R.id.records_user_info).setSelected(true);
        // Hands the "view detail" text view to the expandable layout.
        mExpandableLayout.setmOpenText(mViewDescConsultDetial);

        initDoctorInfo();
        // 没有档案数据时页面已关闭
        if (mRecordsDetial == null) {
            return;
        }
        // The first render selects the consultation tab and fills it with the consult text.
        initDesRecords(false);
        initDescRecordsContent(mRecordsDetial.getConsult());
        initEventTips();
        initPhoto();

        //事件
        mViewDescConsultDetial.setOnClickListener(this);
        mLesionDescription.setOnClickListener(this);
        mConsultationRecords.setOnClickListener(this);
        mDescConsultContent.setOnClickListener(this);
        findViewById(R.id.records_lesion).setOnClickListener(this);
        // These listeners are set only once a record exists, so taps cannot reach onClick with a
        // null record.
        findViewById(R.id.records_consultation).setOnClickListener(this);
    }
    //设置头像信息
    private void initDoctorInfo() {
        if (getIntent() != null) {
            recordsTitle = getIntent().getStringExtra("recordsTitle");
            ((TextView) findViewById(R.id.records_title)).setText(recordsTitle);
            Bundle bundle = getIntent().getExtras();
            // Without the parcelable the screen toasts and calls finish(), which does not stop
            // onCreate; the null check in initView then skips the rest.
            if (bundle != null && bundle.containsKey("recordsDetial")) {
                mRecordsDetial = bundle.getParcelable("recordsDetial");
                ((TextView) findViewById(R.id.records_doctor_name)).setText(mRecordsDetial.getName());
                ((TextView) findViewById(R.id.records_doctor_professional)).setText(mRecordsDetial.getProfessional());
                ((TextView) findViewById(R.id.records_doctor_department)).setText(mRecordsDetial.getDepartment());
                ((TextView) findViewById(R.id.records_doctor_hospital)).setText(mRecordsDetial.getHospital());
                // The full image URL is the configured host, the face path and a fixed size
                // suffix; face_icon is the fallback image.
                ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNetwork.getInstance().imgHostUrl + mRecordsDetial.getDoctor_face() + "@!640x854", doctorFeceImg, R.mipmap.face_icon);

            } else {
                ToastUtil.showMessage("档案详情出错");
                finish();
            }
        }
    }


    private void initDesRecords(boolean isDesChoose) {
        // The two tabs are always set to opposite states, so isSelected on the lesion tab alone
        // tells which tab is showing.
        mLesionDescription.setSelected(isDesChoose);
        mConsultationRecords.setSelected(!isDesChoose);
    }

    private void initDescRecordsContent(String recordsContent) {
        // Resets the expandable layout each time the content changes.
        mExpandableLayout.setFlag(true);
        //病情描述
        if (TextUtils.isEmpty(mRecordsDetial.getSelf_desc())) {
            // The self-description block depends only on the record, so every tab switch applies
            // the same result again.
            findViewById(R.id.records_lesion_desc_layout).setVisibility(View.GONE);
        } else {
            ((MTextView) findViewById(R.id.records_lesion_desc)).setMText(mRecordsDetial.getSelf_desc());
        }

        // 问诊记录
        mViewDescConsultDetial.setVisibility(View.GONE);
        if (TextUtils.isEmpty(recordsContent)) {
            // Empty or null content shows a placeholder string, and the detail toggle stays
            // hidden.
            mDescConsultContent.setText(ResUtil.getString(R.string.records_desc_consult_null));
        } else {
            mDescConsultContent.setText(recordsContent);
            // The "view detail" toggle appears only for text longer than 40 characters. It is
            // hidden above before each switch, so shorter text leaves it hidden.
            if (recordsContent.length() > 40) {
                mViewDescConsultDetial.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 事件提醒
     */
    private void initEventTips() {
        //事件提醒
        if (mRecordsDetial.getBook() == null || TextUtils.isEmpty(mRecordsDetial.getBook().getDesc())) {
            // INVISIBLE rather than GONE keeps the reminder's space in the layout when there is no
            // reminder.
            findViewById(R.id.records_event_layout).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) findViewById(R.id.records_event_time)).setText(DateTimeUtils.formatDate(mRecordsDetial.getBook().getTime() + "000", "yyyy-MM-dd"));
            ((TextView) findViewById(R.id.records_event_content)).setText(mRecordsDetial.getBook().getDesc());

        }
    }

    private void initPhoto() {
        String lesionPhoto = mRecordsDetial.getPhotos();
        String casePhoto = mRecordsDetial.getPrescribe_photos();
        // Only when both photo strings are empty does the row show "no photo" and hide its arrow;
        // no click listener is set, so taps on the row do nothing.
        if (TextUtils.isEmpty(lesionPhoto) && TextUtils.isEmpty(casePhoto)) {
            mLesionPhotoTv.setText(ResUtil.getString(R.string.records_no_photo));
            mLesionPhotoArrow.setVisibility(View.INVISIBLE);
        } else {
            // Either layout or the photo view opens the same gallery in onClick.
            mViewLesionLayout.setOnClickListener(this);
            findViewById(R.id.records_photo_view).setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.records_lesion_description:
            case R.id.records_lesion:
                // Re-rendering happens only on a real switch; tapping the tab already showing does
                // nothing.
                if (!mLesionDescription.isSelected()) {
                    initDesRecords(true);
                    initDescRecordsContent(mRecordsDetial.getSelf_desc());
                }
                break;
            case R.id.records_consultation_records:
            case R.id.records_consultation:
                if (mLesionDescription.isSelected()) {
                    initDesRecords(false);
                    initDescRecordsContent(mRecordsDetial.getConsult());
                }
                break;
            case R.id.records_description_records:
            case R.id.records_view_detial:
                // Tapping the text itself or the "view detail" link expands or collapses the same
                // block.
                mExpandableLayout.toggle();
                break;
            case R.id.records_photo_view:
            case R.id.records_lesion_view:
            case R.id.records_case_view:
                MobclickAgent.onEvent(this,"my_HealthDoc_Pic3");

                Intent i = new Intent(this, RecordsPhotoActivity.class);
                String photourl = null;
                // Prescription photos come first in the joined list, then lesion photos.
                if (!TextUtils.isEmpty(mRecordsDetial.getPrescribe_photos())) {
                    photourl = mRecordsDetial.getPrescribe_photos();

                }
                if (!TextUtils.isEmpty(mRecordsDetial.getPhotos())) {
                    if (photourl != null) {
                        // Example: prescribe "a.jpg" and photos "b.jpg,c.jpg" give
                        // "a.jpg,b.jpg,c.jpg"; if only one is non-empty it is passed alone.
                        photourl += ","+mRecordsDetial.getPhotos();
                    }else {
                        photourl = mRecordsDetial.getPhotos();
                    }
                }
                i.putExtra("photo_urls",photourl);
                startActivity(i);
                // Applies the custom slide animation for opening the photo screen.
                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_harf_out);
                break;
        }
    }
}
