/*
 * Each test builds one coping-skill activity with Robolectric, taps it through the local click
 * helper, and reads the shown page by the tags the pager adapters set: the page index followed by
 * "t", "d", "tip", "ex" or "exl". All screens share the static
 * CopingSkillsFragment.copingSkillsSharedPrefs, so setUp must assign it before any screen starts.
 * Favourites live under one key per category and viewed skills under RECENTLY_VIEWED_SKILLS, each
 * entry ending in a "#" time stamp that stored strips. onDisk reads the prefs XML so tests can see
 * writes reach the file, not only memory.
 */
package com.melrofen.copingskills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrofen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * The coping-skill screens as the coping tab starts them: browsing, hearts, sharing, random and
 * recommended skills, the favourites screen and reopening a recently viewed skill.
 */
@RunWith(RobolectricTestRunner.class)
public class CopingSkillsTest {

	/**
	 * Application context, used for strings, resource lookups and the prefs file path.
	 */
	private Context ctx;

	@Before
	public void setUp() {
		// Assigned before the static prefs so the same context backs both the prefs and the file
		// onDisk reads.
		ctx = RuntimeEnvironment.getApplication();
		// What the coping tab does in onCreateView before any of its tiles can be tapped.
		CopingSkillsFragment.copingSkillsSharedPrefs = ctx.getSharedPreferences("COPING_SKILLS", Context.MODE_PRIVATE);
	}

	// ---------------------------------------------------------------- helpers

	private <T extends Activity> T start(Class<T> c, Intent intent) {
		// A null intent means a plain launch; the recently viewed and recommended tests pass their
		// own extras.
		T act = Robolectric.buildActivity(c, intent == null ? new Intent(ctx, c) : intent).setup().get();
		idle();
		return act;
	}

	private static void idle() {
		// One second of looper time lets posted page changes and prefs writes settle after each
		// action.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static ViewPager pager(Activity a) {
		return (ViewPager) a.findViewById(R.id.viewpager);
	}

	/** A text view of the page the pager shows, found by the tag suffix the adapters set. */
	private static TextView shown(Activity a, String suffix) {
		ViewPager p = pager(a);
		// The tag is the current index plus the suffix, e.g. "2t" for the title on page 2, so
		// pages the pager keeps off screen are not matched.
		return (TextView) p.findViewWithTag(p.getCurrentItem() + suffix);
	}

