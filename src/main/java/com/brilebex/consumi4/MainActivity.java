/*
 * Picks the first screen and runs the top-level actions of the app's one screen. On a fresh start
 * the saved operator and login in the Preferenze file choose an account fragment or the home
 * fragment for frame_container, and only a launcher start runs GetValido. The options menu
 * rebuilds the shown fragment, forgets the saved login, or pushes the settings fragment.
 * DialogoAcquisto hands the billing result to GetDevice. aggiornaWidget, pubblicita and
 * pubblicita2 are public entry points that nothing in this class calls itself.
 */
package com.brilebex.consumi4;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.android.billingclient.api.BillingClient;
import com.brilebex.consumi4.fragments.Home_Fragment;
import com.brilebex.consumi4.fragments.Settings_Fragment;
import com.brilebex.consumi4.fragments.UserAccount_Fragment;
import com.brilebex.consumi4.fragments.UserAccount_Fragment2;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Impostazioni della pubblicità solo all'avvio dal launcher, non dopo l'annuncio
        if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            new GetValido(this).execute();
        }

        // Runs only on a fresh start; after recreation the fragment manager restores the previous
        // fragment, and a new replace here would discard it.
        if (savedInstanceState == null) {
            // Operatore preferito: si apre direttamente il suo account
            SharedPreferences sp = getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
            String operatore = sp.getString("operatore", null);
            if ("iliad".equals(operatore)) {
                setActionBarTitleAccount();
                mostra(new UserAccount_Fragment(), "UserAccount");
            } else if ("coop".equals(operatore) && sp.getString("user", null) != null && sp.getString("pass", null) != null) {
                // Reached only when operatore has the second value and both user and pass are
                // stored; with either credential missing, or any other or absent operatore, the
                // home fragment is shown.
                setActionBarTitleAccount();
                mostra(new UserAccount_Fragment2(), "UserAccount2");
            } else {
                mostra(new Home_Fragment(), "Home");
            }
        }

        // Aperta dal widget non attivo
        if ("si".equals(getIntent().getStringExtra("dialogoCerca"))) {
            DialogoAcquisto();
        }
    }

    /**
     * replace drops whatever occupies frame_container and adds no back-stack entry, so Back from
     * these screens leaves the activity.
     */
    private void mostra(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment, tag).commit();
    }

    public void setActionBarTitleAccount() {
        getSupportActionBar().setTitle("Il tuo account");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_aggiorna) {
            // Refresh rebuilds the shown fragment from its class name and arguments under the same
            // tag, so a new instance runs its loading again.
            Fragment attuale = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            mostra(Fragment.instantiate(this, attuale.getClass().getName(), attuale.getArguments()), attuale.getTag());
            return true;
        }
        if (item.getItemId() == R.id.action_esci) {
            // The synchronous commit removes operatore and the credentials before home is shown,
            // so a start right after opens the home fragment.
            getSharedPreferences("Preferenze", Context.MODE_PRIVATE).edit()
                    .remove("operatore").remove("user").remove("pass").commit();
            getSupportActionBar().setTitle(R.string.app_name);
            mostra(new Home_Fragment(), "Home");
            return true;
        }
        if (item.getItemId() == R.id.action_widget) {
            // The only transaction in this class that goes on the back stack, so Back returns to
            // the fragment the settings replaced.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, new Settings_Fragment(), "Settings")
                    .addToBackStack(null).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void DialogoAcquisto() {
        // Not cancelable, so it closes only through a button: the negative one just dismisses, the
        // positive one starts the yearly billing flow.
        new AlertDialog.Builder(this)
                .setTitle("Widget annuale")
                .setMessage("Il widget mostra credito e consumi sulla schermata home.\nVuoi acquistarlo per un anno?")
                .setCancelable(false)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.continua, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new BillingClient(MainActivity.this).launchBillingFlow("widget_annuale",
                                new BillingClient.PurchasesUpdatedListener() {
                                    public void onPurchasesUpdated(int responseCode) {
                                        GetDevice getDevice = new GetDevice(MainActivity.this);
                                        // OK registers the device by running GetDevice with the ID
                                        // WidgetProvider computes; any other responseCode only
                                        // shows the failure text in GetDevice's dialog.
                                        if (responseCode == BillingClient.OK) {
                                            getDevice.execute(new WidgetProvider().PseudoUniqueID(MainActivity.this));
                                        } else {
                                            getDevice.Dialogo("L'acquisto non è stato completato.");
                                        }
                                    }
                                });
                    }
                })
                .setIcon(R.drawable.info)
                .show();
    }

    public void aggiornaWidget() {
        // Collects the IDs of every placed WidgetProvider widget and broadcasts
        // ACTION_APPWIDGET_UPDATE with them, so the provider redraws all; with none placed the
        // array is empty.
        int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, WidgetProvider.class));
        Intent intent = new Intent(this, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    public void pubblicita() {
        // Uses the interstitial ID from resources; pubblicita2 below takes its ID from the caller
        // instead.
        AdmobInterstitial.loadInterstitial(this, getString(R.string.id_interstitial));
    }

    public void pubblicita2(String id) {
        AdmobInterstitial3.loadInterstitial(this, id);
    }
}
