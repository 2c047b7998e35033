/*
 * Binds a list of app entries to rows of R.layout.list_appstore, each showing a title and a logo
 * that Glide fetches from a URL. The constructor keeps the three caller lists by reference.
 * getCount follows items, while getView reads titles and imageUrls at the same position, so those
 * two must be at least as long as items. Rows are recycled through a ViewHolder stored as each
 * view's tag.
 */
package com.sysatia.videoeditor_1.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sysatia.videoeditor_1.R;

import java.util.ArrayList;

public class AppList_Adapter extends BaseAdapter {
	
	private Activity activity;
	
	ArrayList<String> items = new ArrayList<String>();
	
	ArrayList<String> titles = new ArrayList<String>();
	ArrayList<String> imageUrls = new ArrayList<String>();
	
	SparseBooleanArray selectedItems;
	
	MediaMetadataRetriever metadataRetriever;
	
	private LayoutInflater inflater = null;
	private int imageSize;
	
	int screenWidth;

	/**
	 * Caches the row's child views so recycled rows skip findViewById; it is attached with setTag
	 * when a row is first inflated.
	 */
	static class ViewHolder {
		ImageView logo;
		TextView nameText;
	}
	
	public AppList_Adapter(Activity act,ArrayList<String> items, ArrayList<String> imageurlList, ArrayList<String> name ) {
		this.activity = act;
		this.items = items;
		this.titles = name;
		this.imageUrls = imageurlList;
		// Only the field is set here; getView inflates through LayoutInflater.from instead,
		// so this inflater is never read in this class.
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedItems = new SparseBooleanArray(this.items.size());
	}
	@Override
	public int getCount() {
		return this.items.size();
	}

	/**
	 * Returns the position itself, boxed as an Integer, not the string at that index.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_appstore, parent, false);
			holder = new ViewHolder();		
			
			holder.logo = (ImageView)convertView.findViewById(R.id.imglogo);
			holder.nameText = (TextView)convertView.findViewById(R.id.txtname);
			// A TextView only scrolls a marquee ellipsis while selected, so this matters if the
			// layout asks for one.
			holder.nameText.setSelected(true);

			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.nameText.setText(titles.get(position));
		
		
		// Glide drops any earlier load aimed at the same ImageView, so a recycled row does not
		// keep the previous entry's logo; the launcher icon shows until the new image arrives.
		Glide.with(activity)
				.load(imageUrls.get(position))
				.centerCrop()
				.placeholder(R.mipmap.ic_launcher)
				.crossFade()
				.into(holder.logo);
		
		System.gc();
		return convertView;
	}	
}
