/*
 * Displays a single quote page whose content depends on a mode read from MainActivity: the daily
 * quote, a quote from the current season, a random quote, a saved favorite, or the settings page.
 * Quotes are read from SharedPreferences under keys of the form "quotes<season>.txt_<n>", each
 * stored as "quote_author". The fields mode, season and episode are set in setupOptions and then
 * read by showQuote and the favorite toggle. Favorites are kept as a single string of
 * "season,episode_" entries. Link, notification and consent events go to the attached activity
 * through QuoteListener.
 */
package com.aldevik.criminalmindsquotes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.ads.consent.ConsentInformation;

import java.text.DateFormat;
import java.text.Normalizer;
import java.util.Date;
import java.util.Random;

/**
 * Favorites are stored in one string, for example "3,12_1,4_". Every lookup adds a leading "_" and
 * searches for "_season,episode_", so that "1,4" cannot match inside "11,4".
 */
public class QuotePageFragment extends Fragment {
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Holds 0 for daily, 1 for season, 2 for random, 3 for favorites and 4 for options, as handled
	 * by the switch in setupOptions.
	 */
	private int mode;
	/**
	 * Starts as the page index from the arguments. It is overwritten with the real episode in
	 * random, daily and favorites modes.
	 */
	private int episode;
	private int season;
	private String favorites;
	private ToggleButton favToggle;
	private TextView quoteText;
	private TextView authorText;
	private TextView seasonText;
	private TextView quoteOfDayText;
	private Context context;
	private Typeface typeface;
	private ViewGroup rootView;
	/**
	 * Set in onAttach and used only inside click callbacks.
	 */
	private QuoteListener listener;

