/*
 * List adapter for news rows showing a square image with title and description. bindView inflates
 * and sizes new rows and caches their views in a holder on the row's tag. bindData fills them from
 * a NewBean at the position, and bindEvent adds no listeners.
 */
package com.evrinix.familydoctor.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinix.familydoctor.MsBaseAdapter;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.home.bean.NewBean;
import com.evrinix.familydoctor.utils.DeviceInfoUtil;

import java.util.List;

public class InfoAdapter extends MsBaseAdapter {


	public InfoAdapter(Context c, List<Object> modelLst) {
		super(c, modelLst);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder;
		if (convertView == null) {
			holder = new ViewHodler();
			convertView = mLayoutInflater.inflate(R.layout.item_info, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.text_info = (TextView) convertView.findViewById(R.id.text_info);
			holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
			
			// The icon is made square at 28% of the screen width, truncated; e.g. a width of 1080
			// gives 302 by 302.
			int width = (int) (DeviceInfoUtil.getScreenWidth() * 0.28);
			ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
			params.height=width;
			params.width=width;
			holder.icon.setLayoutParams(params);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public void bindData(int position, View convertView, ViewGroup parent) {
		// Expects the holder that bindView stored on this row, including on recycled rows.
		ViewHodler holder = (ViewHodler) convertView.getTag();
		NewBean bean = (NewBean) modelList.get(position);
		String url = bean.newsFaceImg;

		// Each bind reloads the image, so a recycled row gets the URL for its new position.
		loadImage(holder.icon, url);
		holder.text_info.setText(bean.newsDesc);
		holder.text_title.setText(bean.newsTitle);
	}

	@Override
	public void bindEvent(int position, View v, ViewGroup parent) {
	}
	
	class ViewHodler {
		ImageView icon;
		TextView text_info;
		TextView text_title;
	};
}
