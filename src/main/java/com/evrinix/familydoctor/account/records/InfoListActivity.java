/*
 * Shows news items in a two-column grid with pull-to-refresh and load-more paging, and greys out
 * items already opened. A refresh sends an empty lastTime and replaces the list. A load-more runs
 * one second later through the shared handler, sends the last loaded item's pushTime and appends.
 * InfoListListener passes each reply to doGetInfoListSuccess or to the error view. isRefreshing
 * must be set before each request, because it picks both the cursor and whether results replace or
 * extend mBeans. Read state comes from the stored history through doFilterData, and tapping an
 * item adds it to that history before opening the article.
 */
package com.evrinix.familydoctor.account.records;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.InfoBeanForInfoList;
import com.evrinix.familydoctor.account.bean.NativeBeanForNews;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.core.FamilyDoctorBean;
import com.evrinix.familydoctor.core.FamilyDoctorNetHelper;
import com.evrinix.familydoctor.core.NetDataListener;
import com.evrinix.familydoctor.home.ConfigH5Manager;
import com.evrinix.familydoctor.home.bean.HomeH5ConfigBean;
import com.evrinix.familydoctor.publicdialog.LoadingView;
import com.evrinix.familydoctor.publicdialog.ProgressViewDialog;
import com.evrinix.familydoctor.utils.ActivityUtils;
import com.evrinix.familydoctor.utils.DeviceInfoUtil;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;
import com.evrinix.familydoctor.utils.MockDataUtil;
import com.evrinix.familydoctor.utils.NumberUtil;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯列表
 */
public class InfoListActivity extends BaseActivity
{
	GridViewWithHeaderAndFooter mGridView;
	PtrClassicFrameLayout ptrClassicFrameLayout;
	GridViewAdapter mAdapter;
	/**
	 * Holds the delayed load-more runnable, so starting a refresh or destroying the activity can
	 * cancel a pending page fetch.
	 */
	Handler handler = new Handler();
	private LinearLayout ll_foot;
	private LoadingView mLoadErrorView;

	private FamilyDoctorNetHelper<FamilyDoctorBean> mInfoListHelper;
	private InfoListListener mInfoListListener;
	/**
	 * Source of the paging cursor and of item-click lookups; each successful reply replaces this
	 * field with a new filtered list holding the same bean objects.
	 */
	private List<InfoBeanForInfoList> mBeans = new ArrayList<InfoBeanForInfoList>();

