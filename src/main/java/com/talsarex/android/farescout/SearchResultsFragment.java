/*
 * Shows a search result as a column of cards that appear one after another inside mainLayout. Once
 * the view exists, onViewCreated reads the cached fare from LowestFareManager or, failing that,
 * BargainFinderMaxManager. After 80 ms it zooms in the bound lowPriceLayout and schedules the card
 * runnables; each runnable later inflates one card, marks it invisible and adds it under the
 * LayoutTransition installed just before scheduling. The scheduled runnables are kept in fields so
 * onDestroyView can remove any still pending before the view bindings are released.
 */
package com.talsarex.android.farescout;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talsarex.android.farescout.data.flights.BargainFinderTotalFare;
import com.talsarex.android.farescout.data.flights.BaseFare;
import com.talsarex.android.farescout.data.flights.Flight;
import com.talsarex.android.farescout.data.flights.LowestFare;
import com.talsarex.android.farescout.manager.BargainFinderMaxManager;
import com.talsarex.android.farescout.manager.HotelSearchManager;
import com.talsarex.android.farescout.manager.LowestFareManager;
import com.talsarex.android.farescout.utility.DisplayUtility;
import com.talsarex.android.farescout.utility.FormatUtility;

/**
 * SearchResultsFragment shows the results of the search to the user and gives
 * them options like share and continue.
 */
public class SearchResultsFragment extends Fragment implements ShareActionProvider.OnShareTargetSelectedListener
{
    public static final String FRAGMENT_TAG = SearchResultsFragment.class.getSimpleName();
    public final String LOG_TAG = SearchResultsFragment.class.getSimpleName();

    /**
     * Filled by ButterKnife in onCreateView and set to null again by unbinder.unbind() in
     * onDestroyView.
     */
    @BindView(R.id.main_search_layout)LinearLayout mainLayout;
    @BindView(R.id.low_price_layout)LinearLayout lowPriceLayout;

    /**
     * These card views are not bound; each is looked up inside its freshly inflated card when that
     * card is added, so it stays null until the matching runnable has run.
     */
    TextView lowPriceView;
    TextView decreaseByView;
    TextView increaseByView;
    TextView decreaseByTitle;
    TextView increaseByTitle;
    TextView recommendationView;
    TextView recommendationDetailView;
    LinearLayout additionalDetailsLayout;
    LinearLayout recommendationLayout;
    LinearLayout shopPriceLineLayout;
    LinearLayout shopHotelsLayout;

    /**
     * Only ever set to null, so every card inflate call passes a null root: the inflater then
     * returns the inflated card itself, unattached, which is why the result can be cast to
     * LinearLayout and added to mainLayout by hand.
     */
    ViewGroup rootViewGroup;
    /**
     * Held so removeCardRunnables can cancel them; each stays null until an animate method
     * schedules it, and the bargain path never sets addAdditionalDetailRunnable.
     */
    private AddLowPriceRunnable addLowPriceLayoutRunnable;
    private AddAdditionalDetailRunnable addAdditionalDetailRunnable;
    private AddRecommendationRunnable addRecommendationRunnable;
    private AddPricelineRunnable addPricelineRunnable;
    private AddShopHotelsRunnable addShopHotelsRunnable;

    Unbinder unbinder;

    public SearchResultsFragment(){}

    public static SearchResultsFragment newInstance()
    {
        return new SearchResultsFragment();
    }

