package com.veldavia.paulmorphy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Colour choice: index 0 is white and 1 is black. result keeps the picked index, 0 by default.
 * Back and outside taps do not close the dialog; only the two buttons do.
 */
public class NewGameDialogFragment extends DialogFragment
{
	private String[] colors;
	private int result;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		colors = new String[] {getResources().getString(R.string.white), getResources().getString(R.string.black) };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Заголовок
		builder.setTitle(R.string.new_game);
		// адаптер
		builder.setSingleChoiceItems(colors, 0,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						result = which;
					}
				});
		// кнопка положительного ответа
		builder.setPositiveButton(R.string.play_button_text,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
		// кнопка отрицательного ответа
		builder.setNegativeButton(R.string.cancel_button_text,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

		// создаем диалоговое окно и возвращаем его
		builder.setCancelable(false);
		// DialogFragment sets its own flag on the dialog, so it is cleared here too.
		setCancelable(false);
		return builder.create();
	}
}
