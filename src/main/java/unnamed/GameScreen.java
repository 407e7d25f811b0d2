/*
 * Contract for a screen: it receives key repeat, press and release codes and paints itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameScreen {

	public abstract void onKeyRepeated(int keyCode);

	public abstract void onKeyPressed(int keyCode);

	public abstract void onKeyReleased(int keyCode);

	public abstract void paint(Graphics g);

}
