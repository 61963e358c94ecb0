/*
 * Starts the app: the constructor registers the skinned option pane with Alerts and, when the
 * stored settings flag says content is not yet loaded, hands the loading to a SettingsLoader
 * thread. startApp shows the splash and launches StartupTask only on a fresh start, because the
 * paused flag set by pauseApp makes a resume skip both. showInitialScreen either asks for a
 * language on a LanguageForm, whose Select and Exit commands come back to commandAction here, or
 * sets the stored locale and opens the main menu. Each lifecycle and command handler catches
 * Throwable and reports it to Agent with its own code.
 */
package com.velnotor.midlet;

import app.main.Alerts;
import app.main.LanguageForm;
import app.main.LocaleSettings;
import app.main.MainMenu;
import app.main.NewsItem;
import app.main.NewsStore;
import app.main.PropertiesBundle;
import app.main.DownloadException;
import app.main.Resources;
import app.main.ScreenBase;
import app.main.ServiceLocator;
import app.main.Settings;
import app.main.SettingsLoader;
import app.main.SplashScreen;
import app.main.StartupTask;

import br.framework.jme.midlet.MIDlet;

import com.flurry.agent.Agent;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class MStocksMIDlet extends MIDlet implements CommandListener {
	private Command exitCommand;
	private Command selectCommand;
	/**
	 * Set by pauseApp and cleared at the end of startApp, so only a start that did not follow a
	 * pause shows the splash.
	 */
	private boolean paused;
    /**
     * Set here when the content is already loaded; otherwise this instance is handed to
     * SettingsLoader.
     */
    public boolean settingsLoaded ;
	
	public MStocksMIDlet() {
		Alerts.loadClass("com.velnotor.ui.skin.MStocksOptionPane");
		Settings settings = Settings.getInstance();
		// settings content is loaded in the background on first start
        if(!((Boolean)settings.store.values.get("velnotor-settings-content-loaded"))) {
        	(new Thread(new SettingsLoader(this, settings))).start();
        }else
        	settingsLoaded = true;
	}
	
	public void startApp() {
		Agent.doStartApp();
		try{
			// A resume after pauseApp finds paused true and keeps whatever screen is current.
			if (!paused) {
				MIDlet.getDisplay().setCurrent(Agent.doScreenChanged(new SplashScreen()));
				// StartupTask runs once, on its own thread, 2000 ms (2 s) after the splash is shown.
				// Not on a new Timer: the emulator's Timer can miss a task scheduled as its thread
				// starts, and the splash would stay.
				new Thread(new StartupTask(this)).start();
			}
			paused = false;
		} catch (Throwable e) {
			Agent.doLogException(e, 0xE01);
			
		}
	}
	
	public void pauseApp() {
		try{
			paused = true;
		} catch (Throwable e) {
			Agent.doLogException(e, 0xE02);
			
		} finally {
			Agent.doPauseApp();
		}
	}
	
	public void destroyApp(boolean unconditional) {
		try{
		} catch (Throwable e) {
			Agent.doLogException(e, 0xE03);
			
		} finally {
			Agent.doEndApp();
		}
	}
	
	public void commandAction(Command command, Displayable displayable) {
		try{
			if (command == selectCommand) {
				Settings settings = Settings.getInstance();
				// Maps the selected display name back to its locale code through the form's
				// localeCodesByName table.
				String value = ((LanguageForm)displayable).localeCodesByName.get(((LanguageForm)displayable).getItem(((LanguageForm)displayable).getSelectedIndex())).toString();
				settings.store.put("velnotor-settings-language", value);
				if (value != null)
					LocaleSettings.setLocale(value);
				// Saved before the feeds are registered, so the chosen language is stored even if
				// feed setup then throws.
				settings.save();
				// register the news feeds configured for the chosen language
				PropertiesBundle bundle = new PropertiesBundle("/data/m-stocks-app-config.properties");
				// Feed keys follow app.data.feed.<code>.<n>.name, .desc and .url with n counting
				// from 0; the loop stops at the first missing name, so with entries 0 and 2 only
				// feed 0 is saved.
				if (bundle.entries.size() > 0) {
					int count = 0;
					String prefix = "app.data.feed." + value + ".";
					String name = bundle.get(prefix + count + ".name");
					NewsStore newsStore = ServiceLocator.getNewsStore();
					while (name != null) {
						String description = bundle.get(prefix + count + ".desc");
						String url = bundle.get(prefix + count + ".url");
						try {
							newsStore.saveNews(new NewsItem(name, description, url));
						} catch (DownloadException e) {
							e.printStackTrace();
						}
						++count;
						name = bundle.get(prefix + count + ".name");
					}
				}
				// Called again so the next screen is chosen from the updated settings.
				showInitialScreen();
			} else if (command == exitCommand) {
				this.destroy(false);
			}
		} catch (Throwable e) {
			Agent.doLogException(e, 0xE04);
			
		}
	}
	
	public void showInitialScreen() {
		Settings settings = Settings.getInstance();
		// With no stored language the commands are created here, and commandAction tells them
		// apart by comparing against these exact instances.
		if (settings.getLanguage() == null) {
			LanguageForm languageForm = new LanguageForm();
			selectCommand = new Command(Resources.getAppString("app.ui.select"), Command.OK, 0);
			exitCommand = new Command(Resources.getAppString("app.ui.exit"), Command.EXIT, 0);
			languageForm.addCommand(selectCommand);
			languageForm.addCommand(exitCommand);
			languageForm.setCommandListener(this);
			ScreenBase.show(languageForm);
		} else{
			LocaleSettings.setLocale(settings.getLanguage());
			MIDlet.getDisplay().setCurrent(Agent.doScreenChanged(new MainMenu()));
		}
	}
	
}
