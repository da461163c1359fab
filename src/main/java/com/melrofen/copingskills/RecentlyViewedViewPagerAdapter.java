/*
 * Builds pager pages that show the details of each recently viewed skill, taken from the
 * type#index strings in RecentlyViewedActivity.recentSkills. With more than one skill, the page
 * count is twice INIT_INDEX, and each page maps to a skill by its position modulo the list size,
 * so the skills repeat cyclically. Each page inflates a tip layout, and formatTextViews points the
 * view fields at that page. The fields therefore refer only to the most recently created page. Tip
 * and example sections are hidden when their text is empty, and saveState keeps no state.
 */
package com.melrofen.copingskills;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RurApplication;

public class RecentlyViewedViewPagerAdapter extends PagerAdapter {

	
	private Activity act;
	private View layout;
	private ImageView icon;
	private TextView tipTitle;
	private TextView tipDescription;
	private TextView tipLabel;
	private TextView tipContent;
	private TextView tipExampleLabel;
	private TextView tipExampleContent;
	private ImageView tipBullet, exampleBullet;
	private LinearLayout tipLayout;
	
	public RecentlyViewedViewPagerAdapter(RecentlyViewedActivity recentSkillsAct)
	{
		act = recentSkillsAct;
	}
	
	@Override
	public int getCount() {
		// with more than one skill the pager wraps around via the modulo in instantiateItem
		return ((RecentlyViewedActivity)act).recentSkills.size() == 1? 1: RecentlyViewedActivity.INIT_INDEX * 2;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		
		
		
		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the page is attached to the pager further down.
		layout = inflater.inflate(R.layout.random_tips, null);
		
		icon = (ImageView) layout.findViewById(R.id.iconTip);
		tipBullet = (ImageView) layout.findViewById(R.id.tipBullet);
		exampleBullet = (ImageView) layout.findViewById(R.id.exampleBullet);
		tipLayout = (LinearLayout) layout.findViewById(R.id.tip_layout);
		// Must run after the inflate above, since it looks up the text views inside the new
		// layout.
		formatTextViews();
		
		
		// Maps a pager position to a list index; for example, with 3 skills, position 7 gives 7 %
		// 3 = 1, the second skill.
		int virtualPosition = position % ((RecentlyViewedActivity)act).recentSkills.size();

		// Part 0 is the skill type and part 1 its index; any further parts are ignored.
		String[] skillArr = (((RecentlyViewedActivity)act).recentSkills.get(virtualPosition)).split("#");
		 CopingSkill skill = new CopingSkill(skillArr[0], Integer.parseInt(skillArr[1]), act);
		if(skill.getSkillType().equals("bodyimage"))
			 icon.setImageResource(R.drawable.body_image_skills);
		 else if(skill.getSkillType().equals("D911"))
			 icon.setImageResource(R.drawable.skills_911);
		 else if(skill.getSkillType().equals("mindfulness"))
			 icon.setImageResource(R.drawable.mindfulness_skills);
		 else if(skill.getSkillType().equals("journal"))
			 icon.setImageResource(R.drawable.journal_skills);
		 else if(skill.getSkillType().equals("relationships"))
			 icon.setImageResource(R.drawable.relationship_skills);
		 
		 
		 tipTitle.setText(skill.getTitle());
		 tipDescription.setText(skill.getDescription());
		 // For a non-empty tip, a trailing space is appended to the label's current text.
		 if(!"".equals(skill.getTip())) {
			 tipLabel.setText(tipLabel.getText().toString()+" ");
		 	tipContent.setText(skill.getTip());
		 }
		 else
		 {
			 
			 // The whole tip container is hidden too; the example branch below has no container to
			 // hide.
			 tipContent.setVisibility(View.GONE);
			 tipLabel.setVisibility(View.GONE);
			 tipBullet.setVisibility(View.GONE);
			 tipLayout.setVisibility(View.GONE);
		 }
		 
		 
		 if(!"".equals(skill.getExample())) {
			 tipExampleLabel.setText(tipExampleLabel.getText().toString()+" ");
		 	tipExampleContent.setText(skill.getExample());
		 }
		 else
		 {
			 tipExampleContent.setVisibility(View.GONE);
			 tipExampleLabel.setVisibility(View.GONE);
			 exampleBullet.setVisibility(View.GONE);
			 
		 }
		 // Tags pair the page position with a per-field suffix; for example, the title on page 4
		 // is tagged "4t".
		 tipTitle.setTag(""+position+"t");
		 tipDescription.setTag(""+position+"d");
		 tipLabel.setTag(""+position+"el");
		 tipContent.setTag(""+position+"tip");
		 tipExampleLabel.setTag(""+position+"exl");
		 tipExampleContent.setTag(""+position+"ex");
		 
		
		
		
		  
		 ((ViewPager) container).addView(layout, 0);

		 // The page view itself is the key object, which is why isViewFromObject compares by
		 // identity and destroyItem removes it directly.
		 return layout;
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView((View) object);
	}
	
	@Override
	 public boolean isViewFromObject(View view, Object object) {
	 return view == ((View) object);
	 }
	
	@Override
	public Parcelable saveState() {
	 return null;
	 }
	
	/**
	 * Reassigns the shared fields to the views of the page just inflated and applies the app's
	 * fonts and styles to them.
	 */
	private void formatTextViews() {
		
		tipTitle = (TextView) layout.findViewById(R.id.tip_title);
		tipTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont(),Typeface.BOLD);
		tipDescription = (TextView) layout.findViewById(R.id.description);
		tipDescription.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		tipLabel = (TextView) layout.findViewById(R.id.tip_label);
		tipLabel.setTypeface(RurApplication.getInstance().getAvenirHeavyFont(),Typeface.BOLD_ITALIC);
		tipContent = (TextView) layout.findViewById(R.id.tipBody);
		tipContent.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		tipExampleLabel = (TextView) layout.findViewById(R.id.example_label);
		tipExampleLabel.setTypeface(RurApplication.getInstance().getAvenirHeavyFont(), Typeface.BOLD_ITALIC);
		tipExampleContent = (TextView) layout.findViewById(R.id.exampleBody);
		tipExampleContent.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		
	}

}
