/*
 * Shows each video path as a row with an underlined file name, a duration, a thumbnail from Glide,
 * and share, play and delete buttons. The path list is the caller's own ArrayList held by
 * reference, so deleting a row also removes it from the caller's list. getView rebinds every part
 * of a row on each call, including fresh click listeners that capture the row's position. Deletion
 * calls notifyDataSetChanged so rows are rebuilt with updated positions. Sharing goes through a
 * media scan first to obtain a content Uri for the file.
 */
package com.sysatia.videoeditor_1.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sysatia.videoeditor_1.R;
import com.sysatia.videoeditor_1.util.Utilities;

import java.io.File;
import java.util.ArrayList;

public class VideoCreationAdapter extends BaseAdapter {
	private Activity dactivity;
	private boolean clickCheck;
	ArrayList<String> videoPaths = new ArrayList<String>();
	SparseBooleanArray selectedItems;
	
	/**
	 * One retriever serves every row; getView points it at the current row's path before reading
	 * the duration, so it holds the most recently bound file.
	 */
	MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
	
	private LayoutInflater inflater = null;
	private int imageSize;
	
	int screenWidth;

	static class ViewHolder {
		ImageView thumbnail;
		ImageView deleteButton;
		ImageView shareButton;
		ImageView playButton;
		TextView titleText;
		TextView durationText;
	}
	
	public VideoCreationAdapter(Activity act, ArrayList<String> paths) {
		this.dactivity = act;
		this.videoPaths = paths;
		// The inflater is set but never read; rows are inflated through
		// LayoutInflater.from.
		inflater = (LayoutInflater) dactivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedItems = new SparseBooleanArray(this.videoPaths.size());
	}

	@Override
	public int getCount() {
		return this.videoPaths.size();
	}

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
		
		DisplayMetrics metrics = dactivity.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		

			if (convertView == null) {
				convertView = LayoutInflater.from(dactivity).inflate(R.layout.list_favouritevideo, parent, false);
				holder = new ViewHolder();		
				
				// Makes each row as wide as the screen, with its height set by its content; the
				// padding of 15 is in raw pixels.
				convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
				convertView.setPadding(15, 15, 15, 15);
				
				holder.thumbnail = (ImageView)convertView.findViewById(R.id.imageView1);
				holder.deleteButton = (ImageView)convertView.findViewById(R.id.btnDelete);
				holder.shareButton = (ImageView)convertView.findViewById(R.id.btnShare);
				holder.titleText = (TextView)convertView.findViewById(R.id.txttitle);
				
				holder.durationText = (TextView)convertView.findViewById(R.id.txtduration);
				holder.playButton = (ImageView)convertView.findViewById(R.id.btnPlay);
				
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
						screenWidth/3,
						screenWidth/3);
				
				
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Only the file name, not the full path, is shown, and a single span from index 0 to
			// the name's length underlines all of it.
			SpannableString content = new SpannableString(new File(videoPaths.get(position)).getName());
			content.setSpan(new UnderlineSpan(), 0, new File(videoPaths.get(position)).getName().length(), 0);
			holder.titleText.setText(content);
			
			
			//setup duration
			try {
				// Any failure lands in the catch, including a missing duration: extractMetadata
				// can return null, and Long.parseLong(null) throws NumberFormatException, so the
				// row shows unknown.
				metadataRetriever.setDataSource(dactivity, Uri.parse(videoPaths.get(position)));
				long mDur = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				
				holder.durationText.setText(Utilities.milliSecondsToTimer(mDur));
				
			} catch (Exception e) {
				holder.durationText.setText("unknown");
			}
			
			
			// Listeners are set again on each bind, so a recycled row's buttons act on the
			// position it now shows.
			holder.shareButton.setOnClickListener(new View.OnClickListener() {
	    	     public void onClick(View arg0) {
	    	    	 shareVideo("Share", videoPaths.get(position));
	    	     }
	    	});
			
			holder.playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The path comes from a fresh Utilities.listAllVideos listing of
					// Utilities.AppFolder at this index, not from videoPaths, so the file played
					// is whatever sits at this position in that listing.
					final String pathname = Utilities.listAllVideos(Utilities.AppFolder).get(position);
					
					clickCheck = true;

					final Bundle bundle = new Bundle();
					bundle.putString("key", pathname);
					/** Display video in an appropriate app */
					final String filepath = Utilities.listAllVideos(Utilities.AppFolder).get(position);
					final Intent videoIntent = new Intent(
							Intent.ACTION_VIEW, Uri
							.parse(filepath));
					// setDataAndType sets the Uri and the video MIME type together; setting the
					// type alone would clear the data Uri.
					videoIntent.setDataAndType(Uri.parse(pathname),
							"video/*");

					final Intent chooseIntent = Intent
							.createChooser(videoIntent, "Play video");
					dactivity.startActivity(chooseIntent);
				}
			});
			
			
           holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {                    
                    // A translucent, untitled dialog with a transparent window background asks for
                    // confirmation, and touching outside it cancels.
                    final Dialog dialog = new Dialog(dactivity, android.R.style.Theme_Translucent);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(true);
                    TextView yes = (TextView) dialog.findViewById(R.id.delete_yes);
                    yes.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Want to Delete
                        	File file = new File(videoPaths.get(position));
							// Because of the existence check, a file that is already gone still
							// has its row removed below.
							if (file.exists()) {
								file.delete();
							}		
							
							
							videoPaths.remove(position);
							
							// Tells the media scanner to look at the path again so media listings
							// can notice the file is gone.
							dactivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
						
                        	// Rebuilding the rows refreshes every captured position, since the
                        	// removal shifted later entries down by one.
                        	notifyDataSetChanged();
                        	
                        	if (videoPaths.size() == 0) {
                        		Toast.makeText(dactivity, "No Video Found..", Toast.LENGTH_LONG).show();
							}
                        	
                            dialog.dismiss();
                        }
                    });
                    
                    TextView no = (TextView) dialog.findViewById(R.id.delete_no);
                    no.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Want to Cancel
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    
                    
				}
			});
           
           
   		// Glide loads the row image from the video path, shows R.drawable.music until it arrives,
   		// and replaces any earlier load bound to this recycled ImageView.
   		Glide.with(dactivity)
		   .load(videoPaths.get(position))
		   .centerCrop()
		   .placeholder(R.drawable.music)
		   .crossFade()
		   .into(holder.thumbnail);
   		   System.gc();
		return convertView;
	}
	
	/**
	 * Scans filepath first and sends only once the scan completes, because the share intent uses
	 * the Uri the scanner hands back rather than the raw path; title fills both the subject and
	 * title extras.
	 */
	public void shareVideo(final String title, String filepath) {
		MediaScannerConnection.scanFile(dactivity, new String[] {
				filepath }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {

						final Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("video/*");
						intent.putExtra(Intent.EXTRA_SUBJECT, title);
						intent.putExtra(Intent.EXTRA_TITLE, title);
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						// When the task is reset from the launcher, the chosen share activity is
						// cleared from it.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						dactivity
								.startActivity(Intent.createChooser(intent,
										"Share Video"));

					}
				});
	}
}
