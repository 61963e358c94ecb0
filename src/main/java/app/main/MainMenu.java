/*
 * Shows the main menu of five icon entries, opens the matching screen on select, or destroys the
 * MIDlet on exit. Building the menu also starts a ConfigThread with the shared config and an
 * UpdateNotifier bound to this menu, so the version check runs in the background while the menu is
 * shown.
 */
package app.main;

import br.framework.jme.midlet.MIDlet;

import com.flurry.agent.Agent;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class MainMenu extends RoundedBoxScreen implements CommandListener {
	
	public MainMenu() {
		super(Constants.textOne);
		Image quotesIcon = null;
		Image portfolioIcon = null;
		Image worldIndexesIcon = null;
		Image aboutIcon = null;
		Image newsIcon = null;
		// A missing icon image leaves that entry's icon null instead of stopping the menu.
		try { quotesIcon = Image.createImage("/images/app-quotes.png"); } catch (IOException ioe) { }
		try { portfolioIcon = Image.createImage("/images/app-portfolio.png"); } catch (IOException ioe) { }
		try { worldIndexesIcon = Image.createImage("/images/app-worldindexes.png"); } catch (IOException ioe) { }
		try { aboutIcon = Image.createImage("/images/app-about.png"); } catch (IOException ioe) { }
		try { newsIcon = Image.createImage("/images/app-icon-news-rss.png"); } catch (IOException ioe) { }
		// The append order fixes the indexes that commandAction switches on: quotes 0, world
		// indexes 1, portfolio 2, news 3, about 4.
		append(Resources.getAppString("app.ui.quotes"), quotesIcon);
		append(Resources.getAppString("app.ui.worldIndexes"), worldIndexesIcon);		
		append(Resources.getAppString("app.ui.portfolio"), portfolioIcon);
		append(Resources.getAppString("app.ui.newsFeed"), newsIcon);
		append(Resources.getAppString("app.ui.about"), aboutIcon);
		exitCommand = new Command(Resources.getAppString("app.ui.exit"), Command.EXIT, 1);
		selectCommand = new Command(Resources.getAppString("app.ui.select"), Command.OK, 1);
		super.addCommand(exitCommand);
		super.addCommand(selectCommand);
		super.setCommandListener(this);
		
		// ====================================================================
		// Verify version
		AppConfig config = ServiceLocator.getConfig();
		// The check starts only after the commands and listener are in place.
		UpdateNotifier listener = new UpdateNotifier(this);
		ConfigThread configThread = new ConfigThread(config, listener);
		configThread.start();
	}
	
	private Command exitCommand;

	private Command selectCommand;
	
	public final void commandAction(Command c, Displayable d) {
		try {
			// ================================================================
			// Exit command
			if (c == exitCommand)  {
				MIDlet.getInstance().destroy(false);
				return;
			}
			// ================================================================
			// Select command
			if (c == selectCommand){
				// Any other index falls through the switch without navigating.
				int index = getSelectedIndex();
				switch (index) {
					case 0:
						navigateTo(new QuoteScreen());
						break;
					case 1:
						navigateTo(new IndexListScreen());
						break;
					case 2:
						navigateTo(new PortfolioScreen());
						break;					
					case 3:
						navigateTo(new FeedListScreen());
						break;					
					case 4:
						navigateTo(new AboutScreen());
						break;
				}
			}
		} catch (Throwable e) {
			// Every failure while handling a command is caught here and logged through the
			// analytics agent, so it never propagates to the platform's command dispatch.
			Agent.doLogException(e, 3567); //MainMenu command
		}
	}
}
