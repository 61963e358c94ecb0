package app.main;

import com.flurry.agent.Agent;

/**
 * Waits for the timeout of an Alerts instance and then fires its
 * default command, unless the timeout has been set to -1 meanwhile.
 */
final class DelayedCommandRunner implements Runnable
{
	DelayedCommandRunner(Alerts alerts)
	{
		this.alerts = alerts;
	}


	public final void run()
	{
		try
		{
			try
			{
				Thread.sleep(alerts.timeout);
			} catch (InterruptedException e) {}

			// The timeout is read again after sleeping. Setting it to -1 during the wait, or an
			// interrupt, still counts this way.
			if (alerts.timeout != -1)
				alerts.commandAction(alerts.defaultCommand, alerts);
		}
		catch (Throwable e)
		{
			Agent.doLogException(e, 3615L);
		}
	}


	/**
	 * The alerts whose process will be commanded.
	 */
	private final Alerts alerts;
}
