/*
 * Lets the user pick a market and a stock code, then downloads and shows the quote. loadMarkets
 * sets exchangeSuffix from the saved market, and refreshCodeList lists that market's codes after a
 * blank entry and an "enter new code" entry. View or refresh asks QuoteService for code plus
 * exchangeSuffix with this screen as listener, and the service answers through onQuotes or
 * onError. onQuotes fills a lazily built ten-row table and switches the commands to the post-quote
 * set. invalidCodes records codes that are typed but unconfirmed, or rejected by the service, and
 * they get no portfolio or news commands.
 */
package app.main;

import com.flurry.agent.Agent;
import com.velnotor.ui.ProgressUI;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Ecra onde se consulta as cotações dos activos em bolsa
 */
public final class QuoteScreen extends RoundedScreen implements QuoteListener, ItemStateListener, CommandListener {
  /**
   * Its entries are market names, which the markets table maps to exchange suffixes.
   */
  private DropDown marketList;
  /**
   * The list as built by refreshCodeList starts with a blank entry at index 0 and "enter new code"
   * at index 1.
   */
  private DropDown codeList;
  /**
   * Stays null until the first successful quote, and onItemStateChanged reads null as "no quote
   * shown yet".
   */
  private ListBase quoteForm;
  /**
   * Holds quoteForm inside this screen and also shows it alone in full-screen dialog mode.
   */
  private ScreenWrapper quoteScroller;
  private Command viewQuoteCommand;
  private Command backCommand;
  private Command refreshCommand;
  /**
   * okCommand and cancelCommand are rebuilt for each code-entry TextBox and set back to null once
   * it closes.
   */
  private Command okCommand;
  private Command cancelCommand;
  private Command addPortfolioCommand;
  private Command fullScreenCommand;
  private Command sendSmsCommand;
  private Command readNewsCommand;
  
  /**
   * Comes from the shared config, and its name field is the URL opened by the ad command.
   */
  private AdImage adData;
  private Command clickAdCommand;

  /**
   * It is added to each code before it is sent to the quote, portfolio and news services.
   */
  private String exchangeSuffix;
  /**
   * Set by onQuotes, and used by the SMS and trade calculator commands.
   */
  private Quote currentQuote;

  /**
   * The news command is only offered when this is true.
   */
  private boolean englishLocale;
  private Command tradeCalcCommand;
  private ImageChooser adItem;

  /**
   * The order of steps matters: invalidCodes must exist before any selection callback, and
   * loadMarkets sets exchangeSuffix, which refreshCodeList then reads.
   */
  public QuoteScreen() {
    super(Resources.getAppString("app.ui.quotes"));

   // Must exist before loadMarkets and refreshCodeList, because their dropdown changes can reach
   // onItemStateChanged, which reads it.
   invalidCodes = new Vector(5);
   englishLocale = "en-US".equals(Settings.getInstance().getLanguage());

    AppConfig config = ServiceLocator.getConfig();
    adData  = (AdImage) config.settings.get("ad.img");

    if (adData != null) {
      // The decoded icon is cached on the shared ad object, so the image bytes are decoded only
      // once.
      if (adData.icon == null) {
        adData.icon = Image.createImage(adData.data, 0, adData.data.length);
      }
      adItem = new ImageChooser(null, adData.icon);
      adItem.setLayout(18);
      adItem.reloadImage();

      // A click command is added only when the ad has a target URL in its name.
      if (!CommandEntry.isBlank(adData.name)) {
        clickAdCommand = new Command(Resources.getAppString("app.ui.clickAd"), Command.OK, 0);
        adItem.addItemCommand(clickAdCommand);
      }
      addItem(adItem);
    }
    
    marketList = new DropDown(Resources.getAppString("app.ui.market") + ":");
    // marketList must be built before loadMarkets fills it, and codeList must be built before
    // refreshCodeList fills it.
    addItem(marketList);
    loadMarkets();
    codeList = new DropDown(Resources.getAppString("app.ui.codeStock") + ":");
    addItem(codeList);
    refreshCodeList();

    viewQuoteCommand = new Command(Resources.getAppString("app.ui.viewQuote"), Command.OK, 1);
    backCommand = new Command(Resources.getAppString("app.ui.back"), Command.BACK, 0);

    refreshCommand = new Command(Resources.getAppString("app.ui.refresh"), Command.ITEM, 1);
    addPortfolioCommand = new Command(Resources.getAppString("app.ui.addPortfolio"), Command.ITEM, 3);
    fullScreenCommand = new Command(Resources.getAppString("app.ui.fullScreen"), Command.ITEM, 2);
    readNewsCommand = new Command(Resources.getAppString("app.ui.readNews"), Command.ITEM, 4);
    tradeCalcCommand = new Command(Resources.getAppString("app.ui.tradeCalculator"), Command.ITEM, 5);

    // When the SMS screen class is absent, sendSmsCommand stays null, and every later use of it is
    // guarded by the same class check.
    if (ReflectionUtil.isClassPresent("com.velnotor.ui.quote.QuoteSMSUI")) {
      sendSmsCommand = new Command(Resources.getAppString("app.ui.sendSMS"), Command.ITEM, 6);
    }
    
    // Only view and back are shown at first; the other commands are added or removed as codes are
    // chosen and quotes arrive.
    addCommand(viewQuoteCommand);
    addCommand(backCommand);
    setCommandListener(this);
    itemStateListener = this;
  }
  
