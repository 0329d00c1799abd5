// Stand-in for the ad SDK's AdView: a plain placeholder strip that shows where the banner goes
// and reports every load as done through its listener. No ad network is contacted.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private AdListener listener;
	private AdSize size;
	public boolean paused, destroyed;

	public AdView(Activity activity) {
		super(activity);
		setBackgroundColor(Color.rgb(255, 200, 0));
	}

	public void setAdUnitId(String id) {
	}

	public void setAdSize(AdSize size) {
		this.size = size;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		// Reports at once here; the real AdView reports loads later, asynchronously.
		if (destroyed) listener.onAdFailedToLoad(0);
		else listener.onAdLoaded();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
	}

	public void destroy() {
		destroyed = true;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}
}
