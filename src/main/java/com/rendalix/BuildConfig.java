package com.rendalix;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
