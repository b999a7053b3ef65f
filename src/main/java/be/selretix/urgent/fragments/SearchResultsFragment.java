/*
 * Shows the search results for one category as a list read from a content provider through a
 * cursor loader. When the provider returns no rows and no search request has yet finished or
 * failed, it sends a search request through the request manager and reloads once the request
 * finishes. The adapter shows the first three listings followed by a "more" row, and inserts an
 * item_guarantee row before the first listing whose open flag is false. Screen views, batched ad
 * impressions and call clicks are reported through WebtrendsUtils. The host activity must
 * implement ISearchResultsCallbacks, which supplies the heading that every tracking call reads.
 */
package be.selretix.urgent.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import be.selretix.urgent.R;
import be.selretix.urgent.dialogs.FeedbackDialog;
import be.selretix.urgent.io.model.Heading;
import be.selretix.urgent.io.model.Listing;
import be.selretix.urgent.io.requestmanager.EmergencyRequestListener;
import be.selretix.urgent.io.requestmanager.EmergencyRequestManager;
import be.selretix.urgent.io.requestmanager.RequestFactory;
import be.selretix.urgent.provider.EmergencyContract;
import be.selretix.urgent.utils.ConfigManager;
import be.selretix.urgent.utils.LocationUtils;
import be.selretix.urgent.utils.LocationUtils.Coordinates;
import be.selretix.urgent.utils.TypefaceUtil;
import be.selretix.urgent.utils.TypefaceUtil.FontStyle;
import be.selretix.urgent.utils.Utils;
import be.selretix.urgent.webtrends.WebtrendsUtils;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class SearchResultsFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = SearchResultsFragment.class.getSimpleName();

	private ListingAdapter mAdapter;

	/**
	 * Built from the latest non-empty cursor. It is set back to null after an empty load that
	 * follows a request. The adapter and the tracking code read this field directly.
	 */
	private Listing[] mListings;

	/**
	 * Category id taken from the arguments. It forms the provider URI path segment and is sent
	 * with the search request.
	 */
	private int mCategory;

	private int mWebtrendsHeadingId;

	private ISearchResultsCallbacks mShowDetailsCallback;

	/**
	 * Set when a request finishes or fails, and kept across recreation. Once set, an empty cursor
	 * shows empty text instead of sending another request.
	 */
	private boolean mAlreadyRequested = false;

	/**
	 * True only when the fragment is recreated from saved state. It makes trackAdImpressions skip,
	 * so a restored list is not counted twice.
	 */
	private boolean mConfigChange = false;

	/**
	 * Holds the useCoords argument of the last loadDetails call. It selects the empty-text message
	 * and the search_where tracking value.
	 */
	private boolean mSearchedByLocality = false;

	private EmergencyRequestManager mRequestManager;

	private String mSearchLocality;

	private boolean mIsNoResults = true;

	/**
	 * Must be implemented by the host activity, because onAttach casts it. showDetails receives a
	 * 1-based hit number.
	 */
	public interface ISearchResultsCallbacks {
		void showDetails(Listing listing, int hitNumber);

		Heading getHeading();
	}

	/**
	 * The ids go into the arguments bundle, so they survive recreation. onCreate reads them back
	 * under the same keys.
	 */
	public static SearchResultsFragment getInstance(int categoryId, int webtrendsHeadingId) {
		SearchResultsFragment res = new SearchResultsFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("keyCategory", categoryId);
		bundle.putInt("keyWebtrendsHeadingId", webtrendsHeadingId);
		res.setArguments(bundle);

		return res;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mShowDetailsCallback = (ISearchResultsCallbacks) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString()
					+ " must implement ISearchResultsCallbacks");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		mCategory = getArguments().getInt("keyCategory");
		mWebtrendsHeadingId = getArguments().getInt("keyWebtrendsHeadingId");

		// The stored last search is only the default; saved state overrides it below.
		mSearchLocality = ConfigManager.getLastSearchedLocation();

		boolean expanded = false;
		if (savedInstanceState != null) {
			mConfigChange = true;
			mSearchLocality = savedInstanceState.getString("keyLocality");
			mAlreadyRequested = savedInstanceState.getBoolean("keyRequested");
			expanded = savedInstanceState.getBoolean("keyExpanded");
			mSearchedByLocality = savedInstanceState.getBoolean("keySearchedByLocality");
		}

		mRequestManager = EmergencyRequestManager.from(getSherlockActivity());
		// mListings is still null at this point, so the adapter starts empty and gets its data
		// through setNewData.
		mAdapter = new ListingAdapter(getSherlockActivity(), mListings, expanded);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("keyLocality", mSearchLocality);
		outState.putBoolean("keyRequested", mAlreadyRequested);
		outState.putBoolean("keySearchedByLocality", mSearchedByLocality);
		if (mAdapter != null) {
			// The adapter is null if onCreate has not run yet, so the expanded flag is saved only
			// when an adapter exists.
			outState.putBoolean("keyExpanded", mAdapter.isExpanded);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View res = super.onCreateView(inflater, container, savedInstanceState);

		AbstractListFragment.configureListView(getSherlockActivity(), res);
		setListAdapter(mAdapter);

		return res;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarting loader 0 on every resume queries the provider again, so rows written while
		// stopped appear.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregisters the listener that loadDetails passes to execute.
		mRequestManager.removeRequestListener(mRequestListener);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		SpannableString locationTitle = TypefaceUtil.getStyledText(getString(R.string.lbl_location),
				FontStyle.SEMIBOLD);
		// Item id 1 is the one matched in onOptionsItemSelected.
		menu.add(0, 1, 0, locationTitle).setIcon(R.drawable.ic_location)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case 1:
			searchLocations();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Listing listing = mAdapter.getItem(position);
		if (listing != null) {
			// getItem returns null for the "more" and item_guarantee rows, so clicks on those rows
			// do nothing here.
			mShowDetailsCallback.showDetails(listing, position + 1);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The category id is used as a string path segment, and rows are sorted by _id.
		Uri uri = EmergencyContract.Headings.buildListingsDirUri("" + mCategory);

		return new CursorLoader(getSherlockActivity(), uri, null, null, null,
				"_id");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		setListShown(true);

		int count = cursor.getCount();
		if (count > 0) {
			mListings = new Listing[count];

			int index = 0;
			// Copies the rows into the array in cursor order.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				mListings[index] = Listing.from(cursor);
				index++;
				cursor.moveToNext();
			}

			mIsNoResults = false;
			trackScreen();
		} else {
			// First empty result: if no coordinates are known, loadDetails(true) searches by
			// mSearchLocality. Otherwise loadDetails(false) sends a null locality. loadDetails
			// hides the list until the reload arrives.
			if (!mAlreadyRequested) {
				Coordinates lastCoords = LocationUtils.getLastCoordinates();

				loadDetails(lastCoords == null);
			} else {
				mListings = null;

				setEmptyText(TypefaceUtil.getStyledText(getEmptyText(), FontStyle.SEMIBOLD));

				mIsNoResults = true;
				trackScreen();
			}
		}

		// This runs on every branch. On the request branch mListings is unchanged, so the adapter
		// keeps its earlier data, which is null on the first load.
		mAdapter.setNewData(mListings);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	public void trackScreen() {
		Map<String, String> params = getStandartPageWebtrendsParameters(mIsNoResults);

		WebtrendsUtils.trackScreenView(mIsNoResults ? "No Result Page" : "Search Results", params);
	}

	/**
	 * Reports listings[startIndex] to listings[startIndex+count-1] in batches of up to five, one
	 * event per batch, with each field joined by semicolons. For example, startIndex 3 and count 7
	 * send result numbers "4;5;6;7;8" and then "9;10". A count of 0 sends nothing.
	 */
	private void trackAdImpressions(Listing[] listings, int startIndex, int count) {
		if (mConfigChange) {
			Timber.w("[trackAdImpressions] Skip - just config change");
		} else {
			final int WEBTRENDS_AD_LIST_SIZE = 5;
			String headingId = "" + mShowDetailsCallback.getHeading().webtrendsHeadingId;

			StringBuilder showHeadingId = new StringBuilder();
			StringBuilder showListingId = new StringBuilder();
			StringBuilder showResultNumber = new StringBuilder();
			StringBuilder showSubscriberId = new StringBuilder();

			int adCounter = 0;
			boolean lastIter = false;
			for (int i = startIndex; i < startIndex + count; i++) {
				showHeadingId.append(headingId);
				showListingId.append(listings[i].listingId);
				showResultNumber.append(i + 1);
				showSubscriberId.append(listings[i].customerId);

				adCounter++;
				// Marks the final index, so the last partial batch is still sent.
				lastIter = (i == startIndex + (count - 1));

				if (adCounter == WEBTRENDS_AD_LIST_SIZE || lastIter) {
					Map<String, String> params = getStandartPageWebtrendsParameters(false);

					params.put("show_resultNumber", showResultNumber.toString());
					params.put("show_heading", showHeadingId.toString());
					params.put("show_listingId", showListingId.toString());
					params.put("show_subscriberId", showSubscriberId.toString());

					WebtrendsUtils.trackAdImpression("Search Results", params);

					if (lastIter) {
						break;
					} else {
						adCounter = 0;

						showHeadingId = new StringBuilder();
						showListingId = new StringBuilder();
						showResultNumber = new StringBuilder();
						showSubscriberId = new StringBuilder();
					}
				} else {
					// A separator is added only when the batch continues, so no value ends with a
					// semicolon.
					showHeadingId.append(";");
					showListingId.append(";");
					showResultNumber.append(";");
					showSubscriberId.append(";");
				}
			}
		}
	}

	/**
	 * WT.oss_r is "0" for no results and "1" otherwise. search_where is the typed locality after a
	 * locality search; otherwise it is LocationUtils' locality, tagged with message_info
	 * "mylocation".
	 */
	private Map<String, String> getStandartPageWebtrendsParameters(boolean isNoResults) {
		Heading heading = mShowDetailsCallback.getHeading();

		Map<String, String> params = new HashMap<String, String>();
		params.put("head_most", "" + heading.webtrendsHeadingId);
		params.put("pagename", heading.name);
		params.put("search_what", heading.name);
		params.put("WT.oss_r", isNoResults ? "0" : "1");
		params.put("search_where", mSearchedByLocality ? mSearchLocality : LocationUtils.getLocality());
		if (!mSearchedByLocality) {
			params.put("message_info", "mylocation");
		}

		return params;
	}

	/**
	 * Only the first phone number is used, with spaces removed, so "12 34" becomes "1234".
	 */
	public static void trackCallClick(String trackingStoreName, int hitNumber, Listing listing,
			int headingId) {
		String phone = listing.phoneNumbers[0].value.replace(" ", "");

		Map<String, String> params = new HashMap<String, String>();
		params.put("linkvalue", phone);
		params.put("show_resultNumber", "" + hitNumber);
		params.put("show_heading", "" + headingId);
		params.put("show_listingId", "" + listing.listingId);
		params.put("show_subscriberId", "" + listing.customerId);

		WebtrendsUtils.trackClick(trackingStoreName, "call", params);
	}

	private String getEmptyText() {
		String res = null;

		if (!mSearchedByLocality) {
			String lastKnownLocality = LocationUtils.getLocality();
			if (!TextUtils.isEmpty(lastKnownLocality)) {
				// When no locality is known, an empty string is used, so the message shows no
				// empty parentheses.
				lastKnownLocality = "(" + lastKnownLocality + ")";
			} else {
				lastKnownLocality = "";
			}

			res = getString(R.string.msg_no_results_coordinates, lastKnownLocality);
		} else {
			res = getString(R.string.msg_no_results_locality, mSearchLocality);
		}

		return res;
	}

	/**
	 * Collapsing takes effect at the next setNewData, because findMoreItemPosition reads
	 * isExpanded when data arrives.
	 */
	public void changeLocality(String locality) {
		mSearchLocality = locality;
		loadDetails(true);

		mAdapter.isExpanded = false;
	}

	/**
	 * Pushed onto the back stack over the content view, so Back removes it with the reverse
	 * animations.
	 */
	private void searchLocations() {
		FragmentManager fm = getFragmentManager();
		LocationSuggestFragment fragment = new LocationSuggestFragment();
		fm.beginTransaction().addToBackStack(null)
				.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
						R.anim.slide_out_right).add(android.R.id.content, fragment).commit();
	}

	/**
	 * A true argument sends mSearchLocality and marks the search as by locality; false sends null.
	 */
	private void loadDetails(boolean useCoords) {
		mSearchedByLocality = useCoords;

		Request request = RequestFactory.getSearchCategoryRequest(mCategory,
				(useCoords ? mSearchLocality : null));

		if (LocationUtils.getLastCoordinates() == null) {
			Toast.makeText(getSherlockActivity(), R.string.msg_unknown_location, Toast.LENGTH_LONG)
					.show();
		}

		mRequestManager.execute(request, mRequestListener);
		// The list stays hidden until onLoadFinished or onRequestFailed calls setListShown(true).
		setListShown(false);
	}

	private final RequestManager.RequestListener mRequestListener = new EmergencyRequestListener() {
		@Override
		public void onRequestFinished(Request request, Bundle resultData) {
			mAlreadyRequested = true;

			// Restarts only when loader 0 exists and is not reset. The reload then reaches
			// onLoadFinished with mAlreadyRequested set, so an empty result shows text instead of
			// requesting again.
			Loader<Cursor> loader = getLoaderManager().getLoader(0);
			if (loader != null && !loader.isReset()) {
				getLoaderManager().restartLoader(0, null, SearchResultsFragment.this);
			}
		}

		@Override
		public void onRequestFailed(Request request) {
			// Shows the error as the empty text. Setting mAlreadyRequested stops later empty loads
			// from requesting again.
			setListShown(true);
			String errMsg = getString(R.string.unexpected_problem);
			setEmptyText(TypefaceUtil.getStyledText(errMsg, FontStyle.SEMIBOLD));

			mAlreadyRequested = true;

			mIsNoResults = true;
			trackScreen();
		}
	};

	/*
	 * Adapter
	 */

	private final class ListingAdapter extends BaseAdapter {

		private Listing[] data;

		private final LayoutInflater inflater;

		/**
		 * Row index of the "more" row, or -1. It is 3 when the list is collapsed with more than
		 * three listings, and findGuaranteePosition may move it to 4.
		 */
		private int moreItemPosition;

		/**
		 * Row index of the item_guarantee row, which is the index of the first listing whose open
		 * is false, or -1 if there is none.
		 */
		private int guaranteeTextPosition;

		private boolean isExpanded = false;

		public ListingAdapter(Context context, Listing[] data, boolean isExpanded) {
			this.data = data;
			inflater = LayoutInflater.from(context);
			this.isExpanded = isExpanded;
			// This must run before findGuaranteePosition, which reads and may shift
			// moreItemPosition; setNewData keeps the same order.
			moreItemPosition = findMoreItemPosition(data);
			guaranteeTextPosition = findGuaranteePosition(data);
		}

		@Override
		public int getCount() {
			// Example: collapsed, five listings, first closed listing at index 1. The "more" row
			// moves to 4, giving 5 rows: listing, guarantee, listing, listing, more. Expanded
			// counts add the guarantee row to all listings.
			int res = 0;
			if (data != null && data.length > 0) {
				if (!isExpanded) {
					if (moreItemPosition == -1) {
						res = data.length;
						if (guaranteeTextPosition != -1) {
							res = res + 1;
						}
					} else {
						res = moreItemPosition + 1;
					}
				} else {
					if (guaranteeTextPosition != -1) {
						res = res + 1;
					}
					res = res + data.length;
				}
			}

			return res;
		}

		@Override
		public Listing getItem(int position) {
			Listing res = null;

			if (position == moreItemPosition || position == guaranteeTextPosition) {
				res = null;
			} else if (position >= guaranteeTextPosition && guaranteeTextPosition != -1) {
				res = data[position - 1];
			} else {
				res = data[position];
			}

			return res;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View res = convertView;

			// The "more" row is inflated fresh each time rather than recycled.
			if (position == moreItemPosition) {
				TextView more = (TextView) inflater.inflate(R.layout.item_more_results, parent, false);
				res = more;
				more.setTypeface(TypefaceUtil.getTypeface(FontStyle.REGULAR));
				more.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing moreItemPosition before recomputing the guarantee position
						// stops the shift logic from applying. The impressions sent are for
						// listings from index 3 on, the ones now revealed.
						isExpanded = !isExpanded;

						moreItemPosition = -1;
						guaranteeTextPosition = findGuaranteePosition(data);

						trackAdImpressions(mListings, 3, mListings.length - 3);

						notifyDataSetChanged();
					}
				});
			} else if (position == guaranteeTextPosition) {
				TextView guaranteeText = (TextView) inflater.inflate(R.layout.item_guarantee, parent,
						false);
				res = guaranteeText;
				guaranteeText.setTypeface(TypefaceUtil.getTypeface(FontStyle.REGULAR));
			} else {
				ListingAdapterHolder holder;

				// The "more" and item_guarantee rows carry no tag, so a recycled one of those is
				// replaced by a fresh item_srp view.
				if (res == null || res.getTag() == null) {
					res = inflater.inflate(R.layout.item_srp, parent, false);
					holder = new ListingAdapterHolder(res);
					res.setTag(holder);
				} else {
					holder = (ListingAdapterHolder) res.getTag();
				}

				final Listing listing = getItem(position);

				holder.inflateData(getResources(), listing, new OnClickListener() {
					@Override
					public void onClick(View v) {
						trackCallClick("Search Results", position + 1, listing, mWebtrendsHeadingId);

						// The number comes from the button tag set in inflateData.
						String phone = (String) v.getTag();

						FeedbackDialog.prepareForLaunch(listing, mWebtrendsHeadingId, "Search Results");

						Utils.launchDial(getSherlockActivity(), phone);
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.showWebsite(getSherlockActivity(), (String) v.getTag());
					}
				});
			}

			return res;
		}

		public void setNewData(Listing[] listings) {
			this.data = mListings;
			moreItemPosition = findMoreItemPosition(data);
			guaranteeTextPosition = findGuaranteePosition(data);

			if (mListings != null && mListings.length > 0) {
				if (isExpanded) {
					trackAdImpressions(mListings, 3, mListings.length - 3);
				} else {
					trackAdImpressions(mListings, 0, mListings.length <= 3 ? mListings.length : 3);
				}
			}

			notifyDataSetChanged();
		}

		private int findMoreItemPosition(Listing[] data) {
			return (data == null || data.length <= 3 || isExpanded) ? -1 : 3;
		}

		/**
		 * Besides returning a position, this shifts moreItemPosition. Example: a closed listing at
		 * 2 moves "more" from 3 to 4. A closed listing at 3 puts the guarantee row at 4, beyond
		 * the four collapsed rows, so it appears only after expanding.
		 */
		private int findGuaranteePosition(Listing[] data) {
			int res = -1;

			if (data != null && data.length != 0) {
				for (int i = 0; i < data.length; i++) {
					if (!data[i].open) {
						res = i;
						break;
					}
				}

				if (res != -1 && moreItemPosition != -1) {
					if (res < moreItemPosition) {
						moreItemPosition += 1;
					} else if (res == moreItemPosition) {
						res = res + 1;
					}
				}
			}

			return res;
		}
	}

	/**
	 * Holds the child views of one item_srp row; fonts are set once, when the holder is created.
	 */
	public static final class ListingAdapterHolder {
		TextView available;
		TextView button;
		TextView description;
		TextView reviews;
		TextView title;
		RatingBar rating;
		TextView website;

		public ListingAdapterHolder(View holdedView) {
			this.available = (TextView) holdedView.findViewById(R.id.text_availability);
			this.button = (TextView) holdedView.findViewById(R.id.button_dial);
			this.description = (TextView) holdedView.findViewById(R.id.description);
			this.reviews = (TextView) holdedView.findViewById(R.id.text_reviews);
			this.title = (TextView) holdedView.findViewById(R.id.title);
			this.rating = (RatingBar) holdedView.findViewById(R.id.rating_bar);
			this.website = (TextView) holdedView.findViewById(R.id.button_website);

			this.available.setTypeface(TypefaceUtil.getTypeface(FontStyle.SEMIBOLD));
			this.button.setTypeface(TypefaceUtil.getTypeface(FontStyle.SEMIBOLD));
			this.description.setTypeface(TypefaceUtil.getTypeface(FontStyle.REGULAR));
			this.reviews.setTypeface(TypefaceUtil.getTypeface(FontStyle.REGULAR));
			this.title.setTypeface(TypefaceUtil.getTypeface(FontStyle.SEMIBOLD));
			this.website.setTypeface(TypefaceUtil.getTypeface(FontStyle.SEMIBOLD));
		}

		public void inflateData(Resources res, Listing item, OnClickListener buttonCallListener,
				OnClickListener buttonWebsiteListener) {
			// INVISIBLE rather than GONE keeps the layout space for this view.
			available.setVisibility(item.open ? View.VISIBLE : View.INVISIBLE);
			description.setText(Utils.ignoreDescForBusinessName(item.businessName) ? ""
					: buildDescription(item));

			title.setText(item.businessName);

			// The rating bar and review count show only when there is at least one review.
			if (Float.compare(item.totalReviews, 0.0f) > 0) {
				rating.setVisibility(View.VISIBLE);
				reviews.setVisibility(View.VISIBLE);

				rating.setRating(item.averageRatingOwn);

				String reviewsNumber = res.getQuantityString(R.plurals.reviews_number,
						item.totalReviews, item.totalReviews);
				reviews.setText(reviewsNumber);
			} else {
				rating.setVisibility(View.GONE);
				reviews.setVisibility(View.GONE);
			}

			if (item.phoneNumbers != null && item.phoneNumbers.length > 0) {
				String phone = item.phoneNumbers[0].value;
				if (!TextUtils.isEmpty(phone)) {
					button.setTag(phone);
					button.setOnClickListener(buttonCallListener);
				} else {
					// The listener is cleared so a recycled row does not keep the previous
					// listing's number.
					button.setOnClickListener(null);
				}
			} else {
				button.setOnClickListener(null);
			}

			if (!TextUtils.isEmpty(item.websiteUrl)) {
				website.setVisibility(View.VISIBLE);
				website.setTag(item.websiteUrl);
				website.setOnClickListener(buttonWebsiteListener);
			} else {
				website.setVisibility(View.GONE);
			}
		}

		/**
		 * The result is "street, city" when both are present and the city alone otherwise; a
		 * street without a city is dropped. The distance is appended only when it is above zero.
		 */
		private String buildDescription(Listing item) {
			StringBuilder sb = new StringBuilder();

			if (!TextUtils.isEmpty(item.city) && !TextUtils.isEmpty(item.streetAddress)) {
				sb.append(item.streetAddress);
				sb.append(", ").append(item.city);
			} else if (!TextUtils.isEmpty(item.city)) {
				sb.append(item.city);
			}

			if (Float.compare(item.distance, 0.0f) > 0) {
				sb.append(" ").append(buildDistanceText(item.distance));
			}

			return sb.toString();
		}

		@SuppressLint("DefaultLocale")
		private String buildDistanceText(float distanceInMeters) {
			return (distanceInMeters > 1000.0f) ? String.format("%.2fkm", (distanceInMeters / 1000f))
					: String.format("%.0fm", distanceInMeters);
		}
	}
}
