/*
 * Static facade over Glide: each method forwards to the matching Glide static method, and the with
 * overloads cast the returned request manager to GlideRequests. The private constructor keeps it
 * from being instantiated. init and tearDown are marked for tests that replace or clear the Glide
 * singleton.
 */
package com.autonavi.dvr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.File;

import com.bumptech.glide.Glide;

	/**
	 * The Glide library api gatekeeper.
	 */
	public final class GlideApp {
	    private GlideApp() { }
	    @Nullable
	    public static File getPhotoCacheDir(Context context) {
	        return Glide.getPhotoCacheDir(context);
	    }
	    @Nullable
	    public static File getPhotoCacheDir(Context context, String cacheName) {
	        return Glide.getPhotoCacheDir(context, cacheName);
	    }
	    public static Glide get(Context context) {
	        return Glide.get(context);
	    }
	    @SuppressLint("VisibleForTests")
	    @VisibleForTesting
	    public static void init(Glide glide) {
	        // Installs the given instance as the Glide singleton that later get and with calls
	        // use.
	        Glide.init(glide);
	    }
	    @SuppressLint("VisibleForTests")
	    @VisibleForTesting
	    public static void tearDown() {
	        Glide.tearDown();
	    }
	    public static GlideRequests with(Context context) {
	        // The cast throws ClassCastException unless Glide's configured request manager is a
	        // GlideRequests. Every with overload depends on this.
	        return (GlideRequests) Glide.with(context);
	    }
	    public static GlideRequests with(Activity activity) {
	        return (GlideRequests) Glide.with(activity);
	    }
	    public static GlideRequests with(FragmentActivity activity) {
	        return (GlideRequests) Glide.with(activity);
	    }
	    public static GlideRequests with(Fragment fragment) {
	        return (GlideRequests) Glide.with(fragment);
	    }
	    public static GlideRequests with(android.support.v4.app.Fragment fragment) {
	        return (GlideRequests) Glide.with(fragment);
	    }
	    public static GlideRequests with(View view) {
	        return (GlideRequests) Glide.with(view);
	    }
	}
