/*
 * Robolectric tests of the purchase started from a widget that is not yet bought. A tap on its
 * switch_button opens MainActivity, confirming the dialog starts billing, and the text of the
 * final dialog is compared. Pagamento sets whether billing answers paid, and the @After resets it
 * to unpaid so each test starts unpaid.
 */
package com.brilebex.consumi4;

import static com.brilebex.consumi4.Aiuto.avvia;
import static com.brilebex.consumi4.Aiuto.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.android.billingclient.api.Pagamento;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 8: the yearly widget offered to the app opened from the unpaid widget. */
@RunWith(RobolectricTestRunner.class)
public class AcquistoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void nonPagato() {
        Pagamento.pagato(false);
    }

    private String acquistaDalWidget() {
        // Steps shared by both tests; whatever billing answers, the acquistato preference must
        // stay unset, and the latest alert dialog's message is returned for the caller to check.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget_datausage_layo);
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.switch_button).performClick();
        Intent tocco = shadowOf(app).getNextStartedActivity();
        avvia(tocco);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the billing callback and any dialog it posts have run before
        // the checks.
        idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("acquistato", false));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void nonPagatoLAcquistoNonSiConclude() {
        assertEquals("L'acquisto non è stato completato.", acquistaDalWidget());
    }

    @Test
    public void pagatoGetDeviceRegistraIlDispositivoMaIlServerNonRisponde() {
        Pagamento.pagato(true);
        // Runs AsyncTasks inline so GetDevice's network step completes inside the click; with no
        // server answering it ends in the error dialog.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertEquals("Si è verificato un errore nel tuo acquisto\nContattaci per ulteriori informazioni.", acquistaDalWidget());
    }
}
