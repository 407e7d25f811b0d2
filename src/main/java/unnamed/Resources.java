/*
 * Holds the shared images and two pixel layouts for the sprite sheet. Either loadLayoutSmall or
 * loadLayoutLarge fills frameCoords and spriteSizes with tables of the same shape, indexed by a
 * sprite's spriteIndex. Sprite.draw and Sprite.collidesWith read these tables, so one of the two
 * must run before any sprite is drawn or tested. loadBackdrop stands apart from loadImages, which
 * loads the main sheet, four alien images and the top and bottom images only once.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Resources {

	/**
	 * Every Sprite.draw copies its frame region from this sheet.
	 */
	public static Image mainImage;
	public static Image[] alienImages;
	public static Image backdropImage;
	public static Image topImage;
	public static Image bottomImage;

	/**
	 * One row per spriteIndex. Columns 0 and 1 are the draw width and height, 2 and 3 the
	 * collision box width and height, and 4 and 5 the collision box offsets from posX and posY.
	 */
	public static int[][] spriteSizes;
	/**
	 * One entry per spriteIndex, listing each frame's top-left {x, y} in mainImage; Sprite.frame
	 * indexes the inner list.
	 */
	public static int[][][] frameCoords;
	public static int frameCount;

	public static void loadLayoutSmall() {
		// Rows line up by index with spriteSizes. Row 4 holds the nine frames that Enemy kind 5
		// plays first, and row 5 holds the sixteen frames of its countdown, picked as row*4 plus
		// column.
		frameCoords = new int[][][] {
				{ { 0, 60 }, { 12, 60 }, { 24, 60 } },
				{ { 36, 60 }, { 48, 60 }, { 60, 60 } },
				{ { 108, 5 } },
				{ { 108, 10 } },
				{ { 133, 120 }, { 121, 120 }, { 109, 120 }, { 97, 120 },
						{ 85, 120 }, { 73, 120 }, { 61, 120 }, { 61, 130 },
						{ 73, 129 } },
				{ { 85, 130 }, { 97, 130 }, { 109, 130 }, { 121, 130 },
						{ 133, 130 }, { 61, 137 }, { 73, 137 }, { 85, 137 },
						{ 97, 137 }, { 109, 137 }, { 121, 137 }, { 133, 137 },
						{ 61, 143 }, { 73, 143 }, { 85, 143 }, { 97, 143 } },
				{ { 0, 48 }, { 12, 48 }, { 24, 48 }, { 36, 48 }, { 48, 48 },
						{ 125, 37 }, { 60, 48 }, { 72, 48 } },
				{ { 0, 0 }, { 0, 12 }, { 48, 36 } },
				{ { 12, 0 }, { 12, 12 }, { 48, 36 } },
				{ { 24, 0 }, { 24, 12 }, { 48, 36 } },
				{ { 36, 0 }, { 36, 12 }, { 48, 36 } },
				{ { 48, 0 }, { 48, 12 }, { 48, 36 } },
				{ { 60, 0 }, { 60, 12 }, { 48, 36 } },
				{ { 72, 0 }, { 72, 12 }, { 48, 36 } },
				{ { 84, 0 }, { 84, 12 }, { 48, 36 } },
				{ { 96, 0 }, { 96, 12 }, { 48, 36 } },
				{ { 0, 24 }, { 12, 24 }, { 24, 24 }, { 36, 24 }, { 48, 24 },
						{ 60, 24 }, { 72, 24 }, { 84, 24 }, { 96, 24 },
						{ 0, 36 }, { 12, 36 }, { 24, 36 }, { 36, 36 } },
				{ { 108, 36 }, { 132, 84 }, { 120, 84 }, { 108, 84 },
						{ 96, 84 }, { 84, 84 }, { 72, 84 }, { 60, 84 },
						{ 48, 84 } },
				{ { 48, 84 }, { 60, 84 }, { 72, 84 }, { 84, 84 }, { 96, 84 },
						{ 108, 84 }, { 120, 84 }, { 132, 84 }, { 108, 36 } },
				{ { 108, 0 } },
				{ { 84, 48 }, { 96, 48 }, { 108, 48 } },
				{ { 84, 48 } },
				{ { 84, 60 } },
				{ { 129, 73 }, { 96, 73 }, { 36, 73 }, { 12, 73 }, { 0, 73 },
						{ 24, 73 } },
				{ { 108, 73 }, { 72, 73 }, { 36, 73 }, { 60, 73 } },
				{ { 80, 98 }, { 60, 98 }, { 40, 98 }, { 0, 98 }, { 20, 98 },
						{ 100, 98 }, { 0, 121 }, { 20, 121 }, { 120, 98 },
						{ 40, 121 } },
				{ { 120, 73 }, { 84, 73 }, { 24, 85 }, { 12, 85 }, { 0, 85 },
						{ 36, 85 } },
				{ { 140, 0 } },
				{ { 140, 8 } },
				{ { 140, 16 } },
				{ { 140, 24 } },
				{ { 140, 32 } },
				{ { 113, 62 } },
				{ { 127, 62 } },
				{ { 104, 62 } }
		};

		// Rows are indexed like frameCoords. For example, row 23 is 12 wide and 12 high, with a 12
		// by 12 collision box at offset 0, 0.
		spriteSizes = new int[][] {
				{ 0xc, 0xd, 0xc, 0xd, 0, 0 },
				{ 0xc, 0xd, 0xc, 0xd, 0, 0 },
				{ 0xc, 6, 6, 6, 2, 0 },
				{ 0xc, 0xb, 6, 0xb, 4, 0 },
				{ 0xc, 6, 0xc, 5, 0, 1 },
				{ 0xc, 6, 0xc, 5, 0, 1 },
				{ 0xc, 0xc, 0xc, 0xc, 0, 0 },
				{ 0xc, 0xc, 0xb, 0xb, 1, 1 },
				{ 0xc, 0xc, 0xb, 0xb, 1, 1 },
				{ 0xc, 0xc, 0xb, 0xb, 1, 1 },
				{ 0xc, 0xc, 0xb, 0xb, 1, 1 },
				{ 0xc, 0xc, 0xb, 0xb, 1, 1 },
				{ 0xc, 0xc, 0xb, 0xb, 1, 1 },
				{ 0xc, 0xc, 0xb, 0xb, 1, 1 },
				{ 0xc, 0xc, 0xb, 0xb, 1, 1 },
				{ 0xc, 0xc, 0xb, 0xb, 1, 1 },
				{ 0xc, 0xc, 0xb, 0xb, 1, 1 },
				{ 0xc, 0xc, 0xb, 0xb, 1, 1 },
				{ 0xc, 0xc, 0xb, 0xb, 1, 1 },
				{ 0xc, 4, 6, 4, 2, 0 },
				{ 0xc, 0xc, 0xb, 0xb, 1, 1 },
				{ 0xc, 0xc, 0xb, 0xb, 1, 1 },
				{ 0xc, 0xc, 8, 8, 2, 2 },
				{ 0xc, 0xc, 0xc, 0xc, 0, 0 },
				{ 0xc, 0xc, 0xc, 0xc, 0, 0 },
				{ 0x14, 0x17, 0x14, 0x17, 0, 0 },
				{ 0xc, 0xc, 0xc, 0xc, 0, 0 },
				{ 0xa, 8, 0xa, 8, 0, 0 },
				{ 0xa, 8, 0xa, 8, 0, 0 },
				{ 0xa, 8, 0xa, 8, 0, 0 },
				{ 0xa, 8, 0xa, 8, 0, 0 },
				{ 0xa, 8, 0xa, 8, 0, 0 },
				{ 7, 8, 7, 8, 0, 0 },
				{ 7, 8, 7, 8, 0, 0 },
				{ 7, 8, 7, 8, 0, 0 }
		};

		// Each coordinate pair has two entries, so this evaluates to 2.
		frameCount = frameCoords[23][2].length;
	}

	/**
	 * Same table shapes and row order as loadLayoutSmall but with larger pixel values, so code
	 * indexing by spriteIndex and frame works with either. For example, row 0 draws 17 by 17 here
	 * against 12 by 13 in the small layout.
	 */
	public static void loadLayoutLarge() {
		frameCoords = new int[][][] {
				{ { 0, 81 }, { 16, 81 }, { 32, 81 } },
				{ { 48, 81 }, { 65, 81 }, { 81, 81 } },
				{ { 147, 6 } },
				{ { 147, 13 } },
				{ { 180, 163 }, { 164, 163 }, { 148, 163 }, { 131, 163 },
						{ 115, 163 }, { 99, 163 }, { 82, 163 }, { 82, 176 },
						{ 99, 175 } },
				{ { 115, 176 }, { 131, 176 }, { 148, 176 }, { 164, 176 },
						{ 180, 176 }, { 82, 186 }, { 99, 186 }, { 115, 186 },
						{ 131, 186 }, { 148, 186 }, { 164, 186 }, { 180, 186 },
						{ 82, 194 }, { 99, 194 }, { 115, 194 }, { 131, 194 } },
				{ { 0, 65 }, { 16, 65 }, { 32, 65 }, { 48, 65 }, { 65, 65 },
						{ 170, 50 }, { 81, 65 }, { 97, 65 } },
				{ { 0, 0 }, { 0, 16 }, { 65, 48 } },
				{ { 16, 0 }, { 16, 16 }, { 65, 48 } },
				{ { 32, 0 }, { 32, 16 }, { 65, 48 } },
				{ { 48, 0 }, { 48, 16 }, { 65, 48 } },
				{ { 64, 0 }, { 64, 16 }, { 65, 48 } },
				{ { 80, 0 }, { 80, 16 }, { 65, 48 } },
				{ { 96, 0 }, { 96, 16 }, { 65, 48 } },
				{ { 112, 0 }, { 112, 16 }, { 65, 48 } },
				{ { 128, 0 }, { 128, 16 }, { 65, 48 } },
				{ { 0, 32 }, { 16, 32 }, { 32, 32 }, { 48, 32 }, { 64, 32 },
						{ 80, 32 }, { 96, 32 }, { 112, 32 }, { 128, 32 },
						{ 0, 48 }, { 16, 48 }, { 32, 48 }, { 48, 48 } },
				{ { 144, 48 }, { 179, 114 }, { 163, 114 }, { 146, 114 },
						{ 130, 114 }, { 114, 114 }, { 97, 114 }, { 81, 114 },
						{ 65, 114 } },
				{ { 65, 114 }, { 81, 114 }, { 97, 114 }, { 114, 114 },
						{ 130, 114 }, { 146, 114 }, { 163, 114 }, { 179, 114 },
						{ 146, 48 } },
				{ { 146, 0 } },
				{ { 114, 65 }, { 130, 65 }, { 146, 65 } },
				{ { 114, 65 } },
				{ { 114, 81 } },
				{ { 175, 99 }, { 130, 99 }, { 48, 99 }, { 16, 99 }, { 0, 99 },
						{ 32, 99 } },
				{ { 146, 99 }, { 97, 99 }, { 48, 99 }, { 81, 99 } },
				{ { 108, 133 }, { 81, 133 }, { 54, 133 }, { 0, 133 },
						{ 27, 133 }, { 136, 133 }, { 0, 165 }, { 27, 165 },
						{ 163, 133 }, { 54, 165 } },
				{ { 163, 99 }, { 114, 99 }, { 32, 115 }, { 16, 115 },
						{ 0, 115 }, { 48, 115 } },
				{ { 190, 0 } },
				{ { 190, 11 } },
				{ { 190, 22 } },
				{ { 190, 33 } },
				{ { 190, 44 } },
				{ { 153, 84 } },
				{ { 172, 84 } },
				{ { 141, 84 } }
		};

		// Collision columns scale with the frame size; for example, row 7's box is 14 by 14 at
		// offset 1, 1 inside a 16 by 16 frame.
		spriteSizes = new int[][] {
				{ 0x11, 0x11, 0x11, 0x11, 0, 0 },
				{ 0x11, 0x11, 0x11, 0x11, 0, 0 },
				{ 0x10, 8, 8, 8, 2, 0 },
				{ 0x10, 0xe, 8, 0xe, 5, 0 },
				{ 0x10, 8, 0x10, 6, 0, 1 },
				{ 0x10, 8, 0x10, 6, 0, 1 },
				{ 0x10, 0x10, 0x10, 0x10, 0, 0 },
				{ 0x10, 0x10, 0xe, 0xe, 1, 1 },
				{ 0x10, 0x10, 0xe, 0xe, 1, 1 },
				{ 0x10, 0x10, 0xe, 0xe, 1, 1 },
				{ 0x10, 0x10, 0xe, 0xe, 1, 1 },
				{ 0x10, 0x10, 0xe, 0xe, 1, 1 },
				{ 0x10, 0x10, 0xe, 0xe, 1, 1 },
				{ 0x10, 0x10, 0xe, 0xe, 1, 1 },
				{ 0x10, 0x10, 0xe, 0xe, 1, 1 },
				{ 0x10, 0x10, 0xe, 0xe, 1, 1 },
				{ 0x10, 0x10, 0xe, 0xe, 1, 1 },
				{ 0x10, 0x10, 0xe, 0xe, 1, 1 },
				{ 0x10, 0x10, 0xe, 0xe, 1, 1 },
				{ 0x10, 5, 8, 5, 2, 0 },
				{ 0x10, 0x10, 0xe, 0xe, 1, 1 },
				{ 0x10, 0x10, 0xe, 0xe, 1, 1 },
				{ 0x10, 0x10, 10, 10, 2, 2 },
				{ 0x10, 0x10, 0x10, 0x10, 0, 0 },
				{ 0x10, 0x10, 0x10, 0x10, 0, 0 },
				{ 0x1b, 0x1f, 0x1b, 0x1f, 0, 0 },
				{ 0x10, 0x10, 0x10, 0x10, 0, 0 },
				{ 0xd, 10, 0xd, 10, 0, 0 },
				{ 0xd, 10, 0xd, 10, 0, 0 },
				{ 0xd, 10, 0xd, 10, 0, 0 },
				{ 0xd, 10, 0xd, 10, 0, 0 },
				{ 0xd, 10, 0xd, 10, 0, 0 },
				{ 9, 10, 9, 10, 0, 0 },
				{ 9, 10, 9, 10, 0, 0 },
				{ 9, 10, 9, 10, 0, 0 }
		};

		// Each coordinate pair has two entries, so this evaluates to 2 here as well.
		frameCount = frameCoords[23][2].length;
	}

	/**
	 * The midlet constructor calls this first and ignores a failure, so backdropImage may stay
	 * null.
	 */
	public static void loadBackdrop() throws IOException {
		backdropImage = Image.createImage("/AlienScum_8bit_007E.png");
	}

	/**
	 * Repeat calls return at once because of the alienImages check. The array is assigned before
	 * the first image loads, so after an IOException a later call also returns at once and leaves
	 * the remaining images unset.
	 */
	public static void loadImages() throws IOException {
		if (alienImages != null) {
			return;
		}

		alienImages = new Image[4];

		mainImage = Image.createImage("/MainImg.png");
		alienImages[0] = Image.createImage("/alienscum_01.png");
		alienImages[1] = Image.createImage("/alienscum_02.png");
		alienImages[2] = Image.createImage("/alienscum_03.png");
		alienImages[3] = Image.createImage("/alienscum_04.png");
		bottomImage = Image.createImage("/AS_bottom.png");
		topImage = Image.createImage("/AS_top.png");

		return;
	}
}
