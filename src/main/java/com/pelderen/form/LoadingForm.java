/*
 * Singleton loading screen showing an animation of 11 images, the header logo and a progress bar.
 * A Timer task runs every 150 ms, advancing frame modulo 36 and repainting, while each paint moves
 * imageIndex to the next image on its own, so the image changes once per paint.
 * setMessageAndProgress only raises the target progress, and fillProgress advances the bar until
 * its percent reaches that target. getInstance resets the progress and hides the bar each time the
 * form is reused.
 */
package com.pelderen.form;

import accuweather.LocalizedMenus;

import com.pelderen.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingForm extends BaseForm
{
    ProgressBar spinner;

    Image logo;

    /**
     * Target percent for the bar; it is only raised, never lowered.
     */
    int progress;

    int screenHeight;

    /**
     * Counts 0 to 35 and wraps, e.g. 35 becomes 0.
     */
    private int frame;

    private int frameCount;

    private int imageIndex;

    /**
     * The array is allocated before loading, so if one image fails the later slots stay null and
     * drawFrame's catch absorbs the failed draw.
     */
    public static Image[] frames;

    private Timer timer;

    private TimerTask animationTask;

    public static LoadingForm instance;

    private LoadingForm() {
        this.spinner = null;
        this.logo = null;
        this.progress = 0;
        this.imageIndex = 0;
        this.frame = 0;
        this.frameCount = 36;
        this.logo = LocalizedMenus.loadHeaderImage();
        this.loadFrames();
        this.spinner = ProgressBar.getInstance(this, 15);
        // The first drawFrame call moves this to 2.
        this.imageIndex = 1;
        // Captured once here and used as the height of the repaint region in fillProgress.
        this.screenHeight = this.getHeight();
        this.animationTask = new TimerTask() {
            public final void run() {
                // A frame value of -1 stops the animation
                if (frame != -1) {
                    frame = (frame + 1) % frameCount;
                    repaint();
                }
            }
        };
        (this.timer = new Timer()).scheduleAtFixedRate(this.animationTask, 0L, 150L);
    }

    private void loadFrames() {
        try {
            LoadingForm.frames = new Image[11];
            LoadingForm.frames[0] = Image.createImage("/anim/1.png");
            LoadingForm.frames[1] = Image.createImage("/anim/2.png");
            LoadingForm.frames[2] = Image.createImage("/anim/3.png");
            LoadingForm.frames[3] = Image.createImage("/anim/4.png");
            LoadingForm.frames[4] = Image.createImage("/anim/5.png");
            LoadingForm.frames[5] = Image.createImage("/anim/6.png");
            LoadingForm.frames[6] = Image.createImage("/anim/7.png");
            LoadingForm.frames[7] = Image.createImage("/anim/8.png");
            LoadingForm.frames[8] = Image.createImage("/anim/9.png");
            LoadingForm.frames[9] = Image.createImage("/anim/10.png");
            LoadingForm.frames[10] = Image.createImage("/anim/11.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final LoadingForm getInstance() {
        if (LoadingForm.instance == null) {
            LoadingForm.instance = new LoadingForm();
        }
        LoadingForm.instance.spinner.progress = 0;
        LoadingForm.instance.progress = 0;
        LoadingForm.instance.spinner.setVisible(false);
        LoadingForm.instance.logo = LocalizedMenus.loadHeaderImage();
        return LoadingForm.instance;
    }

    public final void paint(final Graphics graphics) {
        this.drawFrame(graphics);
    }

    public final void hideNotify() {
    }

    public final void drawFrame(final Graphics graphics) {
        final int width = this.getWidth();
        if (LoadingForm.frames != null) {
            try {
                // Cycles imageIndex through the 11 frames, 0 to 10.
                if (this.imageIndex >= 10) {
                    this.imageIndex = 0;
                }
                else {
                    ++this.imageIndex;
                }
                // Each image is drawn from x 0 with its top 25 pixels above the canvas.
                graphics.drawImage(LoadingForm.frames[this.imageIndex], 0, -25, 0);
            }
            catch (Exception ex) {}
        }
        if (this.logo != null) {
            final int logoWidth = this.logo.getWidth();
            int logoX = 0;
            // A logo narrower than the canvas is centered, e.g. 200 wide on 240 gives x 20; a
            // wider one is drawn at 0.
            if (width > logoWidth) {
                logoX = (width - logoWidth) / 2;
            }
            graphics.drawImage(this.logo, logoX, 0, 0);
        }
        this.spinner.paint(graphics);
    }

    public final void fillProgress(final int step) {
        // For example, a 240-pixel canvas gives a bar region 180 wide starting at x 30, with its
        // top 60 pixels above the bottom.
        final int barWidth = this.getWidth() - this.getWidth() / 4;
        final int barX = (this.getWidth() - barWidth) / 2;
        final int barY = this.getHeight() - 60;
        // Advances the spinner until it reaches the target progress. The loop never ends if the
        // spinner's percent cannot rise, for example when step is 0, which the guard excludes.
        if (step > 0 && this.getProgress() < this.progress) {
            while (this.getProgress() < this.progress) {
                this.spinner.advance(step);
                this.repaint(barX, barY, barWidth, this.screenHeight);
            }
        }
    }

    public final void setMessage(final String message) {
        this.spinner.setMessage(message);
    }

    public final int getProgress() {
        return this.spinner.getPercent();
    }

    /**
     * A lower val keeps the old target, e.g. 50 stays 50 after val 30; the bar then advances in
     * steps of 1.
     */
    public final void setMessageAndProgress(final String message, final int val) {
        this.setMessage(message);
        if (this.progress < val) {
            this.progress = val;
        }
        this.fillProgress(1);
    }

    public final void keyReleased(final int keyCode) {
    }
}
