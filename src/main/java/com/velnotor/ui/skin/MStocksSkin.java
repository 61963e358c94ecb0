/*
 * Gives the app its green look: each applySkin overload styles one widget type, with colors given
 * as red, green, blue triples. One bold small system font, created in the constructor, is shared
 * by screens, titles and command menus. The getters return fixed layout sizes.
 */
package com.velnotor.ui.skin;

import app.main.Alerts;
import app.main.ScrollableTextView;
import app.main.BaseItem;
import app.main.BorderedForm;
import app.main.CommandMenu;
import app.main.ContentScreen;
import app.main.DetailItemList;
import app.main.ImageChooser;
import app.main.ListBase;
import app.main.ScreenBase;
import app.main.ScrollableTextArea;
import app.main.TextLabel;
import app.main.TextScreen;
import app.main.UiSkin;

import com.velnotor.ui.ProgressUI;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MStocksSkin extends UiSkin {
	private Font font;
	
	/**
	 * Built once, so every skinned screen and command menu uses this same font instance.
	 */
	public MStocksSkin() {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}
	
	public final void applySkin(ScreenBase screenBase) {
		screenBase.setFullScreenMode(true);
		screenBase.setFont(font);
		// The title bar and the command menu use the same green, so the menu matches the title.
		screenBase.setTitleBackgroundColor(0x4F, 0x89, 0x4C);
		screenBase.setTitleTextColor(0xFF, 0xFF, 0xFF);
		screenBase.setTitleFont(font);
		screenBase.setBorderColor(0, 0, 0);
		screenBase.setHighlightColor(0x80, 0xB1, 0x55);
		screenBase.setScrollable(true);
		CommandMenu commandMenu = screenBase.getCommandMenu();
		commandMenu.setFont(font);
		// The selected command color is the same light green used for text screens.
		commandMenu.setSelectedColors(0xB5, 0xC8, 0x6A);
		commandMenu.setBackgroundColor(0x4F, 0x89, 0x4C);
		commandMenu.setMenuBackgroundColor(0x4F, 0x89, 0x4C);
		commandMenu.setTextColor(0xFF, 0xFF, 0xFF);
	}
	
	public final void applySkin(ContentScreen contentScreen) {
		contentScreen.setContentBackgroundColor(0x56, 0x89, 0x24);
		contentScreen.setTitleVisible(true);
	}
	
	public final void applySkin(ScrollableTextView baseHeader) {
		baseHeader.setBackgroundColor(0x56, 0x89, 0x24);
	}
	
	public final void applySkin(BaseItem baseItem) {
		baseItem.setBorderWidth(2);
		baseItem.setBackgroundColor(0xFF, 0xFF, 0xFF);
		baseItem.setTextColor(0, 0, 0);
		baseItem.setBorderColor(0xDA, 0xDA, 0xDA);
		baseItem.setFocusColor(0x56, 0x89, 0x24);
		baseItem.setFocusTextColor(0, 0, 0);
		baseItem.setDisabledColor(0xA0, 0xA0, 0xA0);
	}
	
	public final void applySkin(ImageChooser imageChooser) {
		imageChooser.setBackgroundColor(-1, -1, -1);
		imageChooser.setFocusColor(-1, -1, -1);
	}
	
	public final void applySkin(TextScreen textScreen) {
		textScreen.setScrollbarColor(0x80, 0xB1, 0x55);
		textScreen.setColors(0xB5, 0xC8, 0x6A);
		textScreen.setTextScrollEnabled(false);
	}
	
	public final void applySkin(ListBase listBase) {
		listBase.setTextColor(0xFF, 0xFF, 0xFF);
		listBase.setBackgroundColor(0x56, 0x89, 0x24);
		// Bordered forms keep their own highlight; every other list gets white.
		if (!(listBase instanceof BorderedForm))
			listBase.setHighlightColor(0xFF, 0xFF, 0xFF);
		listBase.setOddRowColor(0xE9, 0xE9, 0xE9);
		listBase.setEvenRowColor(0xFF, 0xFF, 0xFF);
		listBase.setBorderWidth(1);
		listBase.setLineColor(0xDA, 0xDA, 0xDA);
		// Rows are separated by the alternating odd and even row colors instead of grid lines.
		listBase.drawGrid = false;
		listBase.repaintOnDrag = true;
	}
	
	public final void applySkin(Alerts alerts) {
		alerts.setAlignment(Graphics.TOP | Graphics.HCENTER);
		alerts.setMessageAlignment(Graphics.TOP | Graphics.HCENTER);
		alerts.setInfoIcon("/images/app-info-message.png");
		alerts.setWarningIcon("/images/app-warning-message.png");
		alerts.setErrorIcon("/images/app-error-message.png");
		alerts.setConfirmationIcon("/images/app-confirmation-message.png");
		// Runs after the generic icons are set, so a ProgressUI's info icon becomes the download
		// icon; moved above them, the generic info icon would win.
		if (alerts instanceof ProgressUI) {
			alerts.setInfoIcon("/images/app-icon-download.png");
		}
	}
	
	public final void applySkin(TextLabel textLabel) {
		textLabel.setLineSpacing(1);
	}
	
	public final void applySkin(ScrollableTextArea scrollableTextArea) {
		scrollableTextArea.setLineSpacing(1);
		scrollableTextArea.setBackgroundColor(0xF5, 0xF5, 0xF5);
		scrollableTextArea.setBorderColor(0x80, 0xB1, 0x55);
	}
	
	public final void applySkin(DetailItemList detailItemList) {
		detailItemList.initColors(0xEE, 0xEE, 0xEE);
	}
	
	public final int getPadding() { 
		// Returns 20.
		return 21 - 1;
	}

	public final int getScrollbarWidth() { 
		return 20;
	}

	public final int getItemSpacing() { 
		return Graphics.TOP | Graphics.LEFT | 0x20000;
	}

	public final int getCellSpacing() {
		return 262168;
	}

	public final int getFocusWidth() {
		return 262164;
	}

	public final int getBorderWidth() {
		return 3120;
	}
}
