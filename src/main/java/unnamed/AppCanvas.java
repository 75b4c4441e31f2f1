/*
 * Routes platform command ids to the Main instance's lifecycle hooks and runs one update or render
 * per frame callback, stopping both once exit begins.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class AppCanvas extends DataStream
{
	private boolean exiting;
	private boolean painted;

	public AppCanvas(MIDlet host)
	{
		super(host);
	}

	public void handleCommand(int id)
	{
		if (id == 0)
		{
			setFrameDelay(40);
			painted = true;
			exiting = false;
		}
		else if (id == 1)
		{
			Main.instance.onPause();
		}
		else if (id == 2)
		{
			Main.instance.onResume();
		}
		else if (id == 5)
		{
			Main.instance.onInterrupt();
		}
		else if (id == 3)
		{
			// Set before onExit so frame callbacks that arrive during shutdown return at once;
			// command 0 clears it.
			exiting = true;
			Main.instance.onExit();
			Main.destroy();
		}
		

		super.handleCommand(id);
	}

	public void resumeGame()
	{
		if (exiting)
		{
			return;
		}
		
		this.painted = true;

		processInput();
		Main.instance.update();
	}

	public void renderGame(Graphics g)
	{
		if (exiting)
		{
			return;
		}
		
		this.painted = true;

		Main.instance.render(g);
	}
}
