/*
 * Gathers every favorited skill from five preference keys into one list, sorted with CopingSkill's
 * date comparator, and pages through it with a wrap-around ViewPager. The list, the raw pager
 * position (realSelectedPage) and the list index derived from it (selectedPage) are shared by the
 * page listener, the favorite toggle and refreshFavorites. Turning a favorite off rewrites its
 * preference set, reloads the list, rebuilds the adapter and restarts at the first item, or closes
 * the screen when none remain. Turning one on adds an "index#time" entry. The lifecycle methods
 * record this class as last stopped and prompt for the PIN on return.
 */
package com.melrofen.copingskills;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.utils.PINUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

public class FavoriteSkillsActivity extends RiseUpParentActivity {
	/**
	 * Multiplier for the start position: INIT_INDEX is the favorite count times N.
	 */
	private static final int N = 2000;
	/**
	 * Reassigned each time the list is loaded, so it always matches the current list size.
	 */
	public static int INIT_INDEX;
	
	private ImageButton previousTip;
	public ImageView addFavorite;
	private ImageButton share;
	private ImageButton nextTip;
	private ViewPager pager;
    private FavoriteSkillsViewPagerAdapter pageAdapter;
    /**
     * Index into favoriteSkills, derived as the pager position modulo the list size.
     */
    private int selectedPage = 0;
    /**
     * Raw virtual pager position; the favorite toggle recomputes the list index from it.
     */
    private int realSelectedPage;

