/*
 * Starts a game from an outside intent. It rebuilds the shared roster from the intent's extras,
 * opens SelectRandomName and removes itself from the back stack.
 */
package com.melnobex.library.truthordare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: fills the roster from the extras "names" and "genders" (1 male, 2 female), then
 * hands on to SelectRandomName.
 */
public class StartGame extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Missing extras are null, which setPlayers turns into an empty roster or default genders.
		PlayerStore.instance.setPlayers(intent.getStringArrayExtra("names"), intent.getIntArrayExtra("genders"));
		startActivity(new Intent(this, SelectRandomName.class));
		// Finishing here means Back from the next screen does not return to this empty one.
		finish();
	}
}
