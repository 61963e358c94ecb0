/*
 * Edits one portfolio position through four form items: a market dropdown, a stock-code dropdown,
 * an amount field and a purchase-price field. The markets table maps displayed market names to
 * market codes, and changing the market reloads the codes for it. Picking the code dropdown's
 * enter-new-code entry opens a TextBox whose OK and Cancel commands come back to commandAction.
 * Saving stores the position and sets positionAdded or positionEdited, which
 * PortfolioScreen.onReturn reads to decide how to refresh its list.
 */
package app.main;

import com.flurry.agent.Agent;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class PositionEditScreen extends RoundedScreen implements ItemStateListener, CommandListener {

    private Command saveCommand;
    private Command backCommand;
    private Command okCommand;
    private Command cancelCommand;
    /**
     * The position being edited, or the new one after a successful add; read by
     * PortfolioScreen.onReturn.
     */
    Position position;
    private DropDown marketChoice;
    private DropDown codeChoice;
    private TextInput amountField;
    private TextInput purchasePriceField;
    private Hashtable markets;
    /**
     * A successful save sets exactly one of these: positionAdded for a new position,
     * positionEdited for an existing one.
     */
    boolean positionAdded;
    boolean positionEdited;
	
	/**
	 * Screen for adding a new position.
	 */
	public PositionEditScreen() {
		this(null);
	}
	
	/**
	 * Screen for editing the given position, or adding a new one if it is null.
	 * @param pos position to edit
	 */
	public PositionEditScreen(Position pos) {
		super(Resources.getAppString(pos != null ? "app.ui.editPosition" : "app.ui.addPosition"));
		position = pos;
		saveCommand = new Command(Resources.getAppString("app.ui.save"), Command.OK, 0);
		backCommand = new Command(Resources.getAppString("app.ui.back"), Command.BACK, 0);
		addCommand(saveCommand);
		addCommand(backCommand);
		setCommandListener(this);
		itemStateListener = this;
		marketChoice = new DropDown(Resources.getAppString("app.ui.market") + ":");
		codeChoice = new DropDown(Resources.getAppString("app.ui.codeStock") + ":");
		addItem(marketChoice);
		addItem(codeChoice);
		amountField = new TextInput(Resources.getAppString("app.ui.amount") + ":", null);
		amountField.setInputFlags(TextField.NUMERIC);
		purchasePriceField = new TextInput(Resources.getAppString("app.ui.purchasePrice") + ":", null);
		purchasePriceField.setInputFlags(TextField.DECIMAL);
		addItem(amountField);
		addItem(purchasePriceField);
		try {
			markets = new QuoteService().getMarkets();
		} catch (DownloadException qe) {}
		loadMarkets();
		loadCodes();
		if (position != null) {
			// The edited position's market is selected first, then codes are reloaded for that
			// market, because the first loadCodes used the default market.
			marketChoice.setSelectedIndex(marketChoice.indexOf(findMarketName(position.getMarketCode())));
			loadCodes();
			int codeIndex = codeChoice.indexOf(position.getStockCode());
			// A stored code missing from the market's list is added so the dropdown can still show
			// it.
			if (codeIndex != -1) codeChoice.setSelectedIndex(codeIndex);
			else {
				codeChoice.append(position.getStockCode(), null);
				codeChoice.sort();
				codeIndex = codeChoice.indexOf(position.getStockCode());
				codeChoice.setSelectedIndex(codeIndex);
			}
			amountField.setText(position.amount);
			purchasePriceField.setText(position.purchasePrice);
			setSelectedIndex(0);
		}
	}

	public final void commandAction(Command c, Displayable d) {
		try {
			if (c == saveCommand) {
				// save position
				Position pos = position != null ? new Position(position) : new Position();
				PortfolioStore store = new PortfolioStore();
				try {
					String code = codeChoice.getSelectedItem().toString();
					// The stored code is the stock code with the market code appended; a blank
					// code is kept without the suffix.
					if (!CommandEntry.isBlank(code)) code += getSelectedMarketCode();
					pos.code = code;
					pos.amount = amountField.getText();
					pos.purchasePrice = purchasePriceField.getText();
					store.savePosition(pos);
					// update the object
					if (position != null) {
						position.code = pos.code;
						position.amount = pos.amount;
						position.purchasePrice = pos.purchasePrice;
						positionEdited = true;
					}
					else {
						position = pos;
						positionAdded = true;
					}
					// The confirmation is shown over the parent screen; the caller learns the
					// result through the flags set above.
					Alerts.show("savePosition", getTitle(), Resources.getAppString("app.ui.portfolioSavedRecord"), Alerts.INFO, 5000, null, getParentScreen());
				}
				catch (DownloadException qe) {
					Alerts.show(null, getTitle(), Resources.getAppString(qe.getMessage()), Alerts.ERROR, 5000, null, this);
				}
			}
			else if (c == backCommand) {
				goBack();
			}
			else if (c == okCommand) {
				// OK from the code-entry TextBox: the typed code is trimmed, upper-cased, added to
				// the dropdown if new, and selected. Empty input falls back to the blank entry at
				// index 0.
				String val = ((TextBox)d).getString();
				if (val != null && (val = val.trim()).length() > 0) {
					val = val.toUpperCase();
					int index;
					if ((index = codeChoice.indexOf(val)) == -1) {
						codeChoice.append(val, null);
						codeChoice.sort();
						index = codeChoice.indexOf(val);
						codeChoice.setSelectedIndex(index);
					}
					else {
						codeChoice.setSelectedIndex(index);
					}
				}
				else {
					codeChoice.setSelectedIndex(0);
				}
				setFullScreenMode(true);
				show(this);
				// The commands are dropped so a later TextBox gets fresh ones and stale ones no
				// longer match.
				okCommand = null;
				cancelCommand = null;
			}
			else if (c == cancelCommand) {
				codeChoice.setSelectedIndex(0);
				// Focus returns to the code dropdown, the second form item.
				setSelectedIndex(1);
				setFullScreenMode(true);
				show(this);
				okCommand = null;
				cancelCommand = null;
			}
		} catch (Throwable e) {
			Agent.doLogException(e, 3563);
		}
	}

	public final void onItemStateChanged(BaseItem item) {
		if (item == marketChoice) {
			// refresh stock codes when user selects different market
			loadCodes();
			codeChoice.setSelectedIndex(0);
		}
		if (item == codeChoice) {
			// Index 1 is the enter-new-code entry that loadCodes places second.
			if (codeChoice.getSelectedIndex() == 1) {
				// ask user to input stock code
				TextBox code = new TextBox(Resources.getAppString("app.ui.codeStock"), "", 10, TextField.ANY);
				// set commands
				okCommand = new Command(Resources.getAppString("app.ui.ok"), Command.OK, 0);
				cancelCommand = new Command(Resources.getAppString("app.ui.cancel"), Command.CANCEL, 0);
				code.addCommand(okCommand);
				code.addCommand(cancelCommand);
				code.setCommandListener(this);
				// display the box
				show(code);
			}
		}
		// After any change, focus moves on to the next form item if there is one.
		int index = getSelectedIndex();
		if (index + 1 < size()) {
			setSelectedIndex(index + 1);
		}
	}

	/** Loads markets types into dropdown list. */
	private void loadMarkets() {
		String defaultMarket = Settings.getInstance().getMarket();
		Enumeration e = markets.keys();
		String market = null;
		while (e.hasMoreElements()) {
			String m = e.nextElement().toString();
			marketChoice.append(m, null);
			// The first market whose code matches the saved default setting becomes the
			// preselected one.
			if (market == null && defaultMarket.equals(markets.get(m))) market = m;
		}
		marketChoice.sort();
		if (market != null) marketChoice.setSelectedIndex(marketChoice.indexOf(market));
	}
	
	/** Loads stock codes into dropdown list. */
	private void loadCodes() {
		String[] codes = null;
		QuoteService service = new QuoteService();
		codeChoice.clear();
		try {
			codes = service.getCodes(getSelectedMarketCode());
			// Codes are appended and sorted, and only then are the blank and enter-new-code
			// entries placed at indexes 0 and 1; a failed download leaves just those two entries.
			for (int i = codes.length - 1; i >= 0; i--) {
				codeChoice.append(codes[i], null);
			}
			codeChoice.sort();
		} catch (DownloadException e) {}
		if (codeChoice.size() > 0) {
			codeChoice.insert(0, "", null);
			codeChoice.insert(1, Resources.getAppString("app.ui.enterNewCode"), null);
		}
		else {
			codeChoice.append("", null);
			codeChoice.append(Resources.getAppString("app.ui.enterNewCode"), null);
		}
	}
	
	/**
	 * 
	 * @return currently selected market type
	 */
	private String getSelectedMarketCode() {
		// Looks up the market code for the market name shown in the dropdown.
		return markets.get(marketChoice.getSelectedItem()).toString();
	}
	
	/**
	 * Reverse lookup from market code to display name; returns null when no name maps to the code.
	 */
	private String findMarketName(String code) {
		String codeStr;
		Enumeration e = markets.keys();
		String name = null;
		String market = null;
		while (e.hasMoreElements()) {
			name = e.nextElement().toString();
			codeStr = markets.get(name).toString();
			if (code.equals(codeStr)) {
				market = name;
				break;
			}
		}
		return market;
	}
	
}
