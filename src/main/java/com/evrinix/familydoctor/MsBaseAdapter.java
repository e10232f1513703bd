/*
 * Base list adapter over a list of objects. getView builds each row in three steps that subclasses
 * supply: bindView makes or reuses the row, bindData fills it, and bindEvent attaches listeners.
 * The view returned by bindView is the one passed to the other two steps. A null list shows as an
 * empty list. loadImage builds image URLs on the configured image host.
 */
package com.evrinix.familydoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 适配器基类
 */
public abstract class MsBaseAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater mLayoutInflater;
    public List<Object> modelList;

    public MsBaseAdapter(Context context, List<Object> modelList) {
        this.context = context;
        this.modelList = modelList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so the list shows no rows.
        return this.modelList != null ? modelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list gives null; a position outside the list throws from the list itself.
        return modelList != null ? modelList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView is left entirely to the subclass's bindView.
        View view = bindView(position, convertView, parent);
        bindData(position, view, parent);
        bindEvent(position, view, parent);
        return view;
    }

    /**
     * 设置view
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public abstract View bindView(int position, View convertView, ViewGroup parent);

    /**
     * 设置数据
     *
     * @param position
     * @param view
     * @param parent
     */
    public abstract void bindData(int position, View view, ViewGroup parent);

    /**
     * 设置对应的事件
     *
     * @param position
     * @param view
     * @param parent
     */
    public abstract void bindEvent(int position, View view, ViewGroup parent);

    public void loadImage(ImageView imageView, String imgUrl) {
        // The URL is imgHostUrl followed directly by imgUrl, with no separator added between them.
        StringBuffer buffer = new StringBuffer();
        buffer.append(ConfigNetwork.getInstance().imgHostUrl).append(imgUrl);
        ImageLoaderUtils.getImageLoaderUtils().displayImage(buffer.toString(), imageView);
    }


}
