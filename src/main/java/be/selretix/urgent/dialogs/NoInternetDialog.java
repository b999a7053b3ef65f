/*
 * Warns that the internet is unavailable and offers a single Continue button. Continue cancels the
 * dialog. Every cancellation, by the button or otherwise, reports a null tag to the host
 * BaseActivity.
 */
package be.selretix.urgent.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import be.selretix.urgent.R;
import be.selretix.urgent.activities.BaseActivity;
import be.selretix.urgent.utils.TypefaceUtil;

public class NoInternetDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);

        mTitleView.setText(R.string.dlg_title_no_internet);

        mButtonLeft.setText(R.string.lbl_continue);
        mButtonLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        // The right button is hidden, leaving Continue as the only button.
        mButtonRight.setVisibility(View.GONE);

        return parent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ((BaseActivity) getActivity()).onDialogCancelled(null);
    }

    @Override
    protected void fillContainer(ViewGroup containerView, LayoutInflater inflater) {
        TextView message = (TextView) inflater.inflate(R.layout.part_dialog_message, mContainer, false);
        message.setText(R.string.msg_internet_unavailable);
        message.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
        containerView.addView(message);
    }
}
