/*
 * Holds two URL constants built once when the class loads, using the event id and device id read
 * at that moment; the second one's JSON keeps a literal {ID} token.
 */
package com.solvavik.general;

import app.util.AppInfo;

public class Urls {
	public static final String RULES_URL = "http://results.example/index.php?r=evento/showRegulamento&id="
	+ AppInfo.getEventId();

	public final static String TORCER_URL = "https://fans.example/index.php?r=evento/torcer&json="
	+ "{\"evtUniID\":{ID}, \"sistema\":\"android\", \"id\":\"" + AppInfo.getDeviceId() + "\"}";
}
