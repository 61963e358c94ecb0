package com.velnotor;

import static com.velnotor.EmulatorHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the UI framework, through its own classes in the running MIDlet: soft
 * keys and the more-menu, list selection, table sorting, the option pane and form items.
 */
public class FrameworkIT {

    private static EmulatorHarness phone;

    /** What the listeners were told, in order. */
    private static final Vector told = new Vector();

    @BeforeClass
    public static void start() throws Exception {
        // empty store: the framework's own labels are the English ones; the tests show their
        // screens once the start has shown its first one
        phone = new EmulatorHarness(true);
        phone.waitFor("LanguageForm", 15000);
    }

    @AfterClass
    public static void stop() throws Exception {
        phone.stop();
    }

    @Test
    public void softKeysFireCommandsInTheirOrderAndMoreOpensAMenu() throws Exception {
        told.removeAllElements();
        Displayable screen = show(make("app.main.TextScreen", "Commands"));
        CommandListener listener = new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                told.addElement(c.getLabel());
            }
        };
        EmulatorHarness.call(screen, "setCommandListener", listener);
        // two commands: one per key, OK before BACK whatever the order they were added in
        EmulatorHarness.call(screen, "addCommand", new Command("Back", Command.BACK, 1));
        EmulatorHarness.call(screen, "addCommand", new Command("Go", Command.OK, 1));
        phone.paint();
        phone.press(-6);
        phone.press(-7);
        assertEquals("[Go, Back]", told.toString());
        // four: the right key opens the others (Stop, Help, Back) in a menu
        told.removeAllElements();
        EmulatorHarness.call(screen, "addCommand", new Command("Help", Command.HELP, 1));
        EmulatorHarness.call(screen, "addCommand", new Command("Stop", Command.STOP, 1));
        phone.paint();
        phone.press(-7);
        phone.press(-2);
        phone.press(-5);
        phone.press(-7);
        phone.press(-1);
        phone.press(-6);
        assertEquals("[Help, Back]", told.toString());
        // a tap outside the open menu closes it, and the left key fires the first command again
        phone.press(-7);
        phone.paint();
        phone.tap(10, 10);
        phone.press(-6);
        assertEquals("[Help, Back, Go]", told.toString());
    }

    @Test
    public void listsMoveWrapScrollAndJumpByFirstLetter() throws Exception {
        String[] names = { "Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "Golf", "Hotel",
                "India", "Juliet", "Kilo", "Lima", "Mike", "November", "Oscar", "Papa" };
        Displayable list = (Displayable) make("app.main.TextScreen", "List");
        for (int i = 0; i < names.length; i++) {
            EmulatorHarness.call(list, "append", names[i], null);
        }
        show(list);
        int rows = number(EmulatorHarness.call(list, "getVisibleRowCount"));
        assertTrue("rows " + rows, rows > 2 && rows < names.length);
        // UP on the first row wraps to the last, which shows the last page; DOWN wraps back
        phone.press(-1);
        assertEquals(names.length - 1, selection(list));
        assertEquals(names.length - rows, number(field(list, "topIndex")));
        phone.press(-2);
        assertEquals(0, selection(list));
        // DOWN past the last visible row scrolls by one
        for (int i = 0; i < rows; i++) {
            phone.press(-2);
        }
        assertEquals(rows, selection(list));
        assertEquals(1, number(field(list, "topIndex")));
        // 5 is J, K, L: a second press within a second goes on to K
        phone.press('5');
        assertEquals(9, selection(list));
        phone.press('5');
        assertEquals(10, selection(list));
        // without wrapAround the ends hold
        list.getClass().getField("wrapAround").setBoolean(list, false);
        phone.press('2');
        phone.press(-1);
        assertEquals(0, selection(list));
    }

    @Test
    public void tablesFocusColumnsAndSortByATappedHeaderAsTheValuesCompare() throws Exception {
        Displayable table = table();
        show(table);
        // LEFT and RIGHT move the focused column within the table
        phone.press(-4);
        phone.press(-4);
        phone.press(-4);
        phone.press(-3);
        assertEquals(1, number(field(table, "focusedColumn")));
        // numbers sort as numbers (as strings 10 < 100 < 9), a second tap turns the order round
        tapHeader(table, 1);
        assertEquals("Abeto Cedro Bambu", names(table));
        tapHeader(table, 1);
        assertEquals("Bambu Cedro Abeto", names(table));
        // dates by time, strings as strings
        tapHeader(table, 2);
        assertEquals("Cedro Bambu Abeto", names(table));
        tapHeader(table, 0);
        assertEquals("Abeto Bambu Cedro", names(table));
    }

    @Test
    public void alertsTellTheAnswerOrCloseAfterTheirTimeoutThenShowTheNextScreen() throws Exception {
        Class alerts = phone.midlet().getClass().getClassLoader().loadClass("app.main.Alerts");
        Class listenerType = alerts.getClassLoader().loadClass("app.main.ValueChangeListener");
        Object listener = Proxy.newProxyInstance(alerts.getClassLoader(), new Class[] { listenerType },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        told.addElement(args[0] + "=" + args[1]);
                        return null;
                    }
                });
        Displayable next = (Displayable) make("app.main.TextScreen", "Next");
        Method question = alerts.getMethod("show", String.class, String.class, String.class, listenerType,
                Displayable.class);
        Method message = alerts.getMethod("show", String.class, String.class, String.class, int.class,
                int.class, listenerType, Displayable.class);
        told.removeAllElements();
        // a question: Yes on the left key, No on the right one
        question.invoke(null, "q1", "Title", "Sure?", listener, next);
        phone.paint();
        phone.press(-6);
        assertSame(next, phone.current());
        question.invoke(null, "q2", "Title", "Sure?", listener, next);
        phone.paint();
        phone.press(-7);
        assertSame(next, phone.current());
        // a message closes after its timeout; OK pressed later tells nothing more
        message.invoke(null, "m", "Title", "Done.", 4, 500, listener, next);
        Displayable pane = phone.waitFor("MStocksOptionPane", 400);
        Thread.sleep(1000);
        assertSame(next, phone.current());
        EmulatorHarness.call(pane, "commandAction", field(pane, "defaultCommand"), pane);
        assertEquals("[q1=true, q2=false, m=true]", told.toString());
    }

    @Test
    public void formsMoveFocusAndLetTheirItemsEdit() throws Exception {
        ClassLoader loader = phone.midlet().getClass().getClassLoader();
        Displayable form = (Displayable) make("app.main.ContentScreen", "Form");
        Object input = make("app.main.TextInput", "Name", "abc");
        Object choice = make("app.main.DropDown", "Pick");
        EmulatorHarness.call(choice, "append", "x", null);
        EmulatorHarness.call(choice, "append", "y", null);
        Object area = make("app.main.ScrollableTextArea", "Text",
                "one two three four five six seven eight nine ten eleven twelve thirteen fourteen", 2);
        EmulatorHarness.call(area, "setSelectable", true);
        EmulatorHarness.call(form, "addItem", input);
        EmulatorHarness.call(form, "addItem", choice);
        EmulatorHarness.call(form, "addItem", area);
        Class listenerType = loader.loadClass("app.main.ItemStateListener");
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                told.addElement(args[0].getClass().getSimpleName());
                return null;
            }
        };
        Object listener = Proxy.newProxyInstance(loader, new Class[] { listenerType }, handler);
        Field f = loader.loadClass("app.main.ContentScreen").getDeclaredField("itemStateListener");
        f.setAccessible(true);
        f.set(form, listener);
        told.removeAllElements();
        show(form);
        // FIRE on a TextInput edits it in a TextBox: OK sets the text, Cancel keeps it
        phone.press(-5);
        ((TextBox) phone.waitFor("TextBox", 1000)).setString("xyz");
        phone.command("OK");
        assertSame(form, phone.current());
        phone.press(-5);
        ((TextBox) phone.waitFor("TextBox", 1000)).setString("zzz");
        phone.command("Cancel");
        assertEquals("xyz", EmulatorHarness.call(input, "getText"));
        // DOWN focuses the drop-down; Select tells the listener, Cancel keeps the choice
        phone.press(-2);
        phone.press(-5);
        phone.paint();
        phone.press(-2);
        phone.press(-6);
        phone.paint();
        phone.press(-5);
        phone.paint();
        phone.press(-1);
        phone.press(-7);
        assertEquals(1, selection(choice));
        assertEquals("[TextInput, DropDown]", told.toString());
        // a read-only text area scrolls its lines while it is open
        phone.press(-2);
        phone.paint();
        phone.press(-5);
        phone.press(-2);
        assertEquals(1, number(field(area, "scrollOffset")));
    }

    @Test
    public void aMenuMadeWithAListenerTellsItAndATapWhereTheClosedMenuWasReachesTheList() throws Exception {
        told.removeAllElements();
        ClassLoader loader = phone.midlet().getClass().getClassLoader();
        Displayable list = (Displayable) make("app.main.TextScreen", "List");
        CommandListener listener = new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                told.addElement(c.getLabel());
            }
        };
        // a menu given its listener when made fires its commands to it
        Object menu = loader.loadClass("app.main.CommandMenu")
                .getConstructor(loader.loadClass("app.main.ScreenBase"), CommandListener.class)
                .newInstance(list, listener);
        EmulatorHarness.call(menu, "addCommand", new Command("Go", Command.OK, 1));
        EmulatorHarness.call(menu, "activateLeftCommand");
        assertEquals("[Go]", told.toString());
        // the right key opens and closes the more-menu; a tap where it was then selects that row
        for (int i = 0; i < 16; i++) {
            EmulatorHarness.call(list, "append", "Item " + i, null);
        }
        EmulatorHarness.call(list, "setCommandListener", listener);
        String[] labels = { "Go", "Back", "Help", "Stop" };
        int[] types = { Command.OK, Command.BACK, Command.HELP, Command.STOP };
        for (int i = 0; i < labels.length; i++) {
            EmulatorHarness.call(list, "addCommand", new Command(labels[i], types[i], 1));
        }
        show(list);
        phone.press(-7);
        phone.paint();
        phone.press(-7);
        phone.paint();
        Object shown = field(EmulatorHarness.call(list, "getCommandMenu"), "menuBounds");
        int y = number(field(shown, "y")) + 2;
        phone.tap(number(field(shown, "x")) + 2, y);
        int row = (y - number(field(field(list, "bounds"), "y"))) / number(EmulatorHarness.call(list, "getRowHeight"));
        assertTrue("row " + row, row > 0);
        assertEquals(row, selection(list));
        assertEquals("[Go]", told.toString());
    }

    @Test
    public void aDatePickerShowsTodayInItsGridAndMovesByDaysAndWeeks() throws Exception {
        Displayable picker = show(make("app.main.DatePicker"));
        // RIGHT goes on one day and DOWN one week, across the month's end as well
        phone.press(-4);
        phone.press(-2);
        phone.paint();
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, 8);
        assertEquals(Boolean.FALSE, field(picker, "editing"));
        assertEquals(expected.get(Calendar.DAY_OF_MONTH), number(field(picker, "selectedDay")));
        assertEquals(expected.get(Calendar.MONTH), number(field(picker, "month")));
        assertEquals(expected.get(Calendar.YEAR), number(field(picker, "year")));
    }

    @Test
    public void listsFindAnEmptyItemAndHaveNoSelectionOnceTheirOnlyItemIsRemoved() throws Exception {
        // a detail list with a row added with no item finds the others, and that row
        Object details = make("app.main.DetailItemList", "Details");
        EmulatorHarness.call(details, "addItemWithDetail", null, "none", null);
        EmulatorHarness.call(details, "addItemWithDetail", "x", "one", null);
        assertEquals(1, number(EmulatorHarness.call(details, "indexOf", "x")));
        assertEquals(-1, number(EmulatorHarness.call(details, "indexOf", "y")));
        assertEquals(0, number(EmulatorHarness.call(details, "indexOf", (Object) null)));
        // removing the only item leaves no selection; the next item appended is selected
        Displayable list = show(make("app.main.TextScreen", "List"));
        EmulatorHarness.call(list, "append", "a", null);
        EmulatorHarness.call(list, "removeItem", 0);
        assertEquals(-1, selection(list));
        assertEquals(null, EmulatorHarness.call(list, "getSelectedItem"));
        EmulatorHarness.call(list, "append", "b", null);
        assertEquals("b", EmulatorHarness.call(list, "getSelectedItem"));
    }

    @Test
    public void tablesKeepTheirColumnTypesAndShowTheHeaderInTheTextColourSet() throws Exception {
        Displayable table = table();
        // a number column reads a number, a date column a date in the English order month/day/year
        assertEquals(Integer.valueOf(12), EmulatorHarness.call(table, "parseCell", "12", 1));
        Calendar date = Calendar.getInstance();
        date.setTime((Date) EmulatorHarness.call(table, "parseCell", "3/4/2009", 2));
        assertEquals("4/3/2009", date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1) + "/"
                + date.get(Calendar.YEAR));
        // the header hidden and shown again sorts on a tap, its titles in the text colour set
        EmulatorHarness.call(table, "setHeaderShown", false);
        EmulatorHarness.call(table, "setHeaderShown", true);
        EmulatorHarness.call(table, "setTextColor", 255, 0, 0);
        show(table);
        tapHeader(table, 0);
        assertEquals("Abeto Bambu Cedro", names(table));
        Object header = field(table, "headerBounds");
        Image image = Image.createImage(table.getWidth(), table.getHeight());
        EmulatorHarness.call(table, "paint", image.getGraphics());
        int[] pixels = new int[number(field(header, "width")) * number(field(header, "height"))];
        assertTrue(pixels.length > 0);
        image.getRGB(pixels, 0, number(field(header, "width")), number(field(header, "x")), number(field(header, "y")),
                number(field(header, "width")), number(field(header, "height")));
        int red = 0;
        for (int i = 0; i < pixels.length; i++) {
            red += (pixels[i] & 0xFFFFFF) == 0xFF0000 ? 1 : 0;
        }
        assertTrue("red pixels " + red, red > 0);
    }

    @Test
    public void imageItemsBubblesAndTextViewsKeepTheirAreaOverRepaintsAndDragsWithoutAnImage() throws Exception {
        ClassLoader loader = phone.midlet().getClass().getClassLoader();
        Graphics g = Image.createImage(240, 240).getGraphics();
        // an image larger than the view leaves the view less its two scroll bars, paint after paint
        Object item = loader.loadClass("app.main.ScrollableImageItem").getConstructor(String.class, Image.class)
                .newInstance("Image", Image.createImage(300, 300));
        Object bubble = make("app.main.InsetBubble", "Bubble");
        Object view = make("app.main.ScrollableTextView", "View");
        for (int i = 0; i < 3; i++) {
            EmulatorHarness.call(item, "paint", g, 0, 0, 200, 150);
            EmulatorHarness.call(bubble, "paint", g, 10, 20, 200, 150);
            EmulatorHarness.call(view, "paint", g, 10, 20, 200, 150);
        }
        int bar = number(field(field(item, "verticalTrack"), "width"));
        assertEquals("0,0 " + (200 - bar) + "x" + (150 - bar), area(item));
        // a bubble paints inside an inset of 8 of the area it is given, a text view inside its border
        assertEquals("18,28 184x134", area(bubble));
        assertEquals("12,22 196x146", area(view));
        // dragging over an image item without an image scrolls nothing
        Object empty = show(make("app.main.ScrollableImageItem", "Empty"));
        EmulatorHarness.call(empty, "dispatchPointerEvent", 0, 50, 100);
        EmulatorHarness.call(empty, "dispatchPointerEvent", 1, 50, 100);
        EmulatorHarness.call(empty, "dispatchPointerEvent", 1, 60, 110);
        EmulatorHarness.call(empty, "dispatchPointerEvent", 2, 60, 110);
        assertEquals(0, number(field(empty, "offsetY")));
    }

    @Test
    public void textViewsWithoutTextPaintAndTakeKeys() throws Exception {
        ClassLoader loader = phone.midlet().getClass().getClassLoader();
        Graphics g = Image.createImage(240, 240).getGraphics();
        // a focused text area without text paints its scroll bar and scrolls no line
        Displayable form = (Displayable) make("app.main.ContentScreen", "Form");
        Object area = loader.loadClass("app.main.ScrollableTextArea")
                .getConstructor(String.class, String.class, int.class).newInstance("Text", null, 2);
        EmulatorHarness.call(form, "addItem", area);
        show(form);
        EmulatorHarness.call(area, "paint", g, 0, 0, 200, 40);
        EmulatorHarness.call(area, "onKeyPressed", -2);
        assertEquals(0, number(field(area, "scrollOffset")));
        // a text view takes DOWN without text, and after new text before it is painted again
        Object view = show(make("app.main.ScrollableTextView", "View"));
        EmulatorHarness.call(view, "handleKeyPressed", -2);
        EmulatorHarness.call(view, "setText", "some news");
        EmulatorHarness.call(view, "handleKeyPressed", -2);
        assertEquals(0, number(field(view, "scrollTop")));
    }

    /** A table of a text, a number and a date column with three rows, not yet shown. */
    private static Displayable table() throws Exception {
        Displayable table = (Displayable) make("app.main.ListBase", "Table");
        EmulatorHarness.call(table, "addColumn", "Name", 40, 1, 0);
        EmulatorHarness.call(table, "addColumn", "Qty", 30, 4, 1);
        EmulatorHarness.call(table, "addColumn", "Date", 30, 1, 3);
        EmulatorHarness.call(table, "append", new Object[] { "Cedro", 10, new Date(1230000000000L) }, null);
        EmulatorHarness.call(table, "append", new Object[] { "Abeto", 9, new Date(1300000000000L) }, null);
        EmulatorHarness.call(table, "append", new Object[] { "Bambu", 100, new Date(1270000000000L) },
                null);
        return table;
    }

    private static void tapHeader(Object table, int column) throws Exception {
        phone.paint();
        Object header = field(table, "headerBounds");
        Vector columns = (Vector) field(table, "columns");
        int x = number(field(header, "x")) + 2;
        for (int i = 0; i < column; i++) {
            x += number(field(columns.elementAt(i), "width"));
        }
        phone.tap(x, number(field(header, "y")) + 2);
    }

    private static String area(Object screen) throws Exception {
        Object b = field(screen, "bounds");
        return field(b, "x") + "," + field(b, "y") + " " + field(b, "width") + "x" + field(b, "height");
    }

    private static String names(Object table) throws Exception {
        String names = "";
        for (int i = 0; i < 3; i++) {
            names += (i > 0 ? " " : "") + ((Object[]) EmulatorHarness.call(table, "getItem", i))[0];
        }
        return names;
    }

    private static int selection(Object list) throws Exception {
        return number(EmulatorHarness.call(list, "getSelectedIndex"));
    }

    private static int number(Object value) {
        return ((Integer) value).intValue();
    }

    private static Object make(String className, Object... args) throws Exception {
        Class c = phone.midlet().getClass().getClassLoader().loadClass(className);
        Class[] types = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i] instanceof Integer ? int.class : args[i].getClass();
        }
        return c.getConstructor(types).newInstance(args);
    }

    private static Displayable show(Object screen) throws Exception {
        Display.getDisplay(phone.midlet()).setCurrent((Displayable) screen);
        Thread.sleep(300);
        phone.paint();
        return (Displayable) screen;
    }
}
