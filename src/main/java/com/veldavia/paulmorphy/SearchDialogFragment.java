package com.veldavia.paulmorphy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Filter of the games list: white player, black player and ECO, kept in the "settings"
 * preferences.
 */
public class SearchDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final SharedPreferences preferences = getActivity().getSharedPreferences(Game.APP_PREFERENCES, Context.MODE_PRIVATE);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_search, null);
		final EditText whitePlayer = view.findViewById(R.id.white_player_filter);
		final EditText blackPlayer = view.findViewById(R.id.black_player_filter);
		final EditText eco = view.findViewById(R.id.eco_filter);
		whitePlayer.setText(preferences.getString("white_player", ""));
		blackPlayer.setText(preferences.getString("black_player", ""));
		eco.setText(preferences.getString("eco", ""));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.search_title);
		builder.setView(view);
		builder.setPositiveButton(R.string.search_button_text,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						preferences.edit()
								.putString("white_player", whitePlayer.getText().toString())
								.putString("black_player", blackPlayer.getText().toString())
								.putString("eco", eco.getText().toString())
								.apply();
						DBFragment.updateListViewByFilter();
					}
				});
		builder.setNegativeButton(R.string.cancel_button_text,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

		return builder.create();
	}
}
