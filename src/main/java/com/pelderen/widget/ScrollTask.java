/*
 * A timer task that scrolls the selected ScrollMenu label: while the label is too wide it moves
 * the owner's scrollOffset one character per run, back to 0 once the rest fits. Each run ends by
 * repainting the canvas. It reads hasArrow as set by the last drawItems.
 */
package com.pelderen.widget;

import java.util.TimerTask;

final class ScrollTask extends TimerTask {
	String lastText;
	private final ScrollMenu owner;

	ScrollTask(ScrollMenu owner) {
		this.owner = owner;
		this.lastText = "";
	}

	public final void run() {
		try {
			int textWidth;
			if(this.owner.labels != null && this.owner.labels.size() != 0) {
				this.lastText = (String)this.owner.labels.elementAt(this.owner.selectedIndex);
				textWidth = this.owner.font.stringWidth(this.lastText);
				if(ScrollMenu.hasArrow && this.owner.arrow != null) {
					textWidth += this.owner.arrow.getWidth() + 3;
				}

				// Uses the same too-wide test as drawItem: label width plus the gap to the
				// canvas's right edge.
				if(textWidth + (this.owner.canvas.getWidth() - this.owner.width - this.owner.getX()) >= this.owner.width) {
					String visiblePart = this.owner.fitText(this.lastText, this.owner.width, this.owner.scrollOffset);
					textWidth = this.owner.font.stringWidth(visiblePart);
					if(ScrollMenu.hasArrow && this.owner.arrow != null) {
						textWidth += this.owner.arrow.getWidth() + 3;
					}

					if(textWidth + (this.owner.canvas.getWidth() - this.owner.width - this.owner.getX()) < this.owner.width) {
						this.owner.scrollOffset = 0;
					} else {
						++this.owner.scrollOffset;
					}

					// Holds the timer thread, which sets the scroll speed.
					Thread.sleep(500L);
				}

				this.owner.canvas.repaint();
				this.owner.canvas.serviceRepaints();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
