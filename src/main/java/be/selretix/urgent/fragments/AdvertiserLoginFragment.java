/*
 * Shows the advertiser login form and sends the phone number and code as a register request
 * through the app's request manager. Taps on the login button and the Done or Enter key on the
 * code field both lead to login(), which checks both fields before any request is made. The shared
 * request listener shows a toast with the outcome, and on success it notifies the host activity
 * through OnLoginCallback and saves advertiser mode. The listener is removed in onStop, so a reply
 * that comes in after the fragment stops does not reach it. The contact button opens the dialer
 * and records the click in the analytics.
 */
package be.selretix.urgent.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import be.selretix.urgent.R;
import be.selretix.urgent.io.requestmanager.EmergencyRequestListener;
import be.selretix.urgent.io.requestmanager.EmergencyRequestManager;
import be.selretix.urgent.io.requestmanager.RequestFactory;
import be.selretix.urgent.utils.ConfigManager;
import be.selretix.urgent.utils.TypefaceUtil;
import be.selretix.urgent.utils.Utils;
import be.selretix.urgent.webtrends.WebtrendsUtils;

import com.actionbarsherlock.app.SherlockFragment;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;

import java.util.HashMap;
import java.util.Map;

public class AdvertiserLoginFragment extends SherlockFragment implements OnClickListener, OnEditorActionListener {

  private EditText mPhoneView;
  private EditText mCodeView;
  private OnLoginCallback mLoginCallback;

  /**
   * Created once per fragment, so the same instance can be passed to execute and later removed in
   * onStop.
   */
  private final RequestListener mRequestListener = new EmergencyRequestListener() {

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
      final int messageStringId;
      // A missing "keyResult" reads as false and is reported as not logged in.
      boolean registered = resultData.getBoolean("keyResult");
      if (registered) {
        messageStringId = R.string.msg_logged_in;

        // The host is told first and advertiser mode is saved after it, so code run from
        // onLoggedIn does not yet see the saved mode.
        mLoginCallback.onLoggedIn();
        ConfigManager.saveAdvertiserMode(registered);
      } else {
        messageStringId = R.string.msg_not_logged_in;
      }

      Toast.makeText(getSherlockActivity(), messageStringId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestFailed(Request request) {
      Toast.makeText(getSherlockActivity(), R.string.msg_not_logged_in, Toast.LENGTH_LONG).show();
    }
  };

  /**
   * Host activities must implement this; onAttach enforces it with a ClassCastException.
   */
  public interface OnLoginCallback {
    void onLoggedIn();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      mLoginCallback = (OnLoginCallback) getActivity();
    } catch (ClassCastException e) {
      throw new ClassCastException(getActivity().toString() + " must implement OnLoginCallback");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_advertiser_login, container, false);
    mPhoneView = (EditText) view.findViewById(R.id.edit_phone);
    mCodeView = (EditText) view.findViewById(R.id.edit_code);

    mCodeView.setOnEditorActionListener(this);
    view.findViewById(R.id.button_contact_us).setOnClickListener(this);
    view.findViewById(R.id.button_login).setOnClickListener(this);

    // Sets every child to semibold first; the next call then sets the listed fields and the
    // description back to regular.
    TypefaceUtil.setFontToChildren(view, TypefaceUtil.FontStyle.SEMIBOLD);

    final int[] viewIds = {R.id.edit_code, R.id.edit_phone, R.id.description};
    TypefaceUtil.setTypefaceToViews(view, viewIds, TypefaceUtil.FontStyle.REGULAR);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    trackScreen();
  }

  @Override
  public void onStop() {
    super.onStop();

    // Detaches the listener so no toast or callback runs against a stopped fragment.
    EmergencyRequestManager.from(getActivity()).removeRequestListener(mRequestListener);
  }

  public void trackScreen() {
    WebtrendsUtils.trackScreenView("Advertiser Log In");
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    final boolean action;
    // A hardware Enter counts only on key down, so a single press does not log in twice; event may
    // be null for soft-keyboard actions, which are matched by actionId instead.
    final boolean isEnterPressed = event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
        (event.getAction() == KeyEvent.ACTION_DOWN);
    final boolean isDoneActionId = actionId == EditorInfo.IME_ACTION_DONE;
    // Returning true consumes the action; other actions, such as Next, keep their default
    // behaviour.
    if (isEnterPressed || isDoneActionId) {
      login();
      action = true;
    } else {
      action = false;
    }

    return action;
  }

  @Override
  public void onClick(View v) {
    final int viewId = v.getId();
    switch (viewId) {
      case R.id.button_contact_us:
        // The click is tracked before the dialer starts, with the same number that is dialled.
        trackCallClick();

        Utils.launchDial(getActivity(), "012345678");
        break;

      case R.id.button_login:
        login();
        break;

      default:
        break;
    }
  }

  public void trackCallClick() {
    Map<String, String> additionalData = new HashMap<String, String>();
    additionalData.put("linkvalue", "012345678");
    WebtrendsUtils.trackClick("Advertiser Log In", "call", additionalData);
  }

  /**
   * 1. Check that phone number is not empty
   * 2. Check that password is not empty
   * 3. Send log in request
   */
  private void login() {
    final String phoneNumber = mPhoneView.getText().toString();
    // Only the first empty field gets an error and focus; the code field is checked only after the
    // phone number passes.
    if (TextUtils.isEmpty(phoneNumber)) {
      mPhoneView.setError(getString(R.string.msg_phone_invalid));
      mPhoneView.requestFocus();
    } else {
      final String password = mCodeView.getText().toString();
      if (TextUtils.isEmpty(password)) {
        mCodeView.setError(getString(R.string.msg_password_empty));
        mCodeView.requestFocus();
      } else {
        RequestManager rm = EmergencyRequestManager.from(getActivity());
        // The password is passed before the phone number, in the order the factory method takes
        // them.
        Request request = RequestFactory.getAdvertiserRegisterRequest(password, phoneNumber);
        rm.execute(request, mRequestListener);
      }
    }
  }
}
