/*
 * Shared frame for the app's dialogs. It gives a title, two buttons and a content container, all
 * in the semibold typeface. Each subclass adds its own content in fillContainer, during
 * onCreateView, and then sets the titles and button actions after calling super. onCreateDialog
 * shows the result centred in a translucent, untitled window that wraps its content and dims what
 * lies behind it.
 */
package be.selretix.urgent.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import be.selretix.urgent.R;
import be.selretix.urgent.utils.TypefaceUtil;

import com.actionbarsherlock.app.SherlockDialogFragment;

public abstract class BaseDialog extends SherlockDialogFragment {

    protected FrameLayout mContainer;
    protected Button mButtonLeft;
    protected Button mButtonRight;
    protected TextView mTitleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_base, container);

        mButtonLeft = (Button) v.findViewById(R.id.button1);
        mButtonRight = (Button) v.findViewById(R.id.button2);
        mContainer = (FrameLayout) v.findViewById(R.id.container);
        mTitleView = (TextView) v.findViewById(R.id.title);

        mButtonLeft.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
        mButtonRight.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
        mTitleView.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));

        // Runs after the shared views are looked up, so subclasses may already use mContainer and
        // the buttons inside fillContainer.
        fillContainer(mContainer, inflater);

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // The dim amount only takes effect together with FLAG_DIM_BEHIND, which is added next.
        window.getAttributes().dimAmount = 0.7f;

        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    /**
     * Called once per view creation and must add the dialog's content to containerView.
     */
    protected abstract void fillContainer(ViewGroup containerView, LayoutInflater inflater);
}