	/** The page the pager shows. */
	private static View page(Activity a) {
		// Walks up from the title until its parent is the pager, yielding the page root that holds
		// tip_layout.
		View v = shown(a, "t");
		while (v.getParent() != pager(a)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Category and index Random drew for the page it shows. */
	private static String[] drawn(Random a) {
		// skillMap maps a page position to "category#index"; "journal#5" splits to {"journal",
		// "5"}.
		return ((RandomViewPagerAdapter) pager(a).getAdapter()).skillMap.get(pager(a).getCurrentItem()).split("#");
	}

	private String text(String name) {
		// Resolves a string resource by its name, e.g. "D911_tips_title3", so tests can build
		// names from category and index.
		return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
	}

	private static String headerTitle(Activity a) {
		return ((TextView) a.getActionBar().getCustomView().findViewById(R.id.header_title)).getText().toString();
	}

	private static int heart(Activity a) {
		ImageView iv = (ImageView) a.findViewById(R.id.addFavorite);
		// Reports the drawable resource the heart was created from, telling favorite_icon from
		// favorite_icon_selected.
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	private static Set<String> stored(String key) {
		Set<String> out = new TreeSet<String>();
		// The empty default makes a missing key read as no entries.
		for (String s : CopingSkillsFragment.copingSkillsSharedPrefs.getStringSet(key, new HashSet<String>())) {
			// drop the time stamp
			out.add(s.substring(0, s.lastIndexOf('#')));
		}
		// Entries differing only in stamp collapse: "1#1000" and "1#2000" both give "1".
		return out;
	}

	/** The coping-skills prefs file as written to disk, where favourites must survive a restart. */
	private String onDisk() throws IOException {
		// In the XML, ">1#" matches a string element whose text starts with "1#", i.e. a stored
		// favourite index 1.
		return new String(Files.readAllBytes(ctx.getSharedPreferencesPath("COPING_SKILLS").toPath()), "UTF-8");
	}

	// ---------------------------------------------------------------- browse a category

	@Test
	public void browseEveryCategoryWrapsRoundAndRecordsEachSkillShown() {
		// Each row holds the activity class, the resource-name prefix, the skill count and the
		// header title resource.
		Object[][] categories = {
				{ Distress911.class, "D911", 5, R.string.title_distress_911 },
				{ BodyImage.class, "bodyimage", 11, R.string.title_bodyimage },
				{ JournalActivities.class, "journal", 14, R.string.title_journal },
				{ Mindfulness.class, "mindfulness", 12, R.string.title_mindfulness },
				{ Relationships.class, "relationships", 12, R.string.title_relationships } };
		for (Object[] c : categories) {
			@SuppressWarnings("unchecked")
			Activity a = start((Class<? extends Activity>) c[0], null);
			String type = (String) c[1];
			// E.g. 5 Distress 911 skills give last index 4.
			int last = (Integer) c[2] - 1;
			assertEquals(ctx.getString((Integer) c[3]), headerTitle(a));
			assertEquals(text(type + "_tips_title0"), shown(a, "t").getText().toString());
			assertEquals(text(type + "_tips_description0"), shown(a, "d").getText().toString());

			// Previous on the first skill is expected to wrap to the last one.
			click(a, R.id.previous);
			assertEquals(type, text(type + "_tips_title" + last), shown(a, "t").getText().toString());
			// From the last skill, two nexts wrap to 0 and then reach 1.
			click(a, R.id.next);
			click(a, R.id.next);
			assertEquals(text(type + "_tips_title1"), shown(a, "t").getText().toString());

			// a swipe ends in the same page change as the buttons
			pager(a).setCurrentItem(pager(a).getCurrentItem() + 1);
			idle();
			assertEquals(text(type + "_tips_title2"), shown(a, "t").getText().toString());
			// Every skill shown, wrapped-to ones included, is expected to be recorded as
			// "type#index".
			assertTrue(type, stored("RECENTLY_VIEWED_SKILLS").containsAll(Arrays.asList(
					type + "#0", type + "#" + last, type + "#1", type + "#2")));
			// Finished before the next category's screen starts.
			a.finish();
		}
	}

	@Test
	public void tipAndExampleShowOnlyWhenTheSkillHasThem() {
		Activity a = start(Distress911.class, null);
		// skill 0 has both
		assertEquals(text("D911_tips_tip0"), shown(a, "tip").getText().toString());
		assertEquals(text("D911_tips_example0"), shown(a, "ex").getText().toString());
		// On page 0 the whole tip block shows, since skill 0 has a tip.
		assertEquals(View.VISIBLE, page(a).findViewById(R.id.tip_layout).getVisibility());
		click(a, R.id.next);
		click(a, R.id.next);
		// skill 2 has a tip and no example
		assertEquals(View.VISIBLE, shown(a, "tip").getVisibility());
		// Only the example text and its label ("exl") hide; the tip stays.
		assertEquals(View.GONE, shown(a, "ex").getVisibility());
		assertEquals(View.GONE, shown(a, "exl").getVisibility());
		click(a, R.id.next);
		// skill 3 has an example and no tip: the whole tip block goes
		assertEquals(View.GONE, page(a).findViewById(R.id.tip_layout).getVisibility());
		assertEquals(text("D911_tips_example3"), shown(a, "ex").getText().toString());
	}

	@Test
	public void everySkillThePagersReachHasATitleAndDescription() {
		String[] types = { "D911", "bodyimage", "journal", "mindfulness", "relationships" };
		// Counts come from each activity's constant, so every index the pagers can reach is
		// checked.
		int[] counts = { Distress911.DISTRESS_SKILLS_NO, BodyImage.BODY_IMAGE_SKILLS_NO,
				JournalActivities.JOURNAL_SKILLS_NO, Mindfulness.MINDFULNESS_SKILLS_NO,
				Relationships.RELATIONSHIPS_SKILLS_NO };
		for (int t = 0; t < types.length; t++) {
			for (int i = 0; i < counts[t]; i++) {
				CopingSkill s = new CopingSkill(types[t], i, ctx);
				// Neither text may contain "_tips_", the fragment every resource name here uses.
				assertFalse(types[t] + i, s.getTitle().contains("_tips_"));
				assertFalse(types[t] + i, s.getDescription().contains("_tips_"));
			}
		}
	}

	// ---------------------------------------------------------------- favourites

	@Test
	public void heartFavouritesAndUnfavouritesTheSkillShown() throws IOException {
		// BodyImage opens on skill 0 with an empty heart.
		Activity a = start(BodyImage.class, null);
		assertEquals(R.drawable.favorite_icon, heart(a));
		click(a, R.id.next);
		click(a, R.id.addFavorite);
		// The tapped favourite is stored under BODY_IMAGE_KEY as index 1 plus a stamp.
		assertEquals(new TreeSet<String>(Arrays.asList("1")), stored("BODY_IMAGE_KEY"));
		assertEquals(R.drawable.favorite_icon_selected, heart(a));

		click(a, R.id.next);
		assertEquals(R.drawable.favorite_icon, heart(a));
		click(a, R.id.addFavorite);
		assertEquals(new TreeSet<String>(Arrays.asList("1", "2")), stored("BODY_IMAGE_KEY"));
		// Both entries must reach the file, not only the in-memory prefs.
		assertTrue(onDisk().contains(">1#") && onDisk().contains(">2#"));

		click(a, R.id.previous);
		assertEquals(R.drawable.favorite_icon_selected, heart(a));
		click(a, R.id.addFavorite);
		// Tapping a full heart removes that skill only; 2 stays.
		assertEquals(new TreeSet<String>(Arrays.asList("2")), stored("BODY_IMAGE_KEY"));
		assertFalse(onDisk().contains(">1#"));
		assertEquals(R.drawable.favorite_icon, heart(a));
		// Toggling in one category leaves the other categories' keys untouched.
		assertTrue(stored("DISTRESS_KEY").isEmpty());
	}

	@Test
	public void favouritesScreenPagesAllCategoriesOldestFirstAndClosesWithTheLast() throws IOException {
		// Stamps 1000, 2000 and 3000 set the expected order: journal 5 first, then relationships
		// 7, then Distress 911 skill 2.
		CopingSkillsFragment.copingSkillsSharedPrefs.edit()
				.putStringSet("DISTRESS_KEY", new HashSet<String>(Arrays.asList("2#3000")))
				.putStringSet("JOURNAL_KEY", new HashSet<String>(Arrays.asList("5#1000")))
				.putStringSet("RELATIONSHIPS_KEY", new HashSet<String>(Arrays.asList("7#2000"))).commit();
		Activity a = start(FavoriteSkillsActivity.class, null);
		assertEquals(ctx.getString(R.string.title_activity_favorite_skills), headerTitle(a));
		assertEquals(text("journal_tips_title5"), shown(a, "t").getText().toString());
		assertEquals(R.drawable.favorite_icon_selected, heart(a));
		click(a, R.id.next);
		assertEquals(text("relationships_tips_title7"), shown(a, "t").getText().toString());
		click(a, R.id.next);
		assertEquals(text("D911_tips_title2"), shown(a, "t").getText().toString());
		// Next after the last favourite wraps to the first.
		click(a, R.id.next);
		assertEquals(text("journal_tips_title5"), shown(a, "t").getText().toString());
		// Paging through favourites records each skill as viewed.
		assertTrue(stored("RECENTLY_VIEWED_SKILLS").containsAll(Arrays.asList("journal#5", "relationships#7", "D911#2")));

		// un-favouriting the shown skill removes it and goes back to the first one left
		click(a, R.id.addFavorite);
		// Removing the shown favourite jumps to the first one left, relationships 7.
		assertTrue(stored("JOURNAL_KEY").isEmpty());
		assertEquals(text("relationships_tips_title7"), shown(a, "t").getText().toString());
		click(a, R.id.addFavorite);
		assertTrue(stored("RELATIONSHIPS_KEY").isEmpty());
		assertEquals(text("D911_tips_title2"), shown(a, "t").getText().toString());
		assertFalse(a.isFinishing());
		click(a, R.id.addFavorite);
		assertTrue(stored("DISTRESS_KEY").isEmpty());
		// Removing the last favourite finishes the screen.
		assertTrue(a.isFinishing());
		assertFalse(onDisk().contains(">2#"));
	}

	// ---------------------------------------------------------------- share

	@Test
	public void shareMailsTheShownSkillWithTipAndExampleOnlyWhenPresent() {
		Activity a = start(Distress911.class, null);
		click(a, R.id.share);
		// Share starts an ACTION_SENDTO intent with "mailto:" data.
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals(ctx.getString(R.string.share_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Body: title, blank line, description, then "Tip :" and "Example :" sections each with
		// one bullet.
		assertEquals(text("D911_tips_title0") + "\n\n" + text("D911_tips_description0")
				+ "\n\nTip :\n\n\u2022 " + text("D911_tips_tip0")
				+ "\n\nExample :\n\n\u2022 " + text("D911_tips_example0"), mail.getStringExtra(Intent.EXTRA_TEXT));

		// From skill 0 of 5, two previous steps wrap to 4 then 3.
		click(a, R.id.previous);
		click(a, R.id.previous);
		// skill 3: no tip
		click(a, R.id.share);
		// Skill 3 has no tip, so the whole "Tip :" section is dropped.
		assertEquals(text("D911_tips_title3") + "\n\n" + text("D911_tips_description3")
				+ "\n\nExample :\n\n\u2022 " + text("D911_tips_example3"),
				shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	// ---------------------------------------------------------------- random skills

	@Test
	public void randomShowsDrawnSkillsWithHeartAndShare() throws IOException {
		// Draws are random, so drawn reads what was drawn and assertions follow it.
		Random a = start(Random.class, null);
		assertEquals(ctx.getString(R.string.title_activity_random_skills), headerTitle(a));
		String[] first = drawn(a);
		assertEquals(text(first[0] + "_tips_title" + first[1]), shown(a, "t").getText().toString());
		assertTrue(stored("RECENTLY_VIEWED_SKILLS").contains(first[0] + "#" + first[1]));

		click(a, R.id.addFavorite);
		// getSharedPrefsKey maps a category name to the key its favourites are stored under.
		String key = CopingSkill.getSharedPrefsKey(first[0]);
		assertEquals(new TreeSet<String>(Arrays.asList(first[1])), stored(key));
		assertEquals(R.drawable.favorite_icon_selected, heart(a));

		click(a, R.id.share);
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
				.startsWith(text(first[0] + "_tips_title" + first[1]) + "\n\n"));

		click(a, R.id.next);
		String[] second = drawn(a);
		assertEquals(text(second[0] + "_tips_title" + second[1]), shown(a, "t").getText().toString());
		assertTrue(stored("RECENTLY_VIEWED_SKILLS").contains(second[0] + "#" + second[1]));

		// with every skill a favourite, the first page's heart is full from the start
		List<String> categories = Arrays.asList("D911", "bodyimage", "journal", "mindfulness", "relationships");
		// Every category gets indices 0 to 13 (14 covers the largest count, journal's), stamped
		// "100" plus the category's position, e.g. "3#1002" for journal 3.
		for (String category : categories) {
			Set<String> all = new HashSet<String>();
			for (int i = 0; i < 14; i++) {
				all.add(i + "#100" + categories.indexOf(category));
			}
			CopingSkillsFragment.copingSkillsSharedPrefs.edit().putStringSet(CopingSkill.getSharedPrefsKey(category), all).commit();
		}
		// A fresh Random reads the now-full favourites when drawing its first page.
		Random again = start(Random.class, null);
		assertEquals(R.drawable.favorite_icon_selected, heart(again));
		// and taking it out of its category's favourites reaches the file
		String[] shown = drawn(again);
		click(again, R.id.addFavorite);
		// The exact element, e.g. ">3#1002<" for journal 3, must be gone from the file.
		assertFalse(onDisk().contains(">" + shown[1] + "#100" + categories.indexOf(shown[0]) + "<"));
	}

	// ---------------------------------------------------------------- recommendation

	@Test
	public void recommendationLabelsAnswersKeepsThemAndOpensWeightedRandom() {
		Activity a = start(Recommendation.class, null);
		assertEquals(ctx.getString(R.string.title_recommendation), headerTitle(a));
		SeekBar bar1 = (SeekBar) a.findViewById(R.id.recommendation_seekBar1);
		TextView label1 = (TextView) a.findViewById(R.id.level_label1);
		// The first answer bar runs 0 to 60.
		assertEquals(60, bar1.getMax());
		assertEquals(ctx.getString(R.string.answer_level1), label1.getText().toString());
		// Pairs of progress and expected label: 10 is still level 1 and 11 is level 2; 25 on bar 3
		// gives level 3.
		int[] values = { 10, 11, 35, 50, 60 };
		int[] levels = { R.string.answer_level1, R.string.answer_level2, R.string.answer_level4,
				R.string.answer_level5, R.string.answer_level6 };
		for (int i = 0; i < values.length; i++) {
			bar1.setProgress(values[i]);
			assertEquals(ctx.getString(levels[i]), label1.getText().toString());
		}
		((SeekBar) a.findViewById(R.id.recommendation_seekBar3)).setProgress(25);
		// Bars label on their own; bar 1 keeps level 6 after bar 3 moves.
		assertEquals(ctx.getString(R.string.answer_level3),
				((TextView) a.findViewById(R.id.level_label3)).getText().toString());
		assertEquals(ctx.getString(R.string.answer_level6), label1.getText().toString());

		// Submit starts Random at once, so no idle is needed before reading the started intent.
		a.getActionBar().getCustomView().findViewById(R.id.header_submit).performClick();
		Intent random = shadowOf(a).getNextStartedActivity();
		assertEquals(Random.class.getName(), random.getComponent().getClassName());
		// Each bar's progress goes as an extra keyed by category: bar 1 to "D911", bar 3 to
		// "journal", untouched bars 0.
		assertEquals(60, random.getIntExtra("D911", -1));
		assertEquals(0, random.getIntExtra("bodyimage", -1));
		assertEquals(25, random.getIntExtra("journal", -1));
		assertEquals(0, random.getIntExtra("relationships", -1));
		assertEquals(0, random.getIntExtra("mindfulness", -1));
		// The screen stays open after submit.
		assertFalse(a.isFinishing());

		// the answers come back on the next visit
		Activity again = start(Recommendation.class, null);
		// A new instance restores the answers saved in default prefs, e.g. SEEKBAR1 = 60.
		assertEquals(60, ((SeekBar) again.findViewById(R.id.recommendation_seekBar1)).getProgress());
		assertEquals(25, ((SeekBar) again.findViewById(R.id.recommendation_seekBar3)).getProgress());
		assertEquals(ctx.getString(R.string.answer_level6),
				((TextView) again.findViewById(R.id.level_label1)).getText().toString());
		assertEquals(60, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("SEEKBAR1", -1));
	}

	@Test
	public void recommendedSkillsFollowTheAnswers() {
		// high distress and every other area going well: only Distress 911 skills
		Random a = start(Random.class, answers(60, 60));
		// Answer extras switch Random's title to the recommended-skills one.
		assertEquals(ctx.getString(R.string.title_activity_recommended_skills), headerTitle(a));
		Set<String> seen = categoriesDrawn(a);
		assertEquals(new HashSet<String>(Arrays.asList("D911")), seen);

		// no distress and every area struggling: no Distress 911 skill at all
		seen = categoriesDrawn(start(Random.class, answers(0, 0)));
		assertFalse(seen.contains("D911"));
		// With all areas at 0, more than one category is expected among the draws.
		assertTrue(seen.size() > 1);
	}

	/**
	 * Distress goes under "D911"; the same value goes to the other four categories.
	 */
	private Intent answers(int distress, int others) {
		return new Intent(ctx, Random.class).putExtra("D911", distress).putExtra("bodyimage", others)
				.putExtra("journal", others).putExtra("relationships", others).putExtra("mindfulness", others);
	}

	/**
	 * Samples 30 pages; the checks rely on weights including or excluding whole categories, not on
	 * frequencies.
	 */
	private static Set<String> categoriesDrawn(Random a) {
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < 30; i++) {
			seen.add(drawn(a)[0]);
			click(a, R.id.next);
		}
		return seen;
	}

	// ---------------------------------------------------------------- recently viewed

	@Test
	public void recentlyViewedOpensOnTheTappedSkillAndItsHeartTogglesThatSkill() throws IOException {
		// Seeded favourites: bodyimage 2 and Distress 911 skill 5.
		CopingSkillsFragment.copingSkillsSharedPrefs.edit()
				.putStringSet("BODY_IMAGE_KEY", new HashSet<String>(Arrays.asList("2#1000")))
				.putStringSet("DISTRESS_KEY", new HashSet<String>(Arrays.asList("5#1000"))).commit();
		// EXTRA_SELECT_SKILL 1 opens on the second entry, "bodyimage#2".
		Intent intent = new Intent(ctx, RecentlyViewedActivity.class)
				.putStringArrayListExtra("EXTRA_RECENT_COPING_SKILLS",
						new ArrayList<String>(Arrays.asList("D911#3", "bodyimage#2", "journal#0")))
				.putExtra("EXTRA_SELECT_SKILL", 1);
		Activity a = start(RecentlyViewedActivity.class, intent);
		assertEquals(ctx.getString(R.string.tab_title_recently_viewed), headerTitle(a));
		assertEquals(text("bodyimage_tips_title2"), shown(a, "t").getText().toString());
		// The heart follows the shown skill's own category favourites.
		assertEquals(R.drawable.favorite_icon_selected, heart(a));

		click(a, R.id.addFavorite);
		assertTrue(stored("BODY_IMAGE_KEY").isEmpty());
		assertFalse(onDisk().contains(">2#"));
		assertEquals(new TreeSet<String>(Arrays.asList("5")), stored("DISTRESS_KEY"));
		assertEquals(R.drawable.favorite_icon, heart(a));

		// From index 1 of 3, two nexts reach 2 and then wrap to 0, "D911#3".
		click(a, R.id.next);
		click(a, R.id.next);
		assertEquals(text("D911_tips_title3"), shown(a, "t").getText().toString());
		click(a, R.id.addFavorite);
		// The new favourite joins the existing 5 under DISTRESS_KEY.
		assertEquals(new TreeSet<String>(Arrays.asList("3", "5")), stored("DISTRESS_KEY"));
		assertTrue(onDisk().contains(">3#"));
		// reopening does not record views again
		assertTrue(stored("RECENTLY_VIEWED_SKILLS").isEmpty());
	}
}
