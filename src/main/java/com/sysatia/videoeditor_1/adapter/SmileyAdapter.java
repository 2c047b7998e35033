package com.sysatia.videoeditor_1.adapter;

import android.content.Context;

import com.sysatia.videoeditor_1.R;

/**
 * The emoji grid of the emoji watermark dialog: ImageAdapter's tiles over the emoji images; a
 * tapped position indexes mThumbIds.
 */
public class SmileyAdapter extends ImageAdapter {

	/**
	 * Order matters: a tapped grid position is the index into this array.
	 */
	public static Integer[] mThumbIds = {
			R.drawable.smiley_1, R.drawable.smiley_2,
			R.drawable.smiley_3, R.drawable.smiley_4};

	public SmileyAdapter(Context c) {
		super(c);
		// ImageAdapter draws the tiles of its own list: here the emoji.
		super.mThumbIds = SmileyAdapter.mThumbIds;
	}
}
