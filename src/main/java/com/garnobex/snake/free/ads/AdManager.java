package com.garnobex.snake.free.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.garnobex.snake.free.Main;

import java.io.InputStream;

public class AdManager 
{
	public MoreGamesBanner 	promo 		= null;		// catalog of other applications to advertise
	public boolean 			active;						// If true then ad will be displayed
	public AdBanner 			adBanner 	= null;		// admob banner object
	public float 			refreshTimer;					// force ad refresh periodically
	public Main 		mainActivity;
	public static final int[] counters = {0,0};			// Ad counters
	public Handler				handler;						// Posts work to the UI thread

	public RelativeLayout   overlayLayout;				// Parent container for ad banner (on top of game view, mostly so ad banner can appear over the top so players can click on it)
	public RelativeLayout	bannerLayout;				// master layout (includes game container)
	public RelativeLayout   clickLayout;					// Layout used to click on banner (including background image)
	public String               currentUrl;					// Url for the link when ad is clicked

	public int                  placement;						// top or bottom
	public int           currentIndex, lastIndex;
	public boolean overlayEnabled;
	public float            closeCountdown; 			// Count down to showing the ad overlay again
	public float               retryTimer;
	public boolean              tablet;

	public AdManager(Context context, int mode, boolean isTablet, boolean overlayActive)
	{
		// catalog supplies the list of apps that the click-through layout cycles through.
		promo = new MoreGamesBanner(context, "crazy snake", "any", 0, 0, 15, 2);
		mainActivity = ((Main) context);

		placement = mode;						// Ad placement relative to game view 0 = top 1 = bottom
		this.overlayEnabled = overlayActive;
		this.tablet = isTablet;

		active = ((Main) context).adsEnabled();
		currentUrl = "";
		adBanner = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			try
			{
				adBanner = new AdBanner(true);
			} catch (Error e)
			{
			}
		}

