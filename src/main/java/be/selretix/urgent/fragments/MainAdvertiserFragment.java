/*
 * Shows an advertiser's availability blocks for today and tomorrow in a list, and sends every
 * change to them as a request through one shared listener. Blocks are loaded once or restored from
 * saved state, and the list is hidden while a request runs. On a successful block request, mBlocks
 * is replaced with the blocks in the response and handed to BlocksAdapter. The adapter pads a
 * missing today or tomorrow entry with a placeholder block and picks a row layout per block; its
 * click listeners open the set, edit or pause dialogs, whose callbacks come back into this
 * fragment. Pause requests also schedule or cancel a wake-up alarm for when the pause ends, and a
 * local broadcast with that same action reloads the list while the fragment is resumed.
 */
package be.selretix.urgent.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import be.selretix.urgent.R;
import be.selretix.urgent.dialogs.BlockEditDialog;
import be.selretix.urgent.dialogs.BlockPauseDialog;
import be.selretix.urgent.dialogs.BlockSetDialog;
import be.selretix.urgent.io.model.Block;
import be.selretix.urgent.io.model.ResponseBlocksGet;
import be.selretix.urgent.io.requestmanager.EmergencyRequestListener;
import be.selretix.urgent.io.requestmanager.EmergencyRequestManager;
import be.selretix.urgent.io.requestmanager.RequestFactory;
import be.selretix.urgent.utils.LocalNotificationReceiver;
import be.selretix.urgent.utils.StringUtils;
import be.selretix.urgent.utils.TypefaceUtil;
import be.selretix.urgent.webtrends.WebtrendsUtils;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the three dialog callback interfaces so that BlockSetDialog, BlockEditDialog and
 * BlockPauseDialog, opened from the list rows as child fragments, report their results here.
 */
