/*
 * Feeds a photo grid with one cell per chosen photo Uri, followed by one last cell showing the
 * add-photo image. Each thumbnail is decoded at reduced size the first time it is displayed and
 * kept in a map keyed by Uri. addItem and deleteItem change the list and refresh the grid.
 */
package com.ralsazo.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralsazo.stu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chosen photos (file: Uris), then one cell that adds a photo.
 */
public class PhotoAdapter extends BaseAdapter {

	private GridView gridView;
	private ArrayList<Uri> data;
	/**
	 * Decoded once per Uri and kept; entries stay after their Uri is deleted from data.
	 */
	private Map<Uri, Bitmap> thumbs = new HashMap<Uri, Bitmap>();

	public PhotoAdapter(GridView gridView, ArrayList<Uri> data) {
		this.gridView = gridView;
		// A null list starts empty; any other list is used directly, so getData returns that same
		// list.
		this.data = data == null ? new ArrayList<Uri>() : data;
	}

	public ArrayList<Uri> getData() {
		return data;
	}

	public void addItem(Uri uri) {
		data.add(uri);
		notifyDataSetChanged();
	}

	public void deleteItem(List<Uri> uris) {
		data.removeAll(uris);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra cell for the add button, so an empty list still shows it.
		return data.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no Uri and returns null.
		return position < data.size() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = (ImageView) LayoutInflater.from(gridView.getContext()).inflate(R.layout.item_photo, parent, false);
		}
		// The position equal to the photo count is the add cell.
		if (position == data.size()) {
			view.setImageResource(R.drawable.publish_add_photo);
		} else {
			Uri uri = data.get(position);
			if (!thumbs.containsKey(uri)) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, so a 4000x3000 photo becomes
				// 1000x750.
				options.inSampleSize = 4;
				thumbs.put(uri, BitmapFactory.decodeFile(uri.getPath(), options));
			}
			view.setImageBitmap(thumbs.get(uri));
		}
		return view;
	}
}
