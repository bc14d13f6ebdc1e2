/*
 * Both engine callbacks funnel into draw(), which locks the canvas, paints it, and posts it in one
 * pass. The stored path is looked up anew each time. Nothing is cached between draws, so each draw
 * decodes the file again.
 */
package com.belvomex.Nightmoon.PhotoFrames;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The live wallpaper that setwall offers. Its engine draws the snapshot whose path setwall stored
 * under ownkiss in cube2settings over the whole surface, or plain black where there is none.
 */
public class HuntFallWallpaper extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new Engine() {
			@Override
			public void onSurfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				super.onSurfaceChanged(holder, format, width, height);
				// Repaints on each surface change, since the new surface has none of the earlier
				// content.
				draw(holder);
			}

			@Override
			public void onVisibilityChanged(boolean visible) {
				// Nothing is drawn while hidden; becoming visible triggers a fresh paint.
				if (visible)
					draw(getSurfaceHolder());
			}
		};
	}

	private void draw(SurfaceHolder holder) {
		Canvas canvas = holder.lockCanvas();
		// With no canvas there is nothing to post, so the method returns before
		// unlockCanvasAndPost.
		if (canvas == null)
			return;
		// The black fill is what stays visible whenever bm is null.
		canvas.drawColor(Color.BLACK);
		// Read on every draw, so a newer snapshot from setwall shows without a restart.
		Bitmap bm = BitmapFactory.decodeFile(getSharedPreferences(
				"cube2settings", MODE_PRIVATE).getString("ownkiss", null));
		if (bm != null)
			canvas.drawBitmap(bm, null,
					new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
		holder.unlockCanvasAndPost(canvas);
	}
}
