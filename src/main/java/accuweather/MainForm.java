/*
 * A single shared canvas that paints an optional centred background image, an optional centred
 * title and an ImageCarousel filling the remaining height, and passes keys to that carousel. Each
 * getInstance call stops the old carousel and installs a new one. Frames, overlay and footer set
 * before that call are therefore lost, so callers set them afterwards. resetWidget is also called
 * from the MIDlet's pause and destroy paths.
 */
package accuweather;

import com.pelderen.form.BaseForm;
import com.pelderen.widget.ImageCarousel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class MainForm extends BaseForm {
    ImageCarousel widget = null;
    javax.microedition.lcdui.Image backgroundImage2 = null;
    public static MainForm instance = null;

    private MainForm() {
        instance = this;

    }

    /**
     * Each call also clears backgroundImage2 and removes the carousel's menu command if one
     * exists, so the returned form always starts from that reset state.
     */
    public static final MainForm getInstance() {
        if (instance == null) {
            new MainForm();
        }

        instance.backgroundImage2 = null;
        // the carousel being replaced stops its own animation
        resetWidget();
        instance.widget = new ImageCarousel();
        if (ImageCarousel.menuCommand != null) {
            instance.removeCommand(ImageCarousel.menuCommand);
        }

        return instance;
    }

    public static final void resetWidget() {
        if (instance != null && instance.widget != null) {
            instance.widget.stop();
        }
    }

    /**
     * Runs the same handling as a real star-key release, including the screen-1004 branch; it does
     * nothing before the form exists.
     */
    public static final void pressStarKey() {
        if (instance != null) {
            instance.keyReleased(Canvas.KEY_STAR);
        }
    }

    public final void trimText(String forecastText) {
        if (forecastText == null) {
            return;
        }

        forecastText = forecastText.trim();
        if (forecastText.length() == 0) {
            return;
        }
    }

    public final void paint(Graphics g) {
        drawPage(g);
    }

    public final void drawPage(Graphics g) {
        int y = 0;

        setBackgroundColor(13411);
        setTextColor(16773970);

        fillBackground(g);

        if (backgroundImage2 != null) {
            // the background image is not drawn on screen 1004
            if (WeatherNavigator.screenId != 1004) {
                g.drawImage(
                        backgroundImage2,
                        (getWidth() - backgroundImage2.getWidth()) / 2,
                        0,
                        0);
                // The carousel starts below the background image, or at y = 0 when there is no
                // image or screen 1004 is shown.
                y = backgroundImage2.getHeight();
            }
        }

        if (title != null && title.trim().length() > 0) {
            g.setFont(font);
            g.setColor(textColor);
            g.drawString(
                    title,
                    (getWidth() - font.stringWidth(title)) / 2,
                    y,
                    0);
            // Leaves a one-pixel gap below the title. For example, a 100-px image and a 14-px font
            // put the carousel at y = 115.
            y += font.getHeight() + 1;
        }

        // The carousel bounds are recomputed on every paint, so a change in canvas size takes
        // effect at the next repaint.
        widget.setWidth(getWidth());
        widget.setHeight(getHeight() - y);
        widget.setX(0);
        widget.setY(y);

        widget.canvas = this;
        widget.paint(g);
    }

    public final void setFrames(Image[] items) {
        widget.frames = items;
    }

    public final void setOverlay(Image imageRef) {
        widget.setOverlay(imageRef);
    }

    public final void setFooter(Image imageRef) {
        widget.canvas = this;
        widget.footer = imageRef;
    }

    /**
     * On screen 1004, key -11 goes back and any other key dispatches code 61. In every case the
     * key then also reaches the carousel.
     */
    public final void keyReleased(int keyCode) {
        if (WeatherNavigator.screenId == 1004) {
            if (keyCode == -11) {
                WeatherNavigator.goBack();
            } else {
                WeatherNavigator.instance.dispatchCode(61);
            }
        }

        widget.keyPressed(keyCode);
    }
}
