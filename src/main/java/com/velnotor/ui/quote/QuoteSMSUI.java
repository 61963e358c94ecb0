/*
 * Lets the user send a stock quote by SMS. onItems receives the quote as items[0] and builds a
 * phone number field plus a scrollable message prefilled with the quote's localized fields, one
 * "label: value" per line, then adds Send and Back. commandAction checks the number, appends the
 * footer lines and hands the text to an SmsSender with this screen as listener, showing a
 * ProgressUI first. The sender's result arrives in onText or onError, each of which shows an
 * alert.
 */
package com.velnotor.ui.quote;

import app.main.Alerts;
import app.main.CommandEntry;
import app.main.Constants;
import app.main.ItemsCallback;
import app.main.ParseListener;
import app.main.Quote;
import app.main.Resources;
import app.main.RoundedScreen;
import app.main.ScreenBase;
import app.main.ScrollableTextArea;
import app.main.SmsSender;
import app.main.TextInput;

import com.flurry.agent.Agent;
import com.velnotor.ui.ProgressUI;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class QuoteSMSUI extends RoundedScreen implements ItemsCallback, ParseListener, CommandListener {
	private TextInput phoneField;
	private ScrollableTextArea messageField;
	private Command sendCommand;
	private Command backCommand;
	
	public QuoteSMSUI() {
		super(Resources.getAppString("app.ui.sendQuote"));
	}
	
	/**
	 * Must run before any command arrives, since commandAction reads phoneField and messageField
	 * and compares against the commands created here.
	 */
	public final void onItems(Object[] items) {
		phoneField = new TextInput(Resources.getAppString("app.ui.phoneNumber") + ":", null);
		// Restricts the field to phone-number input.
		phoneField.setInputFlags(TextField.PHONENUMBER);
		String label = Resources.getAppString("app.ui.message") + ":";
		Quote quote = (Quote)items[0];
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("\n");
		stringBuffer.append(Resources.getAppString("app.ui.codeStock"));
		stringBuffer.append(": ");
		stringBuffer.append(quote.getSymbol());
		stringBuffer.append("\n");
		stringBuffer.append(Resources.getAppString("app.ui.lastPrice"));
		stringBuffer.append(": ");
		stringBuffer.append(CommandEntry.normalizeDecimal(quote.lastPrice));
		stringBuffer.append("\n");
		stringBuffer.append(Resources.getAppString("app.ui.change"));
		stringBuffer.append(": ");
		stringBuffer.append(CommandEntry.normalizeDecimal(quote.change));
		stringBuffer.append("\n");
		stringBuffer.append(Resources.getAppString("app.ui.date"));
		stringBuffer.append(": ");
		// The pattern puts month and day in the first five characters, so substring(0, 5) keeps
		// "MM/dd" and drops the year.
		stringBuffer.append(CommandEntry.formatDate(quote.date, "MM/dd/yyyy").substring(0, 5));
		stringBuffer.append("\n");
		stringBuffer.append(Resources.getAppString("app.ui.hour"));
		stringBuffer.append(": ");
		stringBuffer.append(quote.time);
		stringBuffer.append("\n");
		stringBuffer.append(Resources.getAppString("app.ui.bid"));
		stringBuffer.append(": ");
		stringBuffer.append(CommandEntry.normalizeDecimal(quote.bid));
		stringBuffer.append("\n");
		stringBuffer.append(Resources.getAppString("app.ui.ask"));
		stringBuffer.append(": ");
		stringBuffer.append(CommandEntry.normalizeDecimal(quote.ask));
		stringBuffer.append("\n");
		stringBuffer.append(Resources.getAppString("app.ui.min"));
		stringBuffer.append(": ");
		stringBuffer.append(CommandEntry.normalizeDecimal(quote.low));
		stringBuffer.append("\n");
		stringBuffer.append(Resources.getAppString("app.ui.max"));
		stringBuffer.append(": ");
		stringBuffer.append(CommandEntry.normalizeDecimal(quote.high));
		stringBuffer.append("\n");
		stringBuffer.append(Resources.getAppString("app.ui.opening"));
		stringBuffer.append(": ");
		stringBuffer.append(CommandEntry.normalizeDecimal(quote.open));
		stringBuffer.append("\n");
		stringBuffer.append(Resources.getAppString("app.ui.volume"));
		stringBuffer.append(": ");
		// Volume goes through abbreviateNumber rather than normalizeDecimal like the price fields.
		stringBuffer.append(CommandEntry.abbreviateNumber(quote.volume));
		stringBuffer.append("\n");
		messageField = new ScrollableTextArea(label, stringBuffer.toString(), 11);
		addItem(phoneField);
		addItem(messageField);
		sendCommand = new Command(Resources.getAppString("app.ui.send"), Command.OK, 0);
		backCommand = new Command(Resources.getAppString("app.ui.back"), Command.BACK, 0);
		addCommand(sendCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}
	
	public void commandAction(Command command, Displayable displayable)  {
		try{
			if (command == sendCommand) {
				String errorMessageKey;
				String text;
				// The loop runs its body at most once and works as an if: the condition trims text
				// as a side effect, and a null or blank number sets the required key and breaks
				// out.
				for(text = phoneField.getText(), errorMessageKey = null;
				 text == null || (text = text.trim()).length() == 0;) {
					errorMessageKey = "app.ui.sms.phonenumber.required";
					break;
				}
				// A trimmed number shorter than three characters, such as "12", is rejected as
				// invalid, while "123" passes.
				if (errorMessageKey == null && text.length() < 3)
					errorMessageKey = "app.ui.sms.phonenumber.invalid";
				if (errorMessageKey == null) {
					// Reads the text area's current content, so any edits the user made to the
					// message are what gets sent.
					StringBuffer stringBuffer = new StringBuffer(messageField.getText());
					stringBuffer.append("\n");
					stringBuffer.append("\n");
					stringBuffer.append(Resources.getFormatted("app.ui.sms.messageFooter", new String[] {
					Constants.textOne
					}));
					stringBuffer.append("\n");
					stringBuffer.append(Constants.textTwo);
					SmsSender smsSender = new SmsSender();
					smsSender.setListener(this);
					smsSender.setPhoneNumber(text);
					smsSender.setMessage(stringBuffer.toString());
					// The progress pane goes up before send() is called, so it is already showing
					// while the message is being sent.
					ScreenBase.show(new ProgressUI(this.getTitle(), Resources.getAppString("app.ui.sms.sending")));
					smsSender.send();
				} else {
					// The alert returns to this screen, keeping the entered number so the user can
					// correct it and send again.
					Alerts.show(null, this.getTitle(), Resources.getAppString(errorMessageKey), Alerts.ERROR, 5000, null, this);
				}
			} else if (command == backCommand) {
				goBack();
			}
		} catch(Throwable e) {
            Agent.doLogException(e, 0xE11);
        }
		
	}
	
	public final void onText(String text) {
		// Unlike the error paths, which pass this screen, the success alert passes
		// getParentScreen().
		Alerts.show(null, this.getTitle(), Resources.getAppString("app.ui.sms.sent"), Alerts.INFO, 5000, null, getParentScreen());
	}
	
	public final void onError(Exception e) {
		// Failure leaves the user on this form with the same number and text, ready to retry.
		Alerts.show(null, this.getTitle(), Resources.getAppString("app.ui.sms.error"), Alerts.ERROR, 5000, null, this);
	}
}