    /**
     * Boiler plate for creating the <code>Fragment</code>.
     *
     * @return root view of the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_search_results, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Retained across configuration changes, so the same instance gets onCreateView again with
        // a new view and replaces unbinder with a new one.
        setRetainInstance(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // reset when the fragment gets a new view created
        rootViewGroup = null;

        // get our fares; either may be null
        final LowestFare lowestFare = LowestFareManager.getLowestFare();
        final BargainFinderTotalFare totalFare = BargainFinderMaxManager.getFare();

        // clear out our hotel searches if we have gotten to this point
        HotelSearchManager.clear();

        // Posted on the fragment's view and run 80 ms later. When both fares exist, the forecast
        // path is taken and the bargain fare is ignored; when neither exists, only the zoom plays
        // and no cards are added.
        if(getView() != null)
        {
            getView().postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    // Plays on the bound lowPriceLayout, before any card runnable replaces that
                    // field.
                    YoYo.with(Techniques.ZoomInDown).duration(1500).playOn(lowPriceLayout);
                    if(lowestFare != null)
                    {
                        animateForecastLayouts(lowestFare);
                    }
                    else if (totalFare != null)
                    {
                        animateBargainLayouts(totalFare);
                    }
                }
            }, 80);
        }
    }

    /**
     * Gives mainLayout a single LayoutTransition in which an appearing child scales from 0 to 1 on
     * both axes while fading from alpha 0 to 1, and every animation lasts 3000 ms. The animators
     * get a null target because the transition applies them to each appearing view.
     */
    private void setupLayoutTransitions()
    {
        final LayoutTransition transition = new LayoutTransition();

        // Prepare the animators
        final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(null, View.SCALE_X, 0, 1);
        final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(null, View.SCALE_Y, 0, 1);
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(null, View.ALPHA, 0, 1);
        final AnimatorSet animator = new AnimatorSet();
        animator.setStartDelay(0);
        animator.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);

        // Add the animator to the transition
        transition.setAnimator(LayoutTransition.APPEARING, animator);

