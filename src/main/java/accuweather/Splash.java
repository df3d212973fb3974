package accuweather;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;

import com.pelderen.handler.RecordStoreUtil;

/**
 * Drives the startup sequence: picks the first screen from stored state, shows a splash image and
 * moves on after a fixed delay.
 */
public final class Splash {
	
	WeatherNavigator owner;

	public String acceptText = null;

	public int acceptFlag = 0;
	
	Timer timer = null;

	TimerTask timerTask = null;

	public Splash(WeatherNavigator owner) {
		this.owner = owner;
	}

	public final boolean isFirstRun() {
		boolean result = false;
		// A missing "preferences" store is what counts as a first run.
		result = !(RecordStoreUtil.storeExists("preferences"));
		return result;
	}

	public final void startSplash() {
		try {

			timer = new Timer();
			// Runs on the timer thread two seconds after scheduling, so proceed() can race with
			// user navigation; the screenId check in run() guards that.
			timerTask = new TimerTask() {
				public final void run() {
					// leave the splash screen only if it is still being shown
					if (WeatherNavigator.screenId == 1004) {
						proceed();
					}
				}

			};
			Image images[] = null;
			// Must be set before the task can fire, since run() only proceeds while screenId is
			// still 1004.
			WeatherNavigator.screenId = 1004;
			com.pelderen.form.ListForm listForm = com.pelderen.form.ListForm.getInstance();
			listForm.clear();
			listForm.setTitle(null);
			images = new Image[3];
			images[0] = null;
			images[1] = null;
			String logoImage = "/splash-light.png";
			images[2] = Image.createImage(logoImage);
			owner.showImageScreen(WeatherNavigator.screenId, images,
					null, -1, null, null, LocalizedMenus
							.loadCommandSet(1004));
			timer.schedule(timerTask, 1000 * 2);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void proceed() {
		// Cancels the timer and task before continuing so a second scheduled run cannot call
		// proceed() again.
		if (timer != null) {
			timer.cancel();
		}

		if (timerTask != null) {
			timerTask.cancel();
		}
		timer = null;
		timerTask = null;
		MainForm.getInstance().setFullScreenMode(false);

		SettingsStore setting = new SettingsStore();
		setting.initSettings();
		// With at least one saved location the app goes straight to screen 1000; otherwise it goes
		// to 1005 whatever the accept flag holds.
		if (LocationManager.countLocations() >= 1) {
			NavigationStack.getInstance().pushInt(1000);
			owner.showScreen(1000);
		} else {
			if (RecordStoreUtil.storeExists("accept")) {
				try {
					byte abt[] = RecordStoreUtil.readRecord(RecordStoreUtil
							.findRecordId(RecordStoreUtil.openStore("accept"),
									1), "accept");
					acceptText = new String(abt);
					// If reading the record failed, acceptFlag keeps its earlier value.
					acceptFlag = Integer.parseInt(acceptText);
				} catch (Exception ex) {

				}
			}
			owner.showScreen(1005);
		}

	}

	public final void checkStartup() {
		if (!RecordStoreUtil.storeExists("preferences")) { // first run ever on
															// device
			NavigationStack.getInstance().pushInt(1016);
			owner.showScreen(1016);

		} else {

			if (isFirstRun()) {
				String termsMessage[] = LocalizedMenus
						.getPrefixedMessage(1001);
				if (termsMessage != null) {
					NavigationStack.getInstance().pushInt(1001);
					owner.showForm(1001, termsMessage[0], termsMessage[1],
							LocalizedMenus.loadCommandSet(1001));
				}
			} else {
				if (RecordStoreUtil.storeExists("accept")) {
					try {
						byte abt[] = RecordStoreUtil.readRecord(RecordStoreUtil
								.findRecordId(RecordStoreUtil.openStore("accept"),
										1), "accept");
						acceptText = new String(abt);
						acceptFlag = Integer.parseInt(acceptText);
					} catch (Exception ex) {

					}
				}
				// The splash is shown only once the "accept" record holds 1; any other value, or
				// no record, leads to screen 1001.
				if (acceptFlag != 1) {
					owner.showScreen(1001);
				}else{
					startSplash();
				}
			}
		}
	}
}
