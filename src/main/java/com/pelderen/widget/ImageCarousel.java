package com.pelderen.widget;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * ImageCarousel control allows horizontal and vertical scrolling of any image larger than screen
 *
 */
public final class ImageCarousel extends Widget {
	public Image[] frames = null;
	public Image currentFrame = null;
	public Image overlay = null;
	public Image footer = null;
	public Image cursor;			// optional cursor drawn centered at the cursor position
	private int cursorX = 0, cursorY = 0;
	private int stepX = 0;
	private int stepY = 0;
	int shiftX = 0;		// the distance from bottom
	private int pageX = 0;
	private int pageY = 0;
	int scrollX = 0;
	int scrollY = 0;
	int imageW;
	int imageH;
	int maxSpan = 0;	// larger of image height and view height
	public int paintColor = 0;
	/**
	 * Each carousel has its own task and timer, so stopping one leaves the others running.
	 */
	TimerTask task;
	public Timer timer = null;
	public int frameIndex = 0;		// currently opened frame
	public boolean autoPlay = true;
	public boolean overlayOn = false;
	/**
	 * Static, so footer visibility is shared across instances.
	 */
	public static boolean footerOn = false;
	public long delay = 1000L;
	public int period = 1000;
	public static Command menuCommand = null;

	public ImageCarousel() {
		super();
		stepX = 3;
		stepY = 3;
	}

	/**
	 * currentFrame is set only when it is null. The old cursor is saved into pageX and pageY
	 * before the cursor is recentered in the view.
	 */
	public final boolean computeLayout() {
		if (frames[frameIndex] == null)
			return true;
		if (currentFrame == null)
			currentFrame = frames[frameIndex];
		imageW = this.currentFrame.getWidth();
		imageH = this.currentFrame.getHeight();
		shiftX = 0;
		pageX = cursorX;
		pageY = cursorY;
		cursorX = x + width / 2;
		cursorY = y + height / 2;

		// The image is centered horizontally. For example, imageW 300, width 200 and x 20 give
		// 50 - 20 = 30.
		scrollX = (imageW - width) / 2 - x;
		// An image no taller than the view is centered vertically; a taller one starts at its top
		// edge.
		if (height >= imageH)
			scrollY = (imageH - height) / 2 - y;
		else
			scrollY = 0 - y;
		return true;
	}

	public final void paint(Graphics g) {
		if (this.frames == null)
			return;
		if (focused)
			g.setColor(paintColor);
		if (this.frames != null && this.frames.length == 1) {
			// With several frames and autoPlay on, every paint relays out and calls startTimer,
			// which returns early once a timer exists.
			if (autoPlay)
				this.computeLayout();
			this.drawFrame(g, frames[0]);
		} else {
			// several frames: lay out and start the animation timer
			if (this.frames != null && autoPlay && this.frames.length > 1) {
				this.computeLayout();
				this.startTimer();
			}
			if (currentFrame != null)
				this.drawFrame(g, currentFrame);
			else {		// try to force image load
				canvas.repaint();
			}
		}
		if (overlayOn && overlay != null) {
			g.drawImage(overlay, -scrollX, -scrollY, 0);
		}
		if (footerOn && footer != null) {
			g.drawImage(footer, (width - footer.getWidth()) / 2 + x, canvas.getHeight() - footer.getHeight(), 0);
		}
	}
	/**
	 * - sets the overlay and shows it
	 */
	public final void setOverlay(Image val) {
		overlay = val;
		overlayOn = true;
	}

	public final void startTimer() {
		try {
			if (task == null) {
				// On the last frame, one tick is skipped, so that frame shows for two periods
				// before wrapping to frame 0. Setting autoPlay makes the next paint relay out.
				task = new TimerTask() {
					boolean skipNext = false;
					public final void run() {
						try {
							if (frames.length - 1 == frameIndex) {	// if last frame show for double time
								if (!skipNext) {
									skipNext = true;
									return;
								} else {
									skipNext = false;
									frameIndex = 0;
								}
							} else {
								frameIndex++;
							}
							currentFrame = frames[frameIndex];
							autoPlay = true;
							canvas.repaint();
						} catch (Exception ex) {
						}
					}
				};
			}
			// only one instance of timer
			if (timer != null)
				return;
			// With one or two frames, the task runs only once, after the delay. Exceptions here
			// are swallowed.
			timer = new Timer();
			// more than two frames repeat at the period, otherwise run once after the delay
			if (frames.length > 2)
				timer.schedule(task, delay, period);
			else
				timer.schedule(task, delay);
		} catch (Exception ex) {
		}
	}

	public final void stop() {
		stopTimers();
	}

	/**
	 * The task is nulled because a cancelled TimerTask cannot be scheduled again; the next
	 * startTimer builds a new one.
	 */
	private void stopTimers() {
		if (task != null)
			task.cancel();
		task = null;
		if (timer != null)
			timer.cancel();
		timer = null;
	}
	private void drawFrame(Graphics g, Image img) {		// draws the frame shifted by the scroll offsets
		// The clip keeps drawing inside the view. Scroll offsets are negated, so a positive scroll
		// shifts the image left or up.
		g.setClip(x, y, width, height);
		if (img != null)
			g.drawImage(img, -scrollX, -scrollY, Graphics.TOP | Graphics.LEFT);
		if (cursor != null)
			g.drawImage(cursor, cursorX, cursorY, Graphics.HCENTER | Graphics.VCENTER);
	}

