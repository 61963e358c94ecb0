package app.main;

import br.framework.jme.midlet.MIDlet;

import com.flurry.agent.Agent;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
This CommandListener is responsible for
retrieving the value entered by the user for a
table cell, and validating it.

@see ListBase
 */

final class DateInputListener implements CommandListener {
    private Command           okCommand;
    private Command           cancelCommand;
    /**
     * Created only when an error alert is shown. Dismissal is recognised by this object's
     * identity, so it stays null until the first invalid entry.
     */
    private Command           alertOkCommand;
    private final int         rowIndex;
    private final int         columnIndex;
    private final TextBox     input;
    private final Column    spec;
    private final ListBase form;

    /**
     * Adds OK and Cancel to the TextBox. The TextBox's command listener is not set here.
     */
    DateInputListener(ListBase form, TextBox input,
                      int columnIndex, int rowIndex, Column spec ) {
        this.form        = form;
        this.input       = input;
        this.columnIndex = columnIndex;
        this.rowIndex    = rowIndex;
        this.spec        = spec;
        okCommand     = new Command("OK", Command.OK, 0);
        cancelCommand = new Command("Cancelar", Command.CANCEL, 0);
        input.addCommand(okCommand);
        input.addCommand(cancelCommand);
    }

    /**
     * Every Throwable is caught and logged here, so a failure while handling a command never
     * propagates out of the listener.
     */
    public final void commandAction(Command com, Displayable d) {
        try {
        	//parse the entered value
            if (com == okCommand) {
                String errorMessage = null;
                Object cellValue = null;
                // Only NumberFormatException counts as invalid input. Any other exception from
                // parseCell falls through to the outer catch and is logged.
                try {
                	// also checks the value range (if necessary)
                    cellValue = form.parseCell(input.getString(), columnIndex);
                }
                catch (NumberFormatException e) {
                    errorMessage = "Valor inv\ufffdlido!";
                    // Kind 3 appends example inputs, any other nonzero kind appends a range note,
                    // and kind 0 adds nothing.
                    if (spec.type == 3) {
                        errorMessage += "\nExemplos: 1/02/2007, 1/1/2007 ou 12/1/2007.";
                    } else if (spec.type != 0) {
                        errorMessage += "\nO valor est\ufffd fora da faixa.";
                    }
                }
                if (errorMessage != null) {
                	// show alert, warning the invalid value
                    alertOkCommand = new Command("OK", Command.OK, 0);
                    Alert  alert = new Alert("Erro", errorMessage, null, AlertType.WARNING);
                    // With no timeout the alert stays until its OK command is chosen. That command
                    // comes back to this listener through setCommandListener below.
                    alert.setTimeout(Alert.FOREVER);
                    alert.addCommand(alertOkCommand);
                    alert.setCommandListener(this);
                    MIDlet.getDisplay().setCurrent(Agent.doScreenChanged(alert));
                    // The cell is left unchanged while the alert is showing.
                    return;
                }

                // value parsed; set cell contents to the given value
                form.setCellValue(rowIndex, columnIndex, cellValue);

                //return to the calling form
                MIDlet.getDisplay().setCurrent(Agent.doScreenChanged(form));
            }
            // return to the calling form without changing the cell contents
            else if (com == cancelCommand) {
                MIDlet.getDisplay().setCurrent(Agent.doScreenChanged(form));
            }
            // the error alert was dismissed
            else if (com == alertOkCommand) {
                // The display is not switched here. editCell receives the same row and column
                // that were being edited.
                form.editCell(rowIndex, columnIndex);
            }
        }
        catch (Throwable e) {
            Agent.doLogException(e, 3598);
    }
    }
}
