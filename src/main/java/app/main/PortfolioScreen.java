/*
 * Shows stored portfolio positions as list rows followed by a total row, and draws each row from
 * one of two sources. Before quotes are fetched it uses stored purchase data; afterwards it uses
 * current prices, with gain colors and arrow icons. Commands and dialog answers route through
 * commandAction and onValueChanged. loadQuotes hands the codes to QuoteService, whose onQuotes
 * callback fills quotesByCode and recomputes the total strings that paintRow reads. Work that must
 * follow a return from PositionEditScreen or a dialog is kept in flags, which paint acts on at its
 * next call before drawing anything.
 */
package app.main;

import com.flurry.agent.Agent;
import com.velnotor.ui.ProgressUI;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * List of positions that ends with one extra total row whenever any position exists; everything
 * using getItemCount() - 1 or - 2 relies on that last row. quotesByCode holds the last fetched
 * quotes keyed by position code, and is empty until quotes are loaded.
 */
public final class PortfolioScreen extends BubbleButton implements ValueChangeListener, QuoteListener, CommandListener {

	private Image upArrowImage;
	private Image downArrowImage;
	private Image portfolioIcon;
	private Image blackSignImage;
	private Image greenSignImage;
	private Image redSignImage;
	private Command addCommand;
	private Command editCommand;
	private Command removeCommand;
	private Command backCommand;
	private Command refreshCommand;
	/**
	 * Quote objects keyed by position code; a row whose code has no entry falls back to its stored
	 * purchase data.
	 */
	private Hashtable quotesByCode = new Hashtable(10);
	/**
	 * Money strings written by recalculateTotals and read by the total row in paintRow.
	 */
	private String totalCost;
	private String totalValue;
	private String gainPercent;
	private String gainValue;
	private int redColor = DrawUtil.composeColor(0xff, 0, 0, 0);
	private int greenColor = DrawUtil.composeColor(0, 0x91, 0, 0);
	private int blueColor = DrawUtil.composeColor(0, 0, 0xff, 0);
	/**
	 * When true, the next paint on an empty list shows the add-a-position prompt instead of
	 * drawing; it is cleared once shown and set again after a removal.
	 */
	private boolean emptyNoticePending = true;
	/**
	 * Set by onReturn when the editor returned without adding anything and the list is empty;
	 * paint then navigates back.
	 */
	private boolean closeRequested;
	/**
	 * Set by onReturn after positions change while quotes are cached, so paint refetches quotes
	 * for the new set of codes.
	 */
	private boolean refreshPending;
	
	public PortfolioScreen() {
		super(Resources.getAppString("app.ui.portfolio"));
		refreshCommand = new Command(Resources.getAppString("app.ui.refresh"), Command.OK, 0);
		addCommand = new Command(Resources.getAppString("app.ui.add"), Command.ITEM, 1);
		editCommand = new Command(Resources.getAppString("app.ui.edit"), Command.ITEM, 0);
		removeCommand = new Command(Resources.getAppString("app.ui.remove"), Command.ITEM, 2);
		backCommand = new Command(Resources.getAppString("app.ui.back"), Command.BACK, 0);
		addCommand(refreshCommand);
		addCommand(addCommand);
		addCommand(editCommand);
		addCommand(removeCommand);
		addCommand(backCommand);
		setCommandListener(this);
		// Icons are scaled to the row height so paintImage draws them as squares beside each row;
		// an IOException leaves every image not yet loaded null.
		int iconSize = getItemHeight();
		try {
			upArrowImage = DrawUtil.scaleImage(Image.createImage("/images/app-up-arrow.png"), iconSize, iconSize);
			downArrowImage = DrawUtil.scaleImage(Image.createImage("/images/app-down-arrow.png"), iconSize, iconSize);
			portfolioIcon = DrawUtil.scaleImage(Image.createImage("/images/app-icon-portfolio.png"), iconSize, iconSize);
			blackSignImage = DrawUtil.scaleImage(Image.createImage("/images/app-black-cur-sign.png"), iconSize, iconSize);
			greenSignImage = DrawUtil.scaleImage(Image.createImage("/images/app-green-cur-sign.png"), iconSize, iconSize);
			redSignImage = DrawUtil.scaleImage(Image.createImage("/images/app-red-cur-sign.png"), iconSize, iconSize);
		} catch (IOException e) {}
		// Rows must exist before the first paint, which uses getItemCount to decide whether to
		// show the empty-list prompt.
		loadPositions();
	}
	
