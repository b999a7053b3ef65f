/*
 * Edits the start and end times of one availability Block for today or tomorrow, then hands the
 * edited block to the parent fragment. The arguments carry the block and the start of the
 * following block. onCreate reads them and decides whether the block is for today, and the view
 * setup fills the day, from and until labels from the block. Tapping a row opens a time picker in
 * the child fragment manager. Its result arrives through onFromTimeSet or onUntilTimeSet and is
 * written straight into mBlock. Save dismisses the dialog and passes mBlock to the parent's
 * OnBlockSet; Cancel passes nothing.
 */
package be.selretix.urgent.dialogs;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import be.selretix.urgent.R;
import be.selretix.urgent.io.model.Block;
import be.selretix.urgent.utils.StringUtils;
import be.selretix.urgent.utils.TypefaceUtil;
import be.selretix.urgent.webtrends.WebtrendsUtils;

import java.util.Calendar;

public class BlockSetDialog extends BaseDialog implements TimeFromPickerDialog.OnFromTimeSet, TimeUntilPickerDialog.OnUntilTimeSet {

    /**
     * Block being edited; every setter writes into it, so onSaveClick sends the times the labels
     * last showed.
     */
    protected Block mBlock;

    private TextView mDayView;
    private TextView mFromView;
    private TextView mUntilView;

    /**
     * True when the block has no start yet (from of -1) or starts today; it picks the Today or
     * Tomorrow label and the defaults used for empty times.
     */
    private boolean mToday;

    private OnBlockSet mBlockSetInterface;

    /**
     * Start of the following block in milliseconds, or 0 when there is none; passed to the until
     * picker together with the current times.
     */
    private long mNextBlockStart;

    public static interface OnBlockSet {
        public void onBlockSet(Block block);
    }

    /**
     * Builds a dialog whose arguments hold the block and the next block's start; nextBlock may be
     * null.
     */
    public static BlockSetDialog getInstance(Block block, Block nextBlock) {
        BlockSetDialog dlg = new BlockSetDialog();
        dlg.setArguments(makeArgumentsBundle(block, nextBlock));
        return dlg;
    }

    protected static Bundle makeArgumentsBundle(Block block, Block nextBlock) {
        Bundle args = new Bundle();
        args.putSerializable("keyBlock", block.copy());
        // 0 stands for no following block, both when nextBlock is null and when its start is not
        // positive.
        long nextBlockStart = 0;
        if (nextBlock != null && nextBlock.from > 0) {
            nextBlockStart = nextBlock.from;
        }
        args.putSerializable("keyNextStart", nextBlockStart);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a parent fragment implementing OnBlockSet; otherwise the cast fails
        // here, during creation, with a message naming the parent, rather than later on save.
        try {
            mBlockSetInterface = (OnBlockSet) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement OnBlockSet");
        }

        mBlock = (Block) getArguments().getSerializable("keyBlock");
        mNextBlockStart = getArguments().getLong("keyNextStart");
        // Example: a from of -1 counts as today, while a from of tomorrow 09:00 makes mToday
        // false.
        mToday = mBlock.from == -1 || DateUtils.isToday(mBlock.from);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);

        mTitleView.setText(getTitleResId());

