/*
 * Drives a home-screen widget that shows phone-plan figures scraped from a web account page. The
 * system delivers widget broadcasts to onReceive, onUpdate and onDeleted. onUpdate and onReceive
 * pick one of two layouts from the boolean preference "acquistato", and the paid layout both wires
 * its buttons and starts a fetch. Each fetch loads the account page in an off-screen WebView,
 * reads the body HTML through JavaScript, flattens it with Jsoup and cuts the figures out by fixed
 * label strings. The figures are pushed to every instance of this provider with a partial update
 * and saved in the default SharedPreferences, from which a later unusable page repaints the
 * widget.
 */
package com.brilebex.consumi4;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;

import org.jsoup.Jsoup;

public class WidgetProvider extends AppWidgetProvider {

	/**
	 * Action of the broadcast that the settings button sends back to this provider; onReceive
	 * compares it with the incoming action to start a manual refresh.
	 */
	private static final String ACTION_SETTINGS_CLICK = "com.brilebex.consumi4.action.SETTINGS_CLICK";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches the standard widget broadcasts to onUpdate, onDeleted,
		// onEnabled and onDisabled, so those run before the code below looks at the same intent.
		super.onReceive(context, intent);
		// Read on each broadcast, so a change of this preference takes effect on the next one; a
		// missing value counts as false and gives the unpaid layout.
		boolean acquistato = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("acquistato", false);
		
		Bundle extras = intent.getExtras();
		// A broadcast with no extras at all, like the settings-button broadcast built by
		// getPendingSelfIntent, skips straight to the action check below.
		if(extras!=null) {
			int mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			// Getting the instance of AppWidgetManager
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			
			// INVALID_APPWIDGET_ID is 0, so the test for an id above 0 filters out intents that
			// carry extras but no widget id; for a valid id exactly one of the two branches runs.
			if(mAppWidgetId>0 && acquistato==false){
				updateAppWidget_noacquisto(context, appWidgetManager, mAppWidgetId);
			}
			
			if(mAppWidgetId>0 && acquistato==true){
				updateAppWidget_siacquisto(context, appWidgetManager, mAppWidgetId);  
			}
			
			// Verifica Acquisti
			try {
            	// Reached for every broadcast with extras, even when the id was invalid; it runs
            	// GetPagante with the device identifier and waits on get() for its result, and an
            	// interruption or a failure inside the task is shown as a long toast and logged.
            	new GetPagante(context, this).execute(PseudoUniqueID(context)).get();
            } catch (InterruptedException e) {
    			Toast toast = Toast.makeText(context, "ERRORE: "+e.getMessage().toString(), Toast.LENGTH_LONG);
    			toast.show();
    			Log.e("ERRORE", e.getMessage().toString());
            	e.printStackTrace();
            } catch (ExecutionException e) {
            	Toast toast = Toast.makeText(context, "ERRORE: "+e.getMessage().toString(), Toast.LENGTH_LONG);
    			toast.show();
            	Log.e("ERRORE", e.getMessage().toString());
    			e.printStackTrace();
    		}
		}
		