  /**
   * Every Throwable is logged to the analytics agent and swallowed, so a failing command never
   * leaves this handler.
   */
  public final void commandAction(Command command, Displayable d) {
    try {
      if (command == viewQuoteCommand || command == refreshCommand) {
        QuoteService service = new QuoteService();
        try {
          // Both the blank entry and "enter new code" give an empty code. For example, code "ABC"
          // with suffix ".XY" is requested as "ABC.XY".
          String selected = codeList.getItem(codeList.getSelectedIndex()).toString();
          if (selected.equals(Resources.getAppString("app.ui.enterNewCode"))) {
            selected = null;
          }
          String code = (selected != null) ? selected : "";
          // The progress screen is shown only after fetchQuote returns without throwing.
          // onQuotes or onError later returns to this screen.
          service.fetchQuote(code + exchangeSuffix, this);
          ScreenBase.show(new ProgressUI(getTitle(), Resources.getAppString("app.ui.downloadQuote")));
        }
        catch (DownloadException e) {
          // The exception message is used as the resource key for the alert text.
          Alerts.show(null, getTitle(), Resources.getAppString(e.getMessage()), Alerts.ERROR, 5000, null, this);
        }
      }
      else if (command == backCommand) {
        goBack();
      }
      else if (command == clickAdCommand) {
        boolean closeMidlet = false;
        try {
          MIDlet midlet = br.framework.jme.midlet.MIDlet.getInstance();
          String url = adData.name;
          // Ad usage is reported to the analytics agent before the URL is opened.
          Agent.doAPIUsage(15L);
          // platformRequest returns true when the MIDlet has to exit before the device can handle
          // the request, so the MIDlet is destroyed after the request.
          closeMidlet = midlet.platformRequest(url);
        }
        catch (Exception e) {
          Alerts.show(null, getTitle(), Resources.getAppString("app.service.news.errorAccessingURL"), 
              Alerts.ERROR, 5000, null, this);
        }
        if (closeMidlet) {
          br.framework.jme.midlet.MIDlet.getInstance().destroy(false);
        }
      }
      else if (command == okCommand) {
        // ok and cancel are attached only to the TextBox built in onItemStateChanged, so d is always
        // that TextBox.
        String value = ((TextBox) d).getString();
        // Empty or whitespace-only input goes back to the blank entry.
        if (value == null || (value = value.trim()).length() <= 0) {
          codeList.setSelectedIndex(0);
        }
        else {
          // The code is upper-cased so that a code typed in lower case matches an existing entry.
          value = value.toUpperCase();
          // procurar se já existe este codigo, se não existir adiciona...senão seleciona
          int index = codeList.indexOf(value);
          if (index == -1) {
            codeList.append(value, null);
            // After sorting, the entry's position may have moved, so its index is looked up again.
            codeList.sort();
            index = codeList.indexOf(value);
            codeList.setSelectedIndex(index);
            if (hasCommand(addPortfolioCommand)) {
              removeCommand(addPortfolioCommand);
            }
            if (hasCommand(readNewsCommand)) {
              removeCommand(readNewsCommand);
            }
            // A newly typed code stays unverified until a quote for it succeeds; onQuotes
            // removes it from this list.
            invalidCodes.addElement(value);
          }
          else {
            codeList.setSelectedIndex(index);
          }
        }
        // The screen returns in full-screen mode. Clearing the two commands keeps a stale TextBox
        // command from matching later.
        setFullScreenMode(true);
        ScreenBase.show(this);
        okCommand = null;
        cancelCommand = null;
      }
      else if (command == cancelCommand) {
        codeList.setSelectedIndex(0);
        setFullScreenMode(true);
        ScreenBase.show(this);
        okCommand = null;
        cancelCommand = null;
      }
      else if (command == addPortfolioCommand) {
        // An existing position for the suffixed code is opened for editing; otherwise a new
        // position is created with only its code set.
        PortfolioStore store = new PortfolioStore();
        String code = codeList.getItem(codeList.getSelectedIndex()).toString();
        try {
          Position position = store.findPosition(code + exchangeSuffix);
          if (position == null) {
            position = new Position(code + exchangeSuffix, null, null);
          }
          navigateTo(new PositionEditScreen(position));
        }
        catch (DownloadException e) {
          Alerts.show(null, getTitle(), Resources.getAppString(e.getMessage()), Alerts.ERROR, 5000, null, this);
        }
      }
      else if (command == fullScreenCommand) {
        // The table opens alone in a dialog showing its first row, with the scroller label as its
        // title.
        quoteForm.setSelectedIndex(0);
        // Dialog mode is switched off again in onReturn.
        quoteScroller.setDialogMode(true);
        quoteForm.setTitle(quoteScroller.getLabel());
        quoteScroller.show();
      }
      else if (command == sendSmsCommand) {
        // The SMS screen is built by reflection, with currentQuote as its only constructor
        // argument.
        navigateTo((ScreenBase) ReflectionUtil.createInstance("com.velnotor.ui.quote.QuoteSMSUI", new Object[] {currentQuote}));
      }
      else if (command == readNewsCommand) {
        // The news item is looked up by URL. If none is stored, a new one titled "<code> - <news
        // label>" is created.
        String url = "http://finance.yahoo.com/rss/headline?s=" + codeList.getSelectedItem() + exchangeSuffix;
        NewsStore newsStore = ServiceLocator.getNewsStore();
        try {
          NewsItem newsItem = newsStore.findNews(url);
          if (newsItem == null) {
            newsItem = new NewsItem(codeList.getSelectedItem() + " - " + Resources.getAppString("app.ui.news"), null, url);
          }
          navigateTo(new FeedItemsScreen(newsItem));
        }
        catch (DownloadException e) {
          Alerts.show("loadError", getTitle(), Resources.getAppString("app.service.news.loadingFeeds.exception"), 
              Alerts.WARNING, 5000, null, this);
        }
      }else if (command == tradeCalcCommand){
    	  // The command is only present after onQuotes has set currentQuote.
    	  navigateTo(new TradeCalculatorScreen(currentQuote));
      }
    }
    catch (Throwable t) {
      Agent.doLogException(t, 3557L);
    }  
  }
  
