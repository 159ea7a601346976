/*
 * Sizes and lays out the board screen, then creates the Game once per fragment instance and stores
 * it in the activity's game field. In portrait the board takes the screen width, with the history
 * buttons and move list below it. In landscape it takes the height minus a margin, with those
 * views to its right. setSize must run before the layout helpers, because they read the
 * orientation it sets. The current move index is written to preferences on stop and on destroy.
 */
package com.veldavia.paulmorphy;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class MainFragment extends Fragment
{
	/**
	 * Written by setSize and read by initHistoryButtons and initScrollView, so those must run
	 * after it.
	 */
	private int orientation;
	private int boardSize;
	private ChessGraphBoard board;
	/**
	 * Used as a pixel value in leftMargin but converted from dp in setSize's landscape height.
	 */
	private int offset = 16;
	private boolean isStart = false;
	/**
	 * Prevents creating a second Game when onStart runs again for the same fragment instance.
	 */
	private boolean isCreate = false;
	private static final int PORTRAIT = 0;
	private static final int LANDSCAPE = 1;

	/**
	 * Example in landscape: 1920x1080 px at density 2.0 gives 1080 - (16*2+40)*2 = 936 px. In
	 * portrait, 1080x1920 gives 1080. A square screen takes the landscape branch.
	 */
	private void setSize()
	{
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int finalSize;
		if (metrics.widthPixels < metrics.heightPixels)
		{
			finalSize = metrics.widthPixels;
			orientation = PORTRAIT;
		}
		else
		{
			finalSize = metrics.heightPixels - (int) pxFromDp(offset * 2 + 40);
			orientation = LANDSCAPE;
		}

		boardSize = finalSize;

		board.setSize(boardSize);
	}

	private float dpFromPx(float px)
	{
		return px / getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
	}

	private float pxFromDp(float dp)
	{
		return dp * getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
	}

	private void initInterface()
	{
		initBoard();
		setSize();
		initHistoryButtons();
		initScrollView();
	}

	private void initBoard()
	{
		// Looked up through the activity, which works in onStart because the fragment's view is
		// attached by then.
		board = getActivity().findViewById(R.id.board);
	}

	private void initScrollView()
	{
		ScrollView scrollView = getActivity().findViewById(R.id.scroll_container);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The scroll view follows the history buttons, so it sits right of them in landscape and
		// below them in portrait.
		if (orientation == LANDSCAPE)
		{
			param.addRule(RelativeLayout.RIGHT_OF, R.id.history_buttons);
			param.leftMargin = offset;
		}
		else
		{
			param.addRule(RelativeLayout.BELOW, R.id.history_buttons);
		}
		scrollView.setLayoutParams(param);
	}

	private void initHistoryButtons()
	{
		RelativeLayout buttons = getActivity().findViewById(R.id.history_buttons);
		LinearLayout layout = getActivity().findViewById(R.id.history_buttons_layout);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Landscape stacks the buttons in a column right of the board; portrait lays them in a row
		// beneath it.
		if (orientation == LANDSCAPE)
		{
			param.addRule(RelativeLayout.RIGHT_OF, R.id.board);
			param.leftMargin = offset;
			layout.setOrientation(LinearLayout.VERTICAL);
		}
		else
		{
			param.addRule(RelativeLayout.BELOW, R.id.board);
			layout.setOrientation(LinearLayout.HORIZONTAL);
		}
		buttons.setLayoutParams(param);
	}

	/**
	 * Skipped when onStart never ran and board is still null; the value goes to the "currentMove"
	 * key in Game's preference file.
	 */
	private void saveCurrentMove()
	{
		if (board != null)
		{
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Game.APP_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("currentMove", board.getCurrentMove());
			editor.apply();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		isStart = true;
		initInterface();

		// Wires the new Game to the board and text views, then restores the last game from stored
		// state.
		if (isCreate == false)
		{
			((MainActivity)getActivity()).game = new Game(board,
					getActivity().getSharedPreferences(Game.APP_PREFERENCES, Context.MODE_PRIVATE),
					getActivity().getApplicationContext(),
					getActivity().getAssets());
			((MainActivity)getActivity()).game.setGameTextView(getActivity().findViewById(R.id.game_text));
			((MainActivity)getActivity()).game.setWhitePlayerView(getActivity().findViewById(R.id.whitePlayerText));
			((MainActivity)getActivity()).game.setFavoriteButton(getActivity().findViewById(R.id.buttonFavorite));
			((MainActivity)getActivity()).game.setPlayButton(getActivity().findViewById(R.id.buttonPlay));
			((MainActivity)getActivity()).game.loadCurrentGame();
			isCreate = true;
		}
	}

	@Override
	public void onStop()
	{
		saveCurrentMove();
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		saveCurrentMove();
		super.onDestroy();
	}

}
