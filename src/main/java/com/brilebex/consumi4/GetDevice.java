/*
 * Reports a purchase code to a remote endpoint off the UI thread and records the outcome.
 * doInBackground sends params[0] as the query value and gathers the reply into one string, or null
 * if the request fails. onPostExecute then runs on the UI thread: it shows a dialog on the
 * MainActivity, stores the shared preference flag acquistato and, only on success, asks the
 * activity to refresh its widget.
 */
package com.brilebex.consumi4;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class GetDevice extends AsyncTask<String, Integer, String> {


	private MainActivity mContext;
	/**
	 * Stays null unless the full reply was read, so any caught exception reaches onPostExecute as
	 * null.
	 */
	private String responso=null;

	public GetDevice (MainActivity context) {
        this.mContext = context;
	}

    /**
     * Shows a non-cancelable dialog whose only button dismisses it, with valore as its text.
     */
    public void Dialogo(String valore) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle("Acquisto IN-APP")
                .setMessage(valore)
                .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(R.drawable.info);
        final AlertDialog alert = builder.create();
        alert.show();
        // The size is set after show has run, so that the dialog wraps its content.
        alert.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }


	@Override
	protected String doInBackground(String... params) {
		URL url;
		BufferedReader in;

		try {
			// params[0] must be given; it is UTF-8 encoded so spaces or ampersands in the code
			// cannot break the query.
			url = new URL("https://www.widgetserver.example/admin/ans/consumi3app/insert.php?c=" + URLEncoder.encode(params[0], "UTF-8"));
            in = new BufferedReader(new InputStreamReader(url.openStream()));
			// readLine drops line ends, so lines are joined with no separator: a reply of ok
			// followed by a newline becomes exactly ok.
			String line = "";

			//Dichiariamo lo StringBuilder
	        StringBuilder builder = new StringBuilder(100);

	        //Quindi inizziamo a leggere la pagina caricata riga per riga
			while ((line = in.readLine()) != null){
				//Carica le righe nello StringBuilder
				builder.append(line);
			}

	        //Carica il contenuto dello StringBuilder in responso
	        responso = builder.toString();

			//Chiudiamo la connessione
			in.close();

		} catch (MalformedURLException e) {
			//URL non valido, generata eccezione
		} catch (IOException e) {
			//Impossibile leggere questo file, generata eccezione
		}

		return responso;
	}


	@Override
	protected void onPreExecute() {

	}

	protected void onProgressUpdate() {

	}



	@Override
	protected void onPostExecute(String result) {
        Log.e("RESPONSO ACQUISTO", String.valueOf(result));

        // The match is exact and case-sensitive; a null, empty, OK or padded reply takes the error
        // branch.
        if (result!=null && result.equals("ok")) {

            Dialogo("Il tuo acquisto si è concluso con successo.\nIl Widget è attivo per un anno.\nGrazie per il supporto");
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // commit writes synchronously, so the flag is stored before aggiornaWidget runs.
            mPrefs.edit().putBoolean("acquistato", true).commit();
            mContext.aggiornaWidget();

        } else {
            Dialogo("Si è verificato un errore nel tuo acquisto\nContattaci per ulteriori informazioni.");
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            mPrefs.edit().putBoolean("acquistato", false).commit();

        }

		super.onPostExecute(result);
	}



}
