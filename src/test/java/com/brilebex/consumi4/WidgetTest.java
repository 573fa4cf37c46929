/*
 * Robolectric tests of the settings screen that asks to pin a widget, and of WidgetProvider
 * itself: the unpaid widget opening the app, deletion, and a refresh that loads the account page
 * in the provider's own WebView and draws the figures. Two shadows fill gaps in Robolectric's
 * widget host. HostDeiWidget routes updates by provider to each widget and keeps the last partial
 * update. WebViewDelWidget exposes the WebView the provider creates. Their static fields carry
 * state from the app to the checks, so each test reads what its own last update left.
 */
package com.brilebex.consumi4;

import static com.brilebex.consumi4.Aiuto.PAGINA_ILIAD;
import static com.brilebex.consumi4.Aiuto.avvia;
import static com.brilebex.consumi4.Aiuto.idle;
import static com.brilebex.consumi4.Aiuto.paginaCaricata;
import static com.brilebex.consumi4.Aiuto.schermata;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brilebex.consumi4.fragments.Home_Fragment;
import com.brilebex.consumi4.fragments.Settings_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Job 6, the widget screen, and job 7, the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetTest.WebViewDelWidget.class, WidgetTest.HostDeiWidget.class})
public class WidgetTest {

    /** The widget host's parts that Robolectric lacks: an update by provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class HostDeiWidget extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Converts an update addressed by provider into one by the IDs that provider owns, so
            // getViewFor shows the new views for each widget.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        /** The last partial update; the host lays it over the views each widget already shows. */
        static RemoteViews parziale;

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            // Kept for testo to read; then the update is reapplied onto each widget's current
            // view, so views it does not touch keep what they showed.
            parziale = views;
            for (int id : ids) {
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    /** Hands the test the WebView that WidgetProvider creates for itself. */
    @Implements(WebView.class)
    public static class WebViewDelWidget extends ShadowWebView {
        /**
         * The WebView that last called loadUrl, so the test can reach a view the provider created
         * for itself.
         */
        static WebView ultima;
        @RealObject
        private WebView reale;

        @Override
        @Implementation
        protected void loadUrl(String url) {
            // Records the real object before delegating, so the load still behaves as in
            // ShadowWebView.
            ultima = reale;
            super.loadUrl(url);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgetManager = shadowOf(AppWidgetManager.getInstance(app));

    private void conferma(MainActivity activity) {
        // Presses button1 on the settings screen and confirms the dialog; idle lets the pin
        // request or the toast happen.
        activity.findViewById(R.id.button1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void laSchermataWidgetDescriveEChiedeIlWidget() {
        MainActivity activity = avvia();
        shadowOf(activity).clickMenuItem(R.id.action_widget);
        idle();
        assertTrue(schermata(activity) instanceof Settings_Fragment);
        // The settings screen loads a description that mentions the yearly fee into txtWidget.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.txtWidget)).getLastLoadData().data.contains("quota annuale"));

        // Without pin support the app falls back to a toast about automatic installation.
        conferma(activity);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Installazione automatica non supportata"));

        ShadowToast.reset();
        // With pin support the confirmation requests the pin with a broadcast PendingIntent to
        // WidgetProvider; FLAG_NO_CREATE returns non-null only if that PendingIntent already
        // exists.
        widgetManager.setRequestPinAppWidgetSupported(true);
        conferma(activity);
        assertNull(ShadowToast.getLatestToast());
        assertNotNull(PendingIntent.getBroadcast(app, 0, new Intent(app, WidgetProvider.class), PendingIntent.FLAG_NO_CREATE));

        int sdk = Build.VERSION.SDK_INT;
        // Lowering SDK_INT to API 25, below the level that added widget pinning, makes the toast
        // appear even with support on; finally restores the real value for the later steps.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            conferma(activity);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Installazione automatica non supportata"));

        // Back pops the settings transaction, the one back-stack entry, so home comes back.
        activity.onBackPressed();
        idle();
        assertTrue(schermata(activity) instanceof Home_Fragment);
    }

    @Test
    public void ilWidgetNonAcquistatoApreLAppEIlServerNonLoAttiva() {
        int id = widgetManager.createWidget(WidgetProvider.class, R.layout.widget_datausage_layo);
        // An unbought widget's switch_button opens MainActivity with dialogoCerca set to si, which
        // makes onCreate show the purchase dialog.
        widgetManager.getViewFor(id).findViewById(R.id.switch_button).performClick();
        Intent tocco = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tocco.getComponent().getClassName());
        assertEquals("si", tocco.getStringExtra("dialogoCerca"));

        // A broadcast to the provider with this ID keeps the unpaid layout; reading acquistato
        // with a default of true and getting false shows the key was written as false.
        app.sendBroadcast(new Intent(app, WidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
        assertNotNull(widgetManager.getViewFor(id).findViewById(R.id.switch_button));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("acquistato", true));

        // Deleting the widget answers with a toast.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, WidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
        assertEquals("Widget cancellato", ShadowToast.getTextOfLatestToast());
    }

    /** A figure as the last update sent draws it. */
    private String testo(int id) {
        // Applies the last partial update to a fresh layout with no parent, so views that update
        // did not set show the layout's defaults.
        return ((TextView) HostDeiWidget.parziale.apply(app, null).findViewById(id)).getText().toString();
    }

    private void aggiorna(String pagina) {
        // The custom SETTINGS_CLICK action makes the provider load the account page in its
        // WebView, and the test then finishes that load with the given body.
        app.sendBroadcast(new Intent(app, WidgetProvider.class).setAction("com.brilebex.consumi4.action.SETTINGS_CLICK"));
        idle();
        assertEquals("https://www.iliad.it/account/", WebViewDelWidget.ultima.getUrl());
        paginaCaricata(WebViewDelWidget.ultima, pagina);
    }

    @Test
    public void aggiornaMostraESalvaLeCifreOppureMostraQuelleSalvate() {
        int id = widgetManager.createWidget(WidgetProvider.class, R.layout.widget_datausage_layo);
        // A full page fills each field, stamps textUpdate with agg: and the hour and minutes, and
        // saves the credit in the default preferences.
        aggiorna(PAGINA_ILIAD);
        assertEquals("351 234 5678", testo(R.id.textCellphone));
        assertEquals("7,48€", testo(R.id.textCredit));
        assertEquals("Rinnovo: 21/01/2027", testo(R.id.textRenewDate));
        assertEquals("Voce: 2h 15m 30s ", testo(R.id.textCalls));
        assertEquals("25 SMS", testo(R.id.textSms));
        assertEquals("2,35GB / 50GB ", testo(R.id.textInternet));
        assertTrue(testo(R.id.textUpdate).matches("agg: \\d{1,2}:\\d\\d"));
        assertEquals("7,48€", PreferenceManager.getDefaultSharedPreferences(app).getString("textCredit", null));
        // After an update the switch_button opens the app.
        widgetManager.getViewFor(id).findViewById(R.id.switch_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A page missing the voice-charges label fails the parse, so its different credit is not
        // saved and the stored one stays.
        aggiorna(PAGINA_ILIAD.replace("<p>Consumi voce: 0,00&euro;</p>", "").replace("7,48", "1,00"));
        assertEquals("7,48€", PreferenceManager.getDefaultSharedPreferences(app).getString("textCredit", null));

        // A page that is not the account page keeps the credit last drawn and shows a toast about
        // this operator.
        aggiorna("<p>Accedi</p>");
        assertEquals("7,48€", testo(R.id.textCredit));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Per l'operatore Iliad"));
    }
}
