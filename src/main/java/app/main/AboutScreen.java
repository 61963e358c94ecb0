package app.main;

import br.framework.jme.midlet.MIDlet;

import com.flurry.agent.Agent;

import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class AboutScreen extends RoundedScreen implements CommandListener {
	
	private Command terms;
	
	private Command checkUpdates;

	private Command ok;
	
	public AboutScreen() {
		super(Resources.getAppString("app.ui.about"));
		// ====================================================================
		// Adds the values for the right button.
		super.addCommand(ok = new Command(Resources.getAppString("app.ui.ok"), Command.OK, 0));
		// All three commands share type OK, so the priority values 0, 1 and 2 rank them, with ok
		// most important.
		super.addCommand(terms = new Command(Resources.getAppString("app.ui.terms"), Command.OK, 1));
		super.addCommand(checkUpdates = new Command(Resources.getAppString("app.ui.checkupdates"), Command.OK, 2));
		super.setCommandListener(this);
		// ====================================================================
		// Label de content
		Image image = null;
		// A missing logo file or a lack of memory for the image is swallowed, so the screen still
		// opens with only the text labels.
		try {
			image = Image.createImage("/images/app-logo-about.png");
			ImageChooser imageContent = new ImageChooser(null, image);
			imageContent.imageControl.alignment = 10;
			imageContent.setVisible(true);
			imageContent.reloadImage();
			super.addItem(imageContent);
		} catch (IOException ioe) {
		} catch (OutOfMemoryError e) {
		}
		TextLabel textOne = new TextLabel(Constants.textOne);
		textOne.setAlignment(2);
		Font labelFont = textOne.getFont();
		textOne.setFont(Font.getFont(labelFont.getFace(), Font.STYLE_BOLD, labelFont.getSize()));
		super.addItem(textOne);
		String ver = MIDlet.getInstance().getAppProperty("MIDlet-Version");
		TextLabel version = new TextLabel(Resources.getFormatted("app.version", new Object[] { ver }));
		version.setAlignment(2);
		super.addItem(version);
		Calendar cal = Calendar.getInstance();
		String year = cal.get(Calendar.YEAR) + "";
		TextLabel copy = new TextLabel(Resources.getFormatted("app.copyright", new Object[] { year }));
		copy.setAlignment(2);
		super.addItem(copy);		
		TextLabel author= new TextLabel(Resources.getAppString("app.author"));
		author.setAlignment(2);
		super.addItem(author);		
		TextLabel license = new TextLabel(Constants.textTwo);
		license.setAlignment(2);
		super.addItem(license);		
		TextLabel data= new TextLabel(Resources.getAppString("app.ui.sourceInfo"));
		data.setAlignment(2);
		super.addItem(data);		
	}
	
	public final void commandAction(Command c, Displayable d) {
		try {			
			// ================================================================
			// Ok command
			if (c == ok) ((ScreenBase) d).goBack();
			// ================================================================
			// Terms command
			else if (c == terms)  {
				BubbleHeader termsScreen = new BubbleHeader(Resources.getAppString("app.ui.termsService"));
				// The file is picked by locale, so for locale "pt" it reads
				// /i18n/terms-of-service-pt.txt.
				termsScreen.setText(CommandEntry.readResource("/i18n/terms-of-service-" + LocaleSettings.getLocale() + ".txt"));
				// Because of the shared ok command and listener, OK on the terms screen reaches
				// the first branch, where goBack is called on the terms screen itself, since d is
				// the displayable that fired.
				termsScreen.addCommand(ok);
				termsScreen.setCommandListener(this);
				navigateTo(termsScreen);
			}
			// ================================================================
			// Checkupdates command
			else if (c == checkUpdates) {
				AppConfig config = ServiceLocator.getConfig();
				// The "downloadUpdate" id is the one UpdateDownloadCallback checks before opening
				// the update.
				if (config.hasUpdate()) {					
					Alerts.show(
						"downloadUpdate",
						Resources.getAppString("app.ui.checkupdates.title"), 
						Resources.getAppString("app.ui.checkupdates.updateavailable"), 
						new UpdateDownloadCallback(this), 
						this);					
				} else {					
					Alerts.show(
						"updateNotAvailable",
						Resources.getAppString("app.ui.checkupdates.title"), 
						Resources.getAppString("app.ui.checkupdates.noupdateavailable"), 
						Alerts.INFO, 
						-1, 
						null, 
						this);					
				}
			}			
		} catch (Throwable e) {
			Agent.doLogException(e, 3561); //AboutScreen.commandAction
		}
	}
}
