/*
 * Lets the user pause a block for a chosen length of time. A wheel lists durations counted from
 * the moment the adapter is built, limited by the time left before the block ends, with a final
 * "till end" item. On confirm, the dialog sets the block's start to that moment and, unless "till
 * end" was chosen, its end to the moment plus the duration, then hands the block to the parent
 * fragment through OnBlockPauseListener.
 */
package be.selretix.urgent.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.selretix.urgent.R;
import be.selretix.urgent.io.model.Block;
import be.selretix.urgent.utils.TypefaceUtil;
import be.selretix.urgent.webtrends.WebtrendsUtils;
import be.selretix.urgent.widget.wheel.OnWheelClickedListener;
import be.selretix.urgent.widget.wheel.WheelView;
import be.selretix.urgent.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class BlockPauseDialog extends BaseDialog {

    private Block mBlock;
    private OnBlockPauseListener mListener;
    private WheelView mWheelView;
    private PauseWheelAdapter mAdapter;
    /**
     * Set by the adapter's constructor in fillContainer, then read on confirm. Both use the same
     * instant, so the offsets stay consistent.
     */
    private long mStartTime;

    public static BlockPauseDialog getInstance(Block block) {
        BlockPauseDialog dlg = new BlockPauseDialog();
        Bundle args = new Bundle();
        args.putSerializable("keyBlock", block.copy());
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A parent that does not implement the listener fails early with a clear message.
            mListener = (OnBlockPauseListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement OnBlockPauseListener");
        }
        mBlock = (Block) getArguments().getSerializable("keyBlock");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mTitleView.setText(R.string.dlg_pause);
        mButtonLeft.setText(R.string.lbl_cancel);
        mButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        mButtonRight.setText(R.string.btn_set_pause);
        mButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then updates the block and notifies the listener.
                getDialog().dismiss();
                mBlock.from = mStartTime;
                final int index = mWheelView.getCurrentItem();
                // Durations are offsets from mStartTime, which the adapter set when it was built
                // in fillContainer; "till end" keeps the block's own end.
                if (mAdapter.data.get(index) != mAdapter.ITEM_TILL_END)
                    mBlock.till = mStartTime + mAdapter.data.get(index);
                mListener.onBlockPause(mBlock);
            }
        });
        return v;
    }

    @Override
    protected void fillContainer(ViewGroup containerView, LayoutInflater inflater) {
        mWheelView = new WheelView(getSherlockActivity());
        mAdapter = new PauseWheelAdapter(getSherlockActivity(), mBlock);
        mWheelView.setViewAdapter(mAdapter);
        mWheelView.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        });
        // Opens in the middle. Example: five items give index 2.
        mWheelView.setCurrentItem(mAdapter.getItemsCount() / 2);
        containerView.addView(mWheelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    public void trackScreen() {
        WebtrendsUtils.trackScreenView("Advertiser Availability Break");
    }

    public interface OnBlockPauseListener {
        public void onBlockPause(Block block);
    }

    private class PauseWheelAdapter extends AbstractWheelTextAdapter {

        /**
         * Sentinel for "till end". Real durations are always positive, so -1 cannot clash with
         * one.
         */
        private final long ITEM_TILL_END = -1;

        ArrayList<Long> data = new ArrayList<Long>();

        public PauseWheelAdapter(Context context, Block block) {
            super(context);
            // Also records the instant that every duration offset counts from.
            mStartTime = System.currentTimeMillis();
            final long remainTimeSize = block.till - mStartTime;
            // Example: with 2h10m left, 15 and 30 minutes pass their checks, and the whole hours
            // give 1h and 2h, so the list is [15m, 30m, 1h, 2h, till end]. With 10 minutes left,
            // or a block that has already ended, only "till end" remains.
            if (remainTimeSize > 15 * 60 * 1000) {
                data.add(15 * 60 * 1000L);
            }
            if (remainTimeSize > 30 * 60 * 1000) {
                data.add(30 * 60 * 1000L);
            }
            // Integer division drops the part-hour, so 2h10m offers hours only up to 2.
            int totalHoursRemain = (int) ((block.till - mStartTime) / (1000 * 60 * 60));
            if (totalHoursRemain > 0) {
                for (int i = 1; i <= totalHoursRemain; i++)
                    data.add(i * 60 * 60 * 1000L);
            }
            data.add(ITEM_TILL_END);
        }

        @Override
        public CharSequence getItemText(int index) {
            long time = data.get(index);
            if (time == ITEM_TILL_END)
                return getString(R.string.lbl_till_end);
            // Whole hours are shown as hours. Anything under an hour, here 15 or 30, is shown as
            // minutes, because it truncates to 0 hours.
            int hours = (int) (time / (60 * 60 * 1000));
            if (hours > 0)
                return hours + " " + getResources().getQuantityString(R.plurals.hours_number, hours, hours);
            int minutes = (int) (time / (60 * 1000L));
            return minutes + " " + getResources().getQuantityString(R.plurals.minutes_number, minutes, minutes);
        }

        @Override
        public int getItemsCount() {
            return data.size();
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
        }
    }
}