	/*
	 * moves the cursor, scrolling the image when the cursor would leave the view
	 */
	private boolean moveCursorTracked(int val, boolean paint) {
		// The cursor is moved first. If it would leave the view, the image scrolls instead and the
		// cursor move is reversed.
		int limit = 0;

		// move cursor optimistically
		this.moveCursor(val, 1, 1);
		if (paint) {
			// Past the image size in pages, the cursor move is undone and nothing scrolls.
			if (pageY >= imageH) {
				this.moveCursor(val, 1, 0);
				return true;
			} else if (pageX >= imageW) {
				this.moveCursor(val, 1, 0);
				return true;
			}
		}
		int checkX = cursorX + stepX - x;		// + stepX  for optimistic !
		int checkY = cursorY + stepY - y;
		if (checkX > width || cursorX < 0 || checkY > height - shiftX || cursorY < 0 || cursorY <= y || cursorX <= x) {		/* cursor cannot move further : try scrolling and take the cursor back */
			boolean allowScroll = true;
			limit = 0;
			this.moveCursor(val, 0, 1);	// move scroll position
			int checkRX = scrollX + width + x;
			int checkRY = scrollY + height - shiftX + y;
			limit = (imageW > width) ? imageW : width;
			maxSpan = (imageH > height) ? imageH : height;
			// Scrolling is kept only while the view stays within the larger of image and view
			// size, plus one step of slack.
			if (checkRX <= limit + stepX && scrollX + x >= 0 && checkRY <= maxSpan + stepY && scrollY + y >= 0)
				allowScroll = true;
			else {
				allowScroll = false;
				this.moveCursor(val, 0, 0);	// unflip
			}
			// Always reverses the optimistic cursor move done above.
			this.moveCursor(val, 1, 0);	// unflip
			if (allowScroll && paint)
				canvas.repaint();
		} else {
			if (paint)
				canvas.repaint();
		}
		return true;
	}
	/*
	 * direction val: 0 = right, 1 = left, 2 = up, 3 = down
	 */
	private boolean moveCursor(int val, int type /* 1=cursor, 0=scroll */, int op /* apply = 1 or reverse = 0 */) {
		// op 0 exactly reverses op 1 for the same val and type. pageX and pageY change for both
		// the cursor and the scroll.
		int t, t2;

		if (type == 1) {
			t = cursorX;
			t2 = cursorY;
		} else {
			t = scrollX;
			t2 = scrollY;
		}
		int cX = stepX;
		int cY = stepY;
		if (op == 1) {
			switch (val) {
				case 0 :		// right
					pageX++;
					t += cX;
					break;
				case 1 :		// left
					pageX--;
					t -= cX;
					break;
				case 2 :		// up
					pageY--;
					t2 -= cY;
					break;
				case 3 :		// down
					pageY++;
					t2 += cY;
					break;
			}
		} else {
			switch (val) {		// reverse direction
				case 0 :		// right
					pageX--;
					t -= cX;
					break;
				case 1 :		// left
					pageX++;
					t += cX;
					break;
				case 2 :		// up
					pageY++;
					t2 += cY;
					break;
				case 3 :		// down
					pageY--;
					t2 -= cY;
					break;
			}
		}
		if (type == 1) {
			cursorX = t;
			cursorY = t2;
		} else {
			scrollX = t;
			scrollY = t2;
		}
		return true;
	}
	public final void keyPressed(int keyCode) {
		// turn off autoplay when keys are pressed
		autoPlay = false;
		switch (keyCode) {
			case Canvas.KEY_POUND :
				if (overlay != null) {
					if (overlayOn)
						overlayOn = false;
					else
						overlayOn = true;
					canvas.repaint();
				}
				break;
			case Canvas.KEY_STAR :
			case 'x' :
				if (footer != null) {
					if (footerOn)
						footerOn = false;
					else
						footerOn = true;
					canvas.repaint();
				}
				break;
		}
		// use game action for use with keypad
		int gameAction = canvas.getGameAction(keyCode);
		switch (gameAction) {
				// left arrow
			case Canvas.LEFT :
				if (cursor != null)
					this.moveCursorTracked(1, true);
				else {
					// Without a cursor, the image scrolls by whole steps, so it can pass the edge
					// by up to one step.
					if (width < imageW)
						if (scrollX + x > 0)
							scrollX -= stepX;
				}
				canvas.repaint();
				break;
				// right arrow
			case Canvas.RIGHT :
				if (cursor != null)
					this.moveCursorTracked(0, true);
				else {
					if (width < imageW)
						if (imageW - width > scrollX + x)
							scrollX += stepX;
				}
				canvas.repaint();
				break;
				// up arrow
			case Canvas.UP :
				if (cursor != null)
					this.moveCursorTracked(2, true);
				else {
					if (height < imageH)
						if (scrollY + y >= 0)
							scrollY -= stepY;
				}
				canvas.repaint();
				break;
				// down arrow
			case Canvas.DOWN :
				if (cursor != null)
					this.moveCursorTracked(3, true);
				else {
					if (height < imageH)
						if (imageH - height > scrollY + y)
							scrollY += stepY;
				}
				canvas.repaint();
				break;
		}
	}

	public final boolean consumesKey(int val) {
		return true;
	}
}
