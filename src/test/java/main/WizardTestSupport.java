package main;

import static base.AppThreads.until;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apistub.ApiStub;

import bean.CityItem;

import commons.Value;

import java.util.ArrayList;
import java.util.HashMap;

/** What the wizard's tests share: a fresh process state against the API stand-in, and waiting for the app's threads. */
final class WizardTestSupport {

	private WizardTestSupport() {
	}

	/** The stand-in answers; the city tables and the chosen and located cities are as on a fresh start. */
	static void freshStart() {
		ApiStub.start();
		// Each table is replaced with a new one, not cleared, so a list kept from an earlier test
		// keeps its rows.
		Value.CityListSrc = new ArrayList<CityItem>();
		Value.CitiesMap = new HashMap<String, ArrayList<CityItem>>();
		Value.FirstLetterList = new ArrayList<String>();
		Value.SelectedCity = new CityItem();
		Value.LocationCity = new CityItem();
	}

	/** The first view under root that shows this text. */
	static View withText(View root, String text) {
		// Depth first in child order: of two views with this text, the one earlier in the tree
		// wins. Gives null when none matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
