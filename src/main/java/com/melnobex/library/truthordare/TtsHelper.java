/*
 * Starts the text-to-speech engine for the application. It records in the application whether the
 * engine started, then finishes itself.
 */
package com.melnobex.library.truthordare;

import android.app.Activity;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

/**
 * Starts text to speech for the application, then finishes.
 */
public class TtsHelper extends Activity {
	public enum State {
		IS_NOT_INIT, IS_READY, IS_FAILED
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TruthOrDareApplication app = (TruthOrDareApplication) getApplication();
		// Created with the application context, so the engine stays usable by other screens after
		// this activity ends.
		app.tts = new TextToSpeech(app, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				app.ttsState = status == TextToSpeech.SUCCESS ? State.IS_READY : State.IS_FAILED;
				// Finishing waits for onInit, so this activity stays until the engine reports
				// success or failure.
				finish();
			}
		});
	}
}
