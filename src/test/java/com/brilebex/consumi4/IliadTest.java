/*
 * Robolectric tests of UserAccount_Fragment, the account screen that loads the operator's web
 * account page and reads the figures from its body. The saved preference makes each avvia() open
 * this screen directly. paginaCaricata then plays a page load with PAGINA_ILIAD or a variant of
 * it, and the tests check the TextViews, visibilities and dialogs that result.
 */
package com.brilebex.consumi4;

import static com.brilebex.consumi4.Aiuto.PAGINA_ILIAD;
import static com.brilebex.consumi4.Aiuto.avvia;
import static com.brilebex.consumi4.Aiuto.idle;
import static com.brilebex.consumi4.Aiuto.paginaCaricata;
import static com.brilebex.consumi4.Aiuto.preferenze;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3: the Iliad account screen. */
@RunWith(RobolectricTestRunner.class)
public class IliadTest {

    @Before
    public void iliadPreferita() {
        // Saves this operator with no credentials before each test, so MainActivity's first branch
        // opens UserAccount_Fragment without a search.
        preferenze("iliad", null, null);
    }

    private static String testo(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void laPaginaDelContoMostraOgniCifraERicaricaApreIlBrowser() {
        MainActivity activity = avvia();
        WebView webView = activity.findViewById(R.id.webview);
        // The screen loads the account page URL as soon as it is created, before any page content
        // arrives.
        assertEquals("https://www.iliad.it/account/", shadowOf(webView).getLastLoadedUrl());

        paginaCaricata(webView, PAGINA_ILIAD);
        // Each TextView holds the text cut from the body between its labels, with the euro entity
        // turned into €; the renewal sentence is rewritten keeping only its date.
        assertEquals("351 234 5678", testo(activity, R.id.textNumero));
        assertEquals("7,48€", testo(activity, R.id.textCredito));
        assertEquals("L'offerta si rinnova il 21/01/2027", testo(activity, R.id.textRinnovo));
        assertEquals("Voce: 2h 15m 30s \nExtra voce: 0,00€ ", testo(activity, R.id.textChiamate));
        assertEquals("25 SMS\nExtra SMS: 0,00€", testo(activity, R.id.textSms));
        assertEquals("2,35GB / 50GB \nExtra Dati: 0,00€", testo(activity, R.id.textGiga));
        assertEquals("0 MMS\nExtra MMs: 0,00€ ", testo(activity, R.id.textMms));
        // After a successful parse the figures layout is shown and the second progress bar is
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll1).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressbar2).getVisibility());

        // The recharge button opens the account's recharge page in a browser through ACTION_VIEW.
        activity.findViewById(R.id.bt_ricarica).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.iliad.it/account/ricarica", browser.getDataString());
    }

    @Test
    public void senzaLaFraseDelRinnovoOSenzaReteSiMostraLAvviso() {
        MainActivity activity = avvia();
        // A body without the renewal sentence, here a login prompt, gives the Attenzione dialog
        // and leaves the figures layout GONE.
        paginaCaricata((WebView) activity.findViewById(R.id.webview), "<p>Accedi al tuo account</p>");
        assertEquals("Attenzione", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.ll1).getVisibility());

        ShadowAlertDialog.reset();
        MainActivity senzaVoce = avvia();
        // Dropping only the voice-charges label also fails the parse and gives the warning, and
        // the progress bar is hidden all the same.
        paginaCaricata((WebView) senzaVoce.findViewById(R.id.webview), PAGINA_ILIAD.replace("<p>Consumi voce: 0,00&euro;</p>", ""));
        assertEquals("Attenzione", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(View.INVISIBLE, senzaVoce.findViewById(R.id.progressbar2).getVisibility());

        ShadowAlertDialog.reset();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a network the warning comes right at start and no URL is loaded.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = avvia();
        assertEquals("Attenzione", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf((WebView) offline.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void unaPaginaCheFinisceDopoEsciNonMostraAvvisi() {
        MainActivity activity = avvia();
        WebView webView = activity.findViewById(R.id.webview);
        // Once Esci has replaced the account screen, a page that finishes later must raise no
        // dialog from the fragment that has been removed.
        shadowOf(activity).clickMenuItem(R.id.action_esci);
        idle();
        paginaCaricata(webView, "<p>Accedi al tuo account</p>");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
