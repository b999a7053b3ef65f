/*
 * Shows the reviews of one listing: a header with the business name, address, review count and
 * average rating, then a list of reviews read from the reviews content table through a
 * CursorLoader. The listing comes from the arguments set by getInstance and is read in onCreate,
 * before onCreateView and the loader need it. When the listing has more than 20 reviews, the plain
 * cursor adapter is wrapped in an EndlessAdapter that requests the next page of 20 as the user
 * reaches the end of the list. Every loaded cursor goes through updateData, which swaps it into
 * whichever adapter was chosen.
 */
package be.selretix.urgent.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import be.selretix.urgent.R;
import be.selretix.urgent.io.model.Listing;
import be.selretix.urgent.io.model.ResponseReviews;
import be.selretix.urgent.io.requestmanager.EmergencyRequestManager;
import be.selretix.urgent.io.requestmanager.RequestFactory;
import be.selretix.urgent.provider.EmergencyContract;
import be.selretix.urgent.utils.TypefaceUtil;
import be.selretix.urgent.webtrends.WebtrendsUtils;

import com.actionbarsherlock.app.SherlockListFragment;
import com.commonsware.cwac.endless.EndlessAdapter;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.HashMap;
import java.util.Map;

public class FullReviewFragment extends SherlockListFragment implements LoaderCallbacks<Cursor> {

  private Listing mListing;

  /**
   * Fixed in onCreate; it decides both which adapter onCreateView installs and how updateData
   * casts it, so the two must stay in agreement.
   */
  private boolean mIsEndless;

  private class ReviewsAdapter extends ResourceCursorAdapter {

    public ReviewsAdapter(Context context, Cursor cursor) {
      super(context, R.layout.item_full_review, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cur, ViewGroup parent) {
      return LayoutInflater.from(context).inflate(R.layout.item_full_review, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
      final TextView descriptionView = (TextView) view.findViewById(R.id.description);
      final TextView signView = (TextView) view.findViewById(R.id.sign);

      // Typefaces
      descriptionView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.REGULAR));
      signView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.REGULAR));

      // Update values
      final float rating = cursor.getFloat(cursor.getColumnIndex("rating"));
      final String value = cursor.getString(cursor.getColumnIndex("value"));
      ratingBar.setRating(rating);
      descriptionView.setText(value);

