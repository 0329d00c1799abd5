/*
 * Wraps one AdMob banner. createView builds the view and starts the first load, the listener
 * callbacks record whether loading failed or succeeded, and isAdAvailable reports that so
 * AdManager.update can call loadAd again. setVisible and loadAd post their work through a Handler,
 * while resume, pause and destroy call the view directly. All five of these do nothing until
 * createView has set adView.
 */
package com.garnobex.snake.free.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBanner extends AdListener
{
	public boolean adsEnabled;
	private int adState;// 0 - none yet, 1 - failed to load, 2 - loaded
	private AdView adView;
	private AdRequest adRequest;
	private Handler handler;

	public AdBanner(boolean enabled)
	{
		super();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_MR1) adsEnabled = false;// required API v7
		else adsEnabled = enabled;
		// Handler() binds to the constructing thread's Looper, so posted visibility and reload
		// work runs on that thread.
		handler = new Handler();
		adState = 0;
	}

	public View createView(Context context)
	{
		// context must be an Activity, or the cast throws.
		adView = new AdView((Activity)context);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.BANNER);
		adView.setAdListener(this);
		adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		return adView;
	}

	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		adState = 1;
	}

	public void setVisible(final boolean visible)
	{
		if (!adsEnabled || adView == null) return;
		try
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					try
					{
						adView.setVisibility(visible ? View.VISIBLE : View.GONE);
					} catch (Exception ee)
					{
					}
				}
			});
		} catch (Exception e)
		{
		}
	}

	public boolean isAdAvailable()
	{
		// True before any result and after a load; only a failed load makes it false.
		return (adState != 1);
	}

	public void loadAd()
	{
		if (adView == null) return;
		try
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					if (adRequest != null) adView.loadAd(adRequest);
				}
			});
		} catch (Exception e)
		{
		}
	}

	public void resume()
	{
		if (!adsEnabled || adView == null) return;
		adView.resume();
	}

	public void pause()
	{
		if (!adsEnabled || adView == null) return;
		adView.pause();
	}

	public void destroy()
	{
		if (!adsEnabled || adView == null) return;
		adView.destroy();
	}

	@Override
	public void onAdLoaded()
	{
		adState = 2;
	}

	@Override
	public void onAdClosed()
	{
	}

	@Override
	public void onAdLeftApplication()
	{
	}

	@Override
	public void onAdOpened()
	{
	}
}
