/*
 * Supplies a fixed grid of drawable tiles: getCount is the length of mThumbIds, and getView shows
 * the drawable at that index in a square ImageView, reusing a recycled view when one is given.
 */
package com.sysatia.videoeditor_1.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sysatia.videoeditor_1.R;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	public ImageAdapter(Context c) {
		mContext = c;
	}

	public int getCount() {
		return mThumbIds.length;
	}

	/**
	 * No item object or distinct id is offered, so callers must work from the position alone.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	// create a new ImageView for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// if it's not recycled, initialize some attributes
			imageView = new ImageView(mContext);
			// AbsListView.LayoutParams take raw pixels, so tiles are 100 by 100 pixels whatever
			// the screen density.
			imageView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(8, 8, 8, 8);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(mThumbIds[position]);
		return imageView;
	}

	// references to our images
	public Integer[] mThumbIds = {
			R.drawable.zmp3, R.drawable.ztrim,
			R.drawable.zfast, R.drawable.zslow,
			R.drawable.reverse, R.drawable.zconvert,
			R.drawable.zsnap, R.drawable.zmute,
			R.drawable.zsplit, R.drawable.zwatermark,
			R.drawable.emoji, R.drawable.merge,
			R.drawable.zresize, R.drawable.zrotate,
			R.drawable.zaddmp3,R.drawable.gif};
}
