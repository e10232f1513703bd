/*
 * Binds each doctor in a list to a grid cell that shows a face image, name, professional title,
 * hospital and department. A tap on the cell's details button becomes a getDoctorInfoNet request
 * on the owning activity. MyDoctorActivity creates the adapter, sets the list through
 * setMyDoctorList and attaches it to its GridView, and getCount reports zero until a list is set.
 * Cells are recycled, each keeping its HolderView in the view tag.
 */
package com.evrinix.familydoctor.mine.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.mine.MyDoctorActivity;
import com.evrinix.familydoctor.mine.bean.MyDoctorListBean;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class MyDoctorAdapter extends BaseAdapter {
    private MyDoctorActivity activity;
    private ArrayList<MyDoctorListBean.DoctorList> myDoctorList;
    private int mPosition;

    /**
     * The cast requires a MyDoctorActivity: any other BaseActivity throws ClassCastException,
     * because the click handler calls getDoctorInfoNet on it.
     */
    public MyDoctorAdapter(BaseActivity activity){
        this.activity = (MyDoctorActivity)activity;
    }
    @Override
    public int getCount() {
        return myDoctorList != null ? myDoctorList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Shared field that each getView overwrites, so it only refers to the cell being bound in the
     * current call.
     */
    private HolderView holderView;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new cells are inflated and have their children looked up; recycled cells get their
        // HolderView back from the tag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.adapter_mydoctorlist_item, null);
            holderView = new HolderView();
            holderView.doctorFaceImg = (ImageView) convertView
                    .findViewById(R.id.doctorFace_img);
            holderView.doctorNameText = (TextView) convertView
                    .findViewById(R.id.doctor_name_text);
            holderView.professionalText = (TextView) convertView
                    .findViewById(R.id.professional_text);
            holderView.hospitalText = (TextView) convertView
                    .findViewById(R.id.hospital_text);
            holderView.departmentText = (TextView) convertView
                    .findViewById(R.id.department_text);
            holderView.doctordetailsBtn = (LinearLayout) convertView
                    .findViewById(R.id.doctordetails_btn);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // The URL is imgHostUrl, then the doctor's face path, then a fixed suffix; for example,
        // host "h/" and face "a.jpg" give "h/a.jpg@!640x854", with face_icon as the placeholder.
        ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNetwork.getInstance().imgHostUrl+myDoctorList.get(position).getFace()+"@!640x854",
                holderView.doctorFaceImg,R.mipmap.face_icon);

        holderView.doctorNameText.setText(myDoctorList.get(position).getName());
        holderView.departmentText.setText(myDoctorList.get(position).getDepartment());
        holderView.professionalText.setText(myDoctorList.get(position).getProfessional());
        holderView.hospitalText.setText(myDoctorList.get(position).getHospital());
        // The position is rewritten on every bind, so a recycled cell first bound to row 0 and
        // later to row 7 carries 7 when tapped.
        holderView.doctordetailsBtn.setTag(position);
        // Each bind sets a fresh listener, replacing the one from the cell's previous row.
        holderView.doctordetailsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is recorded before the detail request starts.
                MobclickAgent.onEvent(activity, "my_Doc_DocInfo");
                // The row is read back from the tag, not from holderView, which by tap time may
                // point at another cell.
                mPosition = Integer.parseInt(v.getTag().toString());
                activity.getDoctorInfoNet(myDoctorList.get(mPosition).getDoctor_id());
            }
        });
        return convertView;
    }
    class HolderView {
        ImageView doctorFaceImg;
        TextView doctorNameText,professionalText,hospitalText,departmentText;
        LinearLayout doctordetailsBtn;
    }
    public void setMyDoctorList(ArrayList<MyDoctorListBean.DoctorList> myDoctorList) {
        this.myDoctorList=myDoctorList;
    }
}
