/*
 * Gathers login credentials and starts a Download task with the inflated view when a network is
 * connected, showing a toast otherwise. Credentials come first from the fragment arguments. Values
 * in the "Preferenze" preferences replace them when the stored operator is "coop" and a user and
 * password are both stored. The options menu shows refresh and logout and hides support.
 */
package com.brilebex.consumi4.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.brilebex.consumi4.R;

import org.jsoup.Jsoup;

@SuppressLint("SetJavaScriptEnabled")
public class UserAccount_Fragment2 extends Fragment {

 @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_account_fragment2, container, false);

     WebView webView = (WebView) view.findViewById(R.id.webview);
     // The WebView background is set to white.
     webView.setBackgroundColor(Color.parseColor("#ffffff"));

     Bundle bundle = getArguments();
     String user = "";
     String pass = "";


     // Either argument key may be missing, in which case getString yields null and replaces the
     // empty default.
     if (bundle != null) {
         user = bundle.getString("user");
     }

     if (bundle!= null) {
         pass = bundle.getString("pass");
     }



     SharedPreferences sp = getActivity().getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
     String operatore = sp.getString("operatore", null);
     // The stored values win only when all three entries exist and the operator equals "coop";
     // otherwise the arguments stand.
     if (sp.getString("user", null) != null && sp.getString("pass", null) != null && operatore != null) {
         if (operatore.equals("coop")) {
             user = sp.getString("user", null);
             pass = sp.getString("pass", null);
         }
     }

     // controlla connessione
     if (isNetworkAvailable()) {

         // A new task is created each time the view is built, receiving the activity, the inflated
         // view and the chosen credentials.
         Download task = new Download(getActivity(), view,  user ,pass);
         task.execute();

     } else {
         // Without a network only a short toast is shown; the view stays empty.
         Toast.makeText(getActivity(), "Non è possibile accedere al servizio senza una connessione a internet.", Toast.LENGTH_SHORT).show();
     }

     setHasOptionsMenu(true);

        return view;
    }

     /**
      * Refresh and logout must be in the menu, as they have no null check; support is hidden only
      * if present.
      */
     @Override
     public void onPrepareOptionsMenu(Menu menu) {
         MenuItem refreshItem = menu.findItem(R.id.action_aggiorna);
         refreshItem.setVisible(true);

         MenuItem logoutItem = menu.findItem(R.id.action_esci);
         logoutItem.setVisible(true);

         MenuItem supportoItem = menu.findItem(R.id.action_supporto);
         if (supportoItem != null) {
             supportoItem.setVisible(false);
         }
     }

    /**
     * Jsoup text() returns the visible text with entities decoded and whitespace collapsed.
     */
    public static String html2text(String html) {
        return Jsoup.parse(html).text();
    }


    /**
     * Does nothing when no view in the activity has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * True only when there is an active network that reports itself connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // test for connection
        return networkInfo != null && networkInfo.isConnected();
    }

}
