/*
 * Asks a remote endpoint whether the code in params[0] is still valid and passes the answer to the
 * widget provider. doInBackground fetches the reply as one string, or null on failure.
 * onPostExecute maps si to true and any other reply to false, stores that in the shared preference
 * flag acquistato, then calls check_acquisto on the WidgetProvider with the same value.
 */
package com.brilebex.consumi4;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

class GetPagante extends AsyncTask<String, Integer, String> {


	private Context mContext;
	/**
	 * Null until the whole reply has been read; a caught MalformedURLException or IOException
	 * leaves it null.
	 */
	private String responso=null;
    private WidgetProvider widgetProvider;

	public GetPagante (Context context, WidgetProvider widgetProvider1) {
        this.mContext = context;
        this.widgetProvider = widgetProvider1;

	}

	@Override
	protected String doInBackground(String... params) {
		URL url;
		BufferedReader in;

		try {
			// params[0] is required and is UTF-8 encoded into the query string.
			url = new URL("https://www.widgetserver.example/admin/ans/consumi3app/valuta.php?c=" + URLEncoder.encode(params[0], "UTF-8"));
            in = new BufferedReader(new InputStreamReader(url.openStream()));
			// Lines are concatenated without separators because readLine strips line ends.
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
        Log.e("RESPONSO VALIDITA", String.valueOf(result));

        // Exact, case-sensitive match; a null reply counts as not paid.
        if (result!=null && result.equals("si")) {

            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The flag is committed before check_acquisto, so both hold the same value.
            mPrefs.edit().putBoolean("acquistato", true).commit();
            widgetProvider.check_acquisto(mContext, true);

        } else {
            // sc is the only reply that also shows a toast, saying the yearly fee has expired;
            // null and other replies switch the flag off silently.
            if (result!=null && result.equals("sc")) {
                Toast toast=Toast.makeText(mContext, "La quota annuale del widget è scaduta.", Toast.LENGTH_LONG);
                toast.show();
            }
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            mPrefs.edit().putBoolean("acquistato", false).commit();
            widgetProvider.check_acquisto(mContext, false);
        }


		super.onPostExecute(result);
	}



}
