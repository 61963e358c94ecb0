package app.main;

import com.flurry.agent.Agent;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Forwards command events to the OptionListScreen that owns it.
 */
final class CommandDispatcher implements CommandListener
{
	CommandDispatcher(OptionListScreen list)
	{
		this.screen = list;
	}


	public final void commandAction(Command command, Displayable screen)
	{
		try
		{
			// Any Throwable from onCommand is logged here and does not propagate to the caller of
			// commandAction.
			this.screen.onCommand(command, screen);
		}
		catch (Throwable e)
		{
			Agent.doLogException(e, 3616L);
		}
	}


	/**
	 * The owner of this command dispatcher.
	 */
	private final OptionListScreen screen;
}
