/*
 * A Robolectric shadow that gives every SurfaceView a holder whose canvas draws into an ARGB_8888
 * bitmap the size of the view. The game's draw calls can then run off-device; the bitmap is kept
 * between locks and replaced only when the view's size changes.
 */
package com.garnobex.snake.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/** The host's surface: Robolectric has none to draw on, so the game's own drawing goes to a bitmap. */
@Implements(SurfaceView.class)
public class HostSurface extends ShadowSurfaceView {
	@RealObject
	private SurfaceView view;

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		// The Surface wraps a SurfaceTexture with texture name 0.
		private final Surface surface = new Surface(new SurfaceTexture(0));
		private Bitmap screen;

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// Sizes are clamped to at least 1 because Bitmap.createBitmap throws for a zero width
			// or height, as an unlaid view would give.
			if (screen == null || screen.getWidth() != view.getWidth() || screen.getHeight() != view.getHeight())
				screen = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
			return new Canvas(screen);
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
