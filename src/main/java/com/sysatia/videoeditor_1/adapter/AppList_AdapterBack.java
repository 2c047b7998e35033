/*
 * Binds app entries to rows of R.layout.list_appstore_back, each with a title, a logo fetched by
 * Glide and an install label that blinks. getCount follows items, while getView indexes titles and
 * imageUrls by position, so both must cover every index of items. Each getView call rewrites the
 * text, restarts the Glide logo load and restarts the blink animation, so recycled rows carry no
 * stale state.
 */
package com.sysatia.videoeditor_1.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sysatia.videoeditor_1.R;

import java.util.ArrayList;

public class AppList_AdapterBack extends BaseAdapter {
	
	private Activity activity;
	
	ArrayList<String> items = new ArrayList<String>();
	
	ArrayList<String> titles = new ArrayList<String>();
	ArrayList<String> imageUrls = new ArrayList<String>();
	
	SparseBooleanArray selectedItems;
	
	
	private LayoutInflater inflater = null;
	
	int screenWidth;

	/**
	 * Holds the three child views found once per inflated row; recycled rows get it back from
	 * getTag.
	 */
	static class ViewHolder {
		ImageView logo;
		TextView nameText;
		TextView installText;
	}
	
	public AppList_AdapterBack(Activity act,ArrayList<String> items, ArrayList<String> imageurlList, ArrayList<String> name ) {
		this.activity = act;
		this.items = items;
		this.titles = name;
		this.imageUrls = imageurlList;
		// The inflater is assigned but rows are inflated via LayoutInflater.from, so this
		// field stays unread here.
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedItems = new SparseBooleanArray(this.items.size());
	}
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * Ids equal positions, so they are not stable if the lists change.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_appstore_back, parent, false);
			holder = new ViewHolder();		
			
			holder.logo = (ImageView)convertView.findViewById(R.id.imglogo);
			holder.nameText = (TextView)convertView.findViewById(R.id.txtname);
			holder.installText = (TextView)convertView.findViewById(R.id.txtInstall);
			holder.nameText.setSelected(true);

			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.nameText.setText(titles.get(position));
		
		
		// Loading into a reused ImageView makes Glide replace that view's earlier request, which
		// keeps a recycled row from showing another entry's logo.
		Glide.with(activity)
				.load(imageUrls.get(position))
				.centerCrop()
				.placeholder(R.mipmap.ic_launcher)
				.crossFade()
				.into(holder.logo);
		
		System.gc();
		
		// The animation is loaded fresh on each bind and started on the install label, so the
		// blink restarts whenever the row is redrawn or recycled.
		final Animation startAnimation = AnimationUtils.loadAnimation(activity, R.anim.blink);
		holder.installText.startAnimation(startAnimation);
		
		return convertView;
	}	
}
