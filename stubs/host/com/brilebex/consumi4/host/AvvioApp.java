/*
 * The host's part of the README's start command: under Robolectric, with the stand-ins of stubs/
 * running, it opens MainActivity from its launcher intent and prints what the first screen shows.
 * It asserts nothing.
 */
package com.brilebex.consumi4.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilebex.consumi4.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AvvioApp {

    @Test
    public void avvia() throws Exception {
        File cartella = Files.createTempDirectory("widgetserver").toFile();
        Files.writeString(new File(cartella, "attivapub.txt").toPath(), "1");
        ServerWidget serverWidget = new ServerWidget(cartella);
        serverWidget.comeProxy();
        AreaClientiCoop coop = new AreaClientiCoop(new File("stubs/coopvoce-conti.txt"));
        System.setProperty("coopvoce.url", coop.indirizzo());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.brilebex.consumi4", MainActivity.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        MainActivity activity = controller.get();
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        stampa(activity.findViewById(android.R.id.content));

        coop.ferma();
        serverWidget.ferma();
    }

    private static void stampa(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView testo = (TextView) view;
            System.out.println(testo.getText().length() > 0 ? testo.getText() : "[" + testo.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                stampa(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
