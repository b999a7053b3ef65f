/*
 * Shows one listing's details: the listing row on top, a services block that can expand, and up to
 * three reviews. The listing, heading id and list position arrive as fragment arguments from
 * getInstance and are read back in onCreate. If the listing has reviews, onActivityCreated either
 * sends a reviews request or, when a request already finished before recreation, starts the cursor
 * loader directly. The request listener starts that loader, and onLoadFinished builds review rows
 * from its cursor. onStop detaches the listener and onStart sends the request again if none
 * finished, while tapping "see all" hands the listing to the host activity.
 */
package be.selretix.urgent.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import be.selretix.urgent.R;
import be.selretix.urgent.dialogs.FeedbackDialog;
import be.selretix.urgent.io.model.Listing;
import be.selretix.urgent.io.model.ResponseReviews;
import be.selretix.urgent.io.requestmanager.EmergencyRequestListener;
import be.selretix.urgent.io.requestmanager.EmergencyRequestManager;
import be.selretix.urgent.io.requestmanager.RequestFactory;
import be.selretix.urgent.provider.EmergencyContract;
import be.selretix.urgent.utils.TypefaceUtil;
import be.selretix.urgent.utils.Utils;
import be.selretix.urgent.webtrends.WebtrendsUtils;

import com.actionbarsherlock.app.SherlockFragment;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * A fragment that represents the details view for a single listing.
 * 
 */
public class ListingDetailsFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		View.OnClickListener {

	/**
	 * Must be implemented by the host activity; onAttach enforces it, and the "see all" link calls
	 * it with the current listing.
	 */
	public interface IFullReviews {
		void showFullReviews(Listing listing);
	}

	/**
	 * Read from the arguments in onCreate and used by every block; it must be non-null, since
	 * onActivityCreated reads totalReviews without a check.
	 */
	private Listing mListing;

	/**
	 * Used only as tracking data for screen views and call clicks.
	 */
	private int mWTHeadingId;
	private int mListPosition;

	private EmergencyRequestManager mRequestManager;

	/**
	 * True once a reviews request has finished; it is saved in the instance state so a recreated
	 * fragment goes straight to the loader instead of requesting again, and it is reset to false
	 * on failure.
	 */
	private boolean mAlreadyRequested;
	/**
	 * Set in onStop so that onStart can tell a return from a stop apart from the first start.
	 */
	private boolean mStopped;

	// The activity that creates an instance of this fragment must implement
	// this callback
	private IFullReviews mActivityCallback;

