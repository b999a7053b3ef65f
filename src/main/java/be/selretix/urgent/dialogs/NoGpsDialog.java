/*
 * Tells the user that location is off and offers to open the GPS settings. Enable dismisses the
 * dialog and asks the BaseActivity to start those settings. Cancel cancels it, and only a
 * SplashActivity host is told about the cancellation.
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
import be.selretix.urgent.activities.SplashActivity;
import be.selretix.urgent.utils.TypefaceUtil;

public class NoGpsDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        mTitleView.setText(R.string.dlg_title_gps);

        mButtonLeft.setText(R.string.lbl_cancel);
        mButtonLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        mButtonRight.setText(R.string.btn_enable_gps);
        mButtonRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be a BaseActivity for this cast; the dialog is dismissed before
                // the settings are started.
                getDialog().dismiss();
                ((BaseActivity) getActivity()).startGpsSettings();
            }
        });

        return parent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Other hosts get no callback when the user cancels; a SplashActivity receives a null tag.
        if (getActivity() instanceof SplashActivity) {
            ((SplashActivity) getActivity()).onDialogCancelled(null);
        }
    }

    @Override
    protected void fillContainer(ViewGroup containerView, LayoutInflater inflater) {
        // Takes its layout parameters from mContainer and is then added to the container passed
        // in.
        TextView message = (TextView) inflater.inflate(R.layout.part_dialog_message, mContainer, false);
        message.setText(R.string.msg_enable_gps);
        message.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
        containerView.addView(message);
    }
}
