/*
 * Shows two switches and stores each as an int flag (1 on, 0 off) in shared preferences under
 * "keyboard_sound" and "keyboard_shake". onCreate reads both flags and sets the switches, and the
 * state-change callbacks write the new value back on every toggle. The activity also registers
 * itself on the app-wide ActivityStack and closes through the back button.
 */
package com.veltato.paipaidudit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.veltato.swipebackactivity.SwipeBackActivity;
import com.veltato.utils.ActivityStack;
import com.veltato.utils.locale.LocaleUtils;
import com.veltato.view.SwitchButton;

public class KeyBoardTicklingActivity extends SwipeBackActivity implements SwitchButton.OnStateChangedListener {

	private SwitchButton soundSwitch, shakeSwitch;
	private SharedPreferences settingsPrefs;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// The context returned by LocaleUtils.wrapContext is what the superclass attaches, so
		// every resource lookup in this activity goes through that wrapped context.
		super.attachBaseContext(LocaleUtils.wrapContext(newBase));
	}

	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyboardtickling);

		// This is the same file VeltatoIntentService reads, so keys must not collide with its
		// "isspeech" and "push".
		settingsPrefs = getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);

		// Pushed after setContentView so the stack holds this activity once its layout exists.
		ActivityStack.getInstance().push(KeyBoardTicklingActivity.this);

		soundSwitch = (SwitchButton) findViewById(R.id.sound_sb);
		soundSwitch.setColor(Color.parseColor("#0999EE"),Color.parseColor("#007BEE"));
		soundSwitch.setOnStateChangedListener(this);
		shakeSwitch = (SwitchButton) findViewById(R.id.shake_sb);
		shakeSwitch.setColor(Color.parseColor("#0999EE"),Color.parseColor("#007BEE"));
		shakeSwitch.setOnStateChangedListener(this);

		// A missing key defaults to 1, so a fresh install shows both switches on; any stored value
		// other than 0 also counts as on.
		if(settingsPrefs.getInt("keyboard_sound", 1) == 0){
			soundSwitch.setSwitchState(false);
		}else{
			soundSwitch.setSwitchState(true);
		}
		if(settingsPrefs.getInt("keyboard_shake", 1) == 0){
			shakeSwitch.setSwitchState(false);
		}else{
			shakeSwitch.setSwitchState(true);
		}
		
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onSwitchOn(SwitchButton view) {
		// The state is set explicitly before the flag is saved; commit() writes synchronously, so
		// the value is stored before the callback returns.
		view.setSwitchState(true);
		switch (view.getId()) {
		case R.id.sound_sb:
			settingsPrefs.edit().putInt("keyboard_sound", 1).commit();
			break;
		case R.id.shake_sb:
			settingsPrefs.edit().putInt("keyboard_shake", 1).commit();
			break;
		}
	}

	@Override
	public void onSwitchOff(SwitchButton view) {
		view.setSwitchState(false);
		switch (view.getId()) {
		case R.id.sound_sb:
			settingsPrefs.edit().putInt("keyboard_sound", 0).commit();
			break;
		case R.id.shake_sb:
			settingsPrefs.edit().putInt("keyboard_shake", 0).commit();
			break;
		}
	}

}
