package unnamed;

import javax.microedition.lcdui.Display;

// Controls phone vibration with two modes: single vibration or 500 ms pulses.
public final class Vibrator
{
	private int mode; // 0=one vibration of pending ms, 1=pending counts pulses
	private int pending;
	private boolean disabled;
	private boolean pulseActive;
	
	private static Display display;

	// Sets the display used for vibration and the mode.
	public final void init(Display d, int m)
	{
		display = d;
		mode = m;
	}

	public final void addPending(int amount)
	{
		pending += amount;
	}
	
	// Tick: checks mode and vibrates.
	public final int tick()
	{		
		if (!disabled)
		{		
			if (mode == 1)
			{
				if (pending > 0)
				{
					pending--;
					// Pending 3 gives two 500 ms pulses: the third tick stops the running pulse
					// instead.
					if ((pulseActive) && (pending == 0))
					{
						stop();
						return 0;
					}
					vibrateFor(500);
				}
			}
			else if (mode == 0 && pending > 0)
			{
				// Mode 0 spends all pending as one vibration of that many ms.
				vibrateFor(pending);
				pending = 0;
				return 0;
			} 
		}
		return 0;
	}	
	// Stops vibration and clears pending vibrations.
	public final void stop()
	{
		try
		{
			Vibrator.display.vibrate(0);
			// Cleared only when vibrate(0) does not throw.
			pending = 0;
			pulseActive = false;
		}
		catch (Exception e)
		{	
		}
	}
	
	// Stops vibration and disables further ticks.
	public final void disable()
	{
		if (disabled) return; 
		stop();
		// disabled is never reset in this class, so ticks stay off.
		disabled = true;
	}

	// Vibrates for the specified duration in milliseconds.
	private void vibrateFor(int duration)
	{
		try
		{
			Vibrator.display.vibrate(duration);
			pulseActive = duration > 0;
		}
		catch (Exception ignored) {}
	}

	// Checks if vibration is supported on the current device.
	public static boolean isSupported()
	{

		if (display == null)
			return false;
		
		// vibrate() returns false when the device has no vibrator; 0 also stops any running
		// vibration.
		if (!display.vibrate(0))
			return false;
		
		String platform = System.getProperty("microedition.platform");
		if (platform != null && platform.startsWith("Nokia") && !platform.startsWith("NokiaN70"))
		{
			return false;
		}
		
		return true;
	}	
}
