/*
 * Lets the user edit the game's sound, last-move, skin and autoplay-speed settings, and writes
 * each change straight back to the game. onStart finds the widgets in the host activity, gives
 * each one a listener that calls setSettings, and loads the game's current values into them.
 * setSettings reads every widget back, bounds the speed and hands the result to the game. The game
 * is reached by casting the host activity, so this fragment must be hosted by MainActivity.
 */
package com.veldavia.paulmorphy;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

public class SettingsFragment extends Fragment {

    private CheckBox soundsSetting;
    private CheckBox lastMoveSetting;
    private Spinner fieldsSkinSetting, figuresSkinSetting;
    private EditText autoplaySpeed;
    private TextWatcher autoplaySpeedWatcher;

    private void setSpeed(int speed) {
        if (speed > 20)
            autoplaySpeed.setText(Integer.toString(20));
        else if (speed == 0)
            autoplaySpeed.setText(Integer.toString(2));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Views are looked up through the activity, which works once the fragment's view is
        // attached, as it is by onStart. Each start sets fresh listeners, and a newly set listener
        // replaces the earlier one.
        soundsSetting = getActivity().findViewById(R.id.sounds_setting);
        soundsSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                setSettings();
            }
        });

        lastMoveSetting = getActivity().findViewById(R.id.last_move_setting);
        lastMoveSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                setSettings();
            }
        });

        fieldsSkinSetting = getActivity().findViewById(R.id.fields_skin_setting);
        fieldsSkinSetting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                setSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        figuresSkinSetting = getActivity().findViewById(R.id.figures_skin_setting);
        figuresSkinSetting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                setSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Read once here for the values shown; setSettings fetches the settings again on every
        // change.
        GameSettings settings = ((MainActivity)getActivity()).game.getSettings();

        // The speed field is filled before the checkboxes and spinners take their values below, so
        // a setSettings fired by those calls already reads the game's speed rather than old text.
        autoplaySpeed = getActivity().findViewById(R.id.autoplay_speed);
        // The watcher of an earlier start is removed and the text set before the watcher is added
        // again, so this does not call setSettings.
        autoplaySpeed.removeTextChangedListener(autoplaySpeedWatcher);
        autoplaySpeed.setText(Integer.toString(settings.autoplaySpeed));
        // Kept in the field so the next onStart can remove it; once added, every edit of the text
        // calls setSettings.
        autoplaySpeed.addTextChangedListener(autoplaySpeedWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                setSettings();
            }
        });

        // Установить значения отображаемых настроек в зависимости
        // от текущих настроек шахматной партии
        soundsSetting.setChecked(settings.sounds);
        lastMoveSetting.setChecked(settings.lastMove);
        fieldsSkinSetting.setSelection(settings.fieldsSkin);
        figuresSkinSetting.setSelection(settings.figuresSkin);
    }

    /**
     * Called by every widget listener, and each call rewrites sounds, lastMove, both skins and
     * autoplaySpeed together from the widgets, not just the one that changed.
     */
    public void setSettings() {

        // A copy of the game's settings each time. legalMoves, autosave, level and useOpeningsBook
        // have no widget here, so they keep what the game had.
        GameSettings settings = ((MainActivity)getActivity()).game.getSettings();

        settings.sounds = soundsSetting.isChecked();
        settings.lastMove = lastMoveSetting.isChecked();
        // The spinner position is stored as the skin index, the same number onStart passes to
        // setSelection.
        settings.fieldsSkin = fieldsSkinSetting.getSelectedItemPosition();
        settings.figuresSkin = figuresSkinSetting.getSelectedItemPosition();
        // Empty text counts as 0. Speed is then bounded: above 20 becomes 20 and 0 becomes 2, so
        // "" gives 2, "35" gives 20 and "7" stays 7.
        int speed = 0;
        String speedString = autoplaySpeed.getText().toString();
        if (!speedString.isEmpty())
            speed = Integer.parseInt(speedString);
        if (speed > 20)
            speed = 20;
        else if (speed == 0)
            speed = 2;
        settings.autoplaySpeed = speed;

        ((MainActivity)getActivity()).game.setSettings(settings);
    }
}
