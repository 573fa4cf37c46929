/*
 * Robolectric tests of the ad settings fetched at a launcher start. A local server, reached as the
 * HTTP proxy, serves attivapub.txt and adsopra.txt from a temporary folder, and the interstitial
 * requests are read from log lines tagged Ads. Each launcher start must also broadcast a widget
 * update listing the one widget created in @Before.
 */
package com.brilebex.consumi4;

import static com.brilebex.consumi4.Aiuto.avvia;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.brilebex.consumi4.host.ServerWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** Job 9: the ad settings read at launch from the widget server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PubblicitaTest {

    @Rule
    public TemporaryFolder cartella = new TemporaryFolder();
    private ServerWidget serverWidget;
    private final Application app = RuntimeEnvironment.getApplication();
    private int widget;

    @Before
    public void avviaServer() throws Exception {
        // AsyncTasks run inline so the fetch begun in onCreate ends before avvia returns; the
        // widget exists before the start so the update carries its ID.
        serverWidget = new ServerWidget(cartella.getRoot());
        serverWidget.comeProxy();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget_datausage_layo);
    }

    @After
    public void fermaServer() {
        // Clears the proxy properties set by comeProxy so later tests connect directly.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        serverWidget.ferma();
    }

    private void serve(String file, String contenuto) throws Exception {
        Files.writeString(new File(cartella.getRoot(), file).toPath(), contenuto);
    }

    private MainActivity dalLauncher() {
        // ACTION_MAIN is the only start that makes onCreate run GetValido; the first broadcast
        // sent must be the update listing every widget ID.
        MainActivity activity = avvia(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class));
        Intent aggiorna = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, aggiorna.getAction());
        assertArrayEquals(new int[] {widget}, aggiorna.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        return activity;
    }

    private static List<String> richieste() {
        // Messages of the Ads log lines, each one an interstitial request.
        return ShadowLog.getLogsForTag("Ads").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void conZeroLInterstitialDellAppEPoiLAppSiRiapre() throws Exception {
        // Value 0: one request with the ID from R.string.id_interstitial, then the activity
        // restarts itself with no action, so onCreate skips the fetch, and finishes.
        serve("attivapub.txt", "0");
        MainActivity activity = dalLauncher();
        assertEquals(1, richieste().size());
        assertTrue(richieste().get(0).contains(app.getString(R.string.id_interstitial)));
        Intent riaperta = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), riaperta.getComponent().getClassName());
        assertNull(riaperta.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void conDueLInterstitialConLIdDelServer() throws Exception {
        // Value 2: the request uses the ID served in adsopra.txt, and the activity neither
        // restarts nor finishes.
        serve("attivapub.txt", "2");
        serve("adsopra.txt", "ca-app-pub-1111111111111111/2222222222");
        MainActivity activity = dalLauncher();
        assertTrue(richieste().get(0).contains("ca-app-pub-1111111111111111/2222222222"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void senzaServerNessunAnnuncio() {
        // With the server stopped the fetch fails and no ad is requested, yet dalLauncher still
        // finds the widget update broadcast.
        serverWidget.ferma();
        dalLauncher();
        assertTrue(richieste().isEmpty());
    }
}
