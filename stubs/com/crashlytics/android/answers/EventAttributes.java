/*
 * Stand-in for the attributes of an Answers event (Crashlytics Answers): a plain map of names to
 * values.
 */
package com.crashlytics.android.answers;

import java.util.HashMap;

public class EventAttributes extends HashMap<String, String> {
}
