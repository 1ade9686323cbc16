// A plain stand-in for the ad service's full-screen ad: a load completes at once with no network,
// and show() displays nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private boolean loaded;

	public InterstitialAd(Context context)
	{
	}

	/**
	 * The id is dropped here, while the library's loadAd throws if no ad unit id was set.
	 */
	public void setAdUnitId(String adUnitId)
	{
	}

	public void loadAd(AdRequest request)
	{
		loaded = true;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
	}
}
