/*
 * Logs in to the operator's customer area with the given number and password in the background,
 * reads the dati-conto block from the account page using the login's cookies, and shows the result
 * in the caller's WebView. On success, on a missing block and on an IOException, doInBackground
 * yields an HTML fragment, either the block or a message, so onPostExecute just wraps and loads
 * it.
 */
package com.brilebex.consumi4.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import com.brilebex.consumi4.R;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.IOException;

public class Download extends AsyncTask<String, Integer, String> {


	/**
	 * The view containing R.id.webview; it is only touched in onPostExecute, on the main thread.
	 */
	private View mView;
	private String user;
	private String pass;
	private String responso=null;

	public Download (Context context, View view, String user, String pass) {
        this.mView = view;
        this.user = user;
        this.pass = pass;
	}

	@Override
	protected String doInBackground(String... params) {
		// Indirizzo dell'area clienti, impostabile con la proprietà coopvoce.url
		String sito = System.getProperty("coopvoce.url", "https://www.coopvoce.it");

		try {
			//Login con numero e password
			Connection.Response login = Jsoup.connect(sito + "/login")
					.data("user", user).data("pass", pass)
					.method(Connection.Method.POST).execute();

			//Pagina del conto con la sessione del login
			Element dati = Jsoup.connect(sito + "/area-clienti").cookies(login.cookies()).get().getElementById("dati-conto");

			// A page without the dati-conto element is taken as a rejected login.
			if (dati != null) {
				responso = dati.outerHtml();
			} else {
				responso = "<p>Accesso negato: numero o password non corretti.</p>";
			}

		} catch (IOException e) {
			//Impossibile leggere il sito, generata eccezione
			responso = "<p>Impossibile leggere il sito CoopVoce. Riprova più tardi.</p>";
		}

		return responso;
	}


	@Override
	protected void onPostExecute(String result) {
		WebView webView = (WebView) mView.findViewById(R.id.webview);
		// Wraps the fragment in html and body tags and loads it with a null base URL and UTF-8
		// encoding.
		webView.loadDataWithBaseURL(null, "<html><body>" + result + "</body></html>", "text/html", "utf-8", null);

		super.onPostExecute(result);
	}



}