		// Independent of the extras check above, so a settings click refreshes whatever the
		// purchase state; without a connected network the toast still shows but nothing is
		// fetched.
		if (ACTION_SETTINGS_CLICK.equals(intent.getAction())) {
			Toast toast = Toast.makeText(context, "Aggiornamento in corso", Toast.LENGTH_LONG);
			toast.show();
			if(isNetworkAvailable(context)){
				ottieni_dati1(context);
			}
		}

	}
			
			
	/**
	 * Swaps the whole layout of every instance to the paid or the unpaid one; as a full update
	 * with a bare RemoteViews it carries none of the click handlers that the updateAppWidget_
	 * methods set.
	 */
	public void check_acquisto(Context context, boolean acquisto){
		RemoteViews Remoteview; //Declare remote view object
        if(acquisto){
        	Remoteview = new RemoteViews(context.getPackageName(), R.layout.widget_datausage_layout);
        }else{
        	Remoteview = new RemoteViews(context.getPackageName(), R.layout.widget_datausage_layo);
        }
        
        //Update the widget view.                
        ComponentName me = new ComponentName(context, WidgetProvider.class); 
		AppWidgetManager.getInstance(context).updateAppWidget(me, Remoteview);
	}
	
	/**
	 * Builds a device identifier from the build properties: the digit "3" followed by one digit
	 * per field, each the field's length modulo 10, then a serial number. For example, a BOARD of
	 * 6 characters contributes 6 and a MODEL of 12 characters contributes 2. onReceive passes the
	 * result to GetPagante.
	 */
	public String PseudoUniqueID(Context activity) {     
	     String m_szDevIDShort = "3" +
	     Build.BOARD.length()%10+ Build.BRAND.length()%10 +     
	     Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +     
	     Build.DISPLAY.length()%10 + Build.HOST.length()%10 +     
	     Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +     
	     Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +     
	     Build.TAGS.length()%10 + Build.TYPE.length()%10 +     
	     Build.USER.length()%10; //13 digits 
	     
	     //From Android 9 the serial number needs getSerial and the READ_PHONE_STATE permission.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                         ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                                         == PackageManager.PERMISSION_GRANTED){
                 m_szDevIDShort = m_szDevIDShort+Build.getSerial();
         }else if (Build.SERIAL != null){
                 m_szDevIDShort = m_szDevIDShort+Build.SERIAL;
         }
		
		// When neither branch above applies, the result is just the 14-character prefix: "3" plus
		// the 13 field digits.
		return m_szDevIDShort;
	}
	
	@SuppressWarnings("deprecation")
	@Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        final int N = appWidgetIds.length;

        for (int i=0; i<N; i++) {
            // One toast per removed id, so removing two instances in one broadcast shows "Widget
            // cancellato" twice.
            Toast toast = Toast.makeText(context, "Widget cancellato", Toast.LENGTH_LONG);
            toast.show();
        }
    }
	
	@Override
	public void onDisabled(Context context) {
		
	}

	@Override
	public void onEnabled(Context context) {
		
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Read once and applied to every id in the batch, so all instances in one update get the
		// same layout.
		boolean acquistato = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("acquistato", false);
		
		final int N = appWidgetIds.length;

		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];
			if(acquistato){
				// Each paid instance starts its own fetch through updateAppWidget_siacquisto, so a
				// batch of three ids loads the account page three times.
				updateAppWidget_siacquisto(context, appWidgetManager, appWidgetId);
			} else {
				updateAppWidget_noacquisto(context, appWidgetManager, appWidgetId);	
			}
         }  
	}
	
	/**
	 * Manual refresh started by the settings button: it loads the account page in a fresh WebView
	 * and, once loading finishes, parses the page and updates every instance. It works like
	 * ottieni_dati2 but is an instance method, and only its toast wording differs.
	 */
	public void ottieni_dati1(Context context) {
		
		final Context mcontext = context;
		
		// Never attached to a window; it only runs the page and its scripts so the body HTML can
		// be read back.
		final WebView webView = new WebView(mcontext);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		  
		CookieSyncManager.createInstance(mcontext);
		CookieManager cookieManager = CookieManager.getInstance();
		// Removes all WebView cookies before each load, so every fetch starts without a previous
		// session.
		cookieManager.removeAllCookie();

			webView.setWebViewClient(new WebViewClient() {

				 // Each call evaluates the script again; the URL check in the callback ignores any
				 // result unless the WebView is on the account page.
				 public void onPageFinished(WebView itemWebView, String url)
				 {
						 // Do your task when loading fininshed. 
						 
					 itemWebView.clearCache(true);
					 
					 // The script returns the body's innerHTML, and evaluateJavascript hands it to
					 // the callback JSON-encoded, as a quoted and escaped string literal or as
					 // null.
					 webView.evaluateJavascript(
			                 "(function(){ return (document.getElementsByTagName('body')[0].innerHTML); })()",
			          new ValueCallback<String>() {
			        @Override
			    public void onReceiveValue(String value) {
			        // nextString below undoes the JSON escaping and turns the quoted literal back
			        // into the raw HTML.
			        JsonReader reader = new JsonReader(new StringReader(value));
			        // Must set lenient to parse single values
			        reader.setLenient(true);

			        // Any result taken while the WebView is on another address, such as after a
			        // redirect, is dropped and the widget stays as it was.
			        if(value != null  && webView.getUrl().equals("https://www.iliad.it/account/")){
			            try {
							// A JavaScript null arrives as the token NULL and is skipped, as is
							// any result that is not a string.
							if(reader.peek() != JsonToken.NULL) {
							    if (reader.peek() == JsonToken.STRING) {
							        String msg = reader.nextString();
							        if(msg != null) {
							        	// Apostrophes and '#' are removed only from the copy
							        	// handed to Jsoup; the presence test on the next line
							        	// still searches the unstripped HTML in msg.
							        	String result2 = msg.replace("'","");
							            result2 = result2.replace("#","");
							       
							            // The renewal sentence marks a page with the account
							            // figures; it must be found past index 0, and otherwise
							            // the else branch repaints the saved figures and asks for
							            // mobile data.
							            if(msg.indexOf("La tua offerta iliad si rinnover")>0){
							            	msg = html2text(result2);
							            	//Estrai i dati
							            	String numerotelefono = msg.substring(msg.indexOf("Numero: ")+8,msg.indexOf("Numero: ")+20);
							            	// From here msg starts right after "Credito : " (10
							            	// characters), so every later indexOf searches only
							            	// the text after the credit label.
							            	msg = msg.substring(msg.indexOf("Credito : ")+10);
							            	// The credit runs from the start of the cut text up to
							            	// and including the first euro sign.
							            	String credito = msg.substring(0,msg.indexOf("€")+1);
							            	// 49 is the length of the renewal sentence before the
							            	// date, so rinnovo is the 10 characters that follow
							            	// it.
							            	String rinnovo = msg.substring(msg.indexOf("La tua offerta iliad si rinnoverà alle 00:00 del ")+49,msg.indexOf("La tua offerta iliad si rinnoverà alle 00:00 del ")+59);
							            	// The call figure is everything between "Chiamate: "
							            	// (10 characters) and "Consumi voce: ". A bad index
							            	// makes substring throw; the catch below then leaves
							            	// the widget and the saved figures as they were.
							            	String chiamate = msg.substring(msg.indexOf("Chiamate: ")+10,msg.indexOf("Consumi voce: "));
							            	// The text is cut again after "Chiamate " (9
							            	// characters, no colon), and the SMS count is whatever
							            	// precedes the next "SMS".
							            	msg = msg.substring(msg.indexOf("Chiamate ")+9);
							            	String sms = msg.substring(0,msg.indexOf("SMS"));
							            	// The data figure starts six characters past the first
							            	// euro sign of the remaining text and ends at "Consumi
							            	// Dati:".
							            	String giga = msg.substring(msg.indexOf("€")+6,msg.indexOf("Consumi Dati:"));
							            	
							            	//Imposta i dati nel widget
							            	RemoteViews Remoteview; //Declare remote view object
									        
								        	Remoteview = new RemoteViews(mcontext.getPackageName(), R.layout.widget_datausage_layout);
								        	
								        	//Update the widget view.                
									        ComponentName me = new ComponentName(mcontext, WidgetProvider.class); 
									        Remoteview.setTextViewText(R.id.textCellphone, numerotelefono);
									        Remoteview.setTextViewText(R.id.textCredit, credito);
									        Remoteview.setTextViewText(R.id.textRenewDate, "Rinnovo: "+rinnovo);
									        Remoteview.setTextViewText(R.id.textCalls, "Voce: "+chiamate);
									        Remoteview.setTextViewText(R.id.textSms, sms+"SMS");
									        Remoteview.setTextViewText(R.id.textInternet, giga);
									        
									        Calendar calendar = Calendar.getInstance();
									        int hour24hrs = calendar.get(Calendar.HOUR_OF_DAY);
									        int minutes = calendar.get(Calendar.MINUTE);
									        String minuti = minutes+"";
									        // Minutes are padded to two digits and hours are not,
									        // so 9:05 shows as "agg: 9:05" and 14:30 as "agg:
									        // 14:30".
									        if(minuti.length()==1){ minuti="0"+minuti; }
									        Remoteview.setTextViewText(R.id.textUpdate, "agg: "+hour24hrs+":"+minuti);
									        
									      //Salvare i dati in memoria
									        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
									        // Each value is stored with the same prefix and suffix
									        // shown in the widget, so the else branch can put the
									        // strings back unchanged; each putString commits on
									        // its own and synchronously.
									        sharedPrefs.edit().putString("textCellphone", numerotelefono).commit();
									        sharedPrefs.edit().putString("textCredit", credito).commit();
									        sharedPrefs.edit().putString("textRenewDate", "Rinnovo: "+rinnovo).commit();
									        sharedPrefs.edit().putString("textCalls", "Voce: "+chiamate).commit();
									        sharedPrefs.edit().putString("textSms", sms+"SMS").commit();
									        sharedPrefs.edit().putString("textInternet", giga).commit();
									        sharedPrefs.edit().putString("textUpdate", "agg: "+hour24hrs+":"+minuti).commit();
									        
									        // This adds the figures to every instance of this
									        // provider and keeps their click handlers.
									        AppWidgetManager.getInstance(mcontext).partiallyUpdateAppWidget(AppWidgetManager.getInstance(mcontext).getAppWidgetIds(me), Remoteview); 
							            }else{
							            	// Reached when the loaded page lacks the renewal
							            	// sentence: the widget is repainted from the last
							            	// saved figures, which are empty strings before any
							            	// successful fetch, and the toast asks for a retry on
							            	// mobile data with Wi-Fi off.
							            	RemoteViews Remoteview; //Declare remote view object
									        
								        	Remoteview = new RemoteViews(mcontext.getPackageName(), R.layout.widget_datausage_layout);
								        	
								        	//Update the widget view.                
									        ComponentName me = new ComponentName(mcontext, WidgetProvider.class);
									        
									        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
									        Remoteview.setTextViewText(R.id.textCellphone, sharedPrefs.getString("textCellphone", ""));
									        Remoteview.setTextViewText(R.id.textCredit, sharedPrefs.getString("textCredit", ""));
									        Remoteview.setTextViewText(R.id.textRenewDate, sharedPrefs.getString("textRenewDate", ""));
									        Remoteview.setTextViewText(R.id.textCalls, sharedPrefs.getString("textCalls", ""));
									        Remoteview.setTextViewText(R.id.textSms, sharedPrefs.getString("textSms", ""));
									        Remoteview.setTextViewText(R.id.textInternet, sharedPrefs.getString("textInternet", ""));
									        Remoteview.setTextViewText(R.id.textUpdate, sharedPrefs.getString("textUpdate", ""));
									        
									        AppWidgetManager.getInstance(mcontext).partiallyUpdateAppWidget(AppWidgetManager.getInstance(mcontext).getAppWidgetIds(me), Remoteview);
							            	
							            	Toast toast = Toast.makeText(mcontext, "Per l"+String.valueOf((char) 39)+"operatore Iliad è necessaria una connessione dati attiva per il login automatico.\nRiprova con Wifi disattivato e connessione dati attiva.", Toast.LENGTH_LONG);
							            	toast.show();
								        }
							        }
							    }
							}
	
			            } catch (IOException | StringIndexOutOfBoundsException e) {
			                // Logged only. Every substring runs before any view or preference is
			                // written, so a failed cut never leaves only some of the figures
			                // updated.
			                Log.e("TAG1", "MainActivity: IOException", e);
			            } finally
			            {
			                try
			                {
			                    // Runs whenever the try block was entered, whether parsing
			                    // succeeded or threw.
			                    reader.close();
			                }
			                catch (IOException e)
			                {
			                    Log.e("TAG2", "MainActivity: IOException", e);
			                }
			            }
			        }
			    }
			          });
					 
				 }
			 });
			
			 // loadUrl returns at once; the parsing above runs later in onPageFinished and the
			 // script callback, after ottieni_dati1 has returned.
			 webView.loadUrl("https://www.iliad.it/account/");
	}
	
	/**
	 * Static copy of ottieni_dati1 that lets the static updateAppWidget_siacquisto start a fetch;
	 * parsing, saving and the fallback repaint are the same, so a change to one belongs in the
	 * other too.
	 */
	public static void ottieni_dati2(Context context) {
		
		final Context mcontext = context;
		
		final WebView webView = new WebView(mcontext);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		  
		CookieSyncManager.createInstance(mcontext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

			webView.setWebViewClient(new WebViewClient() {

				 public void onPageFinished(WebView itemWebView, String url)
				 {
						 // Do your task when loading fininshed. 
						 
					 itemWebView.clearCache(true);
					 
					 webView.evaluateJavascript(
			                 "(function(){ return (document.getElementsByTagName('body')[0].innerHTML); })()",
			          new ValueCallback<String>() {
			        @Override
			    public void onReceiveValue(String value) {
			        JsonReader reader = new JsonReader(new StringReader(value));
			        // Must set lenient to parse single values
			        reader.setLenient(true);

			        // As in ottieni_dati1, only a result read while the WebView is on the account
			        // page is parsed.
			        if(value != null  && webView.getUrl().equals("https://www.iliad.it/account/")){
			            try {
							if(reader.peek() != JsonToken.NULL) {
							    if (reader.peek() == JsonToken.STRING) {
							        String msg = reader.nextString();
							        if(msg != null) {
							        	String result2 = msg.replace("'","");
							            result2 = result2.replace("#","");
							       
							            if(msg.indexOf("La tua offerta iliad si rinnover")>0){
							            	msg = html2text(result2);
							            	//Estrai i dati
							            	String numerotelefono = msg.substring(msg.indexOf("Numero: ")+8,msg.indexOf("Numero: ")+20);
							            	msg = msg.substring(msg.indexOf("Credito : ")+10);
							            	String credito = msg.substring(0,msg.indexOf("€")+1);
							            	String rinnovo = msg.substring(msg.indexOf("La tua offerta iliad si rinnoverà alle 00:00 del ")+49,msg.indexOf("La tua offerta iliad si rinnoverà alle 00:00 del ")+59);
							            	String chiamate = msg.substring(msg.indexOf("Chiamate: ")+10,msg.indexOf("Consumi voce: "));
							            	msg = msg.substring(msg.indexOf("Chiamate ")+9);
							            	String sms = msg.substring(0,msg.indexOf("SMS"));
							            	String giga = msg.substring(msg.indexOf("€")+6,msg.indexOf("Consumi Dati:"));
							            	
							            	//Imposta i dati nel widget
							            	RemoteViews Remoteview; //Declare remote view object
									        
								        	Remoteview = new RemoteViews(mcontext.getPackageName(), R.layout.widget_datausage_layout);
								        	
								        	//Update the widget view.                
									        ComponentName me = new ComponentName(mcontext, WidgetProvider.class); 
									        Remoteview.setTextViewText(R.id.textCellphone, numerotelefono);
									        Remoteview.setTextViewText(R.id.textCredit, credito);
									        Remoteview.setTextViewText(R.id.textRenewDate, "Rinnovo: "+rinnovo);
									        Remoteview.setTextViewText(R.id.textCalls, "Voce: "+chiamate);
									        Remoteview.setTextViewText(R.id.textSms, sms+"SMS");
									        Remoteview.setTextViewText(R.id.textInternet, giga);
									        
									        Calendar calendar = Calendar.getInstance();
									        int hour24hrs = calendar.get(Calendar.HOUR_OF_DAY);
									        int minutes = calendar.get(Calendar.MINUTE);
									        String minuti = minutes+"";
									        if(minuti.length()==1){ minuti="0"+minuti; }
									        Remoteview.setTextViewText(R.id.textUpdate, "agg: "+hour24hrs+":"+minuti);
									        
									      //Salvare i dati in memoria
									        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
									        sharedPrefs.edit().putString("textCellphone", numerotelefono).commit();
									        sharedPrefs.edit().putString("textCredit", credito).commit();
									        sharedPrefs.edit().putString("textRenewDate", "Rinnovo: "+rinnovo).commit();
									        sharedPrefs.edit().putString("textCalls", "Voce: "+chiamate).commit();
									        sharedPrefs.edit().putString("textSms", sms+"SMS").commit();
									        sharedPrefs.edit().putString("textInternet", giga).commit();
									        sharedPrefs.edit().putString("textUpdate", "agg: "+hour24hrs+":"+minuti).commit();
									        
									        // Updates every instance, not only the id that
									        // updateAppWidget_siacquisto was called for.
									        AppWidgetManager.getInstance(mcontext).partiallyUpdateAppWidget(AppWidgetManager.getInstance(mcontext).getAppWidgetIds(me), Remoteview); 
							            }else{
							            	RemoteViews Remoteview; //Declare remote view object
									        
								        	Remoteview = new RemoteViews(mcontext.getPackageName(), R.layout.widget_datausage_layout);
								        	
								        	//Update the widget view.                
									        ComponentName me = new ComponentName(mcontext, WidgetProvider.class);
									        
									        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
									        Remoteview.setTextViewText(R.id.textCellphone, sharedPrefs.getString("textCellphone", ""));
									        Remoteview.setTextViewText(R.id.textCredit, sharedPrefs.getString("textCredit", ""));
									        Remoteview.setTextViewText(R.id.textRenewDate, sharedPrefs.getString("textRenewDate", ""));
									        Remoteview.setTextViewText(R.id.textCalls, sharedPrefs.getString("textCalls", ""));
									        Remoteview.setTextViewText(R.id.textSms, sharedPrefs.getString("textSms", ""));
									        Remoteview.setTextViewText(R.id.textInternet, sharedPrefs.getString("textInternet", ""));
									        Remoteview.setTextViewText(R.id.textUpdate, sharedPrefs.getString("textUpdate", ""));
									        
									        AppWidgetManager.getInstance(mcontext).partiallyUpdateAppWidget(AppWidgetManager.getInstance(mcontext).getAppWidgetIds(me), Remoteview);
							            	
							            	Toast toast = Toast.makeText(mcontext, "Per l"+String.valueOf((char) 39)+"operatore Iliad è necessario una connessione dati attiva per il login automatico.\nRiprova con Wifi disattivato e connessione dati attiva.", Toast.LENGTH_LONG);
							            	toast.show();
								        }
							        }
							    }
							}
	
			            } catch (IOException | StringIndexOutOfBoundsException e) {
			                Log.e("TAG1", "MainActivity: IOException", e);
			            } finally
			            {
			                try
			                {
			                    reader.close();
			                }
			                catch (IOException e)
			                {
			                    Log.e("TAG2", "MainActivity: IOException", e);
			                }
			            }
			        }
			    }
			          });
					 
				 }
			 });
			
			 // Asynchronous, so the full update at the end of updateAppWidget_siacquisto is
			 // applied before these figures arrive.
			 webView.loadUrl("https://www.iliad.it/account/");
	}
	
	public static String html2text(String html) {	      
         // Jsoup's text() returns the visible text of the whole document with runs of whitespace
         // collapsed to single spaces, so the label searches in the fetch callbacks run on one
         // line of plain text.
         return Jsoup.parse(html).text();
     }
	
	public boolean isNetworkAvailable(Context cont) {
        ConnectivityManager cm = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

	/**
	 * Builds a broadcast to this provider with only an action set. Request code 0 and no flags
	 * give every caller the same PendingIntent for a given action, and since the broadcast carries
	 * no widget id, onReceive sees no extras.
	 */
	public static PendingIntent getPendingSelfIntent(Context context, String action) {
		Intent intent = new Intent(context, WidgetProvider.class);   
		intent.setAction(action);                                    
		return PendingIntent.getBroadcast(context, 0, intent, 0);    
	}
	
	
	/**
	 * Unpaid layout: taps on both RelativeLayout01 and switch_button open MainActivity with the
	 * widget id and "dialogoCerca" set to "si".
	 */
	public static void updateAppWidget_noacquisto(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_datausage_layo);
        
		Intent configIntent = new Intent(context, MainActivity.class);                  
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId); //Identify the particular widget you want to update                     
        configIntent.putExtra("dialogoCerca", "si");
        configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The widget id is the request code, so each instance keeps its own PendingIntent; intents
        // that differ only in extras would otherwise share one. FLAG_UPDATE_CURRENT refreshes the
        // extras on each call.
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.RelativeLayout01, configPendingIntent);
        updateViews.setOnClickPendingIntent(R.id.switch_button, configPendingIntent); 
        
		appWidgetManager.updateAppWidget(appWidgetId, updateViews);
	}
	
	
	/**
	 * Paid layout: a tap on general_layout opens MainActivity with the widget id, btnSettings
	 * sends ACTION_SETTINGS_CLICK back to onReceive, and a fetch of the account figures is
	 * started.
	 */
	public static void updateAppWidget_siacquisto(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
			// Construct the RemoteViews object
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_datausage_layout);
			
			//update Application intent
			Intent configIntent = new Intent(context, MainActivity.class);                  
	        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId); //Identify the particular widget you want to update                     
	        configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	        PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        updateViews.setOnClickPendingIntent(R.id.general_layout, configPendingIntent); 
			
	      //Set Listener 
	        updateViews.setOnClickPendingIntent(R.id.btnSettings, getPendingSelfIntent(context, ACTION_SETTINGS_CLICK));
	        
	       //Scarica i dati dalla pagina account e aggiorna i campi del widget
	        ottieni_dati2(context);
	        
			// This full update replaces the instance's views with the layout and click handlers
			// above; because it lands before the fetch completes, the later partial update adds
			// the figures on top without wiping the handlers.
			appWidgetManager.updateAppWidget(appWidgetId, updateViews);
			
	}

}
