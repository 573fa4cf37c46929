/*
 * Serves as the start screen, where the user types an operator name into a search box and submits
 * it. The submitted query is matched, ignoring case, against two operator keywords: the first
 * opens the account screen directly or after a favourites dialog, and the second opens a login
 * dialog. The "Preferenze" shared preferences hold the saved operator and, for the second
 * operator, the user and password, and both the search handler and the dialogs read and write
 * them. The login dialogs prefill their fields from those preferences and pass the typed values to
 * the next screen as fragment arguments.
 */
package com.brilebex.consumi4.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilebex.consumi4.MainActivity;
import com.brilebex.consumi4.R;

import java.util.Locale;

public class Home_Fragment extends Fragment {

	/**
	 * Shared by every login dialog built here; the eye icon listener reads it to choose which way
	 * to toggle, so it has to match the current masking of the password field.
	 */
	public boolean isShowPassword = false;

	public Home_Fragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.home_fragment, container,
				false);
		// Without this, onPrepareOptionsMenu below is not called for this fragment and the
		// activity's menu items stay visible.
		setHasOptionsMenu(true);

		final SearchView searchView = (SearchView) rootView
				.findViewById(R.id.searchView);
		searchView.setQueryHint("Cerca operatore");
		searchView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				searchView
						.setQuery(searchView.getQuery(), true); // submit the current query
			}
		});
		// Only submission does work; onQueryTextChange returns false, so typing alone triggers
		// nothing here.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {

				String firstWord = "iliad";
				String secondWord = "coop";
				// Matching is by substring in the default locale, so any query that merely
				// contains a keyword matches; the first keyword is tested first, so a query
				// containing both takes this branch.
				if (query.toLowerCase(Locale.getDefault()).contains(firstWord.toLowerCase(Locale.getDefault()))) {

					// Closes the soft keyboard before the screen changes or a dialog appears.
					hideKeyboard(getActivity());

					SharedPreferences sp = getActivity()
							.getSharedPreferences("Preferenze",
									Context.MODE_PRIVATE);
					// A stored operator equal to the first keyword skips the favourites dialog and
					// goes straight to the account screen; null or any other value, including the
					// "no" that DialogoPreferiti can write, leads to the dialog.
					if (sp.getString("operatore", null) != null
							&& sp.getString("operatore", null)
									.equals("iliad")) {
						((MainActivity) getActivity()).setActionBarTitleAccount();
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						// Replaces whatever is in frame_container, tagging the new fragment
						// "UserAccount".
						ft.replace(R.id.frame_container,
								new UserAccount_Fragment(),
								"UserAccount");
						ft.commit();
					} else {
						DialogoPreferiti();
					}
				} else if (query.toLowerCase(Locale.getDefault()).contains(secondWord.toLowerCase(Locale.getDefault()))) {

					hideKeyboard(getActivity());

					DialogoCoop();
				} else {
					// Any query containing neither keyword ends here with a message and no change
					// of screen.
					Toast.makeText(getActivity(),
							"Operatore non supportato",
							Toast.LENGTH_LONG).show();
				}
				// Returning false leaves the SearchView free to run its own default submit
				// handling after this code.
				return false;
			}

			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		return rootView;
	}
	
	/**
	 * Static, so it needs only an activity. The focused view's window token selects the window
	 * whose input method is closed, and HIDE_NOT_ALWAYS leaves the keyboard up if it was shown
	 * with SHOW_FORCED. With no focused view nothing is hidden.
	 */
	public static void hideKeyboard(Activity activity) {
	    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // only if a view has focus:
	    View currentFocusedView = activity.getCurrentFocus();
	    if (currentFocusedView != null) {
	        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }        
	}
	
	/**
	 * Builds the same login dialog as DialogoCoop, but the given activity is used for inflation,
	 * toasts, the builder and setActionBarTitleAccount. Preferences, resources and the fragment
	 * manager still come from this fragment, so it must be attached when this runs and when the
	 * buttons are pressed.
	 */
	public void DialogoCoop2(final MainActivity mainActivity) {
		View dialogoView = View.inflate(mainActivity, R.layout.checkbox, null);
		final CheckBox checkBox = (CheckBox) dialogoView
				.findViewById(R.id.checkbox);
		checkBox.setText("Memorizza dati");
		final EditText etUser = (EditText) dialogoView.findViewById(R.id.etUser);
		final EditText etPass = (EditText) dialogoView.findViewById(R.id.etPass);

		final SharedPreferences sp = getActivity().getSharedPreferences(
				"Preferenze", Context.MODE_PRIVATE);
		// Each field is prefilled only when the stored operator is the second keyword, so values
		// saved under another operator never appear here.
		if (sp.getString("operatore", null) != null
				&& sp.getString("operatore", null).equals("coop")
				&& sp.getString("user", null) != null) {
			etUser.setText(sp.getString("user", null));
		}
		if (sp.getString("operatore", null) != null
				&& sp.getString("operatore", null).equals("coop")
				&& sp.getString("pass", null) != null) {
			etPass.setText(sp.getString("pass", null));
		}
		// The checkbox starts ticked only when user and password are both stored, matching the
		// state a ticked save leaves behind.
		if (sp.getString("operatore", null) != null
				&& sp.getString("operatore", null).equals("coop")
				&& sp.getString("user", null) != null
				&& sp.getString("pass", null) != null) {
			checkBox.setChecked(true);
		}

		final ImageView imgSwit = (ImageView) dialogoView.findViewById(R.id.imgSwit);
		imgSwit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Toggles the user field between phone and plain text input. Any type other than
				// exactly TYPE_CLASS_PHONE, including whatever the layout sets initially, switches
				// to phone on the first tap.
				if (etUser.getInputType() == InputType.TYPE_CLASS_PHONE) {
					etUser.setInputType(InputType.TYPE_CLASS_TEXT);
					imgSwit.setImageDrawable(getResources().getDrawable(R.drawable.swit2));
					Toast.makeText(mainActivity,
							"Tastiera in modalità testuale",
							Toast.LENGTH_SHORT).show();
				} else {
					etUser.setInputType(InputType.TYPE_CLASS_PHONE);
					imgSwit.setImageDrawable(getResources().getDrawable(R.drawable.swit));
					Toast.makeText(mainActivity,
							"Tastiera in modalità numerica",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		final ImageView imgEye = (ImageView) dialogoView.findViewById(R.id.imgEye);
		// Reset here because the field is shared with earlier dialogs, which may have left it
		// true.
		isShowPassword = false; // each dialog opens with the password hidden
		imgEye.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A null transformation method shows the text as typed, and a new
				// PasswordTransformationMethod masks it again; the icon is swapped to match each
				// state.
				if (isShowPassword) {
					etPass.setTransformationMethod(new PasswordTransformationMethod());
					imgEye.setImageDrawable(getResources().getDrawable(R.drawable.eye2));
					isShowPassword = false;
				} else {
					etPass.setTransformationMethod(null);
					imgEye.setImageDrawable(getResources().getDrawable(R.drawable.eye));
					isShowPassword = true;
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(
				mainActivity);
		// The dialog cannot be cancelled, so it closes only through its two buttons; the negative
		// button only dismisses and leaves preferences untouched.
		builder.setTitle("Dati Login CoopVoce")
				.setMessage("Social Login non supportato").setView(dialogoView)
				.setCancelable(false)
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
				})
				.setPositiveButton(R.string.continua, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								// A ticked box stores operator, user and password together. An
								// unticked box writes null to all three, which removes those keys,
								// so the next dialog opens empty and unticked.
								if (checkBox.isChecked()) {
									Editor Ed = sp.edit();
									Ed.putString("operatore", "coop");
									Ed.putString("user", etUser.getText().toString());
									Ed.putString("pass", etPass.getText().toString());
									// commit writes synchronously, so the stored values are in
									// place before the next screen is shown.
									Ed.commit();
									Toast.makeText(mainActivity, "Preferenza salvata",Toast.LENGTH_LONG).show();
								} else {
									Editor Ed = sp.edit();
									Ed.putString("operatore", null);
									Ed.putString("user", null);
									Ed.putString("pass", null);
									Ed.commit();
								}

								mainActivity.setActionBarTitleAccount();
								FragmentTransaction ft = getFragmentManager().beginTransaction();
								UserAccount_Fragment2 accountFragment = new UserAccount_Fragment2();
								// Credentials reach the account fragment from the fields
								// themselves, so they are passed even when the box is unticked and
								// nothing was saved.
								Bundle args = new Bundle();
								args.putString("user", etUser.getText().toString());
								args.putString("pass", etPass.getText().toString());
								accountFragment.setArguments(args);
								ft.replace(R.id.frame_container, accountFragment, "UserAccount2");
								ft.commit();
							}
						})
				.setIcon(android.R.drawable.ic_dialog_info);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// Shrinks the dialog window to its content in both directions once it is showing.
		alertDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}


	/**
	 * Called from the search handler for the second keyword; the same steps as DialogoCoop2, but
	 * every context is taken from this fragment's activity.
	 */
	public void DialogoCoop() {
		View dialogoView = View.inflate(getActivity(), R.layout.checkbox, null);
		final CheckBox checkBox = (CheckBox)dialogoView
				.findViewById(R.id.checkbox);
		checkBox.setText("Memorizza dati");
		final EditText etUser = (EditText)dialogoView.findViewById(R.id.etUser);
		final EditText etPass = (EditText)dialogoView.findViewById(R.id.etPass);

		final SharedPreferences sp = getActivity().getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
		// Same prefill rule: values are used only when the stored operator is the second keyword.
		if (sp.getString("operatore", null) != null && sp.getString("operatore", null).equals("coop") && sp.getString("user", null) != null) {
			etUser.setText(sp.getString("user", null));
		}
		if (sp.getString("operatore", null) != null && sp.getString("operatore", null).equals("coop") && sp.getString("pass", null) != null) {
			etPass.setText(sp.getString("pass", null));
		}
		if (sp.getString("operatore", null) != null && sp.getString("operatore", null).equals("coop") && sp.getString("user", null) != null && sp.getString("pass", null) != null) {
			checkBox.setChecked(true);
		}

		final ImageView imgSwit = (ImageView)dialogoView.findViewById(R.id.imgSwit);
		imgSwit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (etUser.getInputType() == InputType.TYPE_CLASS_PHONE) {
					etUser.setInputType(InputType.TYPE_CLASS_TEXT);
					imgSwit.setImageDrawable(getResources().getDrawable(R.drawable.swit2));
					Toast.makeText(getActivity(), "Tastiera in modalità testuale", Toast.LENGTH_SHORT).show();
				} else {
					etUser.setInputType(InputType.TYPE_CLASS_PHONE);
					imgSwit.setImageDrawable(getResources().getDrawable(R.drawable.swit));
					Toast.makeText(getActivity(), "Tastiera in modalità numerica", Toast.LENGTH_SHORT).show();
				}
			}
		});

		final ImageView imgEye = (ImageView)dialogoView.findViewById(R.id.imgEye);
		// Shared flag reset so the first tap on the eye icon reveals the password.
		isShowPassword = false; // each dialog opens with the password hidden
		imgEye.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isShowPassword) {
					etPass.setTransformationMethod(new PasswordTransformationMethod());
					imgEye.setImageDrawable(getResources().getDrawable(R.drawable.eye2));
					isShowPassword = false;
				} else {
					etPass.setTransformationMethod(null);
					imgEye.setImageDrawable(getResources().getDrawable(R.drawable.eye));
					isShowPassword = true;
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Dati Login CoopVoce").setMessage("Social Login non supportato").setView(dialogoView).setCancelable(false)
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.continua, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Save and clear each write all three keys in one commit, so the operator
						// and its credentials change together.
						if (checkBox.isChecked()) {
							Editor Ed = sp.edit();
							Ed.putString("operatore", "coop"); Ed.putString("user", etUser.getText().toString()); Ed.putString("pass", etPass.getText().toString());
							Ed.commit();
							Toast.makeText(getActivity(), "Preferenza salvata", Toast.LENGTH_LONG).show();
						} else {
							Editor Ed = sp.edit();
							Ed.putString("operatore", null); Ed.putString("user", null); Ed.putString("pass", null);
							Ed.commit();
						}

						((MainActivity)getActivity()).setActionBarTitleAccount();
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						UserAccount_Fragment2 accountFragment = new UserAccount_Fragment2();
						// The account fragment receives the typed user and password whether or not
						// they were saved.
						Bundle args = new Bundle(); args.putString("user", etUser.getText().toString()); args.putString("pass", etPass.getText().toString());
						accountFragment.setArguments(args);
						ft.replace(R.id.frame_container, accountFragment, "UserAccount2");
						ft.commit();
					}
				}).setIcon(android.R.drawable.ic_dialog_info);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Asks whether to remember the first operator. Both buttons end by opening the account screen
	 * and differ only in what they write to the operator key.
	 */
	public void DialogoPreferiti() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Memorizza Iliad").setMessage("Vuoi salvare questo operatore come preferito per non doverlo selezionare di nuovo?").setCancelable(false)
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						SharedPreferences sp = getActivity().getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
						Editor Ed = sp.edit();
						// Only a stored first-operator value becomes "no"; any other value, such
						// as the second operator with its credentials, is kept, and commit runs
						// even when the editor holds no change.
						if (sp.getString("operatore", null) != null && sp.getString("operatore", null).equals("iliad")) {
							Ed.putString("operatore", "no");
						}
						Ed.commit();

						((MainActivity)getActivity()).setActionBarTitleAccount();
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						ft.replace(R.id.frame_container, new UserAccount_Fragment(), "UserAccount");
						ft.commit();
					}
				})
				.setPositiveButton(R.string.sii, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						SharedPreferences sp = getActivity().getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
						Editor Ed = sp.edit();
						// Overwrites any stored operator. Saved user and pass keys stay, but they
						// no longer prefill the login dialog, whose checks require the operator to
						// be the second keyword.
						Ed.putString("operatore", "iliad");
						Ed.commit();
						Toast.makeText(getActivity(), "Preferenza salvata", Toast.LENGTH_LONG).show();

						((MainActivity)getActivity()).setActionBarTitleAccount();
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						ft.replace(R.id.frame_container, new UserAccount_Fragment(), "UserAccount");
						ft.commit();
					}
				}).setIcon(android.R.drawable.ic_dialog_info);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Hides action_aggiorna, action_esci and action_supporto while this fragment is shown;
		// only action_supporto is null-checked before use.
		MenuItem item1 = menu.findItem(R.id.action_aggiorna);
		item1.setVisible(false);
		MenuItem item2 = menu.findItem(R.id.action_esci);
		item2.setVisible(false);
		MenuItem item3 = menu.findItem(R.id.action_supporto);
		if(item3!=null) {
			item3.setVisible(false); //se esiste lo nasconde
		}
	}
}