		// Starts one before a random entry, because cycleAd increments first, so the first shown
		// entry is random.
		currentIndex = (int) (Math.random() * promo.games.count()) - 1;
		lastIndex = counters.length - 1;
		resetTimers();
	}

	// Set the top margin of a view
	private void setMarginTop(View v, int position, int value)
	{
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
		p.setMargins(0, value, 0, 0);
		v.setLayoutParams(p);
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	// Place ad panel on top of game or below it
	public View buildLayout(final Context context, Main.GameView gameView, final Main main)
	{
		// With ads off the game view is returned unchanged, handler is never created, and other
		// methods that post through handler rely on their own active checks.
		if (!active) return gameView;
		handler = new Handler();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
		{
		}

		bannerLayout = new RelativeLayout(context);
		bannerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)); // matches parent
		bannerLayout.setBackgroundColor(Color.rgb(255, 255, 255));  // sets background color
		gameView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Pixel sizes scale a base size in dp by screenDensity / 160, so 50 at density 320 gives
		// 100 pixels.
		setMarginTop(gameView, placement, placement == 0 ? (50 * main.screenDensity) / 160 : 0);
		bannerLayout.addView(gameView);

		// Ad container for overlay or inline placement
		overlayLayout = new RelativeLayout(context);
		// The +159 rounds up, so the overlay is never shorter than the game view's top margin.
		overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (50 * main.screenDensity + 159) / 160));
		overlayLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		overlayLayout.setBackgroundColor(Color.rgb(255, 255, 255));;

		bannerLayout.addView(overlayLayout);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlayLayout.getLayoutParams();
		if (placement == 0) params.addRule(RelativeLayout.ALIGN_TOP);
		else params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		overlayLayout.setLayoutParams(params);

		clickLayout = new RelativeLayout(context);
		clickLayout.setLayoutParams(new RelativeLayout.LayoutParams((320 * main.screenDensity) / 160, (50 * main.screenDensity) / 160));
		clickLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view)
			{
				// Without a network, opening the URL is skipped and an error dialog is shown
				// instead.
				if (isNetworkAvailable(context))// Internet connection is available, go to catalog webpage
				{
					try
					{
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl)));
					} 
					catch (Exception e) { }
				}
				else
				{
					showNetworkError(context, main, main.language);
				}
			}
		});

		overlayLayout.addView(clickLayout);
		return bannerLayout;
	}

	// Force ad refresh
	public void resetTimers()
	{
		refreshTimer = 0;
		retryTimer = 0;
	}

	public void showBanner(final Context context)
	{
		if (!active || adBanner == null) return;
		try
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					try
					{
						overlayLayout.addView(adBanner.createView(context));
					} 
					catch (Exception ee) { }
				}
			});
		} 
		catch (Exception e) { }
	}

	public void showNetworkError(final Context context, final Main main, final int lang)
	{
		// A screenState of 255 resets consentState, lives and game flags before the dialog shows; screenState
		// is then set to 2 so this reset runs once.
		if (main.screenState == 255)
		{
			main.setConsentState(0);
			main.screenState = 2;
			main.backPressed = false;
			main.gameEnded = false;
			main.setLives(Main.initialLives);
		}

		try
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					try
					{
						main.dialog = new AlertDialog.Builder(context)
						.setTitle((lang == 0 ? "Network Error" : "Ошибка сети"))
						.setMessage((lang == 0 ? "Please check your internet connection" : "Пожалуйста, проверьте Ваше подключение к интернету"))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) { }
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							public void onCancel(DialogInterface dialog) { }
						}).create();
						main.dialog.show();
					} 
					catch (Exception ee) { }
				}
			});
		} 
		catch (Exception e) { }
	}

	public void update(Main main, Context context, boolean menuOpen, float deltaTime)
	{
		if (!active) return;

		// While the countdown runs the overlay stays hidden; it reappears once the countdown
		// reaches zero and no menu is open.
		if (overlayEnabled && closeCountdown > 0)
		{
			closeCountdown -= deltaTime;
			if (closeCountdown <= 0 && !menuOpen)
			{
				setOverlayVisible(main, null, true, false);
			}
			else if (closeCountdown <= 0) closeCountdown = Float.MIN_VALUE;	// a menu is open: wait for it to close
		}

		refreshTimer -= deltaTime;
		if (refreshTimer <= 0)// refresh ad
		{
			// Adding rather than assigning keeps leftover time, so refreshes stay every 1000 units
			// even with uneven frame times.
			refreshTimer += 1000;
			cycleAd(context);
			if (adBanner != null)
			{
				if (isNetworkAvailable(context))// Internet connection is available, Make sure banner ad is visible and update it if needed
				{
					adBanner.setVisible(true);
					// A banner that failed to load is retried only at the next refresh, not on
					// every frame.
					if (!adBanner.isAdAvailable()) adBanner.loadAd();
				}
				else adBanner.setVisible(false);
			}
		}
	}

	public void setOverlayVisible(final Main main, final Main.GameView gameView, boolean visible, final boolean moveBanner)
	{
		if (visible)
		{
			try
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						try
						{
							// Keep the overlay hidden while its countdown runs
							if (!overlayEnabled || !(closeCountdown > 0)) overlayLayout.setVisibility(View.VISIBLE);
							// Restores the game view's top margin only when the banner sits above
							// it.
							if (moveBanner && gameView != null && placement == 0) setMarginTop(gameView, placement, (50 * main.screenDensity) / 160);
						} catch (Exception ee)
						{
						}
					}
				});
			} 
			catch (Exception e) { }
		}
		else
		{
			try
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						try
						{
							overlayLayout.setVisibility(View.GONE);
							if (moveBanner && gameView != null && placement == 0) setMarginTop(gameView, placement, 0);
						} 
						catch (Exception ee) { }
					}
				});
			}
			catch (Exception e) { }
		}
	}

	public void darken()
	{
		// catalog.isShown is set even when ads are inactive.
		promo.isShown = true;
		if (active)
		{
			try
			{                        
				handler.post(new Runnable()
				{
					public void run()
					{
						try
						{
							overlayLayout.setBackgroundColor(Color.rgb(0, 0, 0));
							bannerLayout.setBackgroundColor(Color.rgb(0, 0, 0));
						}
						catch (Exception ee){ }
					}
				});                                        
			}
			catch (Exception e) { }
		}
	}

	public void onDestroy(final Context context)
	{
		if (!active) return;
		if (adBanner != null) adBanner.destroy();
		if (overlayEnabled)// Start countdown before the overlay is shown again
		{
			// After destroy the overlay stays hidden for 20 units of update time.
			closeCountdown = 20;
		}
	}

	public void onPause()
	{
		if (!active) return;

		if (adBanner != null) adBanner.pause();

		if (overlayEnabled)
		{
			setOverlayVisible(mainActivity, null, false, false);
		}
	}

	// Move to the next catalog entry and load its image
	public void cycleAd(final Context context)
	{
		// Wraps around the catalog; an empty list would make this modulo throw.
		currentIndex = (currentIndex + 1) % promo.games.count();

		// Update click through url
		currentUrl = promo.games.getGame(currentIndex).url;
		try
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					// Images are read first from app-private files and, if that fails, from the
					// bundled moregames assets.
					if (currentIndex >= 0)
					{
						try
						{
							InputStream ins                 = context.openFileInput("flat_" + MoreGamesBanner.sizePrefixes[promo.orientation] + promo.games.getGame(currentIndex).image);
							Drawable picture = Drawable.createFromStream(ins, "");
							clickLayout.setBackgroundDrawable(picture);
							ins.close();
						} 
						catch (Exception e)
						{
							try
							{
								InputStream ins     = context.getAssets().open("moregames/flat_" + MoreGamesBanner.sizePrefixes[promo.orientation] + promo.games.getGame(currentIndex).image);
								Drawable picture = Drawable.createFromStream(ins, "");
								clickLayout.setBackgroundDrawable(picture);
								ins.close();
							}
							catch (Exception ee)
							{
							}
						}
					}
				}
			});
		}
		catch (Exception e)
		{
		}
	}

	public void resumeAd()
	{
		if (!active) return;

		// Called from onDestroy, this resumes the banner.
		if (adBanner != null) adBanner.resume();
	}
}
