package app.main;

import com.flurry.agent.Agent;

import javax.microedition.lcdui.Font;

/**
 * Periodically scrolls a string as on a marquee. Run it in a thread
 * and use setText and getVisibleText to scroll and get the
 * currently visible string.
 */
final class MarqueeTextTask implements Runnable
{
	public MarqueeTextTask(ScreenBase owner)
	{
		this.owner = owner;
		running = true;
	}


	public final void run()
	{
		try
		{
			while (running)
			{
				try
				{
					Thread.sleep(delayMillis);

					synchronized(this)
					{
						// If the text has changed, we'll leave it alone for a while
						if (restartPending)
						{
							restartPending = false;
							continue;
						}

						scrollStep();
					}
				}
				catch (InterruptedException e) {}
			}
		}
		catch (Throwable e)
		{
			Agent.doLogException(e, 3617L);
		}
	}


	/**
	 * Sets the new text to marquee.
	 * Only changes the text if it has changed.
	 */
	public final synchronized void setText(String text, Font font, int maxWidth)
	{
		// The text is reset only when the text, width or font differ. The font is compared by
		// reference.
		if ((this.text == null) ||
			(!(this.text.equals(text)) || (this.maxWidth != maxWidth) || (this.font != font)))
		{
			// Initialize
			scrollOffset = 0;
			restartPending = true;

			this.text = text;
			this.font = font;
			visibleText = text;
			this.maxWidth = maxWidth;
			// Text that fits within maxWidth is never scrolled. In that case visibleText stays as
			// the whole text.
			needsScroll = (font.stringWidth(text) > maxWidth);
			delayMillis = 0;

			scrollStep();
		}
	}


	/**
	 * Retrieves the currently visible part of text.
	 */
	public final synchronized String getVisibleText()
	{
		return visibleText;
	}


	/**
	 * Advances marquee one step
	 */
	private synchronized void scrollStep()
	{
		if (needsScroll)
		{
			if (scrollOffset == 0)
			{
				delayMillis = 2000; // 2 seconds at the beginning
			}
			else
			{
				delayMillis = 1000;
			}

			// The visible text is everything from scrollOffset to the end. The widget clips
			// whatever overflows.
			visibleText = text.substring(scrollOffset, text.length());

			if (font.stringWidth(visibleText) > maxWidth)
			{
				// Scrolling advances one word at a time, to just past the next space. For "Hello
				// big world" at offset 0, the offset becomes 6.
				int firstSpace = text.indexOf(' ', scrollOffset);

				if (firstSpace == -1)
					firstSpace = text.length() - 1;
				else
					firstSpace++;

				// A single word wider than maxWidth is scrolled one character at a time instead.
				if(font.stringWidth(text.substring(scrollOffset, firstSpace)) > maxWidth)
				{
					scrollOffset++;
				}
				else
				{
					scrollOffset = firstSpace;
				}
			}
			else
			{  // Starts the delay before the scrolling again
				// Once the remaining text fits, the next step starts again from offset 0 with the
				// 2 s pause.
				scrollOffset = 0;
			}

			owner.requestRepaint();
		}
	}


	/**
	 * The owner of this marquee text task.
	 */
	private ScreenBase owner;

	/**
	 * Contains the text being scrolled
	 */
	private String text;

	/**
	 * The task keeps running while this is true.
	 */
	boolean running;

	/**
	 * If true, the next scheduled step is skipped because the text was just set.
	 */
	private boolean restartPending;

	/**
	 * Contains the currently visible text.
	 */
	private String visibleText;

	/**
	 * The font in which the text should be scrolled.
	 */
	private Font font;

	/**
	 * Contains the current scrolling offset
	 */
	private int scrollOffset;

	/**
	 * The maximum width to check against while scrolling
	 */
	private int maxWidth;

	/**
	 * The delay in milliseconds until the next scrolling step.
	 */
	private int delayMillis;

	/**
	 * Whether this text needs scrolling or not.
	 */
	private boolean needsScroll;
}