  /**
   * Handles item selection on the code list or market list dropdowns.<br>
   * When market list is selected, update company code list accordingly.
   * @param dropdown the dropdown menu item that was selected
   */
  public final void onItemStateChanged(BaseItem dropdown) {
    // Changing the code clears the old quote and brings back the pre-quote commands, so a quote is
    // never shown under a different code.
    if (dropdown == codeList) { 
      // se clicou algo na drop down de pedir enter a code, então têm de existir pelo menos 1 símbolo (o new code)
      if (quoteForm != null) {
        if (!hasCommand(viewQuoteCommand)) {
          addCommand(viewQuoteCommand);
        }
        if (hasCommand(refreshCommand)) {
          removeCommand(refreshCommand);
        }
        if (ReflectionUtil.isClassPresent("com.velnotor.ui.quote.QuoteSMSUI")) {
          if (hasCommand(sendSmsCommand)) {
            removeCommand(sendSmsCommand);
          }
        }
        if(hasCommand(tradeCalcCommand)){
        	removeCommand(tradeCalcCommand);
        }
        fillQuoteForm(null);
      }
      int selectedIndex = codeList.getSelectedIndex();
      // o item 1 é o "enter new code"
      if (selectedIndex == 1) {
        // New command objects are made each time because commandAction matches them by identity.
        okCommand = new Command(Resources.getAppString("app.ui.ok"), Command.OK, 0);
        cancelCommand = new Command(Resources.getAppString("app.ui.cancel"), Command.CANCEL, 0);
        // Codes are limited to 10 characters.
        TextBox textBox = new TextBox(Resources.getAppString("app.ui.codeStock"), "", 10, TextField.ANY);
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);
        ScreenBase.show(textBox);
      }
      else if (selectedIndex > 1 && invalidCodes.indexOf(codeList.getSelectedItem()) == -1) {
        if (!hasCommand(addPortfolioCommand)) {
          addCommand(addPortfolioCommand);
        }
        if (!hasCommand(readNewsCommand) && englishLocale) {
          addCommand(readNewsCommand);
        }
      }
      else {
        if (hasCommand(addPortfolioCommand)) {
          removeCommand(addPortfolioCommand);
        }
        if (hasCommand(readNewsCommand)) {
          removeCommand(readNewsCommand);
        }
      }
    }
    else if (dropdown == marketList) {
      // markets maps market names to exchange suffixes. The suffix is saved so loadMarkets
      // reselects the market next time.
      exchangeSuffix = markets.get(marketList.getSelectedItem()).toString();
      // The chosen suffix is saved in Settings, so loadMarkets selects this market on the next
      // start.
      Settings settings = Settings.getInstance();
      settings.setMarket(exchangeSuffix);
      // The code list is rebuilt for the new market with the blank entry selected, and any shown
      // quote is cleared because it belonged to the old market.
      refreshCodeList();
      codeList.setSelectedIndex(0);
      setSelectedIndex(1);
      if (quoteForm != null) {
        fillQuoteForm(null);
      }
    }
  }

  /**
   * Display the downloaded quote in the screen.
   * @param q the quote data
   */
  public final void onQuotes(Quote q[]) {
    // Only the first quote is used, so the array must hold at least one element.
    currentQuote = q[0];
    // Once a quote is shown, view is replaced by refresh, and the SMS and calculator commands
    // become available.
    if (hasCommand(viewQuoteCommand)) {
      removeCommand(viewQuoteCommand);
    }
    if (!hasCommand(refreshCommand)) {
      addCommand(refreshCommand);
    }
    if (ReflectionUtil.isClassPresent("com.velnotor.ui.quote.QuoteSMSUI")) {
      if (!hasCommand(sendSmsCommand)) {
        addCommand(sendSmsCommand);
      }
    }
    if (!hasCommand(tradeCalcCommand)){
    	addCommand(tradeCalcCommand);
    }
    fillQuoteForm(currentQuote);
    setSelectedIndex(2);

    // A failure to store the code is ignored, and the quote stays on screen.
    QuoteService service = new QuoteService();
    try {
      service.addCode(exchangeSuffix, currentQuote.getCode());
    }
    catch (DownloadException ignoredException) {
    }
    ScreenBase.show(this);
    // A successful quote confirms the selected code, so it is no longer treated as invalid.
    invalidCodes.removeElement(codeList.getSelectedItem());
    if (!hasCommand(addPortfolioCommand)) {
      addCommand(addPortfolioCommand);
    }
    if (!hasCommand(readNewsCommand) && englishLocale) {
      addCommand(readNewsCommand);
    }
    // The ad image is reloaded after every response, whether it succeeded or failed.
    if (adItem != null) {
      adItem.reloadImage();
    }
  }

  /**
   * Erro encontrado na obtenção da Quote
   */
  public final void onError(Exception e) {
    // The error message is used both as the resource key for the alert and as the error code
    // tested below.
    Alerts.show(null, getTitle(), Resources.getAppString(e.getMessage()), 
        Alerts.ERROR, 5000, null, this);
    // Only the invalid-code error marks the selected code as invalid; other errors leave its
    // commands as they are.
    if (e.getMessage().equals("app.service.quote.invalid.code")) {
      if (hasCommand(addPortfolioCommand)) {
        removeCommand(addPortfolioCommand);
      }
      if (hasCommand(readNewsCommand)) {
        removeCommand(readNewsCommand);
      }
      invalidCodes.addElement(codeList.getSelectedItem());
    }
    if (adItem != null) {
      adItem.reloadImage();
    }
  }

  /**
   * Handles when descendent screens are visualized.
   * Overwrite to do something with the returning screen.
   * @param screen the screen being navigated to
   */
  protected final void onReturn(ScreenBase screen) {
    // Ends the dialog mode switched on by the full-screen command once the table screen is left.
    if (screen == quoteForm) {
      quoteScroller.setDialogMode(false);
    }
  }

  /**
   * Incializa a Tabela onde as cotações serão mostradas
   */
  private void fillQuoteForm(Quote quoteItem) {
    // The table is built only on the first call: ten labelled rows with an empty value column. The
    // scroller is sized to one row height per row, so all ten rows show without scrolling.
    if (quoteForm == null) {
      quoteForm = new ListBase(Resources.getAppString("app.ui.quote") + ":");
      quoteForm.wrapAround = false;
      quoteForm.setCellBordersShown(false);
      quoteForm.setHeaderShown(false);

      quoteForm.addColumn(null, 50, 1, 0);
      quoteForm.addColumn(null, 45, 2, 0);
      quoteForm.append(new Object[] {Resources.getAppString("app.ui.lastPrice"), null}, null);
      quoteForm.append(new Object[] {Resources.getAppString("app.ui.change"), null}, null);
      quoteForm.append(new Object[] {Resources.getAppString("app.ui.date"), null}, null);
      quoteForm.append(new Object[] {Resources.getAppString("app.ui.hour"), null}, null);
      quoteForm.append(new Object[] {Resources.getAppString("app.ui.bid"), null}, null);
      quoteForm.append(new Object[] {Resources.getAppString("app.ui.ask"), null}, null);
      quoteForm.append(new Object[] {Resources.getAppString("app.ui.min"), null}, null);
      quoteForm.append(new Object[] {Resources.getAppString("app.ui.max"), null}, null);
      quoteForm.append(new Object[] {Resources.getAppString("app.ui.opening"), null}, null);
      quoteForm.append(new Object[] {Resources.getAppString("app.ui.volume"), null}, null);
      quoteForm.setCommandListener(this);

      quoteScroller = new ScreenWrapper(quoteForm);
      quoteScroller.setHeight(quoteScroller.getContentRowHeight() * quoteForm.getItemCount());
      quoteScroller.addItemCommand(fullScreenCommand);
      addItem(quoteScroller);
    }

    // The row indices 0 to 9 below follow the order of the appends above, so the two lists must
    // change together.
    if (quoteItem != null) {
      quoteForm.setCellValue(0, 1, CommandEntry.normalizeDecimal(quoteItem.lastPrice));
      quoteForm.setCellValue(1, 1, CommandEntry.normalizeDecimal(quoteItem.change));
      // Only the first five characters, the "MM/dd" part, of the formatted date are kept.
      quoteForm.setCellValue(2, 1, CommandEntry.formatDate(quoteItem.date, "MM/dd/yyyy").substring(0, 5));
      quoteForm.setCellValue(3, 1, quoteItem.time);
      quoteForm.setCellValue(4, 1, CommandEntry.normalizeDecimal(quoteItem.bid));
      quoteForm.setCellValue(5, 1, CommandEntry.normalizeDecimal(quoteItem.ask));
      quoteForm.setCellValue(6, 1, CommandEntry.normalizeDecimal(quoteItem.low));
      quoteForm.setCellValue(7, 1, CommandEntry.normalizeDecimal(quoteItem.high));
      quoteForm.setCellValue(8, 1, CommandEntry.normalizeDecimal(quoteItem.open));
      quoteForm.setCellValue(9, 1, CommandEntry.abbreviateNumber(quoteItem.volume));
      String value = quoteItem.change;
      // A change starting with "-" is red, zero written with either decimal separator is black,
      // and anything else is green.
      if (value.startsWith("-")) {
        quoteForm.setCellColor(1, 1, 0xFF, 0x00, 0x00);
      }
      else if (value.equals("0.00") || value.equals("0,00")) {
        quoteForm.setCellColor(1, 1, 0x00, 0x00, 0x00);
      }
      else {
        quoteForm.setCellColor(1, 1, 0x00, 0x91, 0x00);
      }
      quoteForm.setCellColor(4, 1, 0, 0, 0xFF);
      quoteForm.setCellColor(5, 1, 0, 0, 0xFF);
      // The label shows the device's local time of this update, zero-padded; for example, 9:05
      // becomes "09:05".
      Calendar cal = Calendar.getInstance();
      quoteScroller.setLabel(Resources.getFormatted("app.ui.quoteTime", new String[] {
          CommandEntry.padWithZero(cal.get(Calendar.HOUR_OF_DAY), 2) + ":" + 
          CommandEntry.padWithZero(cal.get(Calendar.MINUTE), 2)
      }));
    }
    else {
      // A null quote empties every value cell and restores the plain label, leaving the row
      // labels.
      for (int i = quoteForm.getItemCount() - 1; i >= 0; i--) {
        quoteForm.setCellValue(i, 1, null);
      }
      quoteForm.setSelectedIndex(0);
      quoteScroller.setLabel(Resources.getAppString("app.ui.quote") + ":");
    }
  }

  /**
   * Colocar todos os mercados na combox marketList
   */
  private Hashtable markets;
  
  /**
   * The service's name-to-suffix table fills marketList, and the first name whose suffix equals
   * the saved market sets exchangeSuffix. The list is sorted because Hashtable keys come in no set
   * order. On DownloadException the markets and suffix keep their current values.
   */
  private void loadMarkets() {
    QuoteService service = new QuoteService();
    try {
      markets = service.getMarkets();
      String market = Settings.getInstance().getMarket();
      String selectedItem = null;
      for (Enumeration enumeration = markets.keys(); enumeration.hasMoreElements();) {
        String name = enumeration.nextElement().toString();
        marketList.append(name, null);
        if (selectedItem == null && market.equals(markets.get(name))) {
          selectedItem = name;
          exchangeSuffix = markets.get(name).toString();
        }
      }
      marketList.sort();
      // seleciona o mercado guardado nas definições
      if (selectedItem != null) {
        // The index is looked up after sorting because sorting moves entries.
        marketList.setSelectedIndex(marketList.indexOf(selectedItem));
      }
    }
    catch (DownloadException ignoredException) {
    }
  }

  /**
   * Coloca todos os símbolos do mercado seleccionado na em codeList
   */
  private Vector invalidCodes;

  /**
   * The list is cleared, filled with the current market's codes and sorted, and then the blank and
   * "enter new code" entries are placed at indices 0 and 1. If the download fails, only those two
   * entries remain.
   */
  private void refreshCodeList() {
    QuoteService service = new QuoteService();
    codeList.clear();
    try {
      String codes[] = service.getCodes(exchangeSuffix);

      for (int i = codes.length - 1; i >= 0; i--) {
        codeList.append(codes[i], null);
      }
      codeList.sort();
    }
    catch (DownloadException ignoredException) {
    }
    if (codeList.size() > 0) {
      codeList.insert(0, "", null);
      codeList.insert(1, Resources.getAppString("app.ui.enterNewCode"), null);
    }
    else {
      codeList.append("", null);
      codeList.append(Resources.getAppString("app.ui.enterNewCode"), null);
    }
  }
}