        mButtonLeft.setText(R.string.lbl_cancel);
        mButtonLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        mButtonRight.setText(R.string.lbl_save);
        // Save closes the dialog first and then reports mBlock to the parent; the Cancel button
        // reports nothing.
        mButtonRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                onSaveClick();
            }
        });

        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    @Override
    protected void fillContainer(ViewGroup containerView, LayoutInflater inflater) {
        View container = getViewForContainer(containerView, inflater);
        containerView.addView(container);
    }

    public void trackScreen() {
        WebtrendsUtils.trackScreenView("Advertiser Availability Settings");
    }

    @Override
    public void onFromTimeSet(long newFromTime) {
        setFromValue(newFromTime);
        if (mBlock.from >= mBlock.till) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(mBlock.from);
            int fromDay = cal.get(Calendar.DATE);
            cal.setTimeInMillis(mBlock.from + DateUtils.HOUR_IN_MILLIS * 3);
            if (fromDay != cal.get(Calendar.DATE)) {
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
            }
            setUntilValue(cal.getTimeInMillis());
        }
    }

    @Override
    public void onUntilTimeSet(long newUntilTime) {
        setUntilValue(newUntilTime);
    }

    protected int getTitleResId() {
        return R.string.dlg_set_availability;
    }

    /**
     * Inflates the edit layout with mContainer only as the source of layout parameters, hides the
     * layout's extra button, styles the labels and wires both rows to open pickers.
     */
    protected View getViewForContainer(ViewGroup containerView, LayoutInflater inflater) {
        View container = inflater.inflate(R.layout.part_dialog_edit_availability, mContainer, false);

        container.findViewById(R.id.button).setVisibility(View.GONE);

        mDayView = (TextView) container.findViewById(R.id.text);
        mDayView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));

        TypefaceUtil.setTypefaceToViews(
                container,
                new int[] {
                        R.id.lbl_from,
                        R.id.lbl_until,
                },
                TypefaceUtil.FontStyle.REGULAR);

        mFromView = (TextView) container.findViewById(R.id.from);
        mUntilView = (TextView) container.findViewById(R.id.until);
        mFromView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
        mUntilView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
        initContainerUi();

        // Pickers are shown in the child fragment manager, which makes this dialog their parent
        // fragment; this class implements both picker callbacks.
        container.findViewById(R.id.row_from).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeFromPickerDialog dlg = TimeFromPickerDialog.getInstance(mBlock.from, mToday);
                dlg.show(getChildFragmentManager(), null);
            }
        });

        container.findViewById(R.id.row_until).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The until picker gets the current end, the current start and the next block's
                // start (0 when none).
                TimeUntilPickerDialog dlg = TimeUntilPickerDialog.getInstance(mBlock.till, mBlock.from, mNextBlockStart);
                dlg.show(getChildFragmentManager(), null);
            }
        });

        return container;
    }

    protected void onSaveClick() {
        mBlockSetInterface.onBlockSet(mBlock);
    }

    /**
     * Called only after the three TextViews are found, because each setter writes to its label.
     */
    protected void initContainerUi() {
        setDay(mToday);
        setFromValue(mBlock.from);
        setUntilValue(mBlock.till);
    }

    protected void setDay(boolean isToday) {
        mDayView.setText(isToday ? R.string.lbl_today : R.string.lbl_tomorrow);
    }

    /**
     * A non-positive time means no start has been chosen. For today it becomes the current moment,
     * shown as the Now label. For tomorrow it becomes the current clock time one day later, shown
     * as HH:mm.
     */
    protected void setFromValue(long timeInMillis) {
        if (timeInMillis <=0) {
            if (mToday) {
                mBlock.from = System.currentTimeMillis();
                mFromView.setText(R.string.lbl_now);
                return;
            }
            timeInMillis = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
        }
        mBlock.from = timeInMillis;
        mFromView.setText(StringUtils.buildStringDate(timeInMillis, "HH:mm"));
    }

    /**
     * A non-positive end defaults to three hours from now, plus a day when the block is tomorrow;
     * at 10:00 today it becomes 13:00 today.
     */
    protected void setUntilValue(long timeInMillis) {
        if (timeInMillis <= 0) {
            timeInMillis = (System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS * 3);
            if (!mToday) {
                timeInMillis += DateUtils.DAY_IN_MILLIS;
            }
            mBlock.till = timeInMillis;
        }
        mBlock.till = timeInMillis;

        // The Tomorrow prefix appears only when the start is today and the end is not. For
        // example, a start of 22:00 and an end of 01:00 the next day shows the Tomorrow label
        // followed by 01:00.
        boolean needTomorrowLbl = !DateUtils.isToday(timeInMillis) && DateUtils.isToday(mBlock.from);
        String s = needTomorrowLbl ? getString(R.string.lbl_tomorrow) + " " : "";
        mUntilView.setText(s + StringUtils.buildStringDate(timeInMillis, "HH:mm"));
    }
}