public class MainAdvertiserFragment extends SherlockListFragment implements BlockEditDialog.OnBlockEdited,
        BlockPauseDialog.OnBlockPauseListener,
        BlockSetDialog.OnBlockSet {
    public static final String TAG = MainAdvertiserFragment.class.getSimpleName();

    /**
     * Saved-state keys: the flag and the block array are written in onSaveInstanceState and read
     * back in onCreateView.
     */
    private static final String KEY_REQUESTED = "keyRequested";
    private static final String KEY_BLOCKS = "keyBlocks";

    /**
     * The hosting activity, cast in onAttach; the menu uses it to switch user mode.
     */
    private MainUserFragment.IMainScreenCallbacks mMainScreenCallbacks;

    private RequestManager mRequestManager;

    /**
     * Set whenever any request finishes successfully and kept across recreation, so that onStart
     * loads blocks only while this is still false.
     */
    private boolean mAlreadyRequested = false;
    /**
     * Last block array received from the server; it is null before the first load and after a
     * failed block request. The adapter derives its rows from it.
     */
    private Block[] mBlocks;

    private BlocksAdapter mAdapter;

    /**
     * Reloads the list when a local broadcast with action "ACTION_PAUSE_ENDED" arrives; it is
     * registered only between onResume and onPause.
     */
    private final BroadcastReceiver mPauseEndedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadBlocks();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails immediately with a clearer message when the hosting activity does not implement
        // the callbacks interface.
        try {
            mMainScreenCallbacks = (MainUserFragment.IMainScreenCallbacks) getActivity();
        } catch (ClassCastException ex) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement IMainScreenCallbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu below is not called for this fragment.
        setHasOptionsMenu(true);

        mRequestManager = EmergencyRequestManager.from(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_REQUESTED, mAlreadyRequested);
        // Both values are restored in onCreateView, not in onCreate.
        outState.putSerializable(KEY_BLOCKS, mBlocks);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        AbstractListFragment.configureListView(getSherlockActivity(), view);

        // On recreation the saved blocks are restored before the adapter is built, so the previous
        // rows show at once; with the restored flag true, onStart then skips the reload.
        if (savedInstanceState != null) {
            mAlreadyRequested = savedInstanceState.getBoolean(KEY_REQUESTED);
            mBlocks = (Block[]) savedInstanceState.getSerializable(KEY_BLOCKS);
        }

        // A null mBlocks gives an adapter with zero rows until the first result arrives.
        mAdapter = new BlocksAdapter(mBlocks);
        setListAdapter(mAdapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loads only when nothing has been loaded yet; later refreshes come from request results
        // and the pause-ended broadcast.
        if (!mAlreadyRequested) {
            loadBlocks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        trackScreen();

        // The receiver is registered only while resumed and onPause removes it, so a broadcast
        // sent while the fragment is paused does not reload the list.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter("ACTION_PAUSE_ENDED");
        lbm.registerReceiver(mPauseEndedReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.unregisterReceiver(mPauseEndedReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Detaches the shared listener when the fragment stops.
        mRequestManager.removeRequestListener(mRequestListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        SubMenu subMenu;

        // Expects an item with id 1 that has a submenu to be in the menu already; findItem returns
        // null otherwise, and getSubMenu would then throw.
        subMenu = menu.findItem(1).getSubMenu();
        final SpannableString home = TypefaceUtil.getStyledText(getString(R.string.lbl_menu_home),
                TypefaceUtil.FontStyle.SEMIBOLD);
        // Adds item id 2 with a semibold label; onOptionsItemSelected maps that id to a user-mode
        // switch.
        subMenu.add(0, 2, Menu.NONE, home);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case 2:
                mMainScreenCallbacks.onUserModeChanged();
                handled = true;
                break;
        }

        // Any id other than 2 goes to the superclass.
        if (!handled) handled = super.onOptionsItemSelected(item);

        return handled;
    }

    /**
     * Called from every onResume, so each return to this screen is tracked as a view.
     */
    public void trackScreen() {
        WebtrendsUtils.trackScreenView("Advertiser Availability");
    }

    @Override
    public void onBlockSet(Block block) {
        // Each of the four dialog callbacks hides the list until the listener shows it again
        // through updateUi, on success or failure.
        final Request request = RequestFactory.getAdvBlocksPostRequest(block);
        setListShown(false);

        mRequestManager.execute(request, mRequestListener);
    }

    @Override
    public void onBlockEdited(Block block) {
        final Request request = RequestFactory.getAdvBlocksPutRequest(block);
        setListShown(false);

        mRequestManager.execute(request, mRequestListener);
    }

    @Override
    public void onBlockDeleted(Block block) {
        // A delete needs only the block's timeId.
        final Request request = RequestFactory.getAdvBlocksDeleteRequest(block.timeId);
        setListShown(false);

        mRequestManager.execute(request, mRequestListener);
    }

    @Override
    public void onBlockPause(Block block) {
        // Reached from BlockPauseDialog, which OnPauseClickListener opens only for a block that is
        // not paused; resuming skips the dialog.
        changePauseState(block, true);
    }

    /**
     * Sends the pause flag as the string "true" or "false".
     */
    private void trackPauseClick(boolean isPause) {
        Map<String, String> additionalData = new HashMap<String, String>();
        additionalData.put("linkvalue", "" + isPause);

        WebtrendsUtils.trackClick("Advertiser Availability",
                "pause",
                additionalData);
    }

    /**
     * The listener later reads "pPause" and "pTill" back from this request to decide on toasts and
     * the end-of-pause alarm.
     */
    private void changePauseState(Block block, boolean isPause) {
        final Request request = RequestFactory.getAdvBlocksPauseRequest(block, isPause);
        setListShown(false);

        mRequestManager.execute(request, mRequestListener);
    }

    /**
     * Schedules a broadcast to LocalNotificationReceiver at timeToPush, an epoch time in
     * milliseconds; RTC_WAKEUP wakes the device for it. Action, component and request code 0 are
     * the same on every call, so a new pause replaces the earlier alarm, and FLAG_UPDATE_CURRENT
     * refreshes the title and text extras.
     */
    private void registerPauseNotification(long timeToPush) {
        final AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        final Intent alarmIntent = new Intent(getActivity(), LocalNotificationReceiver.class);
        alarmIntent.setAction("ACTION_PAUSE_ENDED");

        alarmIntent.putExtra("keyTitle", getString(R.string.msg_pause_finished));
        alarmIntent.putExtra("keyText", getString(R.string.msg_pause_finished_text));

        final PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.set(AlarmManager.RTC_WAKEUP, timeToPush, pendingIntent);
    }

    /**
     * Builds a PendingIntent that matches the one from registerPauseNotification, with the same
     * action, component and request code; extras are not part of the match. Because of that,
     * cancel removes the pending alarm.
     */
    private void unregisterPauseNotification() {
        final AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        final Intent alarmIntent = new Intent(getActivity(), LocalNotificationReceiver.class);
        alarmIntent.setAction("ACTION_PAUSE_ENDED");

        final PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pendingIntent);
    }

    private void loadBlocks() {
        // Its result goes through the same listener as edits.
        final Request request = new Request(RequestFactory.REQUEST_ADVERTISER_BLOCKS_GET);
        // Hides the list; updateUi in the listener shows it again.
        setListShown(false);

        mRequestManager.execute(request, mRequestListener);
    }

    /**
     * One listener handles every request this fragment sends and chooses by request type what to
     * do with the result.
     */
    private final RequestManager.RequestListener mRequestListener = new EmergencyRequestListener() {

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // Set for every finished request type, including the ones the switch ignores.
            mAlreadyRequested = true;

            // The block requests all fall through to reading "keyResult", so each of these responses
            // must carry a ResponseBlocksGet with the refreshed blocks. Any other type returns
            // without touching the list.
            switch (request.getRequestType()) {
                case RequestFactory.REQUEST_ADVERTISER_BLOCKS_DELETE:
                case RequestFactory.REQUEST_ADVERTISER_BLOCKS_GET:
                case RequestFactory.REQUEST_ADVERTISER_BLOCKS_POST:
                case RequestFactory.REQUEST_ADVERTISER_BLOCKS_PUT:
                    // do nothing
                    break;
                case RequestFactory.REQUEST_ADVERTISER_BLOCKS_PAUSE:
                    // In the request, "pPause" says whether the user asked to pause or to resume;
                    // the same key in the result bundle is used as the success flag.
                    final boolean pause = request.getBoolean("pPause");
                    final boolean success = resultData.getBoolean("pPause");

                    if (success) {
                        // update the request notifications for pause ending
                        int msgResourceId = R.string.msg_pause_wait;
                        // The same message is shown on success for both pausing and resuming.
                        Toast.makeText(getSherlockActivity(), msgResourceId, Toast.LENGTH_LONG).show();

                        // A successful pause sets the alarm for the request's "pTill" time; a
                        // successful resume cancels any pending alarm so no pause-ended notice
                        // fires.
                        if (pause) {
                            final long timeToPush = request.getLong("pTill");
                            registerPauseNotification(timeToPush);
                        } else {
                            unregisterPauseNotification();
                        }
                    } else {
                        int msgResourceId = pause ?
                                R.string.msg_pausing_failed :
                                R.string.msg_unpausing_failed;

                        Toast.makeText(getSherlockActivity(), msgResourceId, Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    // Returns before the result is read, so mBlocks and the list stay as they
                    // were.
                    return;
            }

            // Also runs after a pause request, whether it succeeded or failed, so the list is
            // redrawn from the response's blocks either way.
            final ResponseBlocksGet result = (ResponseBlocksGet) resultData.getSerializable("keyResult");
            mBlocks = result.availabilityblock;

            updateUi();
        }

        @Override
        public void onRequestFailed(Request request) {
            // Shown for every failed request, whatever its type.
            Toast.makeText(getSherlockActivity(), R.string.unexpected_problem, Toast.LENGTH_LONG).show();

            switch (request.getRequestType()) {
                case RequestFactory.REQUEST_ADVERTISER_BLOCKS_DELETE:
                case RequestFactory.REQUEST_ADVERTISER_BLOCKS_GET:
                case RequestFactory.REQUEST_ADVERTISER_BLOCKS_PAUSE:
                case RequestFactory.REQUEST_ADVERTISER_BLOCKS_POST:
                case RequestFactory.REQUEST_ADVERTISER_BLOCKS_PUT: {
                    // Clearing mBlocks leaves the adapter with no rows, not placeholder rows; a
                    // failure does not set mAlreadyRequested.
                    mBlocks = null;
                    updateUi();
                }
                break;
            }
        }
    };

    /**
     * Shows the list again and rebuilds the adapter's rows from the current mBlocks.
     */
    private void updateUi() {
        setListShown(true);
        mAdapter.setNewBlocks(mBlocks);
    }

    /**
     * Turns the server's blocks into list rows and adds placeholders for a missing day: a today
     * placeholder has from == -1 and a tomorrow placeholder has till == -1, and buildBlockView
     * checks exactly these values.
     */
    private class BlocksAdapter extends BaseAdapter {

        /**
         * Rows shown by the list; null means no rows. When no padding is needed, it is the very
         * array that was passed in.
         */
        Block[] data;

        public BlocksAdapter(Block[] blocks) {
            initBlocks(blocks);
        }

        /**
         * Called from updateUi after each block response or block failure.
         */
        public void setNewBlocks(Block[] blocks) {
            initBlocks(blocks);
            notifyDataSetChanged();
        }

        private void initBlocks(Block[] blocks) {
            // Index of the last block starting today and of the last block starting tomorrow, or
            // -1 when there is none; the loop overwrites earlier matches.
            int indexToday = -1;
            int indexTomorrow = -1;

            if (blocks == null) {
                data = null;
            } else {
                for (int i = 0; i < blocks.length; i++) {
                    final Block block = blocks[i];
                    final boolean isToday = DateUtils.isToday(block.from);
                    // Moving the start back one day turns the tomorrow check into a today check: a
                    // block starting tomorrow at 09:00 minus 24 hours is today at 09:00. Both
                    // checks use the device's local time zone.
                    final boolean isTomorrow = DateUtils.isToday(block.from - DateUtils.DAY_IN_MILLIS);

                    if (isToday) {
                        indexToday = i;
                    } else if (isTomorrow) {
                        indexTomorrow = i;
                    }
                }

                // Padding happens only when one or both days have no block.
                if (indexToday == -1 || indexTomorrow == -1) {
                    // With neither day found, data becomes exactly two placeholders, and none of
                    // the received blocks are shown.
                    if (indexToday == -1 && indexTomorrow == -1) {
                        // no blocks at all
                        data = new Block[2];

                        data[0] = new Block();
                        data[0].from = -1;

                        data[1] = new Block();
                        data[1].till = -1;
                    } else {
                        // at least one of blocks was filled out
                        int neededSize = blocks.length;

                        // One extra slot is added for each missing day.
                        if (indexToday == -1) {
                            neededSize++;
                        }
                        if (indexTomorrow == -1) {
                            neededSize++;
                        }

                        data = new Block[neededSize];

                        int index = 0;

                        // Example: [todayA, todayB] gives indexToday 1 and indexTomorrow -1, so
                        // size 3. Slots 0 and 1 are copied, index becomes 2, and data[2] is the
                        // tomorrow placeholder.
                        if (indexToday == -1) {
                            // inserts first block
                            data[0] = new Block();
                            data[0].from = -1;

                            index++;
                        } else {
                            // Copies everything up to and including the last today block; index is
                            // then the first free slot.
                            for (int i = 0; i <= indexToday; i++) {
                                data[i] = blocks[i];
                            }

                            index = indexToday + 1;
                        }

                        if (indexTomorrow == -1) {
                            // inserts last block
                            data[index] = new Block();
                            data[index].till = -1;
                        } else {
                            // number of blocks following the today part
                            int limit = blocks.length - (indexToday + 1);

                            if ((blocks.length - indexToday) == -1) {
                                limit--;
                            }

                            // When indexToday is -1, the source starts at 0 while the destination
                            // starts at 1, after the placeholder. Example: [tomorrowA] gives size
                            // 2, data[0] is the today placeholder, limit = 1 - 0 = 1, and
                            // blocks[0] goes to data[1].
                            for (int i = 0; i < limit; i++) {
                                int dataPos = index + i;
                                int blockPos = (indexToday == -1) ? i : index + i;
                                data[dataPos] = blocks[blockPos];
                            }
                        }
                    }
                } else {
                    // With both days present, the server array is used unchanged, so rows follow
                    // its order.
                    data = blocks;
                }
            }
        }

        @Override
        public int getCount() {
            // A null or empty array gives zero rows.
            return (data == null || data.length <= 0) ? 0 : data.length;
        }

        @Override
        public Block getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever setNewBlocks reorders the
            // rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Block block = getItem(position);
            // Inflates a new view for each call; convertView is not reused.
            return buildBlockView(block, parent, position);
        }

        private View buildBlockView(Block block, ViewGroup parentView, int position) {
            View view;
            final long now = System.currentTimeMillis();
            final LayoutInflater inflater = LayoutInflater.from(getSherlockActivity());
            final Typeface semiboldTypeface = TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD);

            // Placeholders are tested first, and which field holds -1 tells today from tomorrow.
            // For real blocks the next test is half-open: a block that ends exactly now falls to
            // the normal layout.
            if (block.from == -1 || block.till == -1) {
                // block is not available
                final boolean isToday = block.from == -1;
                view = inflater.inflate(R.layout.item_block_empty, parentView, false);

                TextView title = (TextView) view.findViewById(R.id.title);

                title.setTypeface(semiboldTypeface);
                title.setText(isToday ? R.string.lbl_not_available_today : R.string.lbl_not_available_tomorrow);

                TextView button = (TextView) view.findViewById(R.id.button);
                button.setTypeface(semiboldTypeface);
                // The placeholder's button opens BlockSetDialog (isSet true), whose callback posts
                // a new block.
                button.setOnClickListener(new OnEditClickListener(position, true));
            } else if (block.from <= now && now < block.till) {
                // block covering the current time
                view = inflater.inflate(R.layout.item_block_pause, parentView, false);

                // A block that is not available counts as paused; its row turns red and its first
                // button resumes it.
                final boolean paused = !block.available;

                final int bgId = paused ? R.drawable.bg_item_red : R.drawable.bg_item_green;
                view.setBackgroundResource(bgId);

                final int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
                view.setPadding(padding, padding, padding, padding);

                TextView text = (TextView) view.findViewById(R.id.text);

                text.setTypeface(semiboldTypeface);
                text.setText(paused ?
                        R.string.lbl_currently_unavailable :
                        R.string.lbl_currently_available);
                text.setTextColor(getResources().getColor(paused ?
                        R.color.text_red :
                        R.color.text_green));

                TextView title = (TextView) view.findViewById(R.id.title);
                title.setTypeface(semiboldTypeface);

                TextView time = (TextView) view.findViewById(R.id.time);
                time.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.LIGHT));
                time.setText(buildTimeString(block.from, block.till));

                TextView button1 = (TextView) view.findViewById(R.id.button1);
                button1.setText(paused ? R.string.btn_pause_stop : R.string.btn_pause);
                button1.setBackgroundResource(paused ? R.drawable.bg_button_red : R.drawable.bg_button_green);
                button1.setTypeface(semiboldTypeface);
                // Passes the current paused state, so the click either opens the pause dialog or
                // resumes at once.
                button1.setOnClickListener(new OnPauseClickListener(position, paused));

                TextView button2 = (TextView) view.findViewById(R.id.button2);
                button2.setBackgroundResource(paused ? R.drawable.bg_button_red : R.drawable.bg_button_green);
                button2.setTypeface(semiboldTypeface);
                button2.setOnClickListener(new OnEditClickListener(position, false));
            } else {
                // block outside the current time
                view = inflater.inflate(R.layout.item_block_normal, parentView, false);

                TextView title = (TextView) view.findViewById(R.id.title);

                title.setTypeface(semiboldTypeface);
                // Any block that does not start today is labelled tomorrow.
                title.setText(DateUtils.isToday(block.from) ?
                        R.string.lbl_today :
                        R.string.lbl_tomorrow);

                TextView time = (TextView) view.findViewById(R.id.time);

                time.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.LIGHT));
                time.setText(buildTimeString(block.from, block.till));

                TextView button = (TextView) view.findViewById(R.id.button);

                button.setTypeface(semiboldTypeface);
                button.setOnClickListener(new OnEditClickListener(position, false));
            }

            return view;
        }

        /**
         * Formats both ends in 24-hour time, for example "09:00 - 17:30".
         */
        private String buildTimeString(long timeFrom, long timeTill) {
            final String from = StringUtils.buildStringDate(timeFrom, "HH:mm");
            final String till = StringUtils.buildStringDate(timeTill, "HH:mm");

            return String.format("%s - %s", from, till);
        }

        /**
         * Keeps the adapter position the row was built for; subclasses look the block up again at
         * click time, so they read whatever row sits there then.
         */
        abstract class OnBlockClickListener implements View.OnClickListener {

            final int position;

            public OnBlockClickListener(int position) {
                this.position = position;
            }
        }

        class OnEditClickListener extends OnBlockClickListener {

            private final boolean isSetDialog;

            public OnEditClickListener(int position, boolean isSet) {
                super(position);
                isSetDialog = isSet;
            }

            @Override
            public void onClick(View v) {
                // The block in the next row, or null for the last row, is given to the dialog
                // along with the edited one.
                final Block editBlock = mAdapter.getItem(position);
                final Block nextBlock =
                        (position + 1 >= mAdapter.getCount()) ? null :
                                mAdapter.getItem(position + 1);

                final DialogFragment dlg = isSetDialog ?
                        BlockSetDialog.getInstance(editBlock, nextBlock) :
                        BlockEditDialog.getInstance(editBlock, nextBlock);

                dlg.show(getChildFragmentManager(), null);
            }
        }

        class OnPauseClickListener extends OnBlockClickListener {

            private final boolean paused;

            public OnPauseClickListener(int position, boolean paused) {
                super(position);
                this.paused = paused;
            }

            @Override
            public void onClick(View v) {
                // Logs what this click does: true when pausing, false when resuming.
                trackPauseClick(!paused);

                final Block block = mAdapter.getItem(position);

                if (!paused) {
                    final DialogFragment dlg = BlockPauseDialog.getInstance(block);
                    dlg.show(getChildFragmentManager(), null);
                } else {
                    // Resuming needs no dialog; the request goes out at once with isPause false.
                    changePauseState(block, false);
                }
            }
        }
    }
}
