/*
 * Base for moving game objects: holds position, sprite row, frame and two health counters. It
 * draws the current frame from Resources.mainImage and tests box overlap using the collision
 * columns of Resources.spriteSizes. It writes and reads its five core fields in a fixed order that
 * subclasses extend.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {

	public static GameState state;
	public int posX;
	public int posY;
	public int spriteIndex;
	public int frame;
	public int health;
	public int displayHealth;

	public static void setState(GameState newState) {
		state = newState;
	}

	/**
	 * Clips to the frame size so only this frame's region of the sheet is drawn.
	 */
	public void draw(Graphics g) {
		int frameX = Resources.frameCoords[spriteIndex][frame][0];
		int frameY = Resources.frameCoords[spriteIndex][frame][1];
		int frameW = Resources.spriteSizes[spriteIndex][0];
		int frameH = Resources.spriteSizes[spriteIndex][1];

		g.setClip(posX, posY, frameW, frameH);

		g.drawRegion(Resources.mainImage, frameX, frameY, frameW, frameH, 0,
				posX, posY, Graphics.TOP | Graphics.LEFT);
	}

	public void damage(int points) {
		health -= points;
		displayHealth -= points;

		if (health < 0) {
			health = 0;
			displayHealth = 0;
		}
	}

	public final int getWidth() {
		return Resources.spriteSizes[spriteIndex][0];
	}

	public abstract boolean update();

	/**
	 * Boxes are offset by columns 4 and 5 and sized by columns 2 and 3; strict comparisons mean
	 * boxes that only touch edges do not collide.
	 */
	public boolean collidesWith(Sprite sprite) {

		int boundsX1 = sprite.posX + Resources.spriteSizes[sprite.spriteIndex][4];
		int boundsY1 = sprite.posY + Resources.spriteSizes[sprite.spriteIndex][5];
		int boundsW1 = Resources.spriteSizes[sprite.spriteIndex][2];
		int boundsH1 = Resources.spriteSizes[sprite.spriteIndex][3];
		int boundsX2 = posX + Resources.spriteSizes[spriteIndex][4];
		int boundsY2 = posY + Resources.spriteSizes[spriteIndex][5];
		int boundsW2 = Resources.spriteSizes[spriteIndex][2];
		int boundsH2 = Resources.spriteSizes[spriteIndex][3];

		return boundsX1 + boundsW1 > boundsX2 && boundsY1 + boundsH1 > boundsY2
				&& boundsX2 + boundsW2 > boundsX1 && boundsY2 + boundsH2 > boundsY1;
	}

	public int[] saveState() {
		return null;
	}

	public void loadState(int[] state) {

		return;
	}

	/**
	 * Writes posX, posY, frame, health and displayHealth and returns the next free offset;
	 * readState must read them in the same order.
	 */
	public int writeState(int[] state, int offset) {
		state[offset++] = posX;
		state[offset++] = posY;
		state[offset++] = frame;
		state[offset++] = health;
		state[offset++] = displayHealth;

		return offset;
	}

	public int readState(int[] state, int offset) {
		posX = state[offset++];
		posY = state[offset++];
		frame = state[offset++];
		health = state[offset++];
		displayHealth = state[offset++];

		return offset;
	}
}