	/**
	 * Stores the three values under the same keys that onCreate reads back, so the fragment
	 * rebuilds its state from its arguments after recreation.
	 */
	public static ListingDetailsFragment getInstance(Listing listing, int wTHeadingId, int listPosition) {
		ListingDetailsFragment fragment = new ListingDetailsFragment();

		// Initializing the fragment info bundle.
		Bundle args = new Bundle();
		args.putSerializable("keyListing", listing);
		args.putInt("keyWTHeadingId", wTHeadingId);
		args.putInt("keyListPosition", listPosition);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// A host that does not implement IFullReviews fails here at attach time, with a
			// message naming the activity, rather than later on a click.
			mActivityCallback = (IFullReviews) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement IFullReviews");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mListing = (Listing) getArguments().getSerializable("keyListing");
		mWTHeadingId = getArguments().getInt("keyWTHeadingId");
		mListPosition = getArguments().getInt("keyListPosition");

		mRequestManager = EmergencyRequestManager.from(getSherlockActivity());

		// Only the request flag is restored; the listing itself always comes from the arguments.
		if (savedInstanceState != null) {
			mAlreadyRequested = savedInstanceState.getBoolean("keyAlreadyRequested");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("keyAlreadyRequested", mAlreadyRequested);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category_details, container, false);

		initReviewsBlock(view);
		initServicesBlock(view);
		initTopListingBlock(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With zero reviews neither a request nor a loader is started, and initReviewsBlock has
		// already hidden the reviews header and its dividers.
		if (mListing.totalReviews > 0) {
			if (mAlreadyRequested) {
				initLoader();
			} else {
				loadReviews();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A response that came while stopped never reached mRequestListener, so the reviews are
		// asked again on return.
		if (mStopped && mListing.totalReviews > 0 && !mAlreadyRequested) {
			loadReviews();
		}
		mStopped = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		trackScreen();
	}

	@Override
	public void onStop() {
		super.onStop();
		// After onStop, a request that finishes no longer reaches mRequestListener, so
		// mAlreadyRequested stays false and onStart asks again.
		mRequestManager.removeRequestListener(mRequestListener);
		mStopped = true;
	}

	/**
	 * Runs on every onResume, so returning to the screen counts as a new view; for list position 4
	 * the campaign id becomes "rl_4".
	 */
	public void trackScreen() {
		Map<String, String> additionalData = new HashMap<String, String>();
		additionalData.put("WT.mc_id", "rl_" + mListPosition);
		additionalData.put("show_heading", mWTHeadingId + "");
		additionalData.put("show_listingId", mListing.listingId);
		additionalData.put("show_subscriberId", mListing.customerId);

		WebtrendsUtils.trackScreenView("Detail Page", additionalData);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The query has no selection, so it returns every stored review row, ordered by _id.
		return new CursorLoader(getSherlockActivity(), EmergencyContract.Reviews.CONTENT_URI, null, null, null, "_id");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Rebuilds the review rows each time the loader delivers a cursor.
		inflateReviews(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onClick(View v) {
		mActivityCallback.showFullReviews(mListing);
	}

	/**
	 * Fills one review row from the cursor's current position, so the caller must move the cursor
	 * first; the posted-on text is built from the same row.
	 */
	private void inflateReviewView(View view, Cursor cursor) {
		RatingBar ratingView = (RatingBar) view.findViewById(R.id.rating_bar);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		TextView descriptionView = (TextView) view.findViewById(R.id.description);
		TextView signView = (TextView) view.findViewById(R.id.sign);

		titleView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
		descriptionView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.REGULAR));
		signView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.REGULAR));

		String user = cursor.getString(cursor.getColumnIndex("user"));
		String value = cursor.getString(cursor.getColumnIndex("value"));
		float rating = cursor.getFloat(cursor.getColumnIndex("rating"));

		titleView.setText(ResponseReviews.Review.getValidUserName(getActivity(), user));
		descriptionView.setText(value);
		signView.setText(ResponseReviews.Review.buildPostedOnText(getActivity(), cursor));
		ratingView.setRating(rating);
	}

	private void inflateReviews(Cursor cursor) {
		// Clearing first keeps repeated loader deliveries from adding duplicate rows.
		ViewGroup parentView = (LinearLayout) getView().findViewById(R.id.container);
		parentView.removeAllViews();

		int cursorLength = cursor.getCount();

		if (cursorLength > 0) {
			LayoutInflater inflater = LayoutInflater.from(getSherlockActivity());

			int itemsCount;
			// At most three reviews are shown inline; for example, a cursor of 5 gives 3 rows and
			// the "see all" link.
			if (cursorLength > 3) {
				itemsCount = 3;
			} else {
				itemsCount = cursorLength;
			}

			for (int i = 0; i < itemsCount; i++) {
				cursor.moveToPosition(i);

				View view = inflater.inflate(R.layout.item_details_review, parentView, false);

				// This is only reached when every review fits, for example the second of 2 rows:
				// its divider is hidden and the sign text gets padding_medium below it to close
				// the block.
				if (i == cursorLength - 1) {
					view.findViewById(R.id.reviews_divider).setVisibility(View.GONE);

					if (cursorLength <= 3) {
						int bottomMargin = (int) getResources().getDimension(R.dimen.padding_medium);
						view.findViewById(R.id.sign).setPadding(0, 0, 0, bottomMargin);
					}
				}

				inflateReviewView(view, cursor);
				parentView.addView(view);
			}

			// More than three reviews shows the link, whose click goes to onClick and then to the
			// host's showFullReviews.
			if (cursorLength > 3) {
				TextView allReviews = (TextView) getView().findViewById(R.id.see_all);
				allReviews.setVisibility(View.VISIBLE);
				allReviews.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
				allReviews.setOnClickListener(this);
			}

		} else {
			// An empty cursor, for example after a failed request with nothing stored, hides the
			// reviews header and both dividers.
			getView().findViewById(R.id.reviews).setVisibility(View.GONE);
			getView().findViewById(R.id.reviews_divider).setVisibility(View.GONE);
			getView().findViewById(R.id.divider_reviews_top).setVisibility(View.GONE);
		}
	}

	private void initLoader() {
		// Uses loader id 0; initLoader reuses an existing loader with that id instead of creating
		// a second one.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Hides the reviews header and its dividers up front when the listing reports no reviews,
	 * matching what inflateReviews does for an empty cursor.
	 */
	private void initReviewsBlock(View parentView) {
		int totalReviews = mListing.totalReviews;
		TextView reviewsLabel = (TextView) parentView.findViewById(R.id.reviews);

		if (totalReviews > 0) {
			reviewsLabel.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
		} else {
			reviewsLabel.setVisibility(View.GONE);
			parentView.findViewById(R.id.reviews_divider).setVisibility(View.GONE);
			parentView.findViewById(R.id.divider_reviews_top).setVisibility(View.GONE);
		}
	}

	private void initServicesBlock(View parentView) {
		TextView servicesLabel = (TextView) parentView.findViewById(R.id.lbl_services);
		View container = parentView.findViewById(R.id.container_services);

		TextView servicesView = (TextView) container.findViewById(R.id.services);
		servicesLabel.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
		servicesView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.REGULAR));

		// A null category leaves the services views as the layout defines them.
		if (mListing.category != null) {
			String[] services = mListing.category.split(",");

			// Categories are comma-separated; for "a,b,c,d,e,f" the collapsed view shows
			// "a,b,c,d,e", the expanded view holds the full string, and a tap on the container
			// toggles between them.
			if (services.length > 5) {
				TextView servicesEpandedView = (TextView) container.findViewById(R.id.services_expanded);
				servicesEpandedView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.REGULAR));

				ImageView arrow = (ImageView) container.findViewById(R.id.services_arrow);
				// A rotation of 90 is the collapsed arrow angle that ServicesClickListener
				// animates from.
				ViewHelper.setRotation(arrow, 90f);

				servicesView.setText(services[0] + "," + services[1] + "," + services[2] + "," + services[3] + ","
						+ services[4]);
				servicesEpandedView.setText(mListing.category);

				container.setOnClickListener(new ServicesClickListener(arrow, servicesView, servicesEpandedView));
			} else {
				// Five or fewer services are shown in full, with no arrow and no expanded view.
				container.findViewById(R.id.services_arrow).setVisibility(View.GONE);
				container.findViewById(R.id.services_expanded).setVisibility(View.GONE);
				servicesView.setText(mListing.category);
			}
		}
	}

	private void initTopListingBlock(View parentView) {
		View listingView = parentView.findViewById(R.id.listing);
		listingView.setBackgroundColor(Color.TRANSPARENT);

		// Reuses the search-results row holder so the top block looks like the list row, with its
		// background made transparent.
		SearchResultsFragment.ListingAdapterHolder holder = new SearchResultsFragment.ListingAdapterHolder(listingView);
		holder.inflateData(getResources(), mListing, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchResultsFragment.trackCallClick("Detail Page", mListPosition, mListing, mWTHeadingId);

				// The phone number and the website address are read from the clicked view's tag,
				// which the holder is expected to set.
				String number = (String) v.getTag();
				// The feedback dialog is prepared before dialing so it can be shown once the user
				// returns.
				FeedbackDialog.prepareForLaunch(mListing, mWTHeadingId, "Detail Page");

				Utils.launchDial(getSherlockActivity(), number);
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.showWebsite(getSherlockActivity(), (String) v.getTag());
			}
		});
	}

	/**
	 * Sends the reviews request for this listing's customer id and sttec3, along with the values 1
	 * and 20; the answer arrives at mRequestListener.
	 */
	private void loadReviews() {
		String customerId = mListing.customerId;
		String sttec3 = mListing.sttec3;
		Request request = RequestFactory.getLoadReviewsRequest(customerId, sttec3, 1, 20);

		mRequestManager.execute(request, mRequestListener);
	}

	private final RequestManager.RequestListener mRequestListener = new EmergencyRequestListener() {

		@Override
		public void onRequestFinished(Request request, Bundle resultData) {
			// Marking the request done before starting the loader means a later recreation goes
			// straight to the loader.
			mAlreadyRequested = true;

			initLoader();
		}

		@Override
		public void onRequestFailed(Request request) {
			// A failure still starts the loader, so stored reviews are shown, or the block is
			// hidden if none are stored, and the flag stays false for a later retry.
			mAlreadyRequested = false;

			Toast.makeText(getSherlockActivity(), R.string.unexpected_problem, Toast.LENGTH_LONG).show();
			initLoader();
		}
	};

	/**
	 * Toggles between the collapsed services text (startView) and the full text (nextView) by
	 * animating height, position, alpha and the arrow together.
	 */
	private final class ServicesClickListener implements View.OnClickListener {

		/**
		 * Flipped only when an animation ends, so a tap during an animation starts from the old
		 * state.
		 */
		private boolean expanded = false;

		private int startHeight = -1;
		private int nextHeight = -1;

		private final TextView startView;
		private final TextView nextView;
		private final ImageView arrowView;

		public ServicesClickListener(ImageView arrow, TextView startView, TextView nextView) {
			this.startView = startView;
			this.nextView = nextView;
			this.arrowView = arrow;

			// On the first layout, nextView is measured at its full height and then animated down
			// to startView's height, so the block opens collapsed; the nextHeight == -1 guard
			// makes later layouts do nothing.
			nextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					int startHeight = ServicesClickListener.this.startView.getHeight();
					int nextHeight = ServicesClickListener.this.nextView.getHeight();

					if (ServicesClickListener.this.nextHeight == -1) {
						ServicesClickListener.this.nextHeight = nextHeight;
						ServicesClickListener.this.startHeight = startHeight;

						ObjectAnimator animHeight = ObjectAnimator.ofInt(ServicesClickListener.this.nextView,
								"height", nextHeight, startHeight);
						animHeight.setDuration(700);
						animHeight.start();
					}
				}
			});
		}

		@Override
		public void onClick(View v) {
			AnimatorSet set = new AnimatorSet();
			// When expanding, nextView grows from startHeight to nextHeight, startView slides up
			// by half its height (40 pixels gives -20) and fades out, nextView fades in, and the
			// arrow turns from 90 to 270; collapsing reverses each of these.
			ObjectAnimator animHeight = ObjectAnimator.ofInt(nextView, "height", expanded ? nextHeight : startHeight,
					expanded ? startHeight : nextHeight);

			ObjectAnimator animStart = ObjectAnimator.ofFloat(startView, "translationY", expanded ? -startHeight / 2
					: 0, expanded ? 0 : -startHeight / 2);
			ObjectAnimator animStartAlpha = ObjectAnimator.ofFloat(startView, "alpha", expanded ? 0f : 1f,
					expanded ? 1f : 0f);
			ObjectAnimator animNextAlpha = ObjectAnimator.ofFloat(nextView, "alpha", expanded ? 1f : 0f, expanded ? 0f
					: 1f);
			ObjectAnimator animArrow = ObjectAnimator.ofFloat(arrowView, "rotation", expanded ? 270f : 90f,
					expanded ? 90f : 270f);
			set.playTogether(animStart, animStartAlpha, animNextAlpha, animHeight, animArrow);
			set.setDuration(700);

			set.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationStart(Animator animation) {
					// The incoming view becomes visible before it fades in.
					if (expanded) {
						startView.setVisibility(View.VISIBLE);
					} else {
						nextView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The outgoing view is made INVISIBLE rather than GONE, so it keeps its layout
					// space.
					if (expanded) {
						nextView.setVisibility(View.INVISIBLE);
					} else {
						startView.setVisibility(View.INVISIBLE);
					}

					expanded = !expanded;
				}
			});
			set.start();
		}
	}
}
