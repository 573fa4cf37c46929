/*
 * Robolectric tests of MainActivity's start and menu. They cover how the home fragment's search
 * picks an operator, how the choice is kept across starts in the Preferenze file, and how Esci
 * forgets it. Queries that differ only in letter case reach the same operator.
 */
package com.brilebex.consumi4;

import static com.brilebex.consumi4.Aiuto.avvia;
import static com.brilebex.consumi4.Aiuto.cerca;
import static com.brilebex.consumi4.Aiuto.idle;
import static com.brilebex.consumi4.Aiuto.preferenze;
import static com.brilebex.consumi4.Aiuto.schermata;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.brilebex.consumi4.fragments.Home_Fragment;
import com.brilebex.consumi4.fragments.UserAccount_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2 and 5: start, search of an operator, menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void iliadSalvataComePreferitaSiApreAllAvvioFinoAdEsci() {
        MainActivity activity = avvia();
        assertTrue(schermata(activity) instanceof Home_Fragment);

        // Searching this operator asks whether to keep it as preferred; the positive answer opens
        // UserAccount_Fragment.
        cerca(activity, "Iliad");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(schermata(activity) instanceof UserAccount_Fragment);

        // A new start reads the saved operator and opens the account fragment with the title set
        // by setActionBarTitleAccount.
        MainActivity dopo = avvia();
        assertTrue(schermata(dopo) instanceof UserAccount_Fragment);
        assertEquals("Il tuo account", dopo.getSupportActionBar().getTitle());

        // Esci removes the saved keys and returns home, and a further start shows the home
        // fragment as well.
        shadowOf(dopo).clickMenuItem(R.id.action_esci);
        idle();
        assertTrue(schermata(dopo) instanceof Home_Fragment);
        SharedPreferences sp = dopo.getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
        assertNull(sp.getString("operatore", null));
        assertTrue(schermata(avvia()) instanceof Home_Fragment);
    }

    @Test
    public void iliadGiaPreferitaNonRichiedeLaDomanda() {
        MainActivity activity = avvia();
        // The preference is saved after the start, and the search still finds it, so no
        // confirmation dialog appears.
        preferenze("iliad", null, null);
        cerca(activity, "iliad");
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(schermata(activity) instanceof UserAccount_Fragment);
    }

    @Test
    public void coopApreIlLoginConTastieraEPasswordEGliAltriOperatoriNonSonoSupportati() {
        MainActivity activity = avvia();
        // The login operator opens a dialog: imgSwit turns the number field to text input with a
        // toast, and imgEye removes the password masking.
        cerca(activity, "CoopVoce");
        Dialog dialogo = ShadowDialog.getLatestDialog();
        EditText etUser = dialogo.findViewById(R.id.etUser);
        dialogo.findViewById(R.id.imgSwit).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, etUser.getInputType());
        assertEquals("Tastiera in modalità testuale", ShadowToast.getTextOfLatestToast());
        dialogo.findViewById(R.id.imgEye).performClick();
        assertNull(((EditText) dialogo.findViewById(R.id.etPass)).getTransformationMethod());

        // An operator with no handling only shows a toast and leaves the home fragment in place.
        cerca(activity, "tim");
        assertEquals("Operatore non supportato", ShadowToast.getTextOfLatestToast());
        assertTrue(schermata(activity) instanceof Home_Fragment);
    }
}
