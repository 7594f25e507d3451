/*
 * Pager adapter that shows one image per page. Each image is loaded by Picasso from the
 * connectionUrl string resource plus a relative path from the list. instantiateItem adds the page
 * to the container and returns that page view as its key, so isViewFromObject compares by identity
 * and destroyItem removes the same view.
 */
package com.raldavex.sutitravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.raldavex.sutitravel.R;

import java.util.ArrayList;

public class ImageAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<String> mImageUrls;
	public ImageAdapter(Context context,ArrayList<String>imageUrls) {
		mContext = context;
		mImageUrls=imageUrls;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// attachToRoot is false so the pager's layout params apply while the view is added by
		// addView below.
		View layout = inflater.inflate(R.layout.imagelayoutviewpager, container, false);

		ImageView imageView = (ImageView) layout.findViewById(R.id.image_for_viewpager);
		
		// Both caches are bypassed, so every page instantiation downloads the image again. Any
		// pair of single quotes is stripped from the path, and deal5image shows while loading and
		// on error.
		Picasso.with(mContext).load(mContext.getResources().getString(R.string.connectionUrl)+getImageAtPosition(position).replace("''","")).memoryPolicy(MemoryPolicy.NO_CACHE ).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.deal5image)
				.error(R.drawable.deal5image)
				.into(imageView);


		container.addView(layout);
		return layout;

	}

	@Override
	public int getCount() {
		return mImageUrls.size();
	}

	private String getImageAtPosition(int position) {

		return mImageUrls.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
