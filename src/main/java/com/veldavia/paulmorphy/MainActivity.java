/*
 * Hosts the chess board and overlays the settings, database and search screens in one content
 * frame. It forwards board-button and menu actions to the shared Game object and imports a bundled
 * PGN file on creation. It also times interstitial ads: a Timer thread sets availableInterstitial
 * and posts a message to a main-thread Handler, which calls showInterstitial. onCreate must set
 * currentActivity before createAds, and fragmentManager before any fragment call. Static fields
 * expose the wake lock, window and running activity.
 */
package com.veldavia.paulmorphy;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity
{
	/**
	 * Assigned by MainFragment.onStart, so it is null until that fragment has started; menu,
	 * button and timer code dereference it directly.
	 */
	public Game game;
	/**
	 * Set once the user clicks an ad, after which showInterstitial shows nothing more for this
	 * activity instance.
	 */
	private boolean isInterstitialClick = false;
	/**
	 * Raised by the timer task and cleared when an ad is shown, so each countdown allows at most
	 * one showing.
	 */
	public boolean availableInterstitial = false;
	private InterstitialAd mInterstitialAd;
	private FragmentManager fragmentManager;
	private NewGameDialogFragment newGameDialogFragment;
	private static final String MAIN_FRAGMENT = "main";
	private static final String SETTINGS_FRAGMENT = "settings";
	private static final String SEARCH_FRAGMENT = "search";
	private static final String DB_FRAGMENT = "db";
	private static final String FULLWAKELOCK = "paulmorphy:fullwakelock";
	private static final int IDM_NEW_GAME = 101;
	private static final int IDM_SETUP_POSITION = 102;
	private static final int IDM_DB = 103;
	private static final int IDM_SETTINGS = 104;
	private static final int IDM_PREV_GAME = 105;
	private static final int IDM_NEXT_GAME = 106;
	private static final int IDM_SEARCH_GAME = 107;
	private Handler handler;
	private String currentFragment;
	/**
	 * Only created in onCreate; no code in this activity acquires or releases it.
	 */
	public static PowerManager.WakeLock wakeLock;
	public static Window window;
	public static MainActivity currentActivity;
	/**
	 * Makes the back button act in two steps: the first press with back-stack entries hides the
	 * overlays, the next press finishes; addFragment resets it.
	 */
	private boolean isPopBackStack = false;
	private int currentId = 1;
	/**
	 * The pending countdown, or null when none is scheduled; cancelled in onPause and replaced in
	 * onResume.
	 */
	private Timer appodealTimer;

	private void showNewGameDialog()
	{
		hideFragment(DB_FRAGMENT);
		hideFragment(SETTINGS_FRAGMENT);

		newGameDialogFragment = new NewGameDialogFragment();
		newGameDialogFragment.show(getFragmentManager(), "newGameDialog");
	}

	/**
	 * Adds the board only when no fragment with its tag exists, so a fragment restored by the
	 * framework is not duplicated; it is kept off the back stack so Back never removes it.
	 */
	private void addMainFragment()
	{
		currentFragment = MAIN_FRAGMENT;
		if (fragmentManager.findFragmentByTag(MAIN_FRAGMENT) == null)
		{
			MainFragment mainFragment = new MainFragment();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.contentFrame, mainFragment, MAIN_FRAGMENT);
			transaction.commit();
		}
	}

	/**
	 * On the first call for a tag, newFragment is added; on later calls newFragment is discarded
	 * and the existing, previously hidden instance is shown instead, keeping its state. Both paths
	 * push a back-stack entry, so onBackPressed sees a count above zero.
	 */
	private void addFragment(Fragment newFragment, String tag)
	{
		if (fragmentManager.findFragmentByTag(tag) == null)
		{
			currentFragment = tag;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.contentFrame, newFragment, tag);

			transaction.addToBackStack("stack");
			transaction.commit();
		}
		else
		{
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.show(fragmentManager.findFragmentByTag(tag));

			transaction.addToBackStack("stack");
			transaction.commit();
		}
		isPopBackStack = false;
	}

	private void removeFragment(String tag)
	{
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment != null)
		{
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			transaction.remove(fragment);

			transaction.commit();
		}
	}

	/**
	 * Does nothing for a tag that was never added; it hides rather than removes, so addFragment
	 * can show the same instance again.
	 */
	private void hideFragment(String tag)
	{
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment != null)
		{
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			transaction.hide(fragment);

			transaction.commit();
		}
	}

	private void loadDB()
	{
		AssetManager assetManager = getAssets();

		PGNLoader pgnLoader = new PGNLoader(getApplicationContext(), assetManager);

		// Imports only when the loader reports no earlier import, so recreating the activity does
		// not load the games twice.
		if (!pgnLoader.isLoaded())
			pgnLoader.load("Morphy.pgn");
	}

	/**
	 * Built in onCreate on the main thread, so handleMessage runs on the UI thread; only the key
	 * showInterstitial with value 1 triggers an action.
	 */
	private void createHandler()
	{
		handler = new Handler()
		{
			public void handleMessage(Message message)
			{
				Bundle bundle = message.getData();
				if (bundle.containsKey("showInterstitial"))
					switch (bundle.getInt("showInterstitial"))
					{
						case 1:
							showInterstitial();
							break;
					}
			}
		};
	}

	private void createAds()
	{
		// mInterstitialAd is assigned only inside this callback, after SDK initialisation
		// finishes.
		MobileAds.initialize(this,
				new OnInitializationCompleteListener()
				{
					@Override
					public void onInitializationComplete(InitializationStatus initializationStatus)
					{
						mInterstitialAd = new InterstitialAd(currentActivity);
						mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
						mInterstitialAd.setAdListener(new AdListener()
						{
							@Override
							public void onAdLoaded()
							{
							}

							@Override
							public void onAdFailedToLoad(int i)
							{
							}

							@Override
							public void onAdOpened()
							{
							}

							@Override
							public void onAdLeftApplication()
							{
							}

							@Override
							public void onAdClosed()
							{
								// Preloads the next ad and restarts the countdown, so showings are
								// spaced by the longer delay after an ad closes.
								mInterstitialAd.loadAd(new AdRequest.Builder().build());
								runAppodealTimer(240000); // 240 секунд
							}

							@Override
							public void onAdClicked()
							{
								isInterstitialClick = true;
							}
						});

						mInterstitialAd.loadAd(new AdRequest.Builder().build());
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setTitle("");

		loadDB();

		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen and keyboard lit while held; the tag only labels it.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, FULLWAKELOCK);

		window = getWindow();
		// createAds' callback builds the ad with currentActivity, so this assignment must come
		// before that call.
		currentActivity = this;

		createHandler();
		createAds();

		// Needed before addMainFragment, and before onResume's hideFragment calls run.
		fragmentManager = getFragmentManager();

		addMainFragment();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		hideFragment(SETTINGS_FRAGMENT);
		hideFragment(DB_FRAGMENT);

		// onPause normally leaves this null; any timer still pending is dropped so the fresh 120 s
		// countdown is the only one.
		if (appodealTimer != null)
		{
			try
			{
				appodealTimer.cancel();
				appodealTimer.purge();
				appodealTimer = null;
			}
			catch (Exception e)
			{
			}
		}
		runAppodealTimer(120000); // 120 секунд
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, IDM_PREV_GAME, 0, getResources().getString(R.string.prev_game_menu_button)).setIcon(R.drawable.ic_prev_game_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, IDM_NEXT_GAME, 0, getResources().getString(R.string.next_game_menu_button)).setIcon(R.drawable.ic_next_game_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, IDM_SEARCH_GAME, 0, getResources().getString(R.string.search_menu_button)).setIcon(R.drawable.ic_glass_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, IDM_DB, 0,  getResources().getString(R.string.db_menu_button)).setIcon(R.drawable.ic_db_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, IDM_SETTINGS, 0,  getResources().getString(R.string.settings_menu_button)).setIcon(R.drawable.ic_settings_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returns true for every item, including ids not matched below, so the event is always
		// consumed.
		int id = item.getItemId();

		switch (id)
		{
			case IDM_DB:
				showDBFragment();
				break;
			case IDM_SETTINGS:
				showSettingsFragment();
				break;
			case IDM_PREV_GAME:
				game.loadPrevGame();
				break;
			case IDM_NEXT_GAME:
				game.loadNextGame();
				break;
			case IDM_SEARCH_GAME:
				showSearchFragment();
				break;
		}
		return true;
	}

	@Override
	public void onBackPressed()
	{
		// The back stack is never popped here, so once any overlay has been shown, presses
		// alternate. For example, open DB, Back hides it, Back again finishes; showing another
		// overlay resets the flag.
		if (fragmentManager.getBackStackEntryCount() > 0 && isPopBackStack == false)
		{
			isPopBackStack = true;
			hideFragment(SEARCH_FRAGMENT);
			hideFragment(DB_FRAGMENT);
			hideFragment(SETTINGS_FRAGMENT);
		}
		else
		{
			isPopBackStack = false;
			finish();
		}
	}

	@Override
	public void onPause()
	{
		// Stops the countdown while the activity is not visible; onResume then starts a full new
		// one instead of resuming.
		if (appodealTimer != null)
		{
			appodealTimer.cancel();
			appodealTimer.purge();
			appodealTimer = null;
		}

		super.onPause();
	}

	public void showInterstitial()
	{
		// All three must hold: the timer has fired, no ad was ever clicked, and an ad has finished
		// loading.
		if (availableInterstitial && isInterstitialClick == false && mInterstitialAd.isLoaded())
		{
			availableInterstitial = false;
			mInterstitialAd.show();
		}
	}

	public void runAppodealTimer(int milliseconds)
	{
		// run() executes on the Timer's thread, so the ad is shown via handler. The timer then
		// cancels itself. Delays are in ms: 120000 = 120 s. A running timer is cancelled first.
		if (appodealTimer != null)
			appodealTimer.cancel();
		final Timer timer = new Timer();
		appodealTimer = timer;
		appodealTimer.schedule(new TimerTask()
		{
			public void run()
			{
				// Set even during autoplay; then no message is posted, and the ad waits for a
				// later showInterstitial call.
				availableInterstitial = true;
				if (game.isAutoplay() == false)
				{
					Message message = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putInt("showInterstitial", 1);
					message.setData(bundle);
					handler.sendMessage(message);
				}

				timer.cancel();
				timer.purge();
				// Clears the field only if no newer timer replaced this one in the meantime.
				if (appodealTimer == timer)
					appodealTimer = null;
			}
		}, milliseconds);
	}

	public void rotateButtonClick(View view)
	{
		game.rotateBoard();
	}

	public void firstMoveButtonClick(View view)
	{
		game.firstMove();
	}

	public void lastMoveButtonClick(View view)
	{
		game.lastMove();
	}

	public void nextMoveButtonClick(View view)
	{
		game.nextMove();
	}

	public void prevMoveButtonClick(View view)
	{
		game.prevMove();
	}

	public void playButtonClick(View view)
	{
		game.playGame();
	}

	public void favoriteButtonClick(View view)
	{
		ImageButton button = findViewById(R.id.buttonFavorite);
		// favoriteGame's result picks the icon: true shows the yellow star.
		if (game.favoriteGame())
			button.setImageResource(R.drawable.ic_favorite_yellow);
		else
			button.setImageResource(R.drawable.ic_favorite);
	}

	public void loadGameFromDB(long id)
	{
		hideFragment(SEARCH_FRAGMENT);
		hideFragment(DB_FRAGMENT);
		hideFragment(SETTINGS_FRAGMENT);
		// History buttons are made visible before the game loads so its move controls are usable.
		RelativeLayout buttons = findViewById(R.id.history_buttons);
		buttons.setVisibility(View.VISIBLE);
		game.loadGameFromDB(id);
	}

	public void showSettingsFragment()
	{
		hideFragment(SEARCH_FRAGMENT);
		hideFragment(DB_FRAGMENT);
		// A fresh instance is built each call, but addFragment uses it only the first time.
		SettingsFragment fragment = new SettingsFragment();
		addFragment(fragment, SETTINGS_FRAGMENT);
	}

	public void showDBFragment()
	{
		hideFragment(SEARCH_FRAGMENT);
		hideFragment(SETTINGS_FRAGMENT);
		DBFragment fragment = new DBFragment();
		addFragment(fragment, DB_FRAGMENT);
	}

	public void showMainFragment()
	{
		hideFragment(SEARCH_FRAGMENT);
		hideFragment(DB_FRAGMENT);
		hideFragment(SETTINGS_FRAGMENT);
		MainFragment fragment = new MainFragment();
		addFragment(fragment, MAIN_FRAGMENT);
	}

	public void showSearchFragment()
	{
		// Shows the database list underneath first; the search dialog then opens on top under the
		// search tag, which hideFragment(SEARCH_FRAGMENT) later hides.
		showDBFragment();
		SearchDialogFragment fragment = new SearchDialogFragment();
		fragment.show(getFragmentManager(), SEARCH_FRAGMENT);
	}
}