	/**
	 * Receives dialog answers keyed by the id passed to Alerts.show. "newPosition" is the
	 * empty-list prompt from paint: yes opens the editor and no leaves the screen. "confRemove" is
	 * the delete confirmation raised by the remove command.
	 */
	public final void onValueChanged(String id, boolean flag) {
		if ("newPosition".equals(id)) {
			if (flag) {
				commandAction(addCommand, this);
			}
			else {
				goBack();
			}
		}
		else if ("confRemove".equals(id) && flag) {
			// remove selected item
			PortfolioStore store = new PortfolioStore();
			try {
				Position pos = getSelectedPosition();
				// The stored record is deleted first, so if that throws, the list row and the
				// cached quote stay untouched.
				store.deletePosition(pos);
				quotesByCode.remove(pos.code);
				removeItem(getSelectedIndex());
				// A count of one after removal means only the total row is left, so the list is
				// emptied, keeping the rule that a total row exists only alongside positions.
				if (getItemCount() == 1) {
					clear();
				}
				else {
					// recalculate totals
					recalculateTotals();
				}
				Alerts.show("removePosition", getTitle(), Resources.getAppString("app.ui.portfolioRemovedRecord"), Alerts.INFO, 5000, null, this);
				// Re-arms the empty prompt so the next paint offers to add a position if the list
				// just became empty.
				emptyNoticePending = true;
			}
			catch (DownloadException qe) {
				Alerts.show("removeError", getTitle(), Resources.getAppString(qe.getMessage()), Alerts.ERROR, 5000, null, this);
			}
		}
		else if ("confRefresh".equals(id) && flag) {
			commandAction(refreshCommand, this);
		}
	}
	
	/**
	 * Any throwable raised while handling a command is logged through the analytics agent instead
	 * of being passed to the caller.
	 */
	public final void commandAction(Command c, Displayable d) {
		try {
			if (c == addCommand) {
				navigateTo(new PositionEditScreen());
			}
			else if (c == backCommand) {
				goBack();
			}
			else if (c == editCommand) {
				navigateTo(new PositionEditScreen(getSelectedPosition()));
			}
			else if (c == removeCommand) {
				// Deletion happens only after the user confirms; the answer arrives in
				// onValueChanged under the id "confRemove".
				Alerts.show("confRemove", getTitle(), Resources.getAppString("app.ui.portfolioConfDelete"), this, this);
			}
			else if (c == refreshCommand) {
				loadQuotes();
			}
		} catch (Throwable e) {
			Agent.doLogException(e, 3558);
		}
	}

	public final void onError(Exception e) {
		Alerts.show(null, getTitle(), Resources.getAppString(e.getMessage()), Alerts.ERROR, 5000, null, this);
	}

	/**
	 * Replaces the whole cache, so codes missing from the response lose their previous quote.
	 */
	public final void onQuotes(Quote[] data) {
		quotesByCode.clear();
		Quote q;
		for (int i = 0; i < data.length; i++) {
			q = data[i];
			quotesByCode.put(q.getSymbol(), data[i]);
		}
		recalculateTotals();
		// return to screen
		show(this);
	}

	protected final void onReturn(ScreenBase screen) {
		super.onReturn(screen);
		if (screen instanceof PositionEditScreen) {
			PositionEditScreen editScreen = (PositionEditScreen)screen;
			Position newPosition = editScreen.positionAdded ? editScreen.position : null;
			if (newPosition != null) {
				// The total row is removed before adding and sorting, then appended again, so it
				// stays last.
				if (getItemCount() > 0) removeItem(getItemCount() - 1);
				addRow(newPosition);
				sort();
				addItemWithDetail("<fake item for total>", null, blackSignImage);
				// With quotes cached, the new code needs its own quote, so a refresh is left to
				// paint; without quotes, only the cost totals change.
				if (quotesByCode.size() > 0) refreshPending = true;
				else recalculateTotals();
			}
			else if (editScreen.positionEdited) {
				// An edit can change code, amount or price, so the whole list is rebuilt from the
				// store.
				loadPositions();
				if (quotesByCode.size() > 0) refreshPending = true;
			}
			else if (getItemCount() == 0) {
				closeRequested = true;
			}
		}
	}
	
	/**
	 * Acts on at most one pending state per call and skips drawing in that call; the empty prompt
	 * comes first, then closing, then the quote refresh.
	 */
	public final synchronized void paint(Graphics g, int x, int y, int width, int height) {
		if (getItemCount() == 0 && emptyNoticePending) {
			Alerts.show("newPosition", getTitle(), Resources.getAppString("app.service.portfolio.empty"), this, this);
			emptyNoticePending = false;
		}
		else if (closeRequested) {
			goBack();
		}
		else if (refreshPending) {
			loadQuotes();
			refreshPending = false;
		}
		else {
			super.paint(g, x, y, width, height);
		}
	}
	
