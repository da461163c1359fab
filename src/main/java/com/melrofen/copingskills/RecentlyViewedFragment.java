/*
 * Shows the recently viewed list and keeps its history in a SharedPreferences string set owned by
 * CopingSkillsFragment. Each stored entry has the form type#index#millis, and saveViewedSkill and
 * removeViewedSkill build it the same way, so a removal succeeds only when the timestamp matches
 * exactly. The list's backing data is the static RiseUpMainActivity.recentlyViewedSkills. The
 * start divider of every fragment held by the pager adapter is shown or hidden according to
 * whether that list is empty.
 */
package com.melrofen.copingskills;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrofen.R;
import com.melrofen.RiseUpMainActivity;
import com.melrofen.RurFragmentInterface;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class RecentlyViewedFragment extends Fragment implements RurFragmentInterface {
	private ListView recentlyViewedList;
	/**
	 * Static, so each onCreateView replaces it with the newest adapter, which is the one
	 * refreshRecentlyViewedItems notifies.
	 */
	public static RecentlyViewedArrayAdapter adapter;
	public static final String SHARED_PREFS_RECENTLY_VIEWED_KEY = "RECENTLY_VIEWED_SKILLS";
	public View startDivider;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		

		View rootView = inflater.inflate(
				R.layout.fragment_coping_skills_recently_viewed,
				container, false);
		 recentlyViewedList = (ListView) rootView.findViewById(R.id.recently_viewed_list);
		startDivider = rootView.findViewById(R.id.start_list_divider);
		// The adapter shares this list rather than a copy, so deletions made in the adapter change
		// it here too.
		adapter = new RecentlyViewedArrayAdapter(getActivity(), R.layout.row_recently_viewed_coping_skill, RiseUpMainActivity.recentlyViewedSkills);
			if(RiseUpMainActivity.recentlyViewedSkills.isEmpty()) {
				
				startDivider.setVisibility(View.GONE);
			}
			recentlyViewedList.setAdapter(adapter);
		return rootView;
		
		
	}

	@Override
	public void fragmentBecameVisible() {
		
		// startDivider stays null until onCreateView has run; the loops below also assume every
		// fragment in the pager adapter has created its view.
		if(startDivider!= null) {
			
			if(RiseUpMainActivity.recentlyViewedSkills.isEmpty()) {
				for(RecentlyViewedFragment fr : RiseUpMainActivity.mAppSectionsPagerAdapter.fragments) {
					
					fr.startDivider.setVisibility(View.GONE);
				}
			}
			else {
				for(RecentlyViewedFragment fr : RiseUpMainActivity.mAppSectionsPagerAdapter.fragments) {
					
					fr.startDivider.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}

	public static void saveViewedSkill(String skillType, int skillIndex) {
			
			Date now = new Date(); 
			String formattedSkill = skillType+"#"+skillIndex+"#"+now.getTime();
			
			// The set returned by getStringSet is copied before editing, as SharedPreferences does
			// not allow the returned instance to be modified. Because of the timestamp, each view
			// adds a distinct entry, so viewing one skill twice stores two entries.
			Set<String> recentlyViewedSkills = new HashSet(CopingSkillsFragment.copingSkillsSharedPrefs.getStringSet(SHARED_PREFS_RECENTLY_VIEWED_KEY, new HashSet<String>()));
			recentlyViewedSkills.add(formattedSkill);
			SharedPreferences.Editor recentlyViewedSkillsEditor = CopingSkillsFragment.copingSkillsSharedPrefs.edit();
			recentlyViewedSkillsEditor.remove(SHARED_PREFS_RECENTLY_VIEWED_KEY);
			recentlyViewedSkillsEditor.putStringSet(SHARED_PREFS_RECENTLY_VIEWED_KEY, recentlyViewedSkills);
			recentlyViewedSkillsEditor.commit();
	
 
	}
	
	public static void removeViewedSkill(String skillType, int skillIndex, long timeStamp) {
		
		
		String formattedSkill = skillType+"#"+skillIndex+"#"+timeStamp;
		
		Set<String> recentlyViewedSkills = new HashSet(CopingSkillsFragment.copingSkillsSharedPrefs.getStringSet(SHARED_PREFS_RECENTLY_VIEWED_KEY, new HashSet<String>()));
		// A string with no exact match leaves the set unchanged, but the set is still written
		// back.
		recentlyViewedSkills.remove(formattedSkill);
		SharedPreferences.Editor recentlyViewedSkillsEditor = CopingSkillsFragment.copingSkillsSharedPrefs.edit();
		recentlyViewedSkillsEditor.remove(SHARED_PREFS_RECENTLY_VIEWED_KEY);
		recentlyViewedSkillsEditor.putStringSet(SHARED_PREFS_RECENTLY_VIEWED_KEY, recentlyViewedSkills);
		recentlyViewedSkillsEditor.commit();
		
	  

	}
	public void refreshRecentlyViewedItems() {
			
			
			adapter.notifyDataSetChanged();
			// The divider is hidden whether or not the list still has items.
			startDivider.setVisibility(View.GONE);
		
		
	}
	public static boolean recentSkillsListIsEmpty() {
		// A null default lets a missing key and an empty set both count as empty.
		Set<String> recentlyViewedSkills = CopingSkillsFragment.copingSkillsSharedPrefs.getStringSet(SHARED_PREFS_RECENTLY_VIEWED_KEY, null);
		
		
		return ((recentlyViewedSkills == null) || (recentlyViewedSkills.isEmpty()));
		
	}
	
}
