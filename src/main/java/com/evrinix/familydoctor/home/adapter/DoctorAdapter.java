/*
 * List adapter for doctor rows showing photo, name, department and a star score split into two
 * text views. bindView inflates and caches a holder only for new rows, and bindData reads that
 * holder back from the row's tag. bindEvent adds no listeners.
 */
package com.evrinix.familydoctor.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinix.familydoctor.MsBaseAdapter;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.doctor.beans.DoctorBean;

import java.util.List;

public class DoctorAdapter extends MsBaseAdapter {


	public DoctorAdapter(Context c, List<Object> modelLst) {
		super(c, modelLst);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// The holder is stored as the row's tag; recycled rows keep the one set when they were
		// inflated.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_doctor, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
			holder.text_level = (TextView) convertView.findViewById(R.id.text_level);
			holder.text_score = (TextView) convertView.findViewById(R.id.text_score);
			holder.text_fen = (TextView) convertView.findViewById(R.id.text_fen);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public void bindData(int position, View convertView, ViewGroup parent) {
		// Relies on bindView having already set the tag on this row.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		DoctorBean bean = (DoctorBean) modelList.get(position);
		String url = bean.doctor_face;

		loadImage(holder.icon, url);
		
		holder.text_name.setText(bean.doctor_name);
		holder.text_level.setText(bean.department);
		
		String doctor_star = bean.doctor_star;
		// An empty or literal "null" star shows 3 and .5分.
		if (TextUtils.isEmpty(doctor_star)||"null".equals(doctor_star)) {
			holder.text_score.setText("3");
			holder.text_fen.setText(".5分");
		}else {
			// Takes the first character and the third: "4.5" shows 4 and .5分, while "4" is too
			// short for a third and shows 4 and .0分.
			holder.text_score.setText(doctor_star.substring(0, 1));
			holder.text_fen.setText("."+(doctor_star.length() > 2 ? doctor_star.substring(2, 3) : "0")+"分");
		}
	}

	@Override
	public void bindEvent(int position, View v, ViewGroup parent) {
	}
	
	class ViewHolder {
		ImageView icon;
		TextView text_name;
		TextView text_level;
		TextView text_score;
		TextView text_fen;
	}
}
