/*
 * Drives nine enemy kinds (0–8) through update(), one per-tick rule each: falling, rising, walking
 * along the ground with slides down the screen edges, a two-phase animation, or a one-shot frame
 * sequence. The constructor picks the sprite for most kinds. initState sets health and the
 * remaining sprites, and it needs level set first. update returns false when the enemy should be
 * removed. saveState and loadState pack the Sprite fields and this class's fields into twelve
 * ints.
 */
package unnamed;

public final class Enemy extends Sprite {

	/**
	 * Horizontal pixels per tick for kind 1: -2 moving left, 2 moving right.
	 */
	private int direction;
	/**
	 * Vertical pixels per tick while kind 1 slides down a screen edge; 0 means it is walking.
	 */
	private int slide;
	private int kind;
	private boolean animating;
	private int tick;
	/**
	 * Selects the sprite for kinds 7 and 8, so it must be set before initState.
	 */
	public int level;
	/**
	 * Frame counter for kind 8; initState sets it to -1 so the first update shows frame 0.
	 */
	private int step;

	/**
	 * Kinds 5, 7 and 8 get their sprite in initState instead.
	 */
	public Enemy(int kind) {
		this.kind = kind;

		switch (kind) {
		case 0:
			spriteIndex = 21;
			break;
		case 1:
			spriteIndex = 20;
			break;
		case 2:
			spriteIndex = 22;
			break;
		case 3:
			spriteIndex = 2;
			break;
		case 4:
			spriteIndex = 19;
			break;
		case 6:
			spriteIndex = 3;
			break;
		default:
			break;
		}

		return;
	}

	public final void initState() {
		health = 10;

		switch (kind) {
		case 0:
		case 1:
			displayHealth = 30;
			break;
		case 2:
			displayHealth = 60;
			break;
		case 3:
			displayHealth = health;
			break;
		case 4:
			displayHealth = 16;
			break;
		case 5:
			animating = true;
			health = 128;
			displayHealth = 128;
			spriteIndex = 4;
			frame = 0;
			tick = 0;
			break;
		case 6:
			health = 100;
			displayHealth = 100;
			break;
		case 7:
			spriteIndex = 27 + level;
			displayHealth = health;
			break;
		case 8:
			spriteIndex = 23 + (level - 1);
			step = -1;
			frame = 0;
			break;
		default:
			break;
		}

		return;
	}

	public final void setDirection(boolean left) {
		if (left) {
			direction = -2;
			frame = 2;
		} else {
			direction = 2;
			frame = 1;
		}

		slide = 0;
	}

	/**
	 * Returns false when the enemy should be removed; kinds 1 and 2 can reach health 0 and still
	 * return true.
	 */
	public final boolean update() {
		boolean alive = true;
		int w;
		
		switch (kind) {
		case 0:
			// Falls 4 per tick and is removed once posY passes screenHeight plus the sprite
			// height.
			posY += 4;

			if (posY > GameState2.screenHeight
					+ Resources.spriteSizes[spriteIndex][1]) {
				health = 0;
				alive = false;
			}
			break;

		case 1:
			alive = updateMovement();
			break;

		case 2:
			w = Resources.spriteSizes[spriteIndex][0];

			// Falls 4 per tick until resting at groundY minus the sprite width, then counts
			// displayHealth down until it drops below 10.
			if (posY < GameState2.groundY - w) {
				posY += 4;
			} else {
				posY = GameState2.groundY - w;

				if (--displayHealth < 10) {
					health = 0;
				}
			}
			break;

		case 3:
			posY -= 10;

			if (posY < 0) {
				health = 0;
				alive = false;
			}
			break;

		case 4:
			posY += 6;

			if (posY > GameState2.screenHeight
					+ Resources.spriteSizes[spriteIndex][1]) {
				health = 0;
				alive = false;
			}
			break;

		case 5:
			alive = animate();
			break;

		case 6:
			posY -= 8;

			if (posY < 0) {
				// Counts only an enemy that left the top with its full starting health of 100.
				if (health == 100) {
					GameState.doneCount++;
				}

				alive = false;
			}
			break;

		case 7:
			posY += 4;

			if (posY > GameState2.screenHeight
					+ Resources.spriteSizes[spriteIndex][1]) {
				health = 0;
				alive = false;
			}
			break;

		// At level 1 this uses sprite 23, whose six frames show on updates 1 to 6; the seventh
		// update removes it.
		case 8:
			step++;
			if (step >= Resources.frameCoords[spriteIndex].length) {
				health = 0;
				alive = false;
			} else {
				frame = step;
			}
			break;

		default:
			break;
		}

		return alive;
	}

