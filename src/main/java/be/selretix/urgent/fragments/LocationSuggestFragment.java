/*
 * Lets the user type a place and pick one from suggestions fetched by a request. Each text change
 * sends a suggestions request unless one is running; otherwise the latest text is queued and sent
 * when the running request finishes. Results fill the adapter, whose first row is always a default
 * place. Picking a row saves it as the last searched location, pops the back stack, reports it to
 * the host through ILocalitySuggestion and hides the keyboard.
 */
package be.selretix.urgent.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import be.selretix.urgent.R;
import be.selretix.urgent.io.requestmanager.EmergencyRequestListener;
import be.selretix.urgent.io.requestmanager.EmergencyRequestManager;
import be.selretix.urgent.io.requestmanager.RequestFactory;
import be.selretix.urgent.utils.ConfigManager;
import be.selretix.urgent.utils.LocationUtils;
import be.selretix.urgent.utils.TypefaceUtil;
import be.selretix.urgent.utils.Utils;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

public class LocationSuggestFragment extends SherlockListFragment {

	public interface ILocalitySuggestion {
		void onLocalityChanged(String locality);
	}

	private ILocalitySuggestion mActivityCallback;

	private EmergencyRequestManager mRequestManager;

	private EditText mEditTextView;
	private SuggestionsAdapter mAdapter;

	/**
	 * True from sending a request until it finishes, fails or the fragment stops; while true,
	 * typed text is queued instead of sent.
	 */
	private volatile boolean mRequestInProgress = false;

	/**
	 * Holds only the latest text typed during a running request, so earlier keystrokes are
	 * dropped; loadSuggestions clears it once it sends a request.
	 */
	private String mQueuedText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mActivityCallback = (ILocalitySuggestion) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement ILocalitySuggestion");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		mRequestManager = EmergencyRequestManager.from(getSherlockActivity());

		mAdapter = new SuggestionsAdapter(getSherlockActivity(), null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides the host menu item with id 1 while this fragment adds to the menu.
		menu.findItem(1).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onStop() {
		super.onStop();
		mRequestManager.removeRequestListener(mRequestListener);
		// The running request's answer no longer comes, so typing after the return asks anew.
		mRequestInProgress = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_location_suggest, container, false);

		mEditTextView = (EditText) view.findViewById(R.id.edit_text);
		mEditTextView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.REGULAR));

		mEditTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!mRequestInProgress) {
					loadSuggestions(s.toString());
				} else {
					mQueuedText = s.toString();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		if (savedInstanceState != null) {
			String searchText = savedInstanceState.getString("keySearchText");
			// The watcher is already attached, so restoring the text also fires a request for it.
			mEditTextView.setText(searchText);
		}

		setListAdapter(mAdapter);

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		String searchText = mEditTextView.getText().toString();
		// Empty text is not saved, so a restore leaves the field empty and sends nothing.
		if (!TextUtils.isEmpty(searchText)) {
			outState.putString("keySearchText", searchText);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Position 0 returns the adapter's default first item rather than a fetched suggestion.
		String suggestion = (String) l.getItemAtPosition(position);
		ConfigManager.saveLastSearchedLocation(suggestion);
		getActivity().getSupportFragmentManager().popBackStack();

		mActivityCallback.onLocalityChanged(suggestion);

		Utils.hideSoftKeyboard(getSherlockActivity());
	}

	private synchronized void loadSuggestions(String text) {
		// Empty text clears the fetched suggestions, leaving only the default row, and sends
		// nothing.
		if (!TextUtils.isEmpty(text)) {
			Request request = RequestFactory.getSuggestionsRequest(text);

			mRequestManager.execute(request, mRequestListener);

			mRequestInProgress = true;

			mQueuedText = null;
		} else {
			mAdapter.setNewData(null);
		}
	}

	private final RequestManager.RequestListener mRequestListener = new EmergencyRequestListener() {

		@Override
		public void onRequestFinished(Request request, Bundle resultData) {
			String[] result = resultData.getStringArray("keyResult");

			// After the results are shown, any text queued during the request is sent, so the list
			// catches up with the field.
			mAdapter.setNewData(result);

			mRequestInProgress = false;
			if (mQueuedText != null) {
				loadSuggestions(mQueuedText);
			}
		}

		@Override
		public void onRequestFailed(Request request) {
			// A failed request ends too, so further typing asks again instead of queueing.
			mRequestInProgress = false;
		}
	};

	/**
	 * Row 0 is always the default place and fetched suggestions follow it shifted by one; for data
	 * of length 2, getCount is 3 and position 2 shows data[1].
	 */
	private final static class SuggestionsAdapter extends BaseAdapter {

		private String[] data;
		private final LayoutInflater inflater;
		private final String firstItem;
		private final int firstItemColor;

		public SuggestionsAdapter(Context context, String[] suggestions) {
			this.data = suggestions;
			// Computed once, when the fragment creates the adapter, so a later change of locality
			// is not reflected.
			this.firstItem = getFirstItem();
			this.firstItemColor = context.getResources().getColor(R.color.text_suggestion_first);

			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data != null ? data.length + 1 : 1;
		}

		@Override
		public String getItem(int position) {
			return position == 0 ? firstItem : data[position - 1];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = (TextView) convertView;

			if (row == null) {
				row = (TextView) inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
				row.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
			}

			// The background and text color are reset on every call because a recycled row may
			// have been row 0.
			row.setBackgroundResource(R.drawable.selector_bg_item_suggest);

			row.setText(getItem(position));
			row.setTextColor(position == 0 ? firstItemColor : Color.BLACK);

			return row;
		}

		public void setNewData(String[] suggestions) {
			this.data = suggestions;

			notifyDataSetChanged();
		}

		private String getFirstItem() {
			// Falls back to this name when neither a current locality nor a last searched location
			// is known.
			String firstItem = "Belgium";

			// Prefer the current locality, then the last searched location
			if (LocationUtils.getLocality() != null) {
				firstItem = LocationUtils.getLocality();
			} else if (ConfigManager.getLastSearchedLocation() != null) {
				firstItem = ConfigManager.getLastSearchedLocation();
			}

			return firstItem;
		}
	}
}
