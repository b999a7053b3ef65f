/*
 * Asks the user to confirm deleting an availability block. Yes calls deleteBlock on the parent
 * fragment, which must be a BlockEditDialog, and then dismisses; No only cancels the dialog.
 */
package be.selretix.urgent.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import be.selretix.urgent.R;
import be.selretix.urgent.utils.TypefaceUtil;

public class DeleteAvailabilityDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);

        mTitleView.setText(R.string.dlg_delete_block);

        mButtonLeft.setText(R.string.lbl_no);
        mButtonLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        mButtonRight.setText(R.string.lbl_yes);
        mButtonRight.setOnClickListener(new OnClickListener() {
            // The parent is cast on each Yes click, so showing this dialog under any other parent
            // throws a ClassCastException at that moment; the block is deleted before the dialog
            // closes.
            @Override
            public void onClick(View v) {
                ((BlockEditDialog) getParentFragment()).deleteBlock();
                getDialog().dismiss();
            }
        });

        return parent;
    }

    @Override
    protected void fillContainer(ViewGroup containerView, LayoutInflater inflater) {
        // The message view takes its layout parameters from mContainer and is then added to the
        // container passed in.
        TextView message = (TextView) inflater.inflate(R.layout.part_dialog_message, mContainer, false);
        message.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
        message.setText(R.string.msg_dialog_delete_block);
        containerView.addView(message);
    }
}
