/*
 * Lets the user pick Dutch or French for the app. The host activity must implement OnNewLanguage,
 * which is checked on attach. A tap on either language button switches the app language only if it
 * differs from the current one, notifies the activity and then dismisses. The dialog has no bottom
 * buttons, and cancelling reports TAG to the BaseActivity.
 */
package be.selretix.urgent.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.selretix.urgent.R;
import be.selretix.urgent.activities.BaseActivity;
import be.selretix.urgent.utils.LanguageManager;
import be.selretix.urgent.utils.TypefaceUtil;
import be.selretix.urgent.webtrends.WebtrendsUtils;

public class LanguageDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Identifies this dialog to the activity in onDialogCancelled.
     */
    public static final String TAG = LanguageDialog.class.getSimpleName();
    
    public interface OnNewLanguage {
        void onNewLanguageSelected();
    }

    private OnNewLanguage mNewLanguageInterface;

    /**
     * Casting at attach time exposes a host without OnNewLanguage before any language is chosen.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mNewLanguageInterface = (OnNewLanguage) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnNewLanguage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        mTitleView.setText(R.string.msg_choose_language);
        mButtonLeft.setVisibility(View.GONE);
        mButtonRight.setVisibility(View.GONE);
        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    public void trackScreen() {
        WebtrendsUtils.trackScreenView("Language");
    }

    @Override
    protected void fillContainer(ViewGroup containerView, LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.part_dialog_language, containerView, false);
        contentView.findViewById(R.id.button_dutch).setOnClickListener(this);
        contentView.findViewById(R.id.button_french).setOnClickListener(this);
        TypefaceUtil.setFontToChildren((ViewGroup) contentView, TypefaceUtil.FontStyle.SEMIBOLD);
        containerView.addView(contentView);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The activity must be a BaseActivity, or this cast throws.
        super.onCancel(dialog);
        ((BaseActivity) getActivity()).onDialogCancelled(TAG);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.button_dutch :
                languageSelected(LanguageManager.Language.DUTCH);
                break;

            case R.id.button_french :
                languageSelected(LanguageManager.Language.FRENCH);
                break;
        }
        // Dismisses after any click, including one on a view id that matches neither case.
        dismiss();
    }

    private void languageSelected(LanguageManager.Language language) {
        final LanguageManager.Language currentLanguage = LanguageManager.getAppLanguage();
        // Picking the language already in use only closes the dialog, and the activity is not
        // notified.
        if (language != currentLanguage) {
            LanguageManager.changeAppLanguage(getActivity(), language);
            mNewLanguageInterface.onNewLanguageSelected();
        }
    }

}
