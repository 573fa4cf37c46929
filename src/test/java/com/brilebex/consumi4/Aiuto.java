/*
 * Static helpers for the Robolectric tests: starting MainActivity from an intent, draining the
 * main looper, seeding the saved operator and login, reading the fragment in frame_container,
 * typing a search, and replaying a WebView page load. The helpers that set app work going end with
 * idle(), so posted work has run before the caller asserts.
 */
package com.brilebex.consumi4;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests. */
final class Aiuto {

    /** Body of the Iliad account page, with the labels the app cuts at. */
    static final String PAGINA_ILIAD = "<div class=\"conso\"><p>Numero: 351 234 5678</p><p>Credito : 7,48&euro;</p>"
            + "<p>La tua offerta iliad si rinnover&agrave; alle 00:00 del 21/01/2027</p>"
            + "<p>Chiamate: 2h 15m 30s</p><p>Consumi voce: 0,00&euro;</p>"
            + "<p>Chiamate 25 SMS</p><p>SMS extra: 0,00&euro;</p><p>Web 2,35GB / 50GB</p><p>Consumi Dati: 0,00&euro;</p>"
            + "<p>DATA 0 MMS</p><p>Consumi MMS: 0,00&euro;</p><p>Ricarica</p></div>";

    private Aiuto() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity avvia(Intent intent) {
        // setup() takes the activity through create, start and resume, so onCreate's fragment
        // transaction is already committed; idle then runs what the main looper still holds.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static MainActivity avvia() {
        return avvia(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Writes to the same Preferenze file MainActivity reads at start; per the SharedPreferences
     * contract putString with null acts as remove, so a null user or pass leaves that key absent.
     */
    static void preferenze(String operatore, String user, String pass) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferenze", Context.MODE_PRIVATE).edit()
                .putString("operatore", operatore).putString("user", user).putString("pass", pass).commit();
    }

    static Fragment schermata(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static void cerca(MainActivity activity, String operatore) {
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(operatore, true);
        idle();
    }

    /** The host's part: the page has finished, and its body comes back JSON-quoted, as from a WebView. */
    static void paginaCaricata(WebView webView, String corpo) {
        // Order matters: onPageFinished lets the app ask for the page body by JavaScript, then the
        // last evaluation callback gets the body quoted as a JSON string, the form
        // evaluateJavascript delivers.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(corpo));
        idle();
    }
}
