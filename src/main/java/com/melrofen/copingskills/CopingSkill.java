/*
 * Models one coping-skill card whose title, description, tip and example are looked up as string
 * resources named from a skill type and an index, and it holds the click handlers that act on
 * those cards. Favorites are kept per skill type as a string set of "index#millis" entries in the
 * preferences that CopingSkillsFragment opens. The favorite toggle, the removal helper and the
 * membership check all read and write that one store, so the fragment's view must be created
 * before any of them runs. The share listener reads the text back from tagged views in a ViewPager
 * and hands it to an email app.
 */
package com.melrofen.copingskills;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.utils.Utils;

import java.util.Comparator;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

public class CopingSkill {

    public static final String BODY_IMAGE = "bodyimage";
    public static final String D911 = "D911";
    public static final String MINDFULNESS = "mindfulness";
    public static final String RELATIONSHIPS = "relationships";
    public static final String JOURNAL = "journal";

    private static final String SKILL_TITLE_KEY = "title";
    private static final String SKILL_DESC_KEY = "description";
    private static final String SKILL_TIP_KEY = "tip";
    private static final String SKILL_EXAMPLE_KEY = "example";

    private String title;
    private String description;
    private String tip;
    private String example;
    /**
     * Set last in the constructor, after the four lookups; getSharedPrefsKey() uses it to choose
     * the favorites store.
     */
    private String skillType;
    private int skillIndex;
    /**
     * Epoch milliseconds as decimal text. The constructor never sets it, and
     * CopingSkillDateComparator parses it, so it must be filled before sorting.
     */
    private String date;
    /**
     * Defaults to false because the constructor never sets it.
     */
    private boolean deleteIconEnabled;

    public CopingSkill(String skillType, int index, Context ctx) {
        skillIndex = index;

        // Each resource name is built from the type and the index. For example, type "mindfulness"
        // with index 3 gives "mindfulness_tips_title3". Title and description are kept exactly as
        // returned.
        String titleResName = getTitleStringResName(skillType, skillIndex);
        title = Utils.getString(ctx, titleResName, R.string.class);
        String descResName = getDescStringResName(skillType, skillIndex);
        description = Utils.getString(ctx, descResName, R.string.class);

        String tipResName = getTipStringResName(skillType, skillIndex);
        tip = Utils.getString(ctx, tipResName, R.string.class);
        // A lookup that returns the very name it was asked for is taken to mean this skill has no
        // tip. The field is then set to empty rather than showing the raw resource name.
        if (tip.equals(tipResName))
            tip = "";

        String exResName = getExampleStringResName(skillType, skillIndex);
        example = Utils.getString(ctx, exResName, R.string.class);
        // Same rule as for the tip: a result equal to the requested name means there is no
        // example.
        if (example.equals(exResName))
            example = "";

        this.skillType = skillType;
    }


    private String getTitleStringResName(String skillType, int index) {
        return skillType + "_tips_" + SKILL_TITLE_KEY + index;
    }

    private String getDescStringResName(String skillType, int index) {
        return skillType + "_tips_" + SKILL_DESC_KEY + index;
    }

    private String getTipStringResName(String skillType, int index) {
        return skillType + "_tips_" + SKILL_TIP_KEY + index;
    }

