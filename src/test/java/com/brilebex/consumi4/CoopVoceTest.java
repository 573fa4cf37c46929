/*
 * Robolectric tests of the login-based account screen (UserAccount_Fragment2) against a local
 * customer-area server built from the accounts file in stubs. Its address goes in the system
 * property that Download reads. Each test logs in through the search dialog and inspects the HTML
 * the WebView last received. AsyncTasks run inline, so Download finishes inside the click.
 */
package com.brilebex.consumi4;

import static com.brilebex.consumi4.Aiuto.avvia;
import static com.brilebex.consumi4.Aiuto.cerca;
import static com.brilebex.consumi4.Aiuto.idle;
import static com.brilebex.consumi4.Aiuto.schermata;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brilebex.consumi4.fragments.UserAccount_Fragment2;
import com.brilebex.consumi4.host.AreaClientiCoop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 4: the CoopVoce account, against the customer-area stand-in; and the menu's Aggiorna. */
@RunWith(RobolectricTestRunner.class)
public class CoopVoceTest {

    private AreaClientiCoop areaClienti;

    @Before
    public void avviaAreaClienti() throws Exception {
        // The property is set before any Download runs, since doInBackground reads it on each
        // call; @After clears it and stops the server so later tests use the default address.
        areaClienti = new AreaClientiCoop(new File("stubs/coopvoce-conti.txt"));
        System.setProperty("coopvoce.url", areaClienti.indirizzo());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void fermaAreaClienti() {
        System.clearProperty("coopvoce.url");
        areaClienti.ferma();
    }

    /**
     * Fills the login dialog that the search opens; memorizza sets the checkbox that, as the last
     * test shows, keeps the login for the next start.
     */
    private static MainActivity accedi(String user, String pass, boolean memorizza) {
        MainActivity activity = avvia();
        cerca(activity, "coop");
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.etUser)).setText(user);
        ((EditText) dialogo.findViewById(R.id.etPass)).setText(pass);
        ((CheckBox) dialogo.findViewById(R.id.checkbox)).setChecked(memorizza);
        ((AlertDialog) dialogo).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return activity;
    }

    private static String pagina(MainActivity activity) {
        // The data of the last loadDataWithBaseURL, that is the HTML Download's onPostExecute
        // built around the account block.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void ilLoginMostraIDatiDelContoEAggiornaLiRicarica() {
        MainActivity activity = accedi("3331234567", "segreta1", false);
        assertTrue(schermata(activity) instanceof UserAccount_Fragment2);
        assertTrue(pagina(activity).contains("333 123 4567"));
        assertTrue(pagina(activity).contains("Credito residuo: 12,50 €"));

        // Refresh must produce a different fragment instance, compared by identity, that loads the
        // page again with the same figures.
        Fragment prima = schermata(activity);
        shadowOf(activity).clickMenuItem(R.id.action_aggiorna);
        idle();
        assertNotSame(prima, schermata(activity));
        assertTrue(pagina(activity).contains("Credito residuo: 12,50 €"));
    }

    @Test
    public void unaPasswordErrataVieneRifiutata() {
        // With a wrong password the account page lacks the block, so Download falls back to its
        // denial paragraph.
        assertTrue(pagina(accedi("3331234567", "sbagliata", false)).contains("Accesso negato"));
    }

    @Test
    public void senzaReteSoloIlToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app shows only a toast and never starts Download, so the
        // WebView has no load at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = accedi("3331234567", "segreta1", false);
        assertEquals("Non è possibile accedere al servizio senza una connessione a internet.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void memorizzaDatiApreIlContoAllAvvioSuccessivo() {
        // With the checkbox on, a second start finds operatore, user and pass saved and opens
        // UserAccount_Fragment2 directly, showing the second account's credit.
        accedi("3409876543", "altra2", true);
        MainActivity dopo = avvia();
        assertTrue(schermata(dopo) instanceof UserAccount_Fragment2);
        assertTrue(pagina(dopo).contains("Credito residuo: 3,10 €"));
    }
}
