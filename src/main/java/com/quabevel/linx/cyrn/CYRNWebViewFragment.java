/*
 * Shows one help web page picked by the "EXTRA" argument, which must equal one of three localized
 * titles: quick start guide, FAQ or terms. Each branch applies the same WebView options, loads a
 * URL read from a string resource and hides the progress bar in onPageFinished. Any other title
 * loads nothing and leaves the progress bar showing. The back icon swaps this fragment for
 * CYRNHelpFragment in the activity's container, and isOnline reports network state from
 * ConnectivityManager.
 */
package com.quabevel.linx.cyrn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quabevel.linx.R;

public class CYRNWebViewFragment extends Fragment {

    TextView title;
    private ProgressBar progressBar;
    CheckBox checkBox;
    private ImageView mBackButtonView;

    /**
     * Title of the page to show, also used as the on-screen heading; empty when no argument was
     * given.
     */
    String intentExtra = "";

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Reset on every view creation so a title from an earlier view cannot carry over when
        // arguments are missing.
        intentExtra = "";

        Bundle bundle = this.getArguments();
        if (bundle != null)
            intentExtra = bundle.getString("EXTRA", "");

        View view = inflater.inflate(R.layout.fragment_cyrnweb_view, container, false);

        title = (TextView) view.findViewById(R.id.subhelp_title);
        title.setText(intentExtra);

        mBackButtonView = ((ImageView) view.findViewById(R.id.cyrn_subhelp_back));
        mBackButtonView .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The new help fragment replaces this one without addToBackStack, so the system
                // back button does not return to this page.
                Fragment myFragment = new CYRNHelpFragment();

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, myFragment, getString(R.string.title_activity_cyrn_help));
                fragmentTransaction.commit();

            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.webviewer_progressbar);

        checkBox = (CheckBox) view.findViewById(R.id.checkbox);

        // Matching is against localized strings, so the caller must pass the same resource text in
        // the same locale; a title from another locale matches no branch.
        if (intentExtra.equals(getString(R.string.cyrn_quick_start_guide))) {
            String loadUrl = getString(R.string.cyrn_quick_start_link);
            WebView webView = (WebView) view.findViewById(R.id.webviewer_webview);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // URLs to an external browser; it is replaced below by a subclass that only adds the
            // progress handling.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setDomStorageEnabled(true);

            // go back
            webView.canGoBack();
            webView.goBack();

            webView.loadUrl(loadUrl);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url){

                    // Runs after each finished load, so the spinner disappears once the first page
                    // completes and stays hidden afterwards.
                    progressBar.setVisibility(View.GONE);

                }
            });

        } else  if (intentExtra.equals(getString(R.string.cyrn_faq))) {
            // Same setup as the quick start branch, but loading the FAQ link.
            String loadUrl = getResources().getString(R.string.cyrn_faq_link);
            WebView webView = (WebView) view.findViewById(R.id.webviewer_webview);
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setDomStorageEnabled(true);

            // go back
            webView.canGoBack();
            webView.goBack();

            webView.loadUrl(loadUrl);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {

                    progressBar.setVisibility(View.GONE);

                }
            });

        } else  if (intentExtra.equals(getString(R.string.cyrn_tandc))) {
            // Same setup again, loading the user agreement link for the terms title.
            String loadUrl = getResources().getString(R.string.cyrn_user_agreement_link);
            WebView webView = (WebView) view.findViewById(R.id.webviewer_webview);
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setDomStorageEnabled(true);

            // go back
            webView.canGoBack();
            webView.goBack();

            webView.loadUrl(loadUrl);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {

                    progressBar.setVisibility(View.GONE);

                }
            });

        }

        return view;
    }

    /***
     *
     * @return true if internet is available
     */
    public boolean isOnline() {
        // Returns true when an active network exists and is connected or still connecting; with no
        // active network, as in airplane mode, getActiveNetworkInfo gives null and the result is
        // false. getActivity must be non-null, so call this only while the fragment is attached.
        ConnectivityManager cm =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

}
