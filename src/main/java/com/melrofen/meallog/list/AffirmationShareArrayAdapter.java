/*
 * Renders a list of share targets as rows with an app label and icon, reusing recycled rows
 * through a holder stored in the row's tag. Entries whose resolvePackageName is "Gallery" or
 * "Twitter" take a fixed label and drawable from app resources, other entries ask the
 * PackageManager, and a null entry is drawn as a Facebook row. The context must be an Activity,
 * because the inflater is obtained by casting it.
 */
package com.melrofen.meallog.list;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrofen.R;

import java.util.List;

public class AffirmationShareArrayAdapter extends ArrayAdapter<ResolveInfo> {
	private Context mContext;
	private int layoutResourceId;
	public List<ResolveInfo> data = null;

	public AffirmationShareArrayAdapter(Context context, int textViewResourceId, List<ResolveInfo> objects) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		this.layoutResourceId = textViewResourceId;
		this.data = objects;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		ResolveInfoHolder holder;
		// A fresh row is inflated only when none is recycled, and its holder is attached so later
		// reuse skips the findViewById lookups.
		if (row == null) {
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ResolveInfoHolder();
			holder.appLabel = (TextView)row.findViewById(R.id.app_label);
			holder.appIcon = (ImageView)row.findViewById(R.id.app_icon);
			row.setTag(holder);
		} else {
			holder = (ResolveInfoHolder)row.getTag();
		}
		ResolveInfo target = data.get(position);
		// A null entry in the list is how the Facebook row is represented, so it needs no
		// ResolveInfo.
		if (target != null) {
			// Matching on resolvePackageName sends these two entries to app resources instead of
			// the PackageManager lookups below.
			if("Gallery".equals(target.resolvePackageName)){
				holder.appLabel.setText(mContext.getResources().getString(R.string.affirmation_save_to_gallery_text));
				holder.appIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gallery));
			} else if("Twitter".equals(target.resolvePackageName)) {
				holder.appLabel.setText("Twitter");
				holder.appIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.twitter));
			} else {
				holder.appLabel.setText(target.loadLabel(mContext.getPackageManager()));
				holder.appIcon.setImageDrawable(target.loadIcon(mContext.getPackageManager()));
			}
		} else {
			holder.appLabel.setText(mContext.getResources().getString(R.string.facebook_label));
			holder.appIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.facebook_icon));
		}
		return row;
	}
	
	/**
	 * Caches the two child views of a row so a recycled row can be rebound without searching its
	 * hierarchy again.
	 */
	static class ResolveInfoHolder {
		TextView appLabel;
		ImageView appIcon;
	}
}
