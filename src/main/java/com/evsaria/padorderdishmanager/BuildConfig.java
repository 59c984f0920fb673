package com.evsaria.padorderdishmanager;

/**
 * 输出应用，要改为false
 */
public final class BuildConfig
{
	public static final boolean DEBUG = false;
}
