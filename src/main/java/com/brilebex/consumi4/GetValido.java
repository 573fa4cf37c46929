package com.brilebex.consumi4;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class GetValido extends AsyncTask<String, Integer, String> {


	private String attivapub ="1";
    private String inter = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private Context mContext;
    private MainActivity mActivity;

	public GetValido (Context context) {
        this.mContext = context;
        this.mActivity = (MainActivity)context;
	}

	@Override
	protected String doInBackground(String... params) {
		URL url, url2;
		BufferedReader in, in2;

		try {
			url = new URL("http://www.widgetserver.example/admin/ans/consumi3app/attivapub.txt");
            in = new BufferedReader(new InputStreamReader(url.openStream()));
			String line = "";

			//Dichiariamo lo StringBuilder
	        StringBuilder builder = new StringBuilder(100);

	        //Quindi inizziamo a leggere la pagina caricata riga per riga
			while ((line = in.readLine()) != null){
				//Carica le righe nello StringBuilder
				builder.append(line);
			}

	        //Carica il contenuto dello StringBuilder in attivapub
	        attivapub = builder.toString();

			//Chiudiamo la connessione
			in.close();

		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
        try {
            url2 = new URL("http://www.widgetserver.example/admin/ans/consumi3app/adsopra.txt");
            in2 = new BufferedReader(new InputStreamReader(url2.openStream()));
            String line2="";
            //Dichiariamo lo StringBuilder
            StringBuilder builder2 = new StringBuilder(100);

            //inizziamo a leggere la pagina caricata riga per riga
            while ((line2 = in2.readLine()) != null){
                builder2.append(line2);
            }
            //Carica il contenuto dello StringBuilder in inter
            inter = builder2.toString();

            in2.close();

        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
		return inter;
	}


	@Override
	protected void onPreExecute() {

	}

	protected void onProgressUpdate() {

	}



	@Override
	protected void onPostExecute(String result) {
        if (attivapub.equals("0")) {
            mActivity.pubblicita();
        }
        if (attivapub.equals("2")) {
            mActivity.pubblicita2(inter);
        }
            mActivity.aggiornaWidget();

		super.onPostExecute(result);
	}



}