	/**
	 * Set true by a pull-to-refresh and false just before a delayed load-more; read later by
	 * doGetNews and doGetInfoListSuccess, which both depend on it still matching the request in
	 * flight.
	 */
	private boolean isRefreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_info_list);

		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.grid_view_frame);
		mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_view);
		mLoadErrorView = new LoadingView(this, R.id.activity_base_framelayout);
		setHeaderTitle(getString(R.string.info));

		initData();
	}

	@Override
	protected void onDestroy()
	{
		// Drops a load-more still waiting in its one-second delay, so it cannot fire after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * The helper and listener are created once and reused; showdialog is true only for the
	 * error-view retry, since pull gestures already show their own indicator.
	 */
	private void doGetNews(boolean showdialog)
	{
		if (showdialog)
		{
			ProgressViewDialog.show(getSupportFragmentManager(), true);
		}
		if (mInfoListHelper == null)
			mInfoListHelper = new FamilyDoctorNetHelper<FamilyDoctorBean>();

		if (mInfoListListener == null)
			mInfoListListener = new InfoListListener();

		HashMap<String, Object> parameters = FamilyDoctorNetHelper.publicParameters();
		// When the list is empty and this is not a refresh, no lastTime key is sent at all, rather
		// than an empty one.
		if (isRefreshing)
			parameters.put("lastTime", "");
		else
			// 获取上一条的发表时间
			if (mBeans.size() > 0)
				parameters.put("lastTime", mBeans.get(mBeans.size() - 1).pushTime);

		// The reply arrives in InfoListListener.onUpdate, whatever the outcome.
		mInfoListHelper.commonSendRequest(this, ConfigNetwork.getInstance().newsdomainUrl, ConfigNetwork.getInstance().newsList, parameters, mInfoListListener, null);
	}

	/**
	 * 读取模拟数据
	 * 
	 * @param data
	 * @return
	 */
	private FamilyDoctorBean dogetMockDataOfServeBean(FamilyDoctorBean data)
	{
		// Replaces the passed bean with one parsed from local mock data; if parsing fails the
		// original bean is kept, and the result is forced to ret 1 either way.
		JSONObject serveObj;
		try
		{
			serveObj = new JSONObject(MockDataUtil.getServeDetailData(InfoListActivity.this));
			data = new FamilyDoctorBean(serveObj);
		}
		catch (JSONException e)
		{

			e.printStackTrace();
		}
		data.setRet(1);
		return data;
	}

	/**
	 * 成功获取到数据
	 * 
	 * @param data
	 * @throws JSONException
	 */
	private void doGetInfoListSuccess(FamilyDoctorBean data) throws JSONException
	{
		// A missing "newslist" key throws JSONException. The listener catches it and shows the
		// error view.
		List<InfoBeanForInfoList> infos = JSON.parseArray(data.getData().getJSONArray("newslist").toString(), InfoBeanForInfoList.class);
		// A refresh discards everything loaded before; a load-more keeps earlier pages and
		// appends, so the next lastTime comes from the newest page's last item.
		if (isRefreshing)
		{
			mBeans.clear();
			mBeans.addAll(infos);
		}
		else
			mBeans.addAll(infos);

		// Marks read items before the adapter gets the list; setData filters again and keeps its
		// own list, but both lists share the bean objects, so setting readed on one shows in the
		// other.
		mBeans = doFilterData(mBeans);

		mAdapter.setData(mBeans);
		mAdapter.notifyDataSetChanged();

		ptrClassicFrameLayout.refreshComplete();
		// On a refresh, fewer than 8 items turns load-more off and 8 or more turns it back on.
		// After a load-more, the footer is marked finished, with more pages only after 8 or more items.
		if (!isRefreshing)
			ptrClassicFrameLayout.loadMoreComplete(infos != null && infos.size() >= 8);
		else if (infos != null && infos.size() < 8)
			hideBottom();
		else
			showBottom();
	}

	/**
	 * 标记已读的资讯
	 * 
	 * @param mBeans
	 */
	private List<InfoBeanForInfoList> doFilterData(List<InfoBeanForInfoList> mBeans)
	{
		// Builds a new list in the same order and only ever sets readed to true, never back to
		// false; a null history leaves every bean unchanged. Cost is items times history entries.
		List<InfoBeanForInfoList> mbeans_new = new ArrayList<InfoBeanForInfoList>();
		List<NativeBeanForNews> news = SharedPreferencesUtils.getReadedHistoryINfo(InfoListActivity.this);
		for (int i = 0; i < mBeans.size(); i++)
		{
			InfoBeanForInfoList beanForInfoList = mBeans.get(i);
			for (int j = 0; news != null && j < news.size(); j++)
			{
				NativeBeanForNews beanForNews = news.get(j);
				if (beanForNews.newsId.equals(beanForInfoList.newsId))
				{
					beanForInfoList.readed = true;
				}
			}
			mbeans_new.add(beanForInfoList);
		}
		return mbeans_new;
	}

	private void showBottom()
	{
		ptrClassicFrameLayout.setLoadMoreEnable(true);
	}

	private void hideBottom()
	{
		ptrClassicFrameLayout.setLoadMoreEnable(false);
	}

	/**
	 * 错误提示，以及响应事件
	 */
	private void showLoadError()
	{
		ProgressViewDialog.dismissDialog();
		// Retry reuses the current isRefreshing, so it repeats whichever kind of request failed
		// last, this time with the progress dialog.
		mLoadErrorView.displayErrorView(new LoadingView.Retry()
		{

			@Override
			public void retry()
			{
				doGetNews(true);
			}
		});
	}

	private void initData()
	{
		mAdapter = new GridViewAdapter(InfoListActivity.this, new ArrayList<InfoBeanForInfoList>());
		mGridView.setAdapter(mAdapter);

		// The 150 ms post lets the frame layout finish laying out before the automatic first
		// refresh, which goes through onRefreshBegin like a manual pull.
		ptrClassicFrameLayout.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				ptrClassicFrameLayout.autoRefresh(true);
			}
		}, 150);

		ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler()
		{
			@Override
			public void onRefreshBegin(PtrFrameLayout frame)
			{
				// Cancels a load-more still in its delay, so it cannot flip isRefreshing back to
				// false while the refresh request is in flight.
				handler.removeCallbacksAndMessages(null);
				isRefreshing = true;
				doGetNews(false);
			}
		});

		ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener()
		{
			@Override
			public void loadMore()
			{
				// isRefreshing is changed only when the delay ends, not when the gesture fires.
				handler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						isRefreshing = false;
						doGetNews(false);

					}
				}, 1000);
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Guards against taps on header or footer positions beyond the loaded items.
				if (position < 0 || position >= mBeans.size())
					return;

				InfoBeanForInfoList bean = mBeans.get(position);
				// Saves the id before the flag is set, so the grey colour also survives the next
				// reload through doFilterData.
				SharedPreferencesUtils.addReadedHistoryInfo(InfoListActivity.this, bean.newsId);
				bean.readed = true;
				mAdapter.notifyDataSetChanged();

				HomeH5ConfigBean configBean = new HomeH5ConfigBean();
				configBean.loadUrl = bean.articleURL;
				configBean.redHead = true;
				configBean.title = "资讯详情";
				ConfigH5Manager.getInstance().startH5Config(InfoListActivity.this, configBean);
			}
		});
	}

	/**
	 * 资讯列表适配器
	 * 
	 */
	public class GridViewAdapter extends BaseAdapter
	{
		/**
		 * Its getItem and getItemId return placeholders, so click handling reads mBeans by
		 * position instead.
		 */
		private LayoutInflater inflater;
		private List<InfoBeanForInfoList> datas;

		public GridViewAdapter(Context context, List<InfoBeanForInfoList> data)
		{
			inflater = LayoutInflater.from(context);
			datas = data;
		}

		@Override
		public int getCount()
		{
			return datas.size();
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_info_list, parent, false);
				ViewHolder mHolder = new ViewHolder();
				mHolder.tv_main = (TextView) convertView.findViewById(R.id.tv_info_content);
				mHolder.iv_main = (ImageView) convertView.findViewById(R.id.iv_info);
				mHolder.tv_read_count = (TextView) convertView.findViewById(R.id.tv_read_count);

				// Two square tiles per row with 20 dp taken off the screen width; a 1080 px screen
				// at density 3 gives (1080 − 60) / 2 = 510 px per side.
				int widith = (DeviceInfoUtil.getScreenWidth() - DeviceInfoUtil.dip2px(20f)) / 2;

				ViewGroup.LayoutParams params = mHolder.iv_main.getLayoutParams();
				params.width = widith;
				params.height = widith;
				mHolder.iv_main.setLayoutParams(params);

				convertView.setTag(mHolder);
			}
			InfoBeanForInfoList beanForInfoList = datas.get(position);
			ViewHolder mHolder = (ViewHolder) convertView.getTag();
			mHolder.tv_main.setText(beanForInfoList.newsTitle);
			// The two counts are added as ints before the empty string turns the sum into text, so
			// 10 and 5 show "15", not "105".
			mHolder.tv_read_count.setText(NumberUtil.getIntValue(beanForInfoList.clickCount) + NumberUtil.getIntValue(beanForInfoList.randClick) + "");

			// The image view is cleared when there is no picture, so a recycled tile does not keep
			// the previous item's image.
			if (beanForInfoList.newsFaceImg != null)
				ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNetwork.getInstance().imgHostUrl + beanForInfoList.newsFaceImg, mHolder.iv_main);
			else
				mHolder.iv_main.setImageDrawable(null);

			// 如果已读
			if (beanForInfoList.readed)
			{
				// Both branches set a colour, because recycled rows would otherwise keep the last
				// row's read state.
				mHolder.tv_main.setTextColor(ResUtil.getColor(R.color.color_gray));
			}
			else
			{
				mHolder.tv_main.setTextColor(ResUtil.getColor(R.color.black));
			}
			return convertView;
		}

		class ViewHolder
		{
			TextView tv_main, tv_read_count;
			ImageView iv_main;
		}

		public List<InfoBeanForInfoList> getData()
		{
			return datas;
		}

		/**
		 * Keeps the filtered copy rather than the passed list, so later changes to the caller's
		 * list object are not seen here.
		 */
		public void setData(List<InfoBeanForInfoList> infos)
		{
			datas = infos;
			datas = doFilterData(datas);
			notifyDataSetChanged();
		}

		/**
		 * Appends into the current list object, which setData last set to the filtered copy.
		 */
		public void addData(List<InfoBeanForInfoList> infos)
		{
			datas.addAll(infos);
			datas = doFilterData(datas);
			notifyDataSetChanged();
		}
	}

	public class InfoListListener implements NetDataListener<FamilyDoctorBean>
	{

		@Override
		public void onUpdate(FamilyDoctorBean data)
		{
			// Runs for every reply, so the dialog and refresh indicator end even on failure;
			// load-more completion happens only on success.
			ProgressViewDialog.dismissDialog();
			ptrClassicFrameLayout.refreshComplete();
			// A destroyed activity with a successful reply falls through every branch and does
			// nothing.
			if (!ActivityUtils.isActivityDestory(InfoListActivity.this) && data != null && data.getRet() == 1)
			{
				try
				{
					doGetInfoListSuccess(data);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					showLoadError();
				}
			}
			else if (data == null)
			{
				ToastUtil.showNetErrorMessage();
				showLoadError();
			}
			else if (1 != data.getRet())
			{
				ToastUtil.showMessage(InfoListActivity.this, data.getMsg());
				showLoadError();
			}
		}
	}

}
