// Stand-in for Google Analytics' Tracker: a type only.
package com.google.android.gms.analytics;

public class Tracker {
}