      // Build signature
      final String signText = ResponseReviews.Review.buildPostedByOnText(getActivity(), cursor);
      signView.setText(signText);
    }
  }

  private class ReviewsEndlessAdapter extends EndlessAdapter {

    /**
     * Makes the first cacheInBackground call report more data without sending a request, since the
     * first page is already there or on its way.
     */
    private boolean isInitialCall = true;

    ReviewsEndlessAdapter(Context context, Cursor cursor) {
      super(new ReviewsAdapter(context, cursor));

      // Runs cacheInBackground on the calling thread instead of a background task; it only queues
      // a request, so it does not block.
      setRunInBackground(false);
    }

    @Override
    protected View getPendingView(ViewGroup parent) {
      final View row = getActivity().getLayoutInflater().inflate(R.layout.item_autoloading, null);
      return row;
    }

    /**
     * Left empty because new rows do not come from this adapter; they arrive as a new cursor
     * through swapCursor.
     */
    @Override
    protected void appendCachedData() {
    }

    @Override
    protected boolean cacheInBackground() throws Exception {
      boolean result = true;

      // Later calls load a page only while the rows shown are fewer than totalReviews. For
      // example, with 45 reviews and 20 rows it asks for rows 21 to 40, and with 45 rows it
      // returns false, so the pending row goes away.
      if (isInitialCall) {
        isInitialCall = false;
      } else {
        int count = getItemsCount();
        if (count < mListing.totalReviews) {
          loadReviews();
        } else {
          result = false;
        }
      }
      return result;
    }

    public void swapCursor(Cursor cursor) {
      ((ReviewsAdapter) getWrappedAdapter()).swapCursor(cursor);
      // Tells the endless wrapper that the pending load is done, so it can show the new rows and
      // ask again at the next end of the list.
      onDataReady();
    }

    private void loadReviews() {
      String customerId = mListing.customerId;
      String sttec3 = mListing.sttec3;
      // The offset counts from 1, so it is one past the rows already held, and the page size is
      // 20, the same number used for the endless threshold.
      Request request = RequestFactory.getLoadReviewsRequest(customerId, sttec3, getItemsCount() + 1, 20);
      // No listener is given; the list changes only when the loader delivers a new cursor to
      // updateData.
      EmergencyRequestManager.from(getActivity()).execute(request, null);
    }

    private int getItemsCount() {
      return ((ReviewsAdapter) getWrappedAdapter()).getCount();
    }
  }

  public static FullReviewFragment getInstance(Listing listing, int wtHeadingId) {
    FullReviewFragment fragment = new FullReviewFragment();
    final Bundle args = new Bundle();
    args.putSerializable("keyListing", listing);
    args.putInt("keyWTHeadingId", wtHeadingId);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mListing = (Listing) getArguments().getSerializable("keyListing");
    // For example, 20 reviews use the plain adapter, and 21 reviews use the endless one.
    mIsEndless = mListing.totalReviews > 20;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_full_review, container, false);
    bindHeaderView(view);

    final ListAdapter adapter;
    if (mIsEndless) {
      // Both adapters start with no cursor; rows appear once the loader calls onLoadFinished.
      adapter = new ReviewsEndlessAdapter(getSherlockActivity(), null);
    } else {
      adapter = new ReviewsAdapter(getSherlockActivity(), null);
    }
    setListAdapter(adapter);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Loader id 0 is the only loader here; initLoader keeps an existing loader across
    // configuration changes instead of starting a new query.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public void onResume() {
    super.onResume();

    trackScreen();
  }

  public void trackScreen() {
    final int wtHeadingId = getArguments().getInt("keyWTHeadingId");

    Map<String, String> additionalData = new HashMap<String, String>();
    // The heading id is sent as a string; it reads as 0 if the arguments have none.
    additionalData.put("show_heading", wtHeadingId + "");
    additionalData.put("show_listingId", mListing.listingId);
    additionalData.put("show_subscriberId", mListing.customerId);
    WebtrendsUtils.trackScreenView("Reviews and Ratings", additionalData);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Reads all rows of the reviews table, with no selection, ordered by "_id".
    return new CursorLoader(getSherlockActivity(), EmergencyContract.Reviews.CONTENT_URI, null, null, null, "_id");
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    updateData(cursor);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Passing null lets the adapter release the old cursor before the loader closes it.
    updateData(null);
  }

  /**
   * Swaps the cursor of the adapter in use
   */
  private void updateData(Cursor cursor) {
    if (mIsEndless) {
      ((ReviewsEndlessAdapter) getListAdapter()).swapCursor(cursor);
    } else {
      ((CursorAdapter) getListAdapter()).swapCursor(cursor);
    }
  }

  /**
   * - Bind basic listing information to listing header
   * - Set typefaces
   */
  private void bindHeaderView(View parent) {
    final TextView textView = (TextView) parent.findViewById(R.id.title);
    textView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
    textView.setText(mListing.businessName);

    final TextView addressView = (TextView) parent.findViewById(R.id.address);
    addressView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.REGULAR));
    addressView.setText(buildAddress(mListing));

    final TextView reviewsCountView = (TextView) parent.findViewById(R.id.text_reviews);
    reviewsCountView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.REGULAR));
    // The plural form is picked from the count, and the same count fills the format argument.
    String reviewsText = getResources().getQuantityString(R.plurals.reviews_number, mListing.totalReviews, mListing.totalReviews);
    reviewsCountView.setText(reviewsText);

    final TextView recensiesView = (TextView) parent.findViewById(R.id.recensies);
    recensiesView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.REGULAR));

    final RatingBar ratingBar = (RatingBar) parent.findViewById(R.id.rating_bar);
    ratingBar.setRating(mListing.averageRatingOwn);
  }

  /**
   * Builds the address from the street address and the city, skipping empty parts
   */
  private String buildAddress(Listing listing) {
    final StringBuilder builder = new StringBuilder();
    if (!TextUtils.isEmpty(listing.streetAddress))
      builder.append(listing.streetAddress);

    if (!TextUtils.isEmpty(listing.city))
      builder.append(" ").append(listing.city);

    return builder.toString();
  }
}