        // Stagger every change type by 300ms
        transition.setStagger(LayoutTransition.APPEARING, 300);
        transition.setStagger(LayoutTransition.DISAPPEARING, 300);
        transition.setStagger(LayoutTransition.CHANGE_APPEARING, 300);
        transition.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 300);
        transition.setDuration(3000);
        mainLayout.setLayoutTransition(transition);
    }

    private void animateForecastLayouts(LowestFare fare)
    {
        if(fare != null && getView() != null)
        {
            // animate the displays one by one.
            try
            {
                // Installed before the first card is posted, so each card the runnables add
                // animates in.
                setupLayoutTransitions();

                // Forecast timeline from now: price card at 600 ms, price change card at 2000 ms,
                // recommendation at 4000 ms, Priceline card at 5000 ms and hotels card at 5500 ms.
                // Passing null details makes the recommendation card derive its text from the
                // recommendation word.
                addLowPriceLayoutRunnable = new AddLowPriceRunnable(fare);
                getView().postDelayed(addLowPriceLayoutRunnable, 600);

                addAdditionalDetailRunnable = new AddAdditionalDetailRunnable(fare);
                getView().postDelayed(addAdditionalDetailRunnable, 2000);

                addRecommendationRunnable = new AddRecommendationRunnable(fare.getRecommendation(), null);
                getView().postDelayed(addRecommendationRunnable, 4000);

                addPricelineRunnable = new AddPricelineRunnable();
                getView().postDelayed(addPricelineRunnable, 5000);

                addShopHotelsRunnable = new AddShopHotelsRunnable();
                getView().postDelayed(addShopHotelsRunnable, 5500);
            }
            catch (Exception e)
            {
                // Only failures while scheduling land here, such as fare.getRecommendation()
                // throwing; the runnables run later, outside this try.
                Log.e(LOG_TAG, "Data is probably not available and failed the animations.");
                e.printStackTrace();
            }
        }
    }

    private void animateBargainLayouts(BargainFinderTotalFare fare)
    {
        if(fare != null && getView() != null)
        {
            // animate the displays one by one.
            try
            {
                setupLayoutTransitions();

                // Bargain timeline has no price change card: price at 600 ms, recommendation at
                // 2000 ms, Priceline at 4000 ms and hotels at 4500 ms. The recommendation is the
                // no_prediction text itself, which selects the nested_no_recommendation layout,
                // with details chosen from the flight's route and date.
                addLowPriceLayoutRunnable = new AddLowPriceRunnable(fare);
                getView().postDelayed(addLowPriceLayoutRunnable, 600);

                addRecommendationRunnable = new AddRecommendationRunnable(
                        getActivity().getString(R.string.no_prediction),
                        getBargainFinderMaxRecommendationDetails(fare.getFlight()));
                getView().postDelayed(addRecommendationRunnable, 2000);

                addPricelineRunnable = new AddPricelineRunnable();
                getView().postDelayed(addPricelineRunnable, 4000);

                addShopHotelsRunnable = new AddShopHotelsRunnable();
                getView().postDelayed(addShopHotelsRunnable, 4500);
            }
            catch (Exception e)
            {
                Log.e(LOG_TAG, "Data is probably not available and failed the animations.");
                e.printStackTrace();
            }
        }
    }

    private void addLowPriceLayout(BaseFare baseFare)
    {
        // Assigns the new card to the lowPriceLayout field, so from here on that field, including
        // for unbind, points at this card rather than the view from the fragment layout.
        lowPriceLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(
                R.layout.nested_lowest_fare, rootViewGroup);
        lowPriceView = ButterKnife.findById(lowPriceLayout, R.id.display_low_price);
        // The amount is truncated, not rounded, before formatting: 249.99 becomes "249". Zero or a
        // negative amount shows the no_low_fare_found text instead.
        Double lowest = baseFare.getAmount().doubleValue();

        if(lowest > 0)
        {
            lowPriceView.setText(FormatUtility.formatCurrency(Integer.toString(lowest.intValue()),
                    baseFare.getCurrencyCode()));
        }
        else
        {
            lowPriceView.setText(getResources().getString(R.string.no_low_fare_found));
        }

        // Added at DisplayUtility.ALPHA_INVISIBLE; the appearing animator from
        // setupLayoutTransitions drives alpha from 0 to 1 as the card enters.
        lowPriceLayout.setAlpha(DisplayUtility.ALPHA_INVISIBLE);
        mainLayout.addView(lowPriceLayout);
    }

    /**
     * Populate the additional details of the forecast into the screen.
     * @param fare <code>LowestFare</code> to use to populate details.
     */
    private void addAdditionalDetailsLayout(LowestFare fare)
    {
        additionalDetailsLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.nested_additional_details, rootViewGroup);

        decreaseByView = ButterKnife.findById(additionalDetailsLayout, R.id.display_decrease_by);
        decreaseByTitle = ButterKnife.findById(additionalDetailsLayout, R.id.title_decrease_by);
        increaseByView = ButterKnife.findById(additionalDetailsLayout, R.id.display_increase_by);
        increaseByTitle = ButterKnife.findById(additionalDetailsLayout, R.id.title_increase_by);
        // Both differences use whole units from intValue, each is clamped at zero, and a row's
        // title and value are hidden when it is zero. Example: amount 300 with forecast low 260
        // and high 340 gives decrease 40 and increase 40; amount 250 with forecast low 260 gives
        // -10, clamped to 0, so the decrease row is hidden.
        Double lowest = fare.getAmount().doubleValue();

        // do the decrease by field
        int lowestForecast = fare.getForecast().getLowestPrediction().intValue();
        int decrease = lowest.intValue() - lowestForecast;
        if(decrease < 0)
        {
            decrease = 0;
        }
        if(decrease > 0)
        {
            decreaseByTitle.setVisibility(View.VISIBLE);
            decreaseByView.setVisibility(View.VISIBLE);
            decreaseByView.setText(FormatUtility.formatCurrency(Integer.toString(decrease), fare.getCurrencyCode()));
        }
        else
        {
            decreaseByView.setVisibility(View.GONE);
            decreaseByTitle.setVisibility(View.GONE);
        }
        int highestForecast = fare.getForecast().getHighestPrediction().intValue();
        int increase = highestForecast - lowest.intValue();
        if(increase < 0)
        {
            increase = 0;
        }
        if(increase > 0)
        {
            increaseByTitle.setVisibility(View.VISIBLE);
            increaseByView.setVisibility(View.VISIBLE);
            increaseByView.setText(FormatUtility.formatCurrency(Integer.toString(increase), fare.getCurrencyCode()));
        }
        else
        {
            increaseByView.setVisibility(View.GONE);
            increaseByTitle.setVisibility(View.GONE);
        }

        // The card is attached only when at least one row is shown; otherwise it is inflated and
        // discarded.
        if(increase > 0 || decrease > 0)
        {
            additionalDetailsLayout.setAlpha(DisplayUtility.ALPHA_INVISIBLE);
            mainLayout.addView(additionalDetailsLayout);
        }
    }

    private void addRecommendationLayout(String recommendation, String details)
    {
        // Layout choice uses an exact, case-sensitive match with no_prediction, while the
        // visibility test below lowercases the recommendation first.
        if(recommendation.contentEquals(getResources().getString(R.string.no_prediction)))
        {
            recommendationLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(
                    R.layout.nested_no_recommendation, rootViewGroup);
        }
        else
        {
            recommendationLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(
                    R.layout.nested_fare_recommendation, rootViewGroup);
        }

        recommendationView = ButterKnife.findById(recommendationLayout, R.id.display_recommendation);
        recommendationDetailView = ButterKnife.findById(recommendationLayout, R.id.display_detailed_recommendation);

        // display the recommendation based on the type of recommendation we have.
        if(recommendation.toLowerCase().contentEquals(getResources().getString(R.string.unknown_recommendation)))
        {
            // An unknown recommendation hides its headline and keeps only the detail text, which
            // is tricky_details when no details were given.
            recommendationView.setVisibility(View.GONE);
        }
        else
        {
            recommendationView.setVisibility(View.VISIBLE);
        }
        recommendationView.setText(recommendation);

        // Use the given details, otherwise derive them from the recommendation.
        String s = details != null ? details :
                getDetailedText(recommendation);

        recommendationDetailView.setText(s);
        recommendationLayout.setAlpha(DisplayUtility.ALPHA_INVISIBLE);
        mainLayout.addView(recommendationLayout);
    }

    /**
     * Maps a recommendation to its explanatory text by comparing its lowercase form with the wait,
     * buy and unknown resource strings, so a match needs those strings to be lowercase. Null,
     * empty or unmatched input yields the empty string.
     */
    private String getDetailedText(String recommendation)
    {
        String s = "";
        if((recommendation != null) && !recommendation.isEmpty())
        {
            if(recommendation.toLowerCase().contentEquals(
                    getResources().getString(R.string.wait_recommendation)))
            {
                s = getResources().getString(R.string.wait_details);
            }
            else if(recommendation.toLowerCase().contentEquals(
                    getResources().getString(R.string.buy_recommendation)))
            {
                s = getResources().getString(R.string.buy_details);
            }
            else if(recommendation.toLowerCase().contentEquals(
                    getResources().getString(R.string.unknown_recommendation)))
            {
                s = getResources().getString(R.string.tricky_details);
            }
        }
        return s;
    }

    /**
     * Explains why a bargain fare has no prediction. A null flight keeps still_learning; a non-US
     * flight gets only_in_us even if it is also too far out; a US flight failing isWithinDays(60)
     * gets only_within_60_days; a US flight within range keeps still_learning.
     */
    private String getBargainFinderMaxRecommendationDetails(Flight flight)
    {
        String details = getActivity().getString(R.string.still_learning);

        if(flight != null)
        {
            if(!flight.isUSFlight())
            {
                details = getActivity().getString(R.string.only_in_us);
            }
            else if(!flight.isWithinDays(60))
            {
                details = getActivity().getString(R.string.only_within_60_days);
            }
        }

        return details;
    }

    /**
     * These two cards carry no fare data; like the others they are added at ALPHA_INVISIBLE and
     * animate in through the layout transition.
     */
    private void addShopPricelineLayout()
    {
        shopPriceLineLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(
                R.layout.nested_shop_priceline, rootViewGroup);
        shopPriceLineLayout.setAlpha(DisplayUtility.ALPHA_INVISIBLE);
        mainLayout.addView(shopPriceLineLayout);
    }

    private void addShopHotelsLayout()
    {
        shopHotelsLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(
                R.layout.nested_shop_hotels, rootViewGroup);
        shopHotelsLayout.setAlpha(DisplayUtility.ALPHA_INVISIBLE);
        mainLayout.addView(shopHotelsLayout);
    }

    /**
     * Removes the pending card runnables so they cannot add views after the fragment's view is
     * destroyed; a pause leaves them to run. Removing a runnable that has already run has no
     * effect.
     */
    private void removeCardRunnables()
    {
        // Every runnable was posted on getView(), so with no view there is nothing to remove from.
        if(getView() != null)
        {
            if(addLowPriceLayoutRunnable != null)
            {
                getView().removeCallbacks(addLowPriceLayoutRunnable);
            }

            if(addAdditionalDetailRunnable != null)
            {
                getView().removeCallbacks(addAdditionalDetailRunnable);
            }

            if(addRecommendationRunnable != null)
            {
                getView().removeCallbacks(addRecommendationRunnable);
            }

            if(addPricelineRunnable != null)
            {
                getView().removeCallbacks(addPricelineRunnable);
            }

            if(addShopHotelsRunnable != null)
            {
                getView().removeCallbacks(addShopHotelsRunnable);
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        // Runs before super.onDestroyView and the unbind, while getView() still returns the view
        // the runnables were posted on; a card runnable that ran after unbind would find
        // mainLayout null.
        removeCardRunnables();
        super.onDestroyView();
        // Nulls mainLayout and lowPriceLayout; this unbinder throws if unbind is called twice, and
        // a retained instance gets a new unbinder with each new view.
        unbinder.unbind();
    }

    /**
     * Shows the selected share target's component and lets the default handling continue.
     */
    @Override
    public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent)
    {
        Toast.makeText(getActivity(), intent.getComponent().toString(),
                Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Each card runnable only forwards to its add method on the fragment, so the card is built
     * from the fragment's current state when it runs, not when it is posted.
     */
    private class AddShopHotelsRunnable implements Runnable
    {
        public AddShopHotelsRunnable(){}

        @Override
        public void run() {
            addShopHotelsLayout();
        }
    }

    private class AddPricelineRunnable implements Runnable
    {
        public AddPricelineRunnable(){}

        @Override
        public void run() {
            addShopPricelineLayout();
        }
    }

    /**
     * Captures recommendation and details at scheduling time; details may be null, and
     * addRecommendationLayout then derives them from the recommendation.
     */
    private class AddRecommendationRunnable implements Runnable
    {
        private final String recommendation;
        private final String details;
        public AddRecommendationRunnable(String recommendation, String details)
        {
            this.recommendation = recommendation;
            this.details = details;
        }

        @Override
        public void run() {
            addRecommendationLayout(recommendation, details);
        }
    }

    private class AddAdditionalDetailRunnable implements Runnable
    {
        private final LowestFare fare;
        public AddAdditionalDetailRunnable(LowestFare fare)
        {
            this.fare = fare;
        }

        @Override
        public void run() {
            addAdditionalDetailsLayout(fare);
        }
    }

    /**
     * Typed as BaseFare so the forecast path's LowestFare and the bargain path's
     * BargainFinderTotalFare can both be passed in.
     */
    private class AddLowPriceRunnable implements Runnable
    {
        private final BaseFare fare;
        public AddLowPriceRunnable(BaseFare fare)
        {
            this.fare = fare;
        }

        @Override
        public void run() {
            addLowPriceLayout(fare);
        }
    }
}
