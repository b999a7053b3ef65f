/*
 * Asks the user to confirm unregistering the phone. No cancels the dialog. Yes swaps the message
 * for a wait view, makes the dialog non-cancelable and sends an unregister request through the
 * app's request manager. The request listener dismisses the dialog and then either passes the
 * boolean result to the hosting activity or, on failure, shows a toast. The listener is detached
 * in onStop.
 */
package be.selretix.urgent.dialogs;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import be.selretix.urgent.R;
import be.selretix.urgent.io.requestmanager.EmergencyRequestListener;
import be.selretix.urgent.io.requestmanager.EmergencyRequestManager;
import be.selretix.urgent.io.requestmanager.RequestFactory;
import be.selretix.urgent.utils.TypefaceUtil;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

public class UnregisterPhoneDialog extends BaseDialog
{
  public interface IUnregisterPhone
  {
    void onUnregistered(boolean unregistered);
  }

  private IUnregisterPhone mUnregisterPhoneInterface;
  private RequestManager mRequestManager;

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    
    try
    {
      // Unlike the time pickers, this dialog requires the hosting activity, not a parent fragment,
      // to implement the callback.
      mUnregisterPhoneInterface = (IUnregisterPhone) getActivity();
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(getActivity().toString() + " must implement IUnregisterPhone");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // onStop uses this manager, so it must be obtained here before the dialog is ever stopped.
    mRequestManager = EmergencyRequestManager.from(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The base class builds the title, buttons and container, so those fields are usable only
    // after this call.
    View parent = super.onCreateView(inflater, container, savedInstanceState);
    
    mTitleView.setText(R.string.lbl_menu_unregister_phone);
    
    mButtonLeft.setText(R.string.lbl_no);
  
    mButtonLeft.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Cancelling closes the dialog without sending any request or calling the host.
        getDialog().cancel();
      }
    });
  
    mButtonRight.setText(R.string.lbl_yes);
  
    mButtonRight.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        unregisterPhone();
      }
    });
    
    return parent;
  }
  
  @Override
  protected void fillContainer(ViewGroup containerView, LayoutInflater inflater)
  {
    TextView message = (TextView) inflater.inflate(R.layout.part_dialog_message, containerView, false);
    message.setText(R.string.msg_unregister_phone);
    message.setTypeface(TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD));
    
    containerView.addView(message);
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
  
    // Once stopped, a request still running no longer reaches this dialog's listener, so the host
    // gets no onUnregistered call for it.
    mRequestManager.removeRequestListener(mRequestListener);
  }

  private void unregisterPhone()
  {
    showWaitView();

    // Back and outside taps can no longer close the dialog while the request is running.
    setCancelable(false);
    
    Request request = new Request(RequestFactory.REQUEST_ADVERTISER_UNREGISTER);
    mRequestManager.execute(request, mRequestListener);
  }
  
  private void showWaitView()
  {
    // Both buttons are hidden so the request cannot be sent twice.
    mButtonLeft.setVisibility(View.GONE);
    mButtonRight.setVisibility(View.GONE);
  
    mContainer.removeAllViews();
  
    LayoutInflater inflater = LayoutInflater.from(getSherlockActivity());
    View waitView = inflater.inflate(R.layout.part_dialog_wait, mContainer, false);
  
    Typeface typeface = TypefaceUtil.getTypeface(TypefaceUtil.FontStyle.SEMIBOLD);
  
    TextView textView = (TextView) waitView.findViewById(R.id.text);
    textView.setTypeface(typeface);
  
    mContainer.addView(waitView);
  }

  private final RequestManager.RequestListener mRequestListener = new EmergencyRequestListener()
  {
    @Override
    public void onRequestFinished(Request request, Bundle resultData)
    {
      // Bundle.getBoolean returns false when the key is absent, so a missing result counts as not
      // unregistered.
      boolean unregisterSuccess = resultData.getBoolean("keyResult");

      getDialog().dismiss();

      mUnregisterPhoneInterface.onUnregistered(unregisterSuccess);
    }

    @Override
    public void onRequestFailed(Request request)
    {
      getDialog().dismiss();

      // On failure the host is not called back and only a toast is shown.
      Toast.makeText(getSherlockActivity(), R.string.unexpected_problem, Toast.LENGTH_LONG).show();
    }
  };
}
