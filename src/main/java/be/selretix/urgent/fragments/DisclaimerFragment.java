/*
 * Shows the legal notes page from the app's bundled HTML assets in a WebView, choosing the Dutch
 * file when the app language is Dutch and the French file for every other language.
 */
package be.selretix.urgent.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import be.selretix.urgent.R;
import be.selretix.urgent.utils.LanguageManager;

import com.actionbarsherlock.app.SherlockFragment;

public class DisclaimerFragment extends SherlockFragment {

  private WebView mWebView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mWebView = (WebView) inflater.inflate(R.layout.fragment_webview, container, false);

    final LanguageManager.Language lang = LanguageManager.getAppLanguage();
    String url = String.format("file:///android_asset/legalnotes/%s_info.html", (lang == LanguageManager.Language.DUTCH ? "nl" : "fr"));
    mWebView.loadUrl(url);

    return mWebView;
  }
}