	protected final void paintRow(Graphics g, int x, int y, int width, int height, int index, boolean selected) {
		// The last row is the total row, recognized by its position in items rather than by its
		// content.
		if (index + 1 == items.size()) {
			// total row
			y += 2;
			height -= 4;
			if (selected) paintCursor(g, x, y, width, height);
			if (quotesByCode.size() > 0) {
				// The sign icon turns red for a negative total gain and green for a positive one;
				// at exactly 0.00 it keeps its current image.
				if (gainValue.startsWith("-")) images.setElementAt(redSignImage, index);
				else if (!gainValue.equals("0.00")) images.setElementAt(greenSignImage, index);
			}
			int iconSize = getItemHeight();
			paintImage(g, x, y, iconSize, iconSize, index);
			x += iconSize; width -= iconSize;
			int rowHeight = font.getHeight() + 2;
			// draw borders
			g.setColor(0);
			g.drawRect(x - iconSize, y, width + iconSize - 1, height);
			x += 2; width -= 4;
			if (quotesByCode.size() > 0) {
				// Shows current value minus cost, underlined, with the gain below; for example,
				// value 1200.00 and cost 1000.00 give a gainValue of 200.00.
				String total = CommandEntry.normalizeDecimal(totalValue) + " - " + CommandEntry.normalizeDecimal(totalCost);
				// total investment
				String text = DrawUtil.fitText(total, width, font);
				DrawUtil.drawText(g, x, y, width, rowHeight, text, font, 20, 0, true);
				int yLine = y + rowHeight;
				g.setColor(0);
				// The underline spans the width of the full total string, measured back from the
				// right edge.
				g.drawLine(x + width - font.stringWidth(total), yLine, x + width - 2, yLine);
				yLine += 2;
				// gain
				text = CommandEntry.normalizeDecimal(gainValue);
				DrawUtil.drawText(g, x, yLine, width, rowHeight, text, font, 20, gainColor(gainValue), true);
				// gain in percents 
				text = "% " + gainPercent;
				DrawUtil.drawText(g, x, yLine, width, rowHeight, text, font, 17, gainColor(gainPercent), true);
			}
			else {
				// Before quotes load, the total row shows only the summed purchase cost.
				String text = CommandEntry.normalizeDecimal(totalCost);
				DrawUtil.drawText(g, x, y, width, height, text, font, 20, 0, true);
			}
			return;
		}
		// Each position row holds its Position at index 0 of its item array.
		Position pos = (Position)((Object[])items.elementAt(index))[0];
		Quote q = (Quote)quotesByCode.get(pos.code);
		String gainStr = "0.00";
		if (q != null) {
			// set appropriate down/up arrow icon
			Money purchase = new Money(pos.purchasePrice);
			Money gain;
			// A purchase price of 0.00 would mean dividing by zero, so the gain is fixed at 100.
			// Otherwise it is the percent change: last 60.00 on purchase 50.00 gives 6000.00 /
			// 50.00 - 100 = 20.00.
			if (purchase.toString().equals("0.00")) gain = new Money(100);
			else gain = new Money(q.lastPrice).multiplyByLong(100).divide(purchase).subtract(new Money(100));
			gainStr = gain.toString();
			// The arrow icon replaces the row's icon only for a nonzero gain; a row at 0.00 keeps
			// whatever image it has.
			if (gainStr.startsWith("-")) {
				images.setElementAt(downArrowImage, index);
			}
			else if (!gainStr.equals("0.00")) {
				images.setElementAt(upArrowImage, index);
			}
		}
		y += 2;
		height -= 4;
		if (selected) paintCursor(g, x, y, width, height);
		int iconSize = getItemHeight();
		paintImage(g, x, y, iconSize, iconSize, index);
		x += iconSize; width -= iconSize;
		int rowHeight = font.getHeight() + 2;
		// draw highlight
		if (!selected && this.highlightColor != -1) {
			g.setColor(highlightColor);
			g.fillRect(x, y, width, rowHeight);
		}
		// draw borders
		g.setColor(0);
		g.drawRect(x - iconSize, y, width + iconSize - 1, height);
		x += 2; width -= 4;
		// stock code
		String text = pos.getStockCode();
		DrawUtil.drawText(g, x, y, width, rowHeight, text, font, 17, 0, true);
		// purchase price / last price
		text = q != null ? CommandEntry.normalizeDecimal(q.lastPrice) : CommandEntry.normalizeDecimal(pos.purchasePrice);
		text = "$ " + text;
		DrawUtil.drawText(g, x, y, width, rowHeight, text, font, 20, 0, true);
		// quantity / gain
		y += rowHeight;
		height -= rowHeight;
		text = q != null ? "% " + CommandEntry.normalizeDecimal(gainStr) : pos.amount;
		DrawUtil.drawText(g, x, y, width, height, text, font, 17, q != null ? gainColor(gainStr) : 0, true);
		// purchase cost / current value
		text = q != null ? CommandEntry.normalizeDecimal(pos.getValue(q).toString()) : CommandEntry.normalizeDecimal(pos.getCost().toString());
		text = "$ " + text;
		DrawUtil.drawText(g, x, y, width, height, text, font, 20, q != null ? gainColor(gainStr) : 0, true);
	}
	
