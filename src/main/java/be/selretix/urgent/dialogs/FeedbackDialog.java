/*
 * Asks for feedback about a listing whose details were stored shortly before, and reports the
 * answer. prepareForLaunch stores the listing details and a timestamp in preferences. isNeeded
 * later tells whether that record is recent enough to ask about. The dialog reads the record back
 * into a FeedbackData when it fills its content. Either button shows a thank-you toast, sends a
 * feedback request and records a tracking click. Cancelling or dismissing clears the record
 * through resetData, so isNeeded returns false afterwards.
 */
package be.selretix.urgent.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import be.selretix.urgent.R;
import be.selretix.urgent.io.model.Listing;
import be.selretix.urgent.io.requestmanager.EmergencyRequestManager;
import be.selretix.urgent.io.requestmanager.RequestFactory;
import be.selretix.urgent.utils.PrefsManager;
import be.selretix.urgent.utils.TypefaceUtil;
import be.selretix.urgent.webtrends.WebtrendsUtils;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.HashMap;
import java.util.Map;

public class FeedbackDialog extends BaseDialog {

    /**
     * Records one listing for a later feedback question and overwrites any earlier record. The
     * listing needs at least one phone number: only the first entry is stored, and an empty array
     * throws.
     */
    public static void prepareForLaunch(Listing listing, int headingId, String page) {
        PrefsManager.save("keyBusinessName", listing.businessName);
        PrefsManager.save("keyCity", listing.city);
        PrefsManager.save("keyEmergencyProgramId", listing.emergencyProgramId);
        PrefsManager.save("keyHeadingId", headingId);
        PrefsManager.save("keyNumber", listing.phoneNumbers[0].value);
        PrefsManager.save("keyTimestamp", System.currentTimeMillis());
        PrefsManager.save("keyPage", page);
        PrefsManager.save("keyListingId", listing.listingId);
        PrefsManager.save("keyCustomerId", listing.customerId);
    }

    /**
     * A timestamp of 0 means nothing is prepared. Example: prepared at 12:00, a check at 12:04
     * gives true, while a check at 12:06 clears the record and gives false, so an expired record
     * is removed on its first check.
     */
    public static boolean isNeeded() {
        long timestamp = PrefsManager.getLong("keyTimestamp", 0L);
        long currentTime = System.currentTimeMillis();
        if (timestamp > 0) {
            // Feedback is only asked within five minutes after the launch was prepared
            if (currentTime - timestamp < 300000L) {
                return true;
            }
            else {
                resetData();
            }
        }
        return false;
    }

    /**
     * Clears each key, writing null to the text keys and 0 to the timestamp, which isNeeded treats
     * as nothing prepared.
     */
    public static void resetData() {
        PrefsManager.save("keyBusinessName", null);
        PrefsManager.save("keyCity", null);
        PrefsManager.save("keyEmergencyProgramId", null);
        PrefsManager.save("keyHeadingId", null);
        PrefsManager.save("keyNumber", null);
        PrefsManager.save("keyTimestamp", 0L);
        PrefsManager.save("keyPage", null);
        PrefsManager.save("keyListingId", null);
        PrefsManager.save("keyCustomerId", null);
    }

    /**
     * Filled in fillContainer from preferences; both button handlers read it, so they depend on
     * fillContainer having run first.
     */
    private FeedbackData mFeedbackData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        mTitleView.setText(R.string.lbl_feedback);

        mButtonLeft.setText(R.string.lbl_no);
        mButtonLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No still sends a request, with success false, before cancelling; the cancel then
                // clears the stored record in onCancel.
                sendResultToService(false, mFeedbackData);
                getDialog().cancel();
            }
        });

        mButtonRight.setText(R.string.lbl_yes);
        mButtonRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes sends success true; the dismiss then clears the record in onDismiss while
                // the activity is attached.
                sendResultToService(true, mFeedbackData);
                getDialog().dismiss();
            }
        });

        return parent;

    }

    @Override
    protected void fillContainer(ViewGroup containerView, LayoutInflater inflater) {
        TextView message = (TextView) inflater.inflate(R.layout.part_dialog_message, mContainer, false);
        message.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
        // Read from preferences rather than from arguments, so the record must still be stored
        // when the content is built; the message names the business and the city.
        mFeedbackData = getFeedbackData();
        String msg = getString(R.string.msg_dialog_feedback, mFeedbackData.businessName, mFeedbackData.city);
        message.setText(msg);
        containerView.addView(message);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        resetData();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A rotation dismisses the dialog too, once the fragment has left its activity; the data
        // then stays for the recreated dialog.
        if (getActivity() != null)
            resetData();
    }

    /**
     * Missing keys come back as null, and as 0 for the heading.
     */
    private FeedbackData getFeedbackData() {
        String businessName = PrefsManager.getString("keyBusinessName", null);
        String city = PrefsManager.getString("keyCity", null);
        String number = PrefsManager.getString("keyNumber", null);
        String emergencyProgramId = PrefsManager.getString("keyEmergencyProgramId", null);
        int headingId = PrefsManager.getInt("keyHeadingId", 0);
        String page = PrefsManager.getString("keyPage", null);
        String listingId = PrefsManager.getString("keyListingId", null);
        String customerId = PrefsManager.getString("keyCustomerId", null);

        return new FeedbackData(headingId, businessName, city, number, emergencyProgramId, page, listingId, customerId);
    }

    private void sendResultToService(boolean success, FeedbackData data) {
        // The toast is shown before the request is sent, whatever the request's outcome.
        Toast.makeText(getSherlockActivity(), R.string.msg_dialog_feedback_thanks, Toast.LENGTH_LONG).show();
        EmergencyRequestManager rm = EmergencyRequestManager.from(getSherlockActivity());
        Request request = RequestFactory.getFeedbackRequest(success, data.number, data.emergencyProgramId, data.headingId);

        // No listener is passed, so the request's result is not handled here.
        rm.execute(request, null);

        trackFeedbackResultClick(success, data);
    }

    /**
     * The heading id is sent as text. The click label depends on the answer, and the page stored
     * in prepareForLaunch names the screen the click is tracked on.
     */
    private void trackFeedbackResultClick(boolean success, FeedbackData data) {
        Map<String, String> additionalData = new HashMap<String, String>();
        additionalData.put("show_heading", "" + data.headingId);
        additionalData.put("show_listingId", data.listingId);
        additionalData.put("show_subscriberId", data.customerId);
        WebtrendsUtils.trackClick(data.page, success ? "call urgent live team" : "search more", additionalData);
    }

    public static class FeedbackData {

        public final String businessName;
        public final String city;
        public final String emergencyProgramId;
        public final int headingId;
        public final String number;
        /**
         * Set to the moment this object is built, not to the stored preparation time.
         */
        public final long timestamp;
        public final String page;
        public final String listingId;
        public final String customerId;

        public FeedbackData(int headingId, String businessName, String city, String number, String emergencyProgramId, String page, String listingId, String customerId) {
            this.businessName = businessName;
            this.city = city;
            this.emergencyProgramId = emergencyProgramId;
            this.headingId = headingId;
            this.number = number;
            timestamp = System.currentTimeMillis();
            this.page = page;
            this.listingId = listingId;
            this.customerId = customerId;
        }
    }

}