    private String getExampleStringResName(String skillType, int index) {
        return skillType + "_tips_" + SKILL_EXAMPLE_KEY + index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public int getSkillIndex() {
        return skillIndex;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSkillType() {
        return skillType;
    }

    public void setSkillType(String skillType) {
        this.skillType = skillType;
    }

    public void setSkillIndex(int skillIndex) {
        this.skillIndex = skillIndex;
    }

    // date is in millis
    public static class CopingSkillDateComparator implements Comparator<CopingSkill> {
        @Override
        public int compare(CopingSkill skill1, CopingSkill skill2) {
            // Sorts oldest first by parsing both dates as longs, so "1000" comes before "2000". A
            // null or non-numeric date makes parseLong throw NumberFormatException.
            return Long.compare(Long.parseLong(skill1.getDate()), Long.parseLong(skill2.getDate()));
        }
    }

    // saves skills in favorites
    public static class FavSkillClickListener implements View.OnClickListener {

        /**
         * The preferences key of the favorites set this listener toggles, as produced by
         * getSharedPrefsKey().
         */
        private String mSharedPrefsKey;

        public FavSkillClickListener(String sharedPrefsKey) {
            mSharedPrefsKey = sharedPrefsKey;
        }

        @Override
        public void onClick(View v) {
            // The clicked icon's tag must hold the card's page index as an Integer; any other tag
            // fails the cast.
            int selectedPage = (Integer) v.getTag();
            Set<String> favoriteSkills = CopingSkillsFragment.copingSkillsSharedPrefs.getStringSet(mSharedPrefsKey, null);
            // A copy: the set prefs hand out must not be changed in place, or commit skips the write.
            if (favoriteSkills != null)
                favoriteSkills = new TreeSet<>(favoriteSkills);

            // color filled or empty fav icon accordingly
            if (!isSelectedSkillFavorite(selectedPage, mSharedPrefsKey)) {
                // The check above reads the stored set afresh. When it finds no match the entry is
                // added here, and a null set means nothing has been saved yet under this key.
                if (favoriteSkills == null)
                    favoriteSkills = new TreeSet<>();
                Date now = new Date();
                // Each entry is the page index, a '#', and the current time in millis, for example
                // "3#1234". Only the text before '#' is compared by the membership and removal
                // scans.
                favoriteSkills.add(String.valueOf(selectedPage) + "#" + now.getTime());
                ((ImageView) v).setImageResource(R.drawable.favorite_icon_selected);
            } else {
                // Reaching here means the check found a match, so the set is non-null. The helper
                // removes the entry and commits on its own, and the same set is put again below.
                removeSelectedSkillFromFavorites(selectedPage, favoriteSkills, mSharedPrefsKey);
                ((ImageView) v).setImageResource(R.drawable.favorite_icon);
            }

            SharedPreferences.Editor favSkillEditor = CopingSkillsFragment.copingSkillsSharedPrefs.edit();
            favSkillEditor.putStringSet(mSharedPrefsKey, favoriteSkills);
            // commit() writes before returning, so a membership check on the next click sees the
            // new state.
            favSkillEditor.commit();
        }

    }

    // shared prefs key of the activity that sends the fav skill
    public String getSharedPrefsKey() {
        return getSharedPrefsKey(skillType);
    }

    // shared prefs key of the activity that sends the fav skill
    public static String getSharedPrefsKey(String skillType) {
        // Maps each of the five type constants to its preferences key. Any other type yields "",
        // and a null type throws NullPointerException from equals. These spellings must match the
        // keys CopingSkillsFragment checks before opening favorites.
        String sharedPrefsKey = "";

        if (skillType.equals(BODY_IMAGE)) {
            sharedPrefsKey = "BODY_IMAGE_KEY";
        } else if (skillType.equals(D911)) {
            sharedPrefsKey = "DISTRESS_KEY";
        } else if (skillType.equals(JOURNAL)) {
            sharedPrefsKey = "JOURNAL_KEY";
        } else if (skillType.equals(MINDFULNESS)) {
            // The double L is part of the stored key; renaming it here alone would stop previously
            // saved mindfulness favorites from being found.
            sharedPrefsKey = "MINDFULLNESS_KEY";
        } else if (skillType.equals(RELATIONSHIPS)) {
            sharedPrefsKey = "RELATIONSHIPS_KEY";
        }
        return sharedPrefsKey;
    }

    /**
     * Removes at most the first entry whose text before '#' equals the index, then writes the set
     * back under the key. favoriteSkills is changed in place, so it must be non-null and a
     * modifiable copy rather than the set getStringSet hands out.
     */
    public static void removeSelectedSkillFromFavorites(int selectedSkill, Set<String> favoriteSkills, String sharedPrefsKey) {
        String skillToDelete = null;

        // find selected skill in the favorites
        for (String favSkill : favoriteSkills) {
            String[] splitFavSkill = favSkill.split("#");
            // The match is exact on the part before '#', so index 1 matches "1#5000" but not
            // "12#5000".
            if (splitFavSkill[0].equals(String.valueOf(selectedSkill))) {
                skillToDelete = favSkill;
                break;
            }
        }

        // remove selected skill from favorites
        if (skillToDelete != null)
            favoriteSkills.remove(skillToDelete);

        // The write happens even when nothing matched, storing the set unchanged.
        SharedPreferences.Editor favSkillEditor = CopingSkillsFragment.copingSkillsSharedPrefs.edit();
        favSkillEditor.putStringSet(sharedPrefsKey, favoriteSkills);
        favSkillEditor.commit();
    }

    // check if skill is in favorites
    public static boolean isSelectedSkillFavorite(int selectedSkill, String sharedPrefsKey) {
        boolean isFavorite = false;
        // Reads the stored set directly; no copy is taken because the set is only iterated here.
        Set<String> favoriteSkills = CopingSkillsFragment.copingSkillsSharedPrefs.getStringSet(sharedPrefsKey, null);

        if (favoriteSkills != null) {
            for (String favSkill : favoriteSkills) {
                String[] splitFavSkill = favSkill.split("#");
                if (splitFavSkill[0].equals(String.valueOf(selectedSkill))) {
                    isFavorite = true;
                    break;
                }
            }
        }
        return isFavorite;
    }

    public boolean isDeleteIconEnabled() {
        return deleteIconEnabled;
    }

    public void setDeleteIconEnabled(boolean deleteIconEnabled) {
        this.deleteIconEnabled = deleteIconEnabled;
    }

    /**
     * Builds an email from the text of whichever pager page is currently shown.
     */
    public static class ShareSkillClickListener implements View.OnClickListener {

        private ViewPager mPager;
        Context mCtx;

        public ShareSkillClickListener(Context ctx, ViewPager pager) {
            mPager = pager;
            mCtx = ctx;
        }

        @Override
        public void onClick(View v) {

            // Each page's views are tagged with the page index plus a suffix; on page 2, for
            // example, the title is "2t" and the tip text is "2tip". All six tagged views must
            // exist on the current page for the getText calls below to work.
            TextView title = (TextView) mPager.findViewWithTag(mPager.getCurrentItem() + "t");
            TextView description = (TextView) mPager.findViewWithTag(mPager.getCurrentItem() + "d");
            TextView tipLabel = (TextView) mPager.findViewWithTag(mPager.getCurrentItem() + "el");
            TextView tipContent = (TextView) mPager.findViewWithTag(mPager.getCurrentItem() + "tip");
            TextView tipExampleLabel = (TextView) mPager.findViewWithTag(mPager.getCurrentItem() + "exl");
            TextView tipExampleContent = (TextView) mPager.findViewWithTag(mPager.getCurrentItem() + "ex");

            String mailBody = title.getText().toString() + "\n" + "\n" + description.getText().toString();
            // The tip and example sections are appended only when their text is non-empty. Each is
            // written as its label and a colon, a blank line, then a bullet (U+2022) before the
            // text.
            if (!"".equals(tipContent.getText().toString())) {
                mailBody = mailBody + "\n\n" + tipLabel.getText().toString() + ":" + "\n\n" + "\u2022" + " " + tipContent.getText().toString();
            }

            if (!"".equals(tipExampleContent.getText().toString())) {
                mailBody = mailBody + "\n\n" + tipExampleLabel.getText().toString() + ":" + "\n\n" + "\u2022" + " " + tipExampleContent.getText().toString();
            }

            // open mail service
            Intent shareEmail = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the subject
            // and body go in as extras.
            shareEmail.setData(Uri.parse("mailto:"));
            shareEmail.putExtra(Intent.EXTRA_SUBJECT, mCtx.getResources().getString(R.string.share_email_subject));
            shareEmail.putExtra(Intent.EXTRA_TEXT, mailBody);
            mCtx.startActivity(shareEmail);

        }
    }
}