	protected final void onSelectionChanged() {
		int index = getSelectedIndex();
		// The total row has no Position behind it, so edit and remove are withdrawn while it is
		// selected.
		if (index == getItemCount() - 1) {
			if (hasCommand(editCommand)) removeCommand(editCommand);
			if (hasCommand(removeCommand)) removeCommand(removeCommand);
		}
		else {
			if (!hasCommand(editCommand)) addCommand(editCommand);
			if (!hasCommand(removeCommand)) addCommand(removeCommand);
		}
	}
	
	private void addRow(Position pos) {
		addItemWithDetail(pos, pos.amount, portfolioIcon);
	}
	
	/** Loads stored positions into GUI list. */
	private void loadPositions() {
		clear();
		// load all positions
		PortfolioStore store = new PortfolioStore();
		try {
			Position[] portfolio = store.getAllPositions();
			// Positions are added in the reverse of the order the store returns them.
			for (int i = portfolio.length - 1; i >= 0; i--) {
				addRow(portfolio[i]);
			}
			// The total row is appended only when at least one position exists.
			if (getItemCount() > 0) {
				addItemWithDetail("<fake item for total>", null, blackSignImage);
			}
			// calculate totals
			recalculateTotals();
		}
		catch (DownloadException qe) {
			// The load error is shown over the parent screen.
			Alerts.show("loadError", getTitle(), Resources.getAppString(qe.getMessage()), Alerts.WARNING, 5000, null, getParentScreen());
		}
	}
	
	/**
	 * 
	 * @return currently selected position
	 */
	private Position getSelectedPosition() {
		return (Position)((Object[])getSelectedItem())[0];
	}
	
	/** Loads portfolio data from Web. */
	private void loadQuotes() {
		try {
			// prepare all codes
			QuoteService service = new QuoteService();
			// The array leaves out the last item, the total row, so it holds the codes of rows 0
			// to getItemCount() - 2.
			String[] data = new String[getItemCount() - 1];
			for (int i = getItemCount() - 2; i >= 0; i--) {
				data[i] = ((Position)((Object[])getItem(i))[0]).code;
			}
			// Results arrive through onQuotes or onError; onQuotes shows
			// this screen again in place of the progress screen.
			service.fetchQuotes(data, this);
			// show progress screen
			show(new ProgressUI(getTitle(), Resources.getAppString("app.ui.downloadPortfolio")));
		} catch (DownloadException e) {
			Alerts.show(null, getTitle(), Resources.getAppString(e.getMessage()), Alerts.ERROR, 5000, null, this);
		}
	}
	
	private void recalculateTotals() {
		Position pos;
		Quote q;
		Money total = new Money(0);
		Money value = new Money(0);
		gainPercent = gainValue = "0.00";
		// Starting at getItemCount() - 2 leaves out the total row; an empty list skips the loop
		// and gives zero totals.
		for (int i = getItemCount() - 2; i >= 0; i--) {
			pos = (Position)((Object[])getItem(i))[0];
			q = (Quote)quotesByCode.get(pos.code);
			total.add(pos.getCost());
			// Value counts only positions that have a quote, while cost counts all of them.
			if (q != null) value.add(pos.getValue(q));
		}
		totalCost = total.toString();
		totalValue = value.toString();
		// A total cost of zero would mean dividing by zero, so the percent is fixed at 100.00.
		// Otherwise it is value relative to cost minus 100, e.g. 1200.00 against 1000.00 gives
		// 20.00.
		if (totalCost.equals("0.00")) gainPercent = "100.00";
		else gainPercent = value.multiplyByLong(100).divide(total).subtract(new Money(100)).toString();
		gainValue = new Money(totalValue).subtract(new Money(totalCost)).toString();
		// minimize memory usage
		System.gc();
	}
	
	/**
	 * Red for a leading minus, blue for zero written with either a dot or a comma, and green
	 * otherwise.
	 */
	private int gainColor(String val) {
		if (val.startsWith("-")) return redColor;
		if (val.equals("0,00") || val.equals("0.00")) return blueColor;
		return greenColor;
	}

}
