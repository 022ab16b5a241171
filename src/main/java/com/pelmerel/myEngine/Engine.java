package com.pelmerel.myEngine;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The scene of the running game and the frames that move and draw it. The game works in a 480x320
 * space, which the engine's View stretches over its own size. The scene holds a background, sprites
 * in three layers (0 under 1 under 2) and the hotspots that answer touches.
 *
 * Frames run on the engine's own thread (the game's loop sets their pace); drawing and touches come
 * on the UI thread, so the scene is only touched while holding its lock.
 */
public class Engine {
	public static final int WIDTH = 480;
	public static final int HEIGHT = 320;
	private static final int LAYERS = 3;

	public interface TouchListener {
		void onHotspotTouched(Hotspot hotspot);
		void onTouchDown(float x, float y);
		void onTouchMove(float x, float y);
		void onTouchUp(float x, float y);
	}

	/**
	 * The last engine built. Textures load through it, so one must exist before any texture is
	 * made.
	 */
	private static Engine instance;

	private Activity activity;
	private View view;
	private final Object lock = new Object();
	private Background background;
	private ArrayList<ArrayList<Sprite>> layers = new ArrayList<ArrayList<Sprite>>();
	private ArrayList<Hotspot> hotspots = new ArrayList<Hotspot>();
	private Runnable gameLoop;
	private TouchListener touchListener;
	/**
	 * Written by start and stop on the UI thread, and read by the frame thread's loop.
	 */
	private volatile boolean running = false;
	private Thread frameThread;

	public Engine(Activity activity) {
		this.activity = activity;
		for (int i = 0; i < LAYERS; i++) {
			layers.add(new ArrayList<Sprite>());
		}
		view = new EngineView(activity);
		instance = this;
	}

	public static Activity getActivity() {
		return instance.activity;
	}

	public View getView() {
		return view;
	}

	public void setGameLoop(Runnable loop) {
		this.gameLoop = loop;
	}

	public void setTouchListener(TouchListener listener) {
		this.touchListener = listener;
	}

	public void setBackground(Background background) {
		synchronized (lock) {
			this.background = background;
		}
	}

	public void addSprite(Sprite sprite) {
		addSprite(sprite, 0);
	}

	public void addSprite(Sprite sprite, int layer) {
		synchronized (lock) {
			// Without this, a sprite marked earlier and then added back would leave again on the
			// next frame. The layer must be 0, 1 or 2.
			sprite.unmarkForRemoval();
			layers.get(layer).add(sprite);
		}
	}

	public void addHotspot(Hotspot hotspot) {
		synchronized (lock) {
			hotspots.add(hotspot);
		}
	}

	public void clearSceneAndAllHotspot() {
		synchronized (lock) {
			for (ArrayList<Sprite> layer : layers) {
				layer.clear();
			}
			hotspots.clear();
		}
	}

	/** Runs frames on the engine's own thread until stop(). */
	public void start() {
		// A second start keeps the thread that is already running.
		if (running) {
			return;
		}
		running = true;
		frameThread = new Thread(new Runnable() {
			public void run() {
				while (running) {
					runFrame();
				}
			}
		}, "Engine");
		frameThread.start();
	}

	public void stop() {
		running = false;
		// Waits so that no frame runs once stop returns. Called from the frame thread itself, it
		// cannot wait on itself and only ends the loop.
		if (frameThread != null && frameThread != Thread.currentThread()) {
			try {
				frameThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		frameThread = null;
	}

	/**
	 * One frame: the game's loop, then every sprite's modifiers and tile animation; sprites marked
	 * for removal leave the scene; then the view is drawn again.
	 */
	public void runFrame() {
		if (gameLoop != null) {
			// Runs outside the lock, so the loop may add and clear sprites while the UI thread
			// draws. Nothing waits here, so the loop alone sets the pace.
			gameLoop.run();
		}
		// One time for every sprite of this frame keeps their animations in step.
		long now = SystemClock.uptimeMillis();
		synchronized (lock) {
			for (ArrayList<Sprite> layer : layers) {
				Iterator<Sprite> it = layer.iterator();
				while (it.hasNext()) {
					Sprite sprite = it.next();
					sprite.update(now);
					if (sprite.isMarkedForRemoval()) {
						it.remove();
					}
				}
			}
		}
		// This runs off the UI thread, so the redraw is posted rather than done here.
		view.postInvalidate();
	}

	/** The hotspot whose sprite lies under the point and is drawn on top of the others there. */
	private Hotspot hotspotAt(float x, float y) {
		synchronized (lock) {
			// Layer 0 comes first, so a later index is drawn over an earlier one.
			ArrayList<Sprite> drawn = new ArrayList<Sprite>();
			for (ArrayList<Sprite> layer : layers) {
				drawn.addAll(layer);
			}
			Hotspot top = null;
			// Starting below -1 lets a hotspot whose sprite is not in the scene still be picked
			// when no drawn one lies under the point. On a tie, the first one listed stays.
			int topOrder = -2;
			for (Hotspot hotspot : hotspots) {
				int order = drawn.lastIndexOf(hotspot.getSprite());
				if (order > topOrder && hotspot.getSprite().contains(x, y)) {
					top = hotspot;
					topOrder = order;
				}
			}
			return top;
		}
	}

	private class EngineView extends View {
		EngineView(Activity activity) {
			super(activity);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.save();
			// Each axis is stretched on its own, so 480x320 fills the view whatever its shape.
			canvas.scale((float) getWidth() / WIDTH, (float) getHeight() / HEIGHT);
			synchronized (lock) {
				if (background != null) {
					background.draw(canvas);
				}
				for (ArrayList<Sprite> layer : layers) {
					for (Sprite sprite : layer) {
						sprite.draw(canvas);
					}
				}
			}
			canvas.restore();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// View pixels become game units: on a 960x640 view, (480, 320) becomes (240, 160).
			float x = event.getX() * WIDTH / getWidth();
			float y = event.getY() * HEIGHT / getHeight();
			TouchListener listener = touchListener;
			if (listener == null) {
				return true;
			}
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				Hotspot hotspot = hotspotAt(x, y);
				if (hotspot != null) {
					listener.onHotspotTouched(hotspot);
				}
				listener.onTouchDown(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				listener.onTouchMove(x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				listener.onTouchUp(x, y);
				break;
			}
			return true;
		}
	}
}
