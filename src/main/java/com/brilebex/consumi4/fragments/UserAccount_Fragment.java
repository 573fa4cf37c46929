/*
 * Shows the signed-in account's credit, renewal date and usage by loading the account page in a
 * WebView and scraping its text. Once a page finishes loading, a script returns the body HTML as a
 * JSON string. The callback decodes it with JsonReader and turns it into plain text with Jsoup. It
 * then cuts each figure out by label positions, fills the TextViews and reveals ll1. The webView
 * and indirizzo fields link the setup to that callback. When there is no network, the renewal
 * sentence is absent or a label is missing, Dialogo is shown instead.
 */
package com.brilebex.consumi4.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilebex.consumi4.R;

import java.io.IOException;
import java.io.StringReader;

import org.jsoup.Jsoup;

@SuppressLint("SetJavaScriptEnabled")
public class UserAccount_Fragment extends Fragment {

    /**
     * Kept as a field so the page-finished callback can read the current URL and run script on the
     * same view; assigned in onCreateView.
     */
    WebView webView;
    /**
     * Both the address loaded and the exact URL the callback requires; a page that ends at any
     * other URL is never parsed.
     */
    String indirizzo = "https://www.iliad.it/account/";
 @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.user_account_fragment, container, false);

     setHasOptionsMenu(true);

     // The top-up page opens in an external browser through ACTION_VIEW, not in the embedded
     // WebView.
     Button button = (Button) view.findViewById(R.id.bt_ricarica);
     button.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v)
         {
             Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.iliad.it/account/ricarica"));
             startActivity(browserIntent);
         }
     });

     final TextView textCredito = (TextView) view.findViewById(R.id.textCredito);
     final TextView textNumero = (TextView) view.findViewById(R.id.textNumero);
     final TextView textRinnovo = (TextView) view.findViewById(R.id.textRinnovo);
     final TextView textChiamate = (TextView) view.findViewById(R.id.textChiamate);
     final TextView textSms = (TextView) view.findViewById(R.id.textSms);
     final TextView textGiga = (TextView) view.findViewById(R.id.textGiga);
     final TextView textMms = (TextView) view.findViewById(R.id.textMms);
     // Container of the result rows; it becomes visible only after every field has been cut out
     // successfully.
     final LinearLayout ll1 = view.findViewById(R.id.ll1);

        final ProgressBar progressbar = view.findViewById(R.id.progressbar2);
            // Shown from the start and hidden when parsing ends, on either result, or when there
            // is no network.
            progressbar.setVisibility(View.VISIBLE);

     webView = view.findViewById(R.id.webview);
     WebSettings webSettings = webView.getSettings();
     // JavaScript is enabled for the page's own scripts and for the evaluateJavascript call in the
     // callback.
     webSettings.setJavaScriptEnabled(true);
     webView.getSettings().setAllowFileAccess(true);
     webSettings.setAllowContentAccess(true);
     webView.getSettings().setLoadWithOverviewMode(true);
     webView.getSettings().setUseWideViewPort(true);
     // With the app cache off and LOAD_NO_CACHE, plus clearCache on every finished page, each
     // visit fetches fresh figures rather than stored ones.
     webView.getSettings().setAppCacheEnabled(false);
     webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

     CookieSyncManager.createInstance(getActivity());
     CookieManager cookieManager = CookieManager.getInstance();
     // All cookies are dropped before loading, so no session left over from an earlier visit
     // carries into this load.
     cookieManager.removeAllCookie();

     // The client is installed before loadUrl below; otherwise the first finished page would reach
     // no callback.
     webView.setWebViewClient(new WebViewClient() {

                    public void onPageFinished(WebView view, String url) {
                        // clearCache(true) also removes disk-cached files, not only memory.
                        view.clearCache(true);
                        // Permette di eseguire script in WebView
                        webView.evaluateJavascript("(function(){ return (document.getElementsByTagName('body')[0].innerHTML); })()",
                                new ValueCallback<String>() {
                                    // The script result arrives JSON-encoded, as a quoted and
                                    // escaped string literal, or as a JSON null.
                                    @Override
                                    public void onReceiveValue(String html) {

                                      // onPageFinished fires for every page loaded, so this URL
                                      // check keeps other pages out of the parser, and isAdded()
                                      // a page that finishes after the screen was left.
                                      if (html != null && isAdded() && webView.getUrl().equals(indirizzo)) {

                                          String result = null;
                                          String primasubstring = null;

                                          // Lenient JsonReader unwraps the literal: a JSON null is
                                          // skipped, and a string is unescaped, so "a\"b" becomes
                                          // a"b.
                                          JsonReader reader = new JsonReader(new StringReader(html));
                                          reader.setLenient(true);
                                          try {
                                              if (reader.peek() != JsonToken.NULL) {
                                                  if (reader.peek() == JsonToken.STRING) {
                                                      result = reader.nextString();
                                                      if (result != null) {

                                                          // Apostrophes and '#' are removed only from the copy
                                                          // that becomes text; the sentence check below runs
                                                          // on the unmodified result.
                                                          String result2 = result.replace("'", "");
                                                          result2 = result2.replace("#", "");

                                                          // The renewal sentence marks the account page. The
                                                          // test is > 0, so a match at position 0 counts as
                                                          // absent and leads to the dialog.
                                                          if (result.indexOf("La tua offerta iliad si rinnover") > 0) {

                                                              // sostituisce gli entity html
                                                              String iniziale = html2text(result2);

                                                              // Fields are cut by fixed label lengths and expect
                                                              // every label to be present; a missing one ends in
                                                              // the catch below. "Numero: " is 8
                                                              // characters, and the 12 characters after it are
                                                              // taken as the number.
                                                              String numerotelefono = iniziale.substring(iniziale.indexOf("Numero: ") + 8, iniziale.indexOf("Numero: ") + 20);
                                                              // Everything after the 10-character credit label;
                                                              // later fields are searched in this remainder.
                                                              // Credit runs up to and including the first €, so
                                                              // "5.00€ ..." gives "5.00€".
                                                              primasubstring = iniziale.substring(iniziale.indexOf("Credito : ") + 10);
                                                              // The first € after the credit label ends the credit
                                                              // value.
                                                              String credito = primasubstring.substring(0, (primasubstring.indexOf("€") + 1));
                                                              // The renewal sentence is 49 characters long, so the
                                                              // date starts right after it; 10 characters fit a
                                                              // dd/mm/yyyy date.
                                                              String rinnovo = primasubstring.substring(primasubstring.indexOf("La tua offerta iliad si rinnoverà alle 00:00 del ") + 49, (primasubstring.indexOf("La tua offerta iliad si rinnoverà alle 00:00 del ") + 49) + 10);
                                                              // Voice usage sits between the 10-character label
                                                              // with a colon and the voice-extra label. "Chiamate
                                                              // " with a space cannot match "Chiamate: ", so it
                                                              // finds the later label that ends the extra-voice
                                                              // value.
                                                              String chiamate = primasubstring.substring(primasubstring.indexOf("Chiamate: ") + 10, primasubstring.indexOf("Consumi voce: "));
                                                              String consumivoce = primasubstring.substring(primasubstring.indexOf("Consumi voce: ") + 14, primasubstring.indexOf("Chiamate "));

                                                              // Cutting after the 9-character label leaves text
                                                              // that starts with the SMS count, which ends where
                                                              // "SMS" begins.
                                                              primasubstring = primasubstring.substring(primasubstring.indexOf("Chiamate ") + 9);
                                                              String sms = primasubstring.substring(0, (primasubstring.indexOf("SMS")));
                                                              // SMS extra runs from its 11-character label through
                                                              // the next €. Data starts 6 characters after that
                                                              // same €, which skips the € and five characters
                                                              // after it.
                                                              String smsextra = primasubstring.substring((primasubstring.indexOf("SMS extra: ") + 11), (primasubstring.indexOf("€") + 1));
                                                              String giga = primasubstring.substring((primasubstring.indexOf("€") + 6), primasubstring.indexOf("Consumi Dati:"));

                                                              // Cut after the 14-character data-extra label; that
                                                              // value ends at the next € inclusive.
                                                              primasubstring = primasubstring.substring(primasubstring.indexOf("Consumi Dati: ") + 14);
                                                              String consumodati = primasubstring.substring(0, (primasubstring.indexOf("€") + 1));
                                                              // The MMS count lies between "DATA " and "MMS"; the
                                                              // MMS extra is a fixed 6 characters after its
                                                              // 13-character label.
                                                              String mms = primasubstring.substring((primasubstring.indexOf("DATA ") + 5), primasubstring.indexOf("MMS"));
                                                              String consumimms = primasubstring.substring(primasubstring.indexOf("Consumi MMS: ") + 13, (primasubstring.indexOf("Consumi MMS: ") + 13) + 6);


                                                              // Text is set only after every cut has succeeded, so
                                                              // an exception above leaves all fields unchanged.
                                                              textCredito.setText(credito);
                                                              textNumero.setText(numerotelefono);
                                                              textRinnovo.setText("L'offerta si rinnova il " + rinnovo);
                                                              textChiamate.setText("Voce: " + chiamate + "\nExtra voce: " + consumivoce);
                                                              textSms.setText(sms + "SMS\nExtra SMS: " + smsextra);
                                                              textGiga.setText(giga + "\nExtra Dati: " + consumodati);
                                                              textMms.setText(mms + "MMS\nExtra MMs: " + consumimms);
                                                              ll1.setVisibility(View.VISIBLE);
                                                          } else {

                                                              Dialogo();

                                                          }

                                                          // Reached both after filling the fields and after
                                                          // the dialog.
                                                          progressbar.setVisibility(View.INVISIBLE);

                                                      }
                                                  }
                                              }

                                          } catch (IOException e) {
                                              // A reader error is only logged; no dialog is shown.
                                              Log.e("TAG1", "MainActivity: IOException", e);

                                          } catch (StringIndexOutOfBoundsException e) {
                                              // A label is missing: handled as a page without the renewal
                                              progressbar.setVisibility(View.INVISIBLE);
                                              Dialogo();
                                          } finally {
                                              try {
                                                  // The reader is closed whatever the outcome of
                                                  // parsing.
                                                  reader.close();
                                              } catch (IOException e) {
                                                  Log.e("TAG2", "MainActivity: IOException", e);
                                              }
                                          }
                                      }
                                    }});
                    }});

     // The page is loaded only with a connected network; otherwise the same dialog used for parse
     // failures appears.
     if(isNetworkAvailable())
     {

         webView.loadUrl(indirizzo);

     } else {

         progressbar.setVisibility(View.INVISIBLE);

         Dialogo();
     }

     // nasconde la tastiera se visibile
     hideKeyboard(getActivity());

        return view;
    }


    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // test for connection
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Does nothing if no view in the activity has focus.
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
     * A modal warning that Back cannot close; its single button dismisses it. It is the only
     * failure message: for no network, a page without the renewal sentence, and a missing label.
     */
    public void Dialogo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Attenzione")
                .setMessage("Per l'operatore Iliad è necessaria una connessione dati attiva per il login automatico.\n" +
                        "Riprova con Wifi disattivato e connessione dati attiva.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()

                {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })

                .setIcon(R.drawable.info);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The window is sized to its content after show().
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Jsoup decodes entities and collapses whitespace, which the label searches with single spaces
     * depend on.
     */
    public static String html2text(String html) {
        return Jsoup.parse(html).text();
    }

    /**
     * Refresh and logout are used without a null check, so the menu must contain them; support is
     * hidden only if it exists.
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
}
