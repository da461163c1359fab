/*
 * Builds the coping-skills menu screen, a set of tiles that each open another activity. The
 * favorites tile opens the favorites list, or an explanatory dialog when no skill type has any
 * saved favorite. Creating the view also opens the "COPING_SKILLS" preferences into a static field
 * that CopingSkill's favorite helpers read. All tile handlers share one debounce timestamp on the
 * hosting activity, so a tap within 1500 ms of any accepted tap is dropped. All tile labels get
 * the same font from the application object.
 */
package com.melrofen.copingskills;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpMainActivity;
import com.melrofen.RurApplication;
import com.melrofen.RurFragmentInterface;

import java.util.Set;

public class CopingSkillsFragment extends Fragment implements RurFragmentInterface {

    /**
     * Cast from getActivity() in onCreateView, so the host must be a RiseUpMainActivity. Its
     * mLastClickTime is the debounce clock that every tile reads and writes.
     */
    private RiseUpMainActivity mainActivity;

    private RelativeLayout recommendationRl;
    private TextView recommendationTv;
    private RelativeLayout randomRl;
    private TextView randomTv;
    private RelativeLayout favoritesRl;
    private TextView favoritesTv;

    private RelativeLayout recentlyViewedRl;
    private TextView recentlyViewedTv;

    private RelativeLayout distressRl;
    private TextView distressTv;
    private RelativeLayout bodyImageRl;
    private TextView bodyImageTv;
    private RelativeLayout journalRl;
    private TextView journalTv;
    private RelativeLayout mindfulnessRl;
    private TextView mindfulnessTv;
    private RelativeLayout relationshipsRl;
    private TextView relationshipsTv;

    /**
     * Kept so the click handler can reach the dialog right after showing it and adjust its message
     * view.
     */
    private EmptyFavoritesDialogFragment dialogFragment;


    /**
     * Static so CopingSkill's listeners and helpers can reach it without a Context. It stays null
     * until onCreateView runs and is reassigned each time the view is recreated.
     */
    public static SharedPreferences copingSkillsSharedPrefs;