	/**
	 * The page index is stored in the arguments rather than in a field, so it survives
	 * re-creation. onCreateView reads it back as the episode.
	 */
	public static QuotePageFragment newInstance(int index) {
		QuotePageFragment f = new QuotePageFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Inflated with attachToRoot false, so the container does not receive this view twice when
		// the view is returned.
		rootView = (ViewGroup) inflater.inflate(
				R.layout.page, container, false);

		context = getActivity();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();

		episode = getArguments().getInt("index");
		favorites = prefs.getString("favorites","");

		quoteOfDayText = (TextView) rootView.findViewById(R.id.txt_quote_of_day);
		seasonText = (TextView) rootView.findViewById(R.id.txt_id);
		quoteText = (TextView) rootView.findViewById(R.id.txt_quote_page);
		authorText = (TextView) rootView.findViewById(R.id.txt_author_page);

		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/GTW.TTF");
		quoteOfDayText.setTypeface(typeface);
		seasonText.setTypeface(typeface);
		quoteText.setTypeface(typeface);
		authorText.setTypeface(typeface);


		final ImageButton pasteButton = (ImageButton) rootView.findViewById(R.id.btn_paste);
		pasteButton.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			public void onClick(View view) {
				try {
					// Devices older than Honeycomb only have the legacy text clipboard. Newer ones
					// need a ClipData.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard
								.setText(quoteText.getText().toString()+authorText.getText().toString()+" http://quotes-app.example/get");
					} else {
						android.content.ClipboardManager clipboard =
								(android.content.ClipboardManager)
										context.getSystemService(Context.CLIPBOARD_SERVICE);
						android.content.ClipData clip = android.content.ClipData.
										newPlainText("CriminalQuote",
												quoteText.getText().toString()
														+ authorText.getText().toString()
														+ " http://quotes-app.example/get");
						clipboard.setPrimaryClip(clip);
					}
					CharSequence text = getString(R.string.quote_saved);
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
				} catch (Exception e) {
					CharSequence text = getString(R.string.quote_error)
							+ ":" + e.getMessage();
					int duration = Toast.LENGTH_SHORT;
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
				}
			}
		});

		final ImageButton shareButton = (ImageButton) rootView.findViewById(R.id.btn_share);
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// The text is the shown quote, the author line and a fixed link, sent as plain
				// text through the system chooser.
				sendIntent.putExtra(
						Intent.EXTRA_TEXT, quoteText.getText().toString()
								+" "+authorText.getText().toString()
								+ " https://quotes-app.example/share");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
			}
		});

		final ImageButton wikiButton = (ImageButton) rootView.findViewById(R.id.btn_wiki);
		wikiButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Example: "- José Pérez" becomes "José Pérez" once the dash is removed and the
				// string trimmed. NFD splits é into e plus a combining accent, the non-ASCII
				// filter removes the accent, and the result is "Jose+Perez".
				String author = authorText.getText().toString()
						.replace("-", "").trim();
				// remove all accents etc from String,
				// to make the query work
				author = Normalizer.normalize(author, Normalizer.Form.NFD)
						.replaceAll("[^\\p{ASCII}]", "").replace(" ", "+");
				// The device language code, such as "en", selects the Wikipedia subdomain that the
				// search goes to.
				listener.openUrl("http://"
								+ java.util.
								Locale.getDefault().getLanguage()
								+ ".wikipedia.org/w/index.php?search="
								+ author
				);
			}
		});

		favToggle = (ToggleButton) rootView.findViewById(R.id.togglebutton);
		Drawable starOff = getResources().getDrawable(
				R.drawable.star_off);
		favToggle.setBackgroundDrawable(starOff);
		// This listener is set before setupOptions runs, so the setChecked(true) call there also
		// swaps in the filled star.
		favToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Drawable starOn = getResources().getDrawable(R.drawable.star_on);
					favToggle.setBackgroundDrawable(starOn);
				} else {
					Drawable starOff = getResources().getDrawable(
							R.drawable.star_off);
					favToggle.setBackgroundDrawable(starOff);
				}

			}
		});

		setupOptions();
		return rootView;
	}

	/**
	 * Fills the page according to the current mode and handles the favorite toggle
	 */
	private void setupOptions() {

		// Assumes the context is a MainActivity. Any other host makes this cast fail.
		mode = ((MainActivity) context).getMode();
		final LinearLayout optionsLayout = (LinearLayout) rootView.findViewById(R.id.layout_options);
		final ScrollView quotesNormLayout = (ScrollView) rootView
                .findViewById(R.id.layout_quotes_norm);
		final LinearLayout timeLayout = (LinearLayout) rootView.findViewById(R.id.opt_time_layout);
		
		String quote = null;
		switch (mode) {
		case 0:
			loadDailyQuote();
			quoteOfDayText.setVisibility(View.VISIBLE);
			break;
		case 1:
			season = ((MainActivity) context).getSeason();
			// In season mode the page index is the episode number inside the season chosen in
			// MainActivity.
			quote = prefs.getString("quotes" + season + ".txt_" + episode,
					null);
			showQuote(quote);

			/**
			 * Hint on how to swipe the quotes lists
			 */
			if (!prefs.getBoolean("has_swiped", false)) {
				startHintAnimation();
			}
			break;
		case 2:
			// Picks a season from 1 to nbrSeasons and an episode from 1 to 50. It keeps drawing
			// episodes until a stored key exists.
			int nbrSeasons = prefs.getInt("nbr_saison", 0);
			if (nbrSeasons != 0) {
				Random r = new Random();
				season = r.nextInt(nbrSeasons) + 1;
				if (season != 0) {
					while (quote == null) {
						r = new Random();
						episode = r.nextInt(50) + 1;

						quote = prefs.getString("quotes" + season + ".txt_"
								+ episode, null);
					}
				}
			}
			showQuote(quote);
			break;
		case 3: // favorites
			if (!favorites.isEmpty()) {
				// Here the page index selects the n-th favorite entry. For example, index 1 in
				// "3,12_1,4_" gives "1,4", which is season 1, episode 4.
				String[] res = favorites.split("_")[episode].split(",");
				season = Integer.parseInt(res[0]);
				episode = Integer.parseInt(res[1]);
				// The default "No Quote_No Author" does not contain "No Quote!", so showQuote
				// displays it as the quote "No Quote" by "No Author".
				quote = prefs.getString("quotes" + res[0] + ".txt_" + res[1],
						"No Quote_No Author");
			} else {
				CharSequence text = getString(R.string.no_favorites);
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
			// With no favorites, quote is still null and showQuote leaves the page unchanged.
			showQuote(quote);
			break;
		case 4: // options
			/** Display page options */
			quotesNormLayout.setVisibility(View.GONE);
			optionsLayout.setVisibility(View.VISIBLE);
			/** Listener on BtnChange allows user to set time for the alarm */
			Button changeTimeBtn = (Button) rootView.findViewById(R.id.btn_change_time);
			changeTimeBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					// 9:30 is used when no alarm time has been saved yet. The dialog opens in
					// 24-hour view.
					int hour = prefs.getInt("alarmhour",9);
					int minute = prefs.getInt("alarmminute",30);				
					// Launch Time Picker Dialog
					TimePickerDialog tpd = new TimePickerDialog(getActivity(),
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view, int hourOfDay,
													  int minuteOfHour) {
									// The time is saved first, so updateAlarmText and the listener
									// both read the new values.
									prefsEditor.putInt("alarmhour", hourOfDay).apply();
									prefsEditor.putInt("alarmminute", minuteOfHour).apply();
									updateAlarmText();
									listener.onNotificationEnabled();
								}
							}, hour, minute, true);
					tpd.show();
				}
			});
			updateAlarmText();
			/** Check the current settings for quote notification */
			boolean wantNotifications = prefs.getBoolean("wantnotif", true);
			CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.chbx_notif);
			// The initial state is set before the change listener is attached, so loading the page
			// neither writes the preference nor notifies the activity.
			if (wantNotifications) {
				checkBox.setChecked(true);
				timeLayout.setVisibility(View.VISIBLE);
			} else {
				checkBox.setChecked(false);
				timeLayout.setVisibility(View.GONE);
			}
			/** Set the notification preference when user clicks the checkbox */
			checkBox.setTypeface(typeface);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean check) {
					if (check == true) {
						prefsEditor.putBoolean("wantnotif", true).apply();
						timeLayout.setVisibility(View.VISIBLE);
						listener.onNotificationEnabled();
					} else if (check == false) {
						prefsEditor.putBoolean("wantnotif", false).apply();
						timeLayout.setVisibility(View.GONE);
						listener.onNotificationDisabled();
					}
				}
			});
			/** Update consent status display **/
			updateConsentStatus();
			break;
		}
		
		/*Display current quote as favorite if user liked it*/
		if (favorites != null && ("_"+favorites).contains("_"+season+","+episode+"_")){
			favToggle.setChecked(true);
		}

		/**
		 * Handle favorites
		 * */
		favToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloaded on every click, because other pages may have changed the stored list
				// since this page was created.
				favorites = prefs.getString("favorites","");
				if (mode != 3){
					if (favToggle.isChecked() 
							&& !("_"+favorites).contains("_"+season+","+episode+"_")){
						// Every entry ends with "_". The replace calls and the split in the favorites
						// case of setupOptions depend on that trailing separator.
						String newFav = favorites + season+","+episode+"_";
						prefsEditor.putString("favorites",newFav);
					} else {
						// Example: "_3,12_1,4_" with "_1,4_" replaced by "_" gives "_3,12_", and
						// substring(1) turns that into "3,12_". If the entry is absent, the list
						// comes back unchanged.
						String newFav = ("_"+favorites).replace("_"+season+","+episode+"_", "_").substring(1);
						prefsEditor.putString("favorites",newFav);
					}
				}
				// In favorites mode changes go to "tempfav" instead, so the list that page indexes
				// read in setupOptions is not changed by this click.
				if (mode == 3){
					// "empty" marks that there are no pending changes yet. The first change copies
					// the current favorites and applies the edit to that copy.
					String tempfav = prefs.getString("tempfav", "empty");
					if (favToggle.isChecked() 
							&& !("_"+tempfav).contains("_"+season+","+episode+"_")){
						if (tempfav.contains("empty")){
							tempfav = favorites + season+","+episode+"_";
						} else {
							tempfav += season+","+episode+"_";
						}
					} else if (tempfav.contains("empty")) {					
						tempfav = ("_"+favorites).replace("_"+season+","+episode+"_", "_").substring(1);
					} else {
						tempfav = ("_"+tempfav).replace("_"+season+","+episode+"_", "_").substring(1);
					}
					prefsEditor.putString("tempfav",tempfav);
				}
				// A single commit writes whichever of the favorites or tempfav edits was made
				// above.
				prefsEditor.commit();
			}
		});
	}

	private void startHintAnimation() {
		final ImageView imgHint = (ImageView) rootView.findViewById(R.id.img_hint);
		ScaleAnimation animation = null;
		// Shrinks the hint to half size around its top-right corner. It grows back in reverse and
		// repeats until hideHint hides it.
		animation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, // From
																// x,y
																// to
																// x,y
				Animation.RELATIVE_TO_SELF, 1f, // pivotXType,
												// pivotXValue
				Animation.RELATIVE_TO_SELF, 0f); // pivotYType, pivotYValue
		// Animation parameters
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);

		imgHint.startAnimation(animation);
		imgHint.setVisibility(View.VISIBLE);
	}

	/**
	 * Only hides the view. The scale animation started in startHintAnimation is not cancelled
	 * here.
	 */
	public void hideHint(){
		ImageView imgHint = (ImageView) rootView.findViewById(R.id.img_hint);
		imgHint.setVisibility(View.GONE);
	}

	public void updateConsentStatus() {
		LinearLayout consentLayout = (LinearLayout) rootView.findViewById(R.id.layout_user_consent);
		TextView txtConsent = (TextView) rootView.findViewById(R.id.txt_user_consent_status);
		// The consent row is shown only when the request location is in the EEA or unknown.
		consentLayout.setVisibility(ConsentInformation.getInstance(getActivity()).isRequestLocationInEeaOrUnknown()
				? View.VISIBLE : View.GONE);
		consentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onConsentClicked();
			}
		});
		// Shows the name of the stored consent status enum value.
		txtConsent.setText(
				ConsentInformation
						.getInstance(getActivity())
						.getConsentStatus()
						.toString()
		);
	}
	
	/**
	 * A stored quote is reused together with its saved season and episode, so repeated visits show
	 * the same quote until "dailyquote" changes.
	 */
	private void loadDailyQuote(){
		String dailyquote = prefs.getString("dailyquote", null);
		if (dailyquote == null){
			generateDailyQuote();
		} else {
			season = prefs.getInt("dailysaison",0);
			episode = prefs.getInt("dailyepisode",0);
			showQuote(prefs.getString("dailyquote", null));
		}
	}
	
	/**
	 * Uses the same random draw as random mode. The choice is then saved so that loadDailyQuote
	 * can return it later.
	 */
	private void generateDailyQuote(){
		int nbrSeasons = prefs.getInt("nbr_saison", 0);
		String quote = null;
		if (nbrSeasons != 0) {
			Random r = new Random();
			season = r.nextInt(nbrSeasons) + 1;
			while (quote == null) {
				r = new Random();
				episode = r.nextInt(50) + 1;

				quote = prefs
						.getString("quotes" + season + ".txt_" + episode, null);
			}

		}
		prefsEditor.putInt("dailysaison",season);
		prefsEditor.putInt("dailyepisode",episode);
		prefsEditor.putString("dailyquote",quote);
		prefsEditor.apply();
		showQuote(quote);
	}
	
	/**
	 * Display the quote given in argument in the TextView.
	 * The quote must contain the string "_" which separates the quote from the author
	 * @param quote
	 */
	private void showQuote(String quote) {
		// Expects "quote_author". A quote without "_" gives a one-element array, and reading
		// splitquote[1] then throws. Example: season 2 and episode 4 are shown as the season
		// label, "2", then "5/" followed by the stored count for season 2.
		if (quote != null && !quote.contains("No Quote!")) {
			String[] splitquote = quote.split("_");
			seasonText.setText(getString(R.string.season) + " "
					+ season + "\n" + (episode + 1) + "/"
					+ prefs.getInt("quotes" + season + ".txt_nbr", 0));
			quoteText.setText("\"" + splitquote[0] + "\"");
			authorText.setText("- " + splitquote[1]);
		}
	}

	/**
	 * Only the hour and minute of the current date are replaced. The short locale format then
	 * shows, for example, 9:30 as "9:30 AM" or "09:30".
	 */
	private void updateAlarmText(){
		Date d = new Date();
		int hour = prefs.getInt("alarmhour",9);
		int minute = prefs.getInt("alarmminute",30);
		d.setHours(hour);
		d.setMinutes(minute);
		DateFormat fmt = DateFormat.getTimeInstance(DateFormat.SHORT);
		TextView txtTimeSet = (TextView) rootView.findViewById(R.id.txt_opt_at);
		txtTimeSet.setTypeface(typeface);
		String value = getString(R.string.txt_opt_at) + fmt.format(d);
		txtTimeSet.setText(value);
	}

	/**
	 * Keeps the attached activity as the listener for the page events
	 * @param activity the activity using the fragment
	 */
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// The host activity must implement QuoteListener. Otherwise attaching fails immediately
		// instead of failing on the first click.
		try {
			listener = (QuoteListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}


	/**
	 * Interface to send events back to the activity.
	 */
	public interface QuoteListener{
		public void onNotificationEnabled();
		public void onNotificationDisabled();
		public void openUrl(String url);
		public void onConsentClicked();
	}



}
