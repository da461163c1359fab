/*
 * Binds a list of CopingSkill entries to list rows that show a category icon, a title and a
 * formatted view time, plus a per-row delete control. Rows are recycled through a
 * CopingSkillHolder kept as the row's tag. The delete control's tag carries the current position,
 * so its one listener per inflated row can find the right item. Deleting drops the stored entry
 * through RecentlyViewedFragment.removeViewedSkill and then removes the item from the adapter;
 * once the list is empty, the reset icon and every pager fragment's start divider are hidden. A
 * long press reveals the delete control, and a tap opens RecentlyViewedActivity.
 */
package com.melrofen.copingskills;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpMainActivity;
import com.melrofen.RurApplication;
import com.melrofen.utils.Const;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecentlyViewedArrayAdapter extends ArrayAdapter<CopingSkill> {
	
	private Context mContext;
	 private int layoutResourceId;
	 /**
	  * Also handed to super, so ArrayAdapter.remove edits this same list and data.isEmpty()
	  * reflects deletions; the fragment passes the shared RiseUpMainActivity.recentlyViewedSkills
	  * here.
	  */
	 public List<CopingSkill> data = null;
	 
	 public RecentlyViewedArrayAdapter(Context context, int layoutResourceId ,List<CopingSkill> data) {
			super(context, layoutResourceId, data);
			this.mContext = context;
			this.layoutResourceId = layoutResourceId;
			this.data = data;
	 }
	 
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
			 View row = convertView;
			 CopingSkillHolder holder = null;
			 	
			 if(row == null)
			 {
				 // The cast requires the context to be an Activity; the fragment supplies
				 // getActivity().
				 LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
				 row = inflater.inflate(layoutResourceId, parent, false);
				   
				 holder = new CopingSkillHolder();
				 holder.skillCategoryIv = (ImageView) row.findViewById(R.id.skill_category_iv);
				 holder.skillTitleTv = (TextView) row.findViewById(R.id.skill_title);
				 holder.skillTitleTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());
				 holder.skillViewDateTv = (TextView) row.findViewById(R.id.skill_view_date);
				 holder.skillViewDateTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());
				 holder.deleteSkillLl = (LinearLayout) row.findViewById(R.id.delete_skill);
				 // Created only when a row is first inflated, so it reads the position from the
				 // view's tag at click time rather than capturing it, because a recycled row later
				 // shows other items.
				 holder.deleteSkillLl.setOnClickListener(new View.OnClickListener() {
					

					@Override
					public void onClick(View v) {
						Integer pos = (Integer)v.getTag();
						CopingSkill skill = data.get(pos);
						// The stored entry is matched by the exact type#index#millis string, so
						// the parsed date must equal the timestamp written by saveViewedSkill.
						RecentlyViewedFragment.removeViewedSkill(skill.getSkillType(), skill.getSkillIndex(), Long.parseLong(skill.getDate()));
						
						// Removal runs before the emptiness check so that deleting the last item
						// hides the reset icon and dividers in the same click.
						RecentlyViewedArrayAdapter.this.remove(skill);
						if(data.isEmpty()) {
							
							RiseUpMainActivity.resetIv.setVisibility(View.GONE);
							for(RecentlyViewedFragment fr : RiseUpMainActivity.mAppSectionsPagerAdapter.fragments) {
								
								fr.startDivider.setVisibility(View.GONE);
							}
						}
						RecentlyViewedArrayAdapter.this.notifyDataSetChanged();
						
					}
				});
				 
				row.setTag(holder);
			 }
			 else
			 {
			         holder = (CopingSkillHolder)row.getTag();
			 }
			 
			 
			 // Refreshed on every bind, including recycled rows, so both listeners see the
			 // position of the item now shown.
			 holder.position = position;
			 holder.deleteSkillLl.setTag(position);
			 CopingSkill copingSkill = data.get(position);
			 // A type that matches none of these strings sets no background, so a recycled row
			 // keeps the icon of its previous item.
			 if(copingSkill.getSkillType().equals("D911"))
				 holder.skillCategoryIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.skills_911));
			 else if(copingSkill.getSkillType().equals("bodyimage"))
				 holder.skillCategoryIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.body_image_skills));
			 else if(copingSkill.getSkillType().equals("journal"))
				 holder.skillCategoryIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.journal_skills));
			 else if(copingSkill.getSkillType().equals("mindfulness"))
				 holder.skillCategoryIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mindfulness_skills));
			 else if(copingSkill.getSkillType().equals("relationships"))
				 holder.skillCategoryIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.relationship_skills));
			 holder.skillTitleTv.setText(copingSkill.getTitle());
			 SimpleDateFormat formatter;
			 // Follows the device's clock setting: the 24-hour pattern shows HH:mm, the other
			 // shows hh:mm followed by an AM/PM marker, both after the weekday, day and month.
			 if (DateFormat.is24HourFormat(mContext))
				 formatter = new SimpleDateFormat("EEE dd MMM HH:mm");
			 else 
				 formatter = new SimpleDateFormat("EEE dd MMM hh:mm a");
			 Calendar cal = Calendar.getInstance();
			 // The date string holds epoch milliseconds; a non-numeric value makes parseLong throw
			 // NumberFormatException.
			 cal.setTimeInMillis(Long.parseLong(copingSkill.getDate()));
			 holder.skillViewDateTv.setText(formatter.format(cal.getTime()));
			 // Visibility is set on every bind because a recycled row otherwise keeps the
			 // visibility of the item it last showed.
			 if(copingSkill.isDeleteIconEnabled())
				 holder.deleteSkillLl.setVisibility(View.VISIBLE);
			 else
				 holder.deleteSkillLl.setVisibility(View.GONE);
			 row.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					CopingSkillHolder holderTag = (CopingSkillHolder)v.getTag();
						 
						 // The flag is stored on the item so that the revealed delete control
						 // survives rebinding.
						 data.get(holderTag.position).setDeleteIconEnabled(true);
						holderTag.deleteSkillLl.setVisibility(View.VISIBLE);
						return true;
				}
			});
			 row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CopingSkillHolder holderTag = (CopingSkillHolder)v.getTag();
						 data.get(holderTag.position).setDeleteIconEnabled(true);
						ArrayList<String> recentSkills = new ArrayList<String>();
						for(CopingSkill skill : RiseUpMainActivity.recentlyViewedSkills) {
							
							// Entries carry no timestamp here; RecentlyViewedViewPagerAdapter
							// splits each one on "#" and reads only the type and the index.
							recentSkills.add(skill.getSkillType()+"#"+skill.getSkillIndex());
						}
					
						
						
						Intent intent=new Intent(mContext, RecentlyViewedActivity.class);
						intent.putStringArrayListExtra("EXTRA_RECENT_COPING_SKILLS", recentSkills);
						intent.putExtra("EXTRA_SELECT_SKILL", holderTag.position);
				        ((RiseUpMainActivity)mContext).startActivityForResult(intent, Const.COPING_SKILLS_RECENTLY_VIEWED_REQ_CODE);
					
				}
			});
			 return row;
		 }
		 
		 /**
		  * Caches the row's child views so that rebinding avoids findViewById; position is the
		  * index of the item currently bound.
		  */
		 static class CopingSkillHolder
		 {
			 
			 ImageView skillCategoryIv;
			 TextView skillTitleTv;
			 TextView skillViewDateTv;
			 LinearLayout deleteSkillLl;
			 int position;
		 }
		
		

}