    @Override
    public void fragmentBecameVisible() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coping_skills, container, false);

        mainActivity = (RiseUpMainActivity) getActivity();
        // Opened before any listener is attached, because the favorites tile's handler reads it
        // through atLeastOneFavoriteSkill().
        copingSkillsSharedPrefs = getActivity().getSharedPreferences("COPING_SKILLS", Context.MODE_PRIVATE);

        recommendationRl = (RelativeLayout) rootView.findViewById(R.id.recommendation_rl);
        recommendationRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // elapsedRealtime is monotonic, so changing the device clock does not affect the
                // debounce. For example, after an accepted tap at 10000 ms, a tap at 11000 ms
                // returns here, while a tap at 11600 ms is accepted.
                if (SystemClock.elapsedRealtime() - mainActivity.mLastClickTime < 1500L) {
                    return;
                }
                // The timestamp is updated only for accepted taps, so the 1500 ms window is
                // measured from the last tap that did something.
                mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
                Intent intentRecommendation = new Intent(getActivity(), Recommendation.class);
                getActivity().startActivity(intentRecommendation);
            }
        });

        randomRl = (RelativeLayout) rootView.findViewById(R.id.random_rl);
        randomRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mainActivity.mLastClickTime < 1500L) {
                    return;
                }
                mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
                Intent intentRandom = new Intent(getActivity(), Random.class);
                getActivity().startActivity(intentRandom);
            }
        });

        favoritesRl = (RelativeLayout) rootView.findViewById(R.id.favorites_rl);
        favoritesRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mainActivity.mLastClickTime < 1500L) {
                    return;
                }
                mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
                // Chooses between the list screen and the empty-favorites dialog by scanning all
                // five favorites keys.
                if (atLeastOneFavoriteSkill()) {
                    Intent favoritesIntent = new Intent(getActivity(), FavoriteSkillsActivity.class);
                    getActivity().startActivity(favoritesIntent);
                } else {
                    FragmentManager fm = getActivity().getFragmentManager();
                    dialogFragment = new EmptyFavoritesDialogFragment();
                    dialogFragment.show(fm, "EmptyFav");
                    // show() only queues a transaction. Running it now creates the dialog, so
                    // getDialog() below is non-null.
                    getActivity().getFragmentManager().executePendingTransactions();

                    // findViewById returns null when the dialog has no view with this id, so the
                    // text is centered only when one is found.
                    TextView tv = (TextView) dialogFragment.getDialog().findViewById(android.R.id.message);
                    if (tv != null) {
                        tv.setGravity(Gravity.CENTER);
                    }
                }
            }
        });

        distressRl = (RelativeLayout) rootView.findViewById(R.id.distress_rl);
        distressRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mainActivity.mLastClickTime < 1500L) {
                    return;
                }
                mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent911 = new Intent(getActivity(), Distress911.class);
                getActivity().startActivity(intent911);
            }
        });

        bodyImageRl = (RelativeLayout) rootView.findViewById(R.id.body_image_rl);
        bodyImageRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mainActivity.mLastClickTime < 1500L) {
                    return;
                }
                mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
                Intent intentBodyImage = new Intent(getActivity(), BodyImage.class);
                getActivity().startActivity(intentBodyImage);
            }
        });

        journalRl = (RelativeLayout) rootView.findViewById(R.id.journal_rl);
        journalRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mainActivity.mLastClickTime < 1500L) {
                    return;
                }
                mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
                Intent intentJournalActivities = new Intent(getActivity(), JournalActivities.class);
                getActivity().startActivity(intentJournalActivities);
            }
        });


        mindfulnessRl = (RelativeLayout) rootView.findViewById(R.id.mindfullness_rl);
        mindfulnessRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mainActivity.mLastClickTime < 1500L) {
                    return;
                }
                mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
                Intent intentMindfulness = new Intent(getActivity(), Mindfulness.class);
                getActivity().startActivity(intentMindfulness);
            }
        });

        relationshipsRl = (RelativeLayout) rootView.findViewById(R.id.relationships_rl);
        relationshipsRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mainActivity.mLastClickTime < 1500L) {
                    return;
                }
                mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
                Intent intentRelationships = new Intent(getActivity(), Relationships.class);
                getActivity().startActivity(intentRelationships);
            }
        });

        recentlyViewedRl = (RelativeLayout) rootView.findViewById(R.id.recently_viewed_rl);
        recentlyViewedRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mainActivity.mLastClickTime < 1500L) {
                    return;
                }
                mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(getActivity(), RiseUpMainActivity.class);
                // The RECENTLY_VIEWED extra set to true is what distinguishes this launch from an
                // ordinary start of the main activity.
                intent.putExtra("RECENTLY_VIEWED", true);
                getActivity().startActivity(intent);
            }
        });

        // Every label goes through the same formatLabel step, so changing that method changes the
        // font of every tile.
        recommendationTv = (TextView) rootView.findViewById(R.id.recommendation_label);
        formatLabel(recommendationTv);
        randomTv = (TextView) rootView.findViewById(R.id.random_label);
        formatLabel(randomTv);
        favoritesTv = (TextView) rootView.findViewById(R.id.favorites_label);
        formatLabel(favoritesTv);
        distressTv = (TextView) rootView.findViewById(R.id.distress_label);
        formatLabel(distressTv);
        bodyImageTv = (TextView) rootView.findViewById(R.id.body_image_label);
        formatLabel(bodyImageTv);
        journalTv = (TextView) rootView.findViewById(R.id.journal_label);
        formatLabel(journalTv);
        mindfulnessTv = (TextView) rootView.findViewById(R.id.mindfullness_label);
        formatLabel(mindfulnessTv);
        relationshipsTv = (TextView) rootView.findViewById(R.id.relationships_label);
        formatLabel(relationshipsTv);
        recentlyViewedTv = (TextView) rootView.findViewById(R.id.recently_viewed_label);
        formatLabel(recentlyViewedTv);


        return rootView;
    }

    /**
     * Applies the book-weight font from the application object; size and colour are left to the
     * layout.
     */
    private void formatLabel(TextView tv) {
        tv.setTypeface(RurApplication.getInstance().getAvenirBookFont());
    }

    // check if there is at least one skill in one of the type of skills tips
    private boolean atLeastOneFavoriteSkill() {
        // Starts true and becomes false only after all five sets are found missing or empty. The
        // nesting stops at the first key with any entry; a non-empty DISTRESS_KEY set, for
        // example, returns true without reading the other three keys.
        boolean atLeastOneFavorite = true;
        Set<String> favoriteBodyImageSkills = copingSkillsSharedPrefs.getStringSet("BODY_IMAGE_KEY", null);

        if (favoriteBodyImageSkills == null || favoriteBodyImageSkills.isEmpty()) {
            Set<String> favoriteDistressSkills = copingSkillsSharedPrefs.getStringSet("DISTRESS_KEY", null);

            if (favoriteDistressSkills == null || favoriteDistressSkills.isEmpty()) {
                Set<String> favoriteJournalSkills = copingSkillsSharedPrefs.getStringSet("JOURNAL_KEY", null);

                if (favoriteJournalSkills == null || favoriteJournalSkills.isEmpty()) {
                    // Spelled with a double L to match what CopingSkill.getSharedPrefsKey()
                    // writes; the two key lists must change together.
                    Set<String> favoriteMindfulnessSkills = copingSkillsSharedPrefs.getStringSet("MINDFULLNESS_KEY", null);

                    if (favoriteMindfulnessSkills == null || favoriteMindfulnessSkills.isEmpty()) {
                        Set<String> favoriteRelationshipsSkills = copingSkillsSharedPrefs.getStringSet("RELATIONSHIPS_KEY", null);

                        if (favoriteRelationshipsSkills == null || favoriteRelationshipsSkills.isEmpty()) {
                            atLeastOneFavorite = false;
                        }

                    }

                }

            }

        }

        return atLeastOneFavorite;
    }


    /**
     * Public and static so the framework can recreate this dialog fragment from its class, for
     * example after a configuration change.
     */
    public static class EmptyFavoritesDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // A custom title view replaces the default title so it can use the bold Roman font.
            View view = inflater.inflate(R.layout.dialog_custom_title, null);
            TextView titleTv = (TextView) view.findViewById(R.id.title);
            titleTv.setTypeface(RurApplication.getInstance().getAvenirRomanFont(), Typeface.BOLD);
            titleTv.setText(getString(R.string.dialog_empty_fav_title));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View customView = inflater.inflate(R.layout.dialog_no_fav_layout, null);
            TextView content = (TextView) customView.findViewById(R.id.content_tv);
            content.setTypeface(RurApplication.getInstance().getAvenirRomanFont());
            TextView okLabel = (TextView) customView.findViewById(R.id.ok_btn_tv);
            okLabel.setTypeface(RurApplication.getInstance().getAvenirRomanFont());
            // The layout's own OK button stands in for builder buttons; it only dismisses the
            // dialog, which has no other action.
            LinearLayout okBtn = (LinearLayout) customView.findViewById(R.id.ok_btn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Both custom views are set on the builder before create(), which builds the dialog
            // from them.
            builder.setView(customView).setCustomTitle(view);
            return builder.create();
        }
    }
}
