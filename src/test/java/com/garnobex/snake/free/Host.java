package com.garnobex.snake.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.android.vending.billing.UnpaidBillingService;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the real Main activity under Robolectric with its own timer; the host part is what
 * Robolectric lacks: drawing each frame onto a bitmap and running the main looper.
 */
public class Host {
	public final UnpaidBillingService billing = new UnpaidBillingService();
	public ActivityController<Main> controller;
	public Main main;
	private Canvas canvas;
	public final List<Integer> states = new ArrayList<>();
	public boolean print;
	private volatile Throwable failure;

	/** A host whose billing service reports these items as owned. */
	public Host(String... owned) {
		this(false, owned);
	}

	public Host(boolean print, String... owned) {
		this.print = print;
		billing.owned.addAll(java.util.Arrays.asList(owned));
		// an exception that ends the game's timer fails the test at the next frame
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure = e);
		// Robolectric plays no media: every track is taken as a second of sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The billing bind intent is routed to the fake service, whose owned items and buy intent
		// the tests set.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), billing);
		start();
	}

	public void start() {
		controller = Robolectric.buildActivity(Main.class).create();
		main = controller.get();
		frame();
		controller.start().postCreate(null).resume().visible();
	}

	public int state() {
		return main.screenState;
	}

	/**
	 * One host frame: the main looper runs, and when the timer has asked for a hardware-drawn
	 * frame (postInvalidate, ready cleared) the game view is drawn, as Android would.
	 */
	public void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		Main.GameView view = main.gameView;
		// A width of zero means the view is not laid out yet. While ready is set, the timer has
		// not asked for a new frame.
		if (view != null && view.getWidth() > 0 && !view.ready && main.hardwareAcceleration) {
			if (canvas == null) canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
			// what onDraw does, without its catch, so that a drawing fault fails the test
			try {
				Method paint = Main.GameView.class.getDeclaredMethod("paintFrame", Canvas.class, Canvas.class);
				paint.setAccessible(true);
				paint.invoke(view, (Canvas) get("backBufferCanvas"), canvas);
			} catch (InvocationTargetException e) {
				throw new AssertionError("drawing state " + state(), e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			// Marks the frame as drawn, so the next one is drawn only after the timer asks again.
			view.ready = true;
		}
		if (failure != null) throw new AssertionError("game timer, state " + state(), failure);
		// Each state is recorded once, when the state changes.
		if (states.isEmpty() || states.get(states.size() - 1) != state()) {
			states.add(state());
			if (print) System.out.println("state " + state());
		}
		try {
			// A short sleep gives the game's timer thread time to run between frames.
			Thread.sleep(5);
		} catch (InterruptedException e) {
		}
	}

	/** Runs frames until the condition holds; false after ten seconds. */
	public boolean until(BooleanSupplier condition) {
		// The condition is checked before each frame and once more after ten seconds.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; frame())
			if (condition.getAsBoolean()) return true;
		return condition.getAsBoolean();
	}

	public void ticks(int n) {
		long frame = get("frameCounter");
		// Counts ticks of the game's timer, not host frames. It gives up silently after ten
		// seconds.
		until(() -> (long) get("frameCounter") - frame >= n);
	}

	public boolean reach(int state) {
		return until(() -> state() == state);
	}

	/** Starts the game and runs it to the main menu. */
	public Host toMenu() {
		if (!reach(3)) throw new AssertionError("no main menu, state " + state());
		ticks(3);
		return this;
	}

	/** A tap at a point of the game's virtual screen, turned into display pixels as handleTouch expects. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		ticks(2);
		touch(MotionEvent.ACTION_UP, x, y);
		ticks(3);
	}

	public void touch(int action, float x, float y) {
		int screenWidth = get("screenWidth"), screenHeight = get("screenHeight");
		int bufferWidth = get("bufferWidth"), bufferHeight = get("bufferHeight");
		// While ads show and the game is not paused, a 50 dp strip lies above the game. At a
		// screenDensity of 240 it is 75 pixels.
		boolean ads = main.adManager.active && !(boolean) get("paused");
		float offset = ads ? main.screenDensity * 50 / 160 : 0;
		// Scales virtual coordinates to the buffer. With screenWidth 320 and bufferWidth 640, x
		// 160 becomes 320.
		main.onTouchEvent(MotionEvent.obtain(0, 0, action, x * bufferWidth / screenWidth, y * bufferHeight / screenHeight + offset, 0));
	}

	/** Whether the screen drawn last registered a button (text) with this id. */
	public boolean hasButton(int id) {
		return java.util.Arrays.stream((int[]) get("buttonIds")).limit((int) get("buttonCount")).anyMatch(i -> i == id);
	}

	/** Taps the centre of the button (text) or area (bitmap) with this id, once the screen has registered it. */
	public void tapButton(int id) {
		tapRegistered(id, "buttonIds", "buttonCount", "buttonLeft", "buttonRight", "buttonTop", "buttonBottom");
	}

	public void tapArea(int id) {
		tapRegistered(id, "hitIds", "hitCount", "hitLeft", "hitRight", "hitTop", "hitBottom");
	}

	private void tapRegistered(int id, String ids, String count, String left, String right, String top, String bottom) {
		// An array, because the lambda cannot assign a local variable.
		int[] found = new int[4];
		if (!until(() -> {
			int[] all = get(ids);
			for (int i = 0; i < (int) get(count); i++)
				if (all[i] == id) {
					found[0] = this.<int[]>get(left)[i];
					found[1] = this.<int[]>get(right)[i];
					found[2] = this.<int[]>get(top)[i];
					found[3] = this.<int[]>get(bottom)[i];
					return true;
				}
			return false;
		})) throw new AssertionError("no " + ids + " " + id + " on screen " + state());
		tap((found[0] + found[1]) / 2f, (found[2] + found[3]) / 2f);
	}

	/** From the main menu through level, round and colour select into the round. */
	public Snake play(int level, int mode) {
		tapButton(1);
		reach(21);
		tapButton(2);
		reach(13);
		tapArea(level);
		check(reach(15));
		tapButton(mode + 1);
		check(reach(17));
		int w = get("screenWidth"), h = get("screenHeight");
		tap(w / 2, h / 2 + 39);
		check(reach(255));
		check(until(() -> player() != null));
		return player();
	}

	public Snake player() {
		// The player is always the first snake.
		return main.snakes.isEmpty() ? null : main.snakes.get(0);
	}

	public byte flags(int level) {
		// Levels count from 1; the array from 0.
		return ((byte[]) get("levelFlags"))[level - 1];
	}

	public boolean won() {
		return get("roundWon");
	}

	public boolean lost() {
		return get("roundLost");
	}

	/** After a round ends and its delay runs out, a tap goes on. */
	public void tapOn() {
		until(() -> (float) get("delayTimer") <= 0);
		tap(160, 200);
		until(() -> state() != 255);
	}

	/** Leaves the player alone in the round: every other snake is brought down, and none is queued. */
	public void alone() {
		set("pendingNeutrals", 0);
		set("bonusTimer", 1000.0);
		// a spawn that the game's timer has begun when the queue is emptied still adds its snake
		// and writes the queue anew, so the player is alone once two more ticks add none
		do {
			set("pendingEnemies", 0);
			check(until(() -> {
				// The list is copied because the game's timer changes it meanwhile.
				for (Snake snake : new ArrayList<>(main.snakes))
					if (snake != null && snake != player()) kill(snake);
				return main.snakes.size() == 1;
			}));
			ticks(2);
		} while (main.snakes.size() > 1 || (int) get("pendingEnemies") != 0);
	}

	/** Ends a DEATHMATCH round won: the player is left alone. */
	public void winDeathmatch() {
		alone();
		check(until(this::won));
	}

	public void kill(Snake snake) {
		// A length of 1 with two points of damage is what brings a snake down.
		snake.length = 1;
		snake.addDamage(2);
	}

	private static void check(boolean condition) {
		if (!condition) throw new AssertionError();
	}

	public void key(int code) {
		main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		ticks(2);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String name) {
		try {
			// Only Main's own fields are reached. The unchecked cast fails where the value is
			// used, if T is the wrong type.
			Field field = Main.class.getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(main);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls one of Main's own methods, as the game would. */
	public Object call(String name, Object... args) {
		// The first declared method with this name and argument count is taken; overloads of equal
		// count are not told apart.
		for (Method method : Main.class.getDeclaredMethods())
			if (method.getName().equals(name) && method.getParameterCount() == args.length)
				try {
					method.setAccessible(true);
					return method.invoke(main, args);
				} catch (InvocationTargetException e) {
					throw new AssertionError(name, e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
		throw new AssertionError("no method " + name);
	}

	public void set(String name, Object value) {
		try {
			Field field = Main.class.getDeclaredField(name);
			field.setAccessible(true);
			// The value must box the field's type, or a type that widens to it.
			field.set(main, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
