/*
 * Lets the user choose a university and a colour theme for a newly placed live-score widget, then
 * hands the widget back to the home-screen host. onCreate sets a cancelled result first, reads the
 * widget id, stores colour 1 as the default, and then wires the spinner, the colour buttons and
 * the Finish button in that order. Each choice is written to the DisplayJogoCache singleton under
 * the widget id as soon as it is clicked or selected, not when Finish is pressed. Finish returns
 * RESULT_OK with the id and broadcasts ACTION_APPWIDGET_UPDATE to AoVivoWidgetProvider, whose
 * onUpdate then schedules the data fetch.
 */
package com.solvavik.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import app.helpers.DisplayJogoCache;
import app.helpers.UniversidadeHelper;

import com.solvavik.lhesp2020.R;
import com.solvavik.models.Universidade;

import java.util.List;

public class AoVivoConfigureActivity extends Activity {

	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent carries no id, and that value is then
	 * used as the cache key.
	 */
	private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * Finish is dimmed and disabled only when no university names are available, so the widget
	 * cannot be confirmed without a university to choose.
	 */
	private void setFinishButtonEnabled(boolean enabled) {
		View finishButton = findViewById(R.id.widget_configuration_finaliza_btn);
		if (finishButton != null) {
			// If disabled, make the alpha value half transparent
			finishButton.setAlpha(enabled ? 1f : 0.5f);
			finishButton.setEnabled(enabled);
		}
	}

	private void readWidgetIdFromIntent() {
		// Find the widget ID from
		// the intent.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			}
		}
	}

	private void setupColorButtons() {
		// Both colour listeners use this final reference to preview the chosen theme on the Finish
		// button itself.
		final Button finishButton = (Button) findViewById(R.id.widget_configuration_finaliza_btn);

		// White
		Button colorButton1 = (Button) findViewById(R.id.widget_configuration_color_1);
		if (colorButton1 != null) {
			colorButton1.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					if (finishButton != null) {
						finishButton.setBackgroundColor(Color.WHITE);
						finishButton.setTextColor(Color.BLACK);
						// Code 1 is the light theme. The provider gives a white background and
						// black text for every value except 2.
						DisplayJogoCache.getInstance().setWidgetColor(widgetId, 1);
					}
				}
			});
		}

		// Widget background color
		Button colorButton2 = (Button) findViewById(R.id.widget_configuration_color_2);
		if (colorButton2 != null) {
			colorButton2.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					if (finishButton != null) {
						finishButton.setBackgroundColor(ContextCompat.getColor(AoVivoConfigureActivity.this, R.color.aovivo_widget_background));
						finishButton.setTextColor(Color.WHITE);
						// Code 2 is the only value the provider maps to the dark widget background
						// with white text.
						DisplayJogoCache.getInstance().setWidgetColor(widgetId, 2);
					}
				}
			});
		}

	}

	private void setupFinishButton() {
		View finishButton = findViewById(R.id.widget_configuration_finaliza_btn);
		if (finishButton != null) {
			finishButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					returnResult();
				}
			});
		}
	}

	private void returnResult() {
		Intent returnValue = new Intent();
		returnValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Set the result and pass in the data intent
		// we created earlier.
		setResult(RESULT_OK, returnValue);
		// The host sends no first update to a widget that it configures
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, AoVivoWidgetProvider.class);
		// Only this widget's id is listed, so onUpdate schedules refreshes for this widget alone.
		update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
		sendBroadcast(update);
		finish();
	}

	private void setupUniversitySpinner() {
		Spinner spinner = (Spinner) findViewById(R.id.widget_configuration_uni_spinner);
		if (spinner != null) {
			List<String> nomesUni = UniversidadeHelper.getInstance().getNomesParticipantes();
			if (nomesUni != null && !nomesUni.isEmpty()) {
				// The items are plain name strings, which is why the listener casts getItem to
				// String before looking the university up by name.
				final ArrayAdapter spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, nomesUni);

				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(spinnerAdapter);

				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						if (spinnerAdapter != null) {
							String selectedName = (String) spinnerAdapter.getItem(position);
							Universidade uni = UniversidadeHelper.getInstance().findByNome(selectedName);
							if (uni != null) {
								// The university id is stored, not the name. The service later
								// resolves it again with findById.
								DisplayJogoCache.getInstance().setWidgetUni(widgetId, uni.mId);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});

			} else {
				setFinishButtonEnabled(false);
			}
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.widget_configuration_activity);

		// Intialise the result to be RESULT_CANCELED. This will be the result if
		// the user backs out.
		setResult(RESULT_CANCELED);

		readWidgetIdFromIntent();

		// Default color
		DisplayJogoCache.getInstance().setWidgetColor(widgetId, 1);

		setupUniversitySpinner();
		setupColorButtons();
		setupFinishButton();
	}
}
