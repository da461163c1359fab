/*
 * Builds the distress-skill pages for the wrap-around pager. Each virtual position is reduced
 * modulo the skill count to an index, and a CopingSkill of type "D911" is loaded at that index. A
 * freshly inflated page is then filled with its title, description, optional tip and optional
 * example. The view fields are reassigned for every page, so they refer only to the most recently
 * inflated one; formatTextViews must run after layout is inflated and before any text is set.
 * Pages are added to and removed from the pager directly, and no state is saved.
 */
package com.melrofen.copingskills;

import android.app.Activity;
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

public class Distress911ViewPagerAdapter extends PagerAdapter{

	private TextView tipTitle;    
	private TextView tipDescription;
	private TextView tipLabel;
	private TextView tipContent;
	private TextView tipExampleLabel;
	private TextView tipExampleContent;
	private ImageView tipBullet; 
	private ImageView exampleBullet;
	private LinearLayout tipLayout;
	/**
	 * Number of real skills; every position is folded into 0 to size - 1.
	 */
	private int size;
	private View layout;
	private Activity act;
	private ImageView icon;
	
    public Distress911ViewPagerAdapter(Distress911 activity, int skillsNo) {
		this.size = skillsNo;
		this.act = activity;
	}

	@Override
    public int getCount() {		
        // Fixed virtual page count that does not depend on size; with the activity starting at
        // 10000, there are 10000 pages of room on either side.
        return 20000;
    }
    
    @Override
    public Object instantiateItem(View collection, int position) {
    	LayoutInflater inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	layout = inflater.inflate(R.layout.random_tips, null);
		icon = (ImageView)layout.findViewById(R.id.iconTip);
		tipBullet = (ImageView)layout.findViewById(R.id.tipBullet);
		exampleBullet = (ImageView)layout.findViewById(R.id.exampleBullet);
		tipLayout = (LinearLayout)layout.findViewById(R.id.tip_layout);
		formatTextViews();
		icon.setImageResource(R.drawable.skills_911);
		// E.g. position 10003 with size 5 gives skill 3.
		int virtualPosition = position % size;
		CopingSkill skill = new CopingSkill("D911", virtualPosition, act);
        tipTitle.setText(skill.getTitle());
        tipDescription.setText(skill.getDescription());
        // An empty tip hides the label, body, bullet and the enclosing tip layout; otherwise the
        // label keeps its layout text with a trailing space added.
        if(!"".equals(skill.getTip())) {
        	tipLabel.setText(tipLabel.getText().toString() + " ");
	        tipContent.setText(skill.getTip());
        } else {
        	tipContent.setVisibility(View.GONE);
        	tipLabel.setVisibility(View.GONE);
        	tipBullet.setVisibility(View.GONE);
        	tipLayout.setVisibility(View.GONE);
        }
        
        // Same rule for the example, except that no enclosing layout is hidden, so only its label,
        // body and bullet disappear.
        if(!"".equals(skill.getExample())) {
        	tipExampleLabel.setText(tipExampleLabel.getText().toString() + " ");
	        tipExampleContent.setText(skill.getExample());
        } else {
        	tipExampleContent.setVisibility(View.GONE);
        	tipExampleLabel.setVisibility(View.GONE);
        	exampleBullet.setVisibility(View.GONE);
        }
        
        // Tags join the absolute pager position with a per-field suffix, so two pages showing the
        // same skill still carry distinct tags, e.g. position 10002 gives "10002t" for the title
        // and "10002tip" for the tip body.
        tipTitle.setTag(position+"t");
        tipDescription.setTag(position+"d");
        tipLabel.setTag(position+"el");
        tipContent.setTag(position+"tip");
        tipExampleLabel.setTag(position+"exl");
        tipExampleContent.setTag(position+"ex");

        ((ViewPager) collection).addView(layout,0);

        return layout;
    }
    
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity, because the key from instantiateItem is the page view itself.
        return view == ((View)object);
    }
    
    @Override
    public Parcelable saveState() {
        // Saves nothing, so the adapter has no page state to restore.
        return null;
    }    
    
    /**
     * Looks up the six text views in the current layout and applies the app's fonts; every lookup
     * goes through layout, so it must be assigned first.
     */
    private void formatTextViews() {
    	tipTitle = (TextView) layout.findViewById(R.id.tip_title);
    	tipTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont(), Typeface.BOLD);
    	    	
    	tipDescription = (TextView) layout.findViewById(R.id.description);
    	tipDescription.setTypeface(RurApplication.getInstance().getAvenirBookFont());
    	
    	tipLabel = (TextView) layout.findViewById(R.id.tip_label);
    	tipLabel.setTypeface(RurApplication.getInstance().getAvenirHeavyFont(), Typeface.BOLD_ITALIC);
    	
    	tipContent = (TextView) layout.findViewById(R.id.tipBody);
    	tipContent.setTypeface(RurApplication.getInstance().getAvenirBookFont());
    	
    	tipExampleLabel = (TextView) layout.findViewById(R.id.example_label);
    	tipExampleLabel.setTypeface(RurApplication.getInstance().getAvenirHeavyFont(), Typeface.BOLD_ITALIC);
    	
    	tipExampleContent = (TextView) layout.findViewById(R.id.exampleBody);
    	tipExampleContent.setTypeface(RurApplication.getInstance().getAvenirBookFont());
    }
}
