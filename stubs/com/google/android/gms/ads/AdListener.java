// Stand-in for the ad SDK's AdListener: the outside ad service is not rebuilt here.
// f() = ad loaded; onAdFailedToLoad, g(), h(), i() = the SDK's other callbacks.
package com.google.android.gms.ads;

public class AdListener {
	public void onAdFailedToLoad(int errorCode) {
	}

	public void f() {
	}

	public void g() {
	}

	public void h() {
	}

	public void i() {
	}
}