	private boolean updateMovement() {
		int w = Resources.spriteSizes[spriteIndex][0];

		// While sliding, it drops by slide each tick; on reaching groundY minus the sprite height
		// it stops, snaps to the ground and turns around.
		if (slide > 0) {
			posY += slide;

			if (posY >= GameState2.groundY
					- Resources.spriteSizes[spriteIndex][1]) {
				slide = 0;

				if (direction > 0) {
					direction = -2;
					frame = 2;
				} else {
					direction = 2;
					frame = 1;
				}

				posY = GameState2.groundY
						- Resources.spriteSizes[spriteIndex][1];
			}
		} else {
			posX += direction;

			// Above the ground, touching either screen edge pins the sprite there and starts a
			// 2-per-tick slide with frame 0; on the ground, health drops to 0 once the sprite
			// crosses the middle of the screen in its walking direction.
			if (posY < GameState2.groundY
					- Resources.spriteSizes[spriteIndex][1]) {
				if (posX <= 0) {
					posX = -2;
					frame = 0;
					slide = 2;
				} else if (posX > GameState2.screenWidth - (w + 1)) {
					posX = GameState2.screenWidth - w;
					frame = 0;
					slide = 2;
				}
			} else if (direction < 0
					&& posX < GameState2.screenWidth / 2
							- (Resources.spriteSizes[spriteIndex][1] + 1)
					|| direction > 0 && posX > GameState2.screenWidth / 2) {
				health = 0;
			}
		}

		return true;
	}

	private boolean animate() {
		boolean alive = true;

		// frame row follows the remaining health, the column cycles with tick
		if (!animating) {
			if (--health == 0) {
				alive = false;
			} else {
				// Example: health 127 gives row 0 (frames 0–3), health 95 gives row 1 (frames
				// 4–7), health 1 gives row 3 (frames 12–15), and reaching 0 removes the enemy.
				frame = (3 - health / 32) * 4 + tick % 4;
				tick++;
			}
		} else if (++frame == Resources.frameCoords[spriteIndex].length) {
			health--;

			frame = (3 - health / 32) * 4 + tick % 4;
			tick++;

			animating = false;
			spriteIndex = 5;
		}

		return alive;
	}

	/**
	 * Sets health to 2*health - 100 - points, floored at 0. For example, health 100 and points 10
	 * leave 90, while health 10 and points 5 leave 0.
	 */
	public final void hit(int points) {

		int delta = points - health;
		health -= 100 + delta;
		displayHealth = health;

		if (health < 0) {
			health = 0;
			displayHealth = 0;
		}

		return;
	}

	/**
	 * Five slots come from Sprite.writeState, then seven from this class; spriteIndex is not
	 * stored.
	 */
	public final int[] saveState() {
		int[] state = new int[12];
		int offset = 0;

		offset = super.writeState(state, offset);

		state[offset++] = direction;
		state[offset++] = slide;
		state[offset++] = kind;
		state[offset++] = GameState2.boolToInt(animating);
		state[offset++] = tick;
		state[offset++] = level;
		state[offset] = step;

		return state;
	}

	public final void loadState(int[] state) {
		int offset = 0;

		offset = super.readState(state, offset);

		direction = state[offset++];
		slide = state[offset++];
		kind = state[offset++];
		animating = GameState2.isPositive(state[offset++]);
		tick = state[offset++];
		level = state[offset++];
		step = state[offset];

		// Rebuilds the sprite and facing frame, which were not saved. Kinds 0–4 and 6 keep the
		// spriteIndex their constructor set, so the Enemy must be built with the saved kind.
		switch (kind) {
		case 1:
			if (slide > 0) {
				frame = 0;
			} else if (direction < 0) {
				frame = 2;
			} else {
				frame = 1;
			}
			break;

		case 5:
			if (animating) {
				spriteIndex = 4;
			} else {
				spriteIndex = 5;
			}
			break;

		case 7:
			spriteIndex = 27 + level;
			break;

		case 8:
			spriteIndex = 23 + (level - 1);
			break;

		default:
			break;
		}

		return;
	}
}
