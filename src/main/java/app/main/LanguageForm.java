/*
 * Builds a sorted language list from three comma-separated application properties, read in
 * parallel so that entry i of each describes one locale, and keeps a map from display name back to
 * locale code.
 */
package app.main;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class LanguageForm extends BubbleTextBox {
	
	public Hashtable localeCodesByName;
	
	public LanguageForm() {
		super(Resources.getAppString("app.ui.selectLanguage"));
		MIDlet midlet = br.framework.jme.midlet.MIDlet.getInstance();
		String[] localeCodes = CommandEntry.split(midlet.getAppProperty("br-framework-jme-util-supported-locale-codes"), ',');
		String[] localeNames = CommandEntry.split(midlet.getAppProperty("app-supported-locale-codes-names"), ',');
		String[] localeIcons = CommandEntry.split(midlet.getAppProperty("app-supported-locale-codes-icons"), ',');
		localeCodesByName = new Hashtable(localeCodes.length);
		for (int i=0; i<localeCodes.length; i++) {
			// The list is sorted after filling, so a chosen name maps back to its code through
			// this table, not by position.
			localeCodesByName.put(localeNames[i], localeCodes[i]);
			Image icon = null;
			try { icon = Image.createImage("/images/" + localeIcons[i]); } 
			catch (IOException ex) { }
			append(localeNames[i], icon);
		}
		sort();
	}
}
