/*
 * Adapter that shows one row per patient: a shortened name, a sex and age line, a real-name badge,
 * a greyed style for disabled patients, and an edit control. Each row stores its position in a
 * view tag, and onClick reads that tag back to pass the position to the patient list fragment.
 * That step needs the context to be a CommonPatientListActivity holding a fragment tagged
 * "patient_list_fragment". setData swaps the list without notifying, so the caller must refresh
 * the view.
 */
package com.evrinix.familydoctor.account.records;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.PatientBean;
import com.evrinix.familydoctor.utils.DipUtil;
import com.evrinix.familydoctor.utils.NumberUtil;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.DateTimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PatientListAdapter extends BaseAdapter implements View.OnClickListener
{

	/**
	 * Not copied; the adapter reads whatever list the caller passed or later set.
	 */
	private List<PatientBean> mPatients;
	private LayoutInflater mLayoutInflater;
	/**
	 * Used for dp conversion and cast to the hosting activity when an edit control is clicked.
	 */
	private Context mcontext;

	public PatientListAdapter(List<PatientBean> mBeans, Context context)
	{
		mLayoutInflater = LayoutInflater.from(context);
		mPatients = mBeans;
		mcontext = context;
	}

	@Override
	public int getCount()
	{
		return mPatients.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder mHolder = null;
		if (convertView == null)
		{
			mHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_for_common_patient_list_, parent, false);
			convertView.setTag(mHolder);

			mHolder.bottom_line = convertView.findViewById(R.id.view_bottom_line);
			mHolder.tv_patient_name = (TextView) convertView.findViewById(R.id.tv_patient_name);
			mHolder.tv_sex_and_age = (TextView) convertView.findViewById(R.id.tv_sex_and_age);
			mHolder.tv_real_name = (TextView) convertView.findViewById(R.id.tv_real_name);
			mHolder.iv_right_arrow = convertView.findViewById(R.id.iv_right_arrow);
			mHolder.tv_birth = (TextView) convertView.findViewById(R.id.tv_birth);
			mHolder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
			mHolder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
		}
		else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}
		PatientBean pa = mPatients.get(position);
		// Names longer than four characters show their first four followed by an ellipsis, so
		// "ABCDEFG" becomes "ABCD...".
		if (!TextUtils.isEmpty(pa.name) && pa.name.length() > 4)
			mHolder.tv_patient_name.setText(pa.name.substring(0, 4) + "...");
		else
			mHolder.tv_patient_name.setText(pa.name);

		String sexAndAgeText = "";
		// Sex values other than M or F give an empty prefix, and the line may then hold only the
		// age.
		if ("M".equals(pa.sex))
		{
			sexAndAgeText = "   男 | ";
		}
		else if ("F".equals(pa.sex))
		{
			sexAndAgeText = "   女 | ";
		}
		// The birthday must be yyyy-MM-dd. If parsing fails, the row shows no age.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			// A null birthday is parsed as an empty string, which throws ParseException.
			Date date = sdf.parse(pa.birthday == null ? "" : pa.birthday);
			Date date2 = new Date();
			long time = date2.getTime() - date.getTime();
			// Age is in whole calendar years. Someone born 400 days ago shows 1岁. Under a year,
			// months are a twelfth of 365 days, about 30.4 days, so 45 days shows 1月.
			long year_time = 1000L * 60 * 60 * 24 * 365;
			long year = DateTimeUtils.yearsBetween(date, date2);
			if (year > 0)
			{
				sexAndAgeText += " " + year + "岁 ";
			}
			else
			{
				long year1 = time / (year_time / 12);
				// 如果是0，那么赋值为1个月
				if (year1 == 0)
				{
					// A patient born 10 days ago gets 0 months from the division, and this shows
					// 1月 instead.
					year1 = 1;
				}
				sexAndAgeText += " " + year1 + "月 ";
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		mHolder.tv_sex_and_age.setText(sexAndAgeText);
		// The last row sets its divider's left margin to 0; other rows indent it by 29 dp and make
		// it visible.
		if (position == mPatients.size() - 1)
		{
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHolder.bottom_line.getLayoutParams();
			lp.leftMargin = 0;
		}
		else
		{
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHolder.bottom_line.getLayoutParams();
			lp.leftMargin = DipUtil.dip2px(mcontext, 29);
			mHolder.bottom_line.setLayoutParams(lp);
			mHolder.bottom_line.setVisibility(View.VISIBLE);
		}

		// Values other than Y or N leave the badge as the recycled row had it.
		if ("Y".equals(pa.real_name))
		{
			mHolder.tv_real_name.setEnabled(true);
			mHolder.tv_real_name.setVisibility(View.VISIBLE);
		}
		else if ("N".equals(pa.real_name))
		{
			mHolder.tv_real_name.setEnabled(false);
			mHolder.tv_real_name.setVisibility(View.INVISIBLE);
		}

		// Both branches set all three colours, so recycled rows do not keep a disabled look.
		if (!pa.enable)
		{
			mHolder.tv_patient_name.setTextColor(ResUtil.getColor(R.color.color_light_gray));
			mHolder.tv_sex_and_age.setTextColor(ResUtil.getColor(R.color.color_light_gray));
			mHolder.tv_birth.setTextColor(ResUtil.getColor(R.color.color_light_gray));
		}
		else
		{
			mHolder.tv_patient_name.setTextColor(ResUtil.getColor(R.color.black));
			mHolder.tv_sex_and_age.setTextColor(ResUtil.getColor(R.color.black));
			mHolder.tv_birth.setTextColor(ResUtil.getColor(R.color.black));
		}

		mHolder.tv_birth.setText("出生日期 ：" + pa.birthday);
		// The position goes into the tag because one listener, this adapter, serves every row.
		mHolder.tv_edit.setTag(position);
		mHolder.tv_edit.setOnClickListener(this);

		mHolder.ll_edit.setTag(position);
		mHolder.ll_edit.setOnClickListener(this);
		return convertView;
	}

	static class ViewHolder
	{
		TextView tv_patient_name, tv_sex_and_age, tv_birth, tv_real_name, tv_edit;
		View bottom_line, iv_right_arrow;
		LinearLayout ll_edit;
	}

	@Override
	public void onClick(View v)
	{
		// The intent's service_type extra chooses the fragment call: with no type it uses
		// doEditLogicWithIntent, otherwise doEditLogic, both given the tapped row's position.
		if (v.getId() == R.id.tv_edit || v.getId() == R.id.ll_edit)
		{
			String type = ((Activity) mcontext).getIntent().getStringExtra("service_type");
			if (TextUtils.isEmpty(type))
			{
				((CommonPatientListFragment) ((CommonPatientListActivity) mcontext).getSupportFragmentManager().findFragmentByTag("patient_list_fragment")).doEditLogicWithIntent(NumberUtil.getIntValue(v.getTag().toString()));
			}
			else
			{
				((CommonPatientListFragment) ((CommonPatientListActivity) mcontext).getSupportFragmentManager().findFragmentByTag("patient_list_fragment")).doEditLogic(NumberUtil.getIntValue(v.getTag().toString()));

			}
		}

	}

	/**
	 * 设置数据
	 * 
	 * @param mTickets
	 */
	public void setData(List<PatientBean> mTickets)
	{
		// Does not call notifyDataSetChanged, so rows change only after the caller does.
		mPatients = mTickets;
	}
}
