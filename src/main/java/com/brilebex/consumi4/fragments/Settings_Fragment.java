/*
 * Shows the settings screen: a web view renders a description string as justified HTML, and a
 * button opens an info dialog. Confirming that dialog calls installWidget. On API 26 or later,
 * when the launcher supports it, installWidget asks AppWidgetManager to pin WidgetProvider's
 * widget and passes a broadcast PendingIntent that carries a WIDGET_AUTO extra. Otherwise a toast
 * tells the user to add the widget by hand.
 */
package com.brilebex.consumi4.fragments;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.brilebex.consumi4.R;
import com.brilebex.consumi4.WidgetProvider;

public class Settings_Fragment extends Fragment {

	public Settings_Fragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needed so onPrepareOptionsMenu below runs for this fragment.
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.setting_fragment, container, false);
		
		Button button = (Button) rootView.findViewById(R.id.button1);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {DialogoWidget();}
        });
        
        WebView txtWidget = (WebView) rootView.findViewById(R.id.txtWidget);
        // Newlines in the string resource become <br> because HTML collapses raw line breaks; the
        // text is then wrapped in a styled paragraph and loaded inline as UTF-8.
        String txt_pag1 = getResources().getString(R.string.desc_widg).replace("\n", "<br>");
        txtWidget.loadData("<html><body><p align='justify' style='color:#4A2500;'>"+ txt_pag1 +"</p></body></Html>", "text/html", "utf-8");

		return rootView;
	}
	
	@TargetApi(Build.VERSION_CODES.O)
	public void installWidget() {
		// Questo vale dalla API 26 (Android 8) in poi
		AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(getActivity());
		ComponentName myProvider = new ComponentName(getActivity().getApplicationContext(), WidgetProvider.class);
		// Both conditions are required: pinning needs API 26, and even then the launcher may not
		// support it. Short-circuit evaluation keeps isRequestPinAppWidgetSupported from being
		// called below API 26.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mAppWidgetManager.isRequestPinAppWidgetSupported()) {
			// Parametri aggiuntivi passati al widget
			Intent pinnedWidgetCallbackIntent = new Intent(getActivity().getApplicationContext(), WidgetProvider.class);
			// The extra travels in the callback intent, which the system broadcasts to
			// WidgetProvider through the PendingIntent once the widget is pinned.
			Bundle mBundle = new Bundle(); mBundle.putString("WIDGET_AUTO", "SI"); pinnedWidgetCallbackIntent.putExtras(mBundle);
			// Crea il pending intent
			PendingIntent successCallback = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, pinnedWidgetCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Chiedi di installare il widget
			mAppWidgetManager. requestPinAppWidget(myProvider, null, successCallback);
		} else {
			// Installazione automatica non supportata
			Toast.makeText(getActivity(), "Installazione automatica non supportata. " +
					"Potete installare il widget manualmente dalla schermata home del dispositivo.",
					Toast.LENGTH_LONG).show();
		}
	}
	
	public void DialogoWidget() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false)
			.setTitle("Info Widget").setMessage("Se questa procedura di installazione automatica del widget non fosse supportata dal vostro dispositivo " +
				"(per esempio se avete una versione Android inferiore alla 8) potete comunque installare il widget manualmente dalla schermata home.")
			.setPositiveButton(R.string.capito, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The pin request or fallback toast comes from this button; since the dialog
					// is not cancelable, it is the only way to close the dialog.
					installWidget();
					dialog.dismiss();
				}
			})
			.setIcon(R.drawable.info);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item1 = menu.findItem(R.id.action_aggiorna);
		// Same menu hiding as on the home screen: action_aggiorna and action_esci are hidden
		// directly, action_supporto only if present.
		item1.setVisible(false);
		MenuItem item2 = menu.findItem(R.id.action_esci);
		item2.setVisible(false);
		MenuItem item3 = menu.findItem(R.id.action_supporto);
		if(item3!=null) {
			item3.setVisible(false); //se esiste lo nasconde
		}
	}
}