    public ArrayList<CopingSkill> favoriteSkills; 


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random);
        
        previousTip = (ImageButton) findViewById(R.id.previous);
        addFavorite = (ImageView) findViewById(R.id.addFavorite);
        addFavorite.setTag(selectedPage);
        share = (ImageButton) findViewById(R.id.share);
        nextTip = (ImageButton) findViewById(R.id.next);
               
        ActionBar ab = getActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.setCustomView(R.layout.header_back);
        ab.setDisplayShowCustomEnabled(true);
        TextView mTabTitle = (TextView) ab.getCustomView().findViewById(R.id.header_title);
        mTabTitle.setText(getResources().getString(R.string.title_activity_favorite_skills));
        mTabTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
        
        ImageView backIv = (ImageView) ab.getCustomView().findViewById(R.id.back_btn);
        final Activity activity = this;
        backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
       
        
        favoriteSkills = getFavoriteSkills();
        // The page listener is attached later and does not report the initial page, so the first
        // favorite is logged as viewed here.
        RecentlyViewedFragment.saveViewedSkill(favoriteSkills.get(selectedPage).getSkillType(), favoriteSkills.get(selectedPage).getSkillIndex());
        // Start far into the virtual page range so paging can wrap in both directions
        INIT_INDEX  = favoriteSkills.size() * N;
        // The start position is a multiple of the list size and so reduces to index 0, e.g. 3
        // favorites give 6000, and 6000 % 3 = 0.
        realSelectedPage = INIT_INDEX;
        pageAdapter = new FavoriteSkillsViewPagerAdapter(this);
        pager = (ViewPager) findViewById(R.id.viewpager);        
        pager.setAdapter(pageAdapter);
        pager.setCurrentItem(INIT_INDEX);
        
        
        nextTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(getItem(+1), true);
			}

        });
        
        previousTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(getItem(-1), true);
			}
        });
        
        addFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recomputed from the raw position rather than read from the tag, e.g. position
				// 6004 with 3 favorites gives index 1; this local shadows the field.
				int selectedPage = realSelectedPage % favoriteSkills.size();
				CopingSkill skill = favoriteSkills.get(selectedPage);
				// Null when nothing has ever been stored under this skill's key.
				Set<String> favoriteSkillsSet = CopingSkillsFragment.copingSkillsSharedPrefs.getStringSet(skill.getSharedPrefsKey(), null);
				// A copy: the set prefs hand out must not be changed in place, or commit skips the write.
				if(favoriteSkillsSet != null)
					favoriteSkillsSet = new TreeSet<String>(favoriteSkillsSet);
		        if(CopingSkill.isSelectedSkillFavorite(skill.getSkillIndex(), skill.getSharedPrefsKey())) {
		        	CopingSkill.removeSelectedSkillFromFavorites(skill.getSkillIndex(),favoriteSkillsSet, skill.getSharedPrefsKey());
		        	// The reloaded list drives a full rebuild: the pager is cleared, given a new
		        	// adapter and sent back to a recomputed INIT_INDEX. With the new size,
		        	// position % size starts at index 0 again.
		        	favoriteSkills = getFavoriteSkills();
		        	if(favoriteSkills.size()>0) {
		        		pageAdapter = new FavoriteSkillsViewPagerAdapter(FavoriteSkillsActivity.this);
		        		pager.setAdapter(null);
		        		pager.setAdapter(pageAdapter);
		        		INIT_INDEX  = favoriteSkills.size() * N;
		        		realSelectedPage = INIT_INDEX;
		        		pager.setCurrentItem(INIT_INDEX);
		        		pageAdapter.notifyDataSetChanged();
		        	} else {
		        		// Closes the screen when the last favorite is removed; the set is still
		        		// written out below.
		        		activity.finish();
		        	}
		        	
		        } else {
		        	if(favoriteSkillsSet == null) {
		        		favoriteSkillsSet = new TreeSet<String>();
		        	}
		    		Date now = new Date();
				    // Uses the same "index#milliseconds" format that getFavoriteSkills splits on
				    // '#'.
				    favoriteSkillsSet.add(String.valueOf(skill.getSkillIndex())+"#"+now.getTime());
					((ImageView)v).setImageResource(R.drawable.favorite_icon_selected);
		        }
		        // Both paths end here, writing the set back under the skill's own key; commit
		        // writes synchronously.
		        SharedPreferences.Editor favSkillEditor = CopingSkillsFragment.copingSkillsSharedPrefs.edit();
				favSkillEditor.putStringSet(skill.getSharedPrefsKey(), favoriteSkillsSet);
				favSkillEditor.commit();
			}
        });
        
        share.setOnClickListener(new CopingSkill.ShareSkillClickListener(FavoriteSkillsActivity.this, pager));

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pageSelected) {
				// E.g. pageSelected 6005 with 3 favorites gives index 2.
				selectedPage = pageSelected % favoriteSkills.size();
				realSelectedPage = pageSelected;
				RecentlyViewedFragment.saveViewedSkill(favoriteSkills.get(selectedPage).getSkillType(), favoriteSkills.get(selectedPage).getSkillIndex());
				addFavorite.setTag(selectedPage);
				refreshFavorites();
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
        });
        refreshFavorites();
	}
	
	/**
	 * Reads five preference keys in a fixed order, each holding "index#time" strings. Every entry
	 * becomes a CopingSkill of that key's type, with its index taken from before '#' and its date
	 * from after it. Absent keys are skipped, and the combined list is then sorted with
	 * CopingSkillDateComparator, so the reading order does not decide the display order.
	 */
	private ArrayList<CopingSkill> getFavoriteSkills() {
		ArrayList<CopingSkill> favoriteSkills = new ArrayList<CopingSkill>();		
		Set<String> favoriteSkillsSharedPrefs = CopingSkillsFragment.copingSkillsSharedPrefs.getStringSet("BODY_IMAGE_KEY", null);
		if(favoriteSkillsSharedPrefs != null) {
			for (String skillWithData : favoriteSkillsSharedPrefs) {
				String[] splitSkill = skillWithData.split("#");
				CopingSkill skill = new CopingSkill("bodyimage", Integer.parseInt(splitSkill[0]), this);
				skill.setDate(splitSkill[1]);
				favoriteSkills.add(skill);
			}
		}
		favoriteSkillsSharedPrefs = CopingSkillsFragment.copingSkillsSharedPrefs.getStringSet(Distress911.SHARED_PREFS_FAV_DISTRESS_KEY, null);
		if(favoriteSkillsSharedPrefs != null) {
			for (String skillWithData : favoriteSkillsSharedPrefs) {
				String[] splitSkill = skillWithData.split("#");
				CopingSkill skill = new CopingSkill("D911", Integer.parseInt(splitSkill[0]), this);
				skill.setDate(splitSkill[1]);
				favoriteSkills.add(skill);
			}
		}
		favoriteSkillsSharedPrefs = CopingSkillsFragment.copingSkillsSharedPrefs.getStringSet("JOURNAL_KEY", null);
		if(favoriteSkillsSharedPrefs != null) {
			for (String skillWithData : favoriteSkillsSharedPrefs) {
				String[] splitSkill = skillWithData.split("#");
				CopingSkill skill = new CopingSkill("journal", Integer.parseInt(splitSkill[0]), this);
				skill.setDate(splitSkill[1]);
				favoriteSkills.add(skill);
			}
		}
		favoriteSkillsSharedPrefs = CopingSkillsFragment.copingSkillsSharedPrefs.getStringSet("MINDFULLNESS_KEY", null);
		if(favoriteSkillsSharedPrefs != null) {
			for (String skillWithData : favoriteSkillsSharedPrefs) {
				String[] splitSkill = skillWithData.split("#");
				CopingSkill skill = new CopingSkill("mindfulness", Integer.parseInt(splitSkill[0]), this);
				skill.setDate(splitSkill[1]);
				favoriteSkills.add(skill);
			}
		}
		favoriteSkillsSharedPrefs = CopingSkillsFragment.copingSkillsSharedPrefs.getStringSet("RELATIONSHIPS_KEY", null);
		if(favoriteSkillsSharedPrefs != null) {
			for (String skillWithData : favoriteSkillsSharedPrefs) {
				String[] splitSkill = skillWithData.split("#");
				CopingSkill skill = new CopingSkill("relationships", Integer.parseInt(splitSkill[0]), this);
				skill.setDate(splitSkill[1]);
				favoriteSkills.add(skill);
			}
		}
		Log.d("FAVORITE", "Fav no: "+favoriteSkills.size());
		Collections.sort(favoriteSkills, new CopingSkill.CopingSkillDateComparator());
		return favoriteSkills;
		
	}

	/**
	 * Leaves the icon unchanged when the list is empty, so selectedPage is never used to index an
	 * empty list.
	 */
	private void refreshFavorites() {
		if(!favoriteSkills.isEmpty()) {
			CopingSkill skill = favoriteSkills.get(selectedPage);
			if(CopingSkill.isSelectedSkillFavorite(skill.getSkillIndex(), skill.getSharedPrefsKey())) {
				addFavorite.setImageResource(R.drawable.favorite_icon_selected);
			} else {
				addFavorite.setImageResource(R.drawable.favorite_icon);
			}
		}
	}

	/**
	 * Returns an offset from the virtual pager position, not from the list index.
	 */
	private int getItem(int i) {
        return pager.getCurrentItem() + i;
    }
	
	@Override
	protected void onPause() {
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Prompts for the PIN when the recorded last stopped activity is this class or the record
		// is empty, and only when no prompt is already active.
		if (RurApplication.getNameOfLastStoppedActivity().equals(getClass().getName()) || RurApplication.getNameOfLastStoppedActivity().equals("") ) {
			if(!PINUtils.isPINCodeActive) {
				PINUtils.promptPINCode(this);
			}			
		}
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
	}
}
