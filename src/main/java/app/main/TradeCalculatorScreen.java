package app.main;

import com.flurry.agent.Agent;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Tabela com a variação percentual e os preços resultantes de perda e ganho
 * a partir do último preço da cotação.
 */

public final class TradeCalculatorScreen extends BorderedForm implements CommandListener {
	private Command backCommand;
	private Command addCommand;

	private final Quote quote;
     //define numero de linhas na tabela
	private int rowCount = 6;
	
	/**
	 * quote must be non-null; its code is read for the title before anything else.
	 */
	public TradeCalculatorScreen(Quote quote){
		super(Resources.getAppString("app.ui.tradeCalculator")
				+": "+quote.getCode());    
		
		this.quote = quote;
		
		// Builds the commands, the columns and the first rows, 0% to 5%.
		buildTable();
		    
	}
	public final void commandAction(Command command, Displayable d) {
		try{
			
			if (command == addCommand){
				// Each Add appends the next percentage, continuing from rowCount, then selects the
				// new row.
				appendRow(rowCount++);
				this.setSelectedIndex(this.getItemCount()-1);
			}else if (command == backCommand){
				goBack();
			}
			
		}catch(Throwable t){
			Agent.doLogException(t, 3556L);
		}
	}
	/**
	 * Calculates the min-value and max-value by 
	 * adding or subtracting the given percentage to/from the quote value
	 * @param percent : percentage factor 
	 * @return String ccontaining the calculated result
	 */
	private String formatChange (int percent){
		// define variavel a ser devolvida como Monetary Object
		Money value = new Money (quote.lastPrice);
		//assegura que em qualquer caso serao adicionadas as percentages 
		Money percentCalc = new Money (Math.abs(percent));
		percentCalc = percentCalc.divide(new Money (100L));
		percentCalc.multiply(value);
		
		String s = "";
		if (percent >=0){
			value.add(percentCalc);
		}
		else{
			value.subtract(percentCalc);
		}
		s = value.toString();
		
		return s;
	}
	/**
	 * UI definitions
	 */
	private void buildTable(){
		//define commands
		addCommand = new Command(Resources.getAppString("app.ui.add"), Command.OK,0);
		backCommand = new Command(Resources.getAppString("app.ui.back"), Command.BACK, 0);
		/*Give each command a function*/
		this.setCommandListener(this); 
		this.addCommand(addCommand);
		this.addCommand(backCommand);
		this.addColumn(Resources.getAppString("app.ui.changeSign"), 15, 1, 0);
		this.addColumn(Resources.getAppString("app.ui.loss"), 35, 4, 0);
		this.addColumn(Resources.getAppString("app.ui.gain"), 35, 4, 0);
		this.setCellBordersShown(false);
		this.setCommandListener(this);
		//add rows
		for (int k = 0; k<rowCount; k++){
			appendRow(k);
		}
		this.setSelectedIndex(0);
	}
	/**
	 * Inserts lines to the table with the calculated values
	 */
	private void appendRow(int percent){
		// Row n shows n%, the loss price at -n and the gain price at +n.
		this.append(new Object[] {percent + "%", this.formatChange(-percent), 
				this.formatChange(percent)}, null);
		// Colours apply to the row just appended: loss red, gain blue.
		this.setCellColor(this.getItemCount()-1, 1, 0xFF, 0x00, 0x00);
		this.setCellColor(this.getItemCount()-1, 2, 0x00, 0x00, 0xFF);
	}
}
