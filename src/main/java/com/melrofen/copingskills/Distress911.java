/*
 * Shows the five distress skills in a ViewPager that wraps around by paging through a large
 * virtual range, with next and previous buttons, a share button and a favorite toggle. onCreate
 * wires the adapter, buttons, custom action bar and a page-change listener. Each page change
 * reduces the virtual position to a skill index, stores it as the favorite button's tag, records
 * it as recently viewed under "D911" and refreshes the favorite icon. onPause and onStop record
 * this class as the last stopped activity, and onResume reads that record to decide whether to ask
 * for the PIN.
 */
package com.melrofen.copingskills;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.utils.PINUtils;

public class Distress911 extends RiseUpParentActivity {
	private static final int N = 2000;
	final Context context = this;
	
	private ImageButton previousTip;
	public ImageView addFavorite;
	private ImageButton share;
	private ImageButton nextTip;
	private ViewPager pager;
    private Distress911ViewPagerAdapter pageAdapter;
    /**
     * With five skills, 10000 % 5 = 0, so the first page shown is skill 0, which matches the
     * initial selectedPage and the tag and recently-viewed entry set before the pager exists.
     */
    public static final int INIT_INDEX = 10000;
    /**
     * Holds a skill index from 0 to DISTRESS_SKILLS_NO - 1, not the pager position; it becomes the
     * favorite button's tag and the argument of the favorite check.
     */
    private int selectedPage = 0;
    public static final int DISTRESS_SKILLS_NO = 5;
    public static final String SHARED_PREFS_FAV_DISTRESS_KEY = "DISTRESS_KEY"; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random);

        // The page listener is attached only further down, so the initial page never reaches
        // onPageSelected; skill 0 is recorded here instead.
        RecentlyViewedFragment.saveViewedSkill("D911", selectedPage);

        previousTip = (ImageButton) findViewById(R.id.previous);
        addFavorite = (ImageView) findViewById(R.id.addFavorite);
        addFavorite.setTag(selectedPage);
        share = (ImageButton) findViewById(R.id.share);
        nextTip = (ImageButton) findViewById(R.id.next);
        
        pageAdapter = new Distress911ViewPagerAdapter(this, DISTRESS_SKILLS_NO);
        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(pageAdapter);
        // Start far into the virtual page range so paging can wrap in both directions
        pager.setCurrentItem(INIT_INDEX);
        
        
        nextTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves one virtual position with animation; the modulo in onPageSelected turns it
				// into the wrap, e.g. 10004 (skill 4) to 10005 (skill 0).
				pager.setCurrentItem(getItem(+1), true);			
			}
        });
        
        previousTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(getItem(-1), true);
			}
        });
        
        ActionBar ab = getActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.setCustomView(R.layout.header_back);
        ab.setDisplayShowCustomEnabled(true);
        TextView mTabTitle = (TextView) ab.getCustomView().findViewById(R.id.header_title);
        mTabTitle.setText(getResources().getString(R.string.title_distress_911));
        mTabTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
        
        ImageView backIv = (ImageView) ab.getCustomView().findViewById(R.id.back_btn);
        final Distress911 distress = this;
        backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				distress.finish();
			}
		});

        share.setOnClickListener(new CopingSkill.ShareSkillClickListener(this, pager));
        
        addFavorite.setOnClickListener(new CopingSkill.FavSkillClickListener(Distress911.SHARED_PREFS_FAV_DISTRESS_KEY));
        
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pageSelected) {
				// Folds the virtual position into a skill index, e.g. 10007 % 5 = 2.
				selectedPage = pageSelected % DISTRESS_SKILLS_NO;
				addFavorite.setTag(selectedPage);
				RecentlyViewedFragment.saveViewedSkill("D911", selectedPage);
				refreshFavorites();
			}
			
			@Override
			public void onPageScrolled(int pageNo, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int pageNo) {
				
			}
        });
        // Sets the icon for skill 0, because the listener does not run for the initial page.
        refreshFavorites();
	}

	private void refreshFavorites() {
		if(CopingSkill.isSelectedSkillFavorite(selectedPage, SHARED_PREFS_FAV_DISTRESS_KEY)) {
			addFavorite.setImageResource(R.drawable.favorite_icon_selected);
		} else {
			addFavorite.setImageResource(R.drawable.favorite_icon);
		}
	}

	/**
	 * Returns an offset from the pager's virtual position, not from the skill index; the result
	 * goes straight to setCurrentItem.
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
		// is empty, and only when no PIN prompt is already active; onPause and onStop write this
		// class into that record.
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
