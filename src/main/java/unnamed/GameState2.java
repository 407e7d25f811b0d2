/*
 * Holds the game's shared static state: screen layout values for two screen sizes, per-stage
 * tables and frame paths, sound and vibration, record-store persistence, and language text. After
 * screenWidth is set, a caller picks loadLayoutSmall or loadLayoutLarge, and that loader fills
 * every layout field. Saving runs beginWrite, then write calls into one in-memory buffer, then
 * saveRecord. Loading runs loadRecord, then read calls from dataIn in the same order the data was
 * written, then closeInput. loadLanguageTable must fill languageFiles before loadLanguageText
 * reads the file chosen by languageIndex.
 */
package unnamed;

import com.sonyericsson.app.game.alienscum.AlienScumMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;
import javax.microedition.rms.RecordStore;

public final class GameState2 {
    public static int screenHeight;

    public static int screenWidth;
    /**
     * One int per pixel column, less six, all holding the same value; the layout loaders allocate
     * and fill it.
     */
    public static int[] panelShade;
    public static int shineOffsetY;
    public static int helpLineCount;
    public static int helpTextX;
    public static int helpTextWidth;
    public static int helpTextY;
    public static int hudOffsetX;
    public static int hudOffsetY;
    public static int rowHeight;
    public static int topBarHeight;
    public static int softKeyMargin;
    public static int statusTitleY;
    public static int[] pointsLeft;
    public static int[] pointsRight;
    public static int[] pointsLowerLeft;
    public static int[] pointsLowerRight;
    public static int gap;
    public static int lineHeight;
    public static int cellPadding;
    public static int textPadding;
    public static int backgroundHeight;
    public static int scoreTextY;
    public static int livesX;
    public static int livesY;
    public static int grenadesX;
    public static int grenadesY;
    public static int missilesX;
    public static int missilesY;
    public static int playerSpawnX;
    public static int playerSpawnY;
    public static int playerRowY;
    public static int groundY;
    public static int[][] slotPositions;
    public static int[][] mirroredSlotPositions;
    public static StageData[] levels;
    public static int bottomLaneY;
    public static int sideOffset;
    public static int[][] bodyFrames;
    public static int[][] headFrames;
    public static int[][] walkFrames;
    public static Layer[] paths;
    private static StringBuffer splitBuffer;
    public static String[] languageNames;
    public static String[] languageFiles;
    public static int backdropX;
    public static int backdropY;

    /**
     * Each table holds five pairs of an int array and a one-element array. The one-element values
     * run 0 to 4 in tables A, D, G, J, M, P and S, 5 to 9 in B, E, H, K, N, Q and T, and 10 to 14
     * in C, F, I, L, O and R. These ranges match the indexes of the bodyFrames, walkFrames and
     * headFrames entries in paths.
     */
    public static final int[][][] frameTableA = new int[][][]{{{3, 3, 3, 3, 3}, {0}}, {{2, 2, 2, 2, 2}, {1}}, {{1, 1, 1, 1, 1}, {2}},
            {{1, 1, 1, 1, 1}, {3}}, {{11}, {4}}};
    public static final int[][][] frameTableB = new int[][][]{{{3, 3, 3, 3, 3}, {5}}, {{2, 2, 2, 2, 2}, {6}}, {{1, 1, 1, 1, 1}, {7}},
            {{1, 1, 1, 1, 1}, {8}}, {{11}, {9}}};
    public static final int[][][] frameTableC = new int[][][]{{{1, 1, 1, 1, 1}, {10}}, {{1, 1, 1, 1, 1}, {11}}, {{2, 2, 2, 2, 2}, {12}},
            {{3, 3, 3, 3, 3}, {13}}, {{11}, {14}}};
    public static final int[][][] frameTableD = new int[][][]{{{3, 3, 3, 3, 3}, {0}}, {{2, 2, 2, 2, 2}, {1}}, {{1, 10, 1, 10, 1}, {2}},
            {{1, 1, 1, 1, 1}, {3}}, {{11}, {4}}};
    public static final int[][][] frameTableE = new int[][][]{{{6, 6, 6, 6, 6}, {5}}, {{5, 2, 5, 2, 5}, {6}}, {{4, 1, 4, 1, 4}, {7}},
            {{4, 1, 4, 1, 4}, {8}}, {{11}, {9}}};
    public static final int[][][] frameTableF = new int[][][]{{{4, 4, 4, 4, 4}, {10}}, {{4, 4, 4, 4, 4}, {11}}, {{5, 5, 5, 5, 5}, {12}},
            {{6, 6, 6, 6, 6}, {13}}, {{11}, {14}}};
    public static final int[][][] frameTableG = new int[][][]{{{6, 6, 6, 6, 6}, {0}}, {{5, 5, 5, 5, 5}, {1}}, {{4, 4, 4, 4, 4}, {2}},
            {{4, 4, 4, 4, 4}, {3}}, {{11}, {4}}};
    public static final int[][][] frameTableH = new int[][][]{{{6, 6, 6, 6, 6}, {5}}, {{5, 5, 5, 5, 5}, {6}}, {{10, 4, 10, 4, 10}, {7}},
            {{4, 4, 4, 4, 4}, {8}}, {{11}, {9}}};
    public static final int[][][] frameTableI = new int[][][]{{{4, 4, 4, 4, 4}, {10}}, {{5, 5, 5, 5, 5}, {11}}, {{7, 7, 7, 7, 7}, {12}},
            {{6, 6, 6, 6, 6}, {13}}, {{11}, {14}}};
    public static final int[][][] frameTableJ = new int[][][]{{{9, 9, 9, 9, 9}, {0}}, {{7, 7, 7, 7, 7}, {1}}, {{8, 8, 8, 8, 8}, {2}},
            {{8, 8, 8, 8, 8}, {3}}, {{11}, {4}}};
    public static final int[][][] frameTableK = new int[][][]{{{9, 9, 9, 9, 9}, {5}}, {{7, 7, 7, 7, 7}, {6}}, {{8, 8, 8, 8, 8}, {7}},
            {{8, 8, 8, 8, 8}, {8}}, {{11}, {9}}};
    public static final int[][][] frameTableL = new int[][][]{{{8, 8, 8, 8, 8}, {10}}, {{10, 10, 10, 10, 10}, {11}}, {{7, 7, 7, 7, 7}, {12}},
            {{9, 9, 9, 9, 9}, {13}}, {{11}, {14}}};
    public static final int[][][] frameTableM = new int[][][]{{{9, 9, 9, 9, 9}, {0}}, {{7, 7, 7, 7, 7}, {1}}, {{8, 8, 8, 8, 8}, {2}},
            {{8, 8, 8, 8, 8}, {3}}, {{11}, {4}}};
    public static final int[][][] frameTableN = new int[][][]{{{9, 9, 9, 9, 9}, {5}}, {{7, 7, 7, 7, 7}, {6}}, {{8, 8, 8, 8, 8}, {7}},
            {{8, 8, 8, 8, 8}, {8}}, {{11}, {9}}};
    public static final int[][][] frameTableO = new int[][][]{{{8, 8, 8, 8, 8}, {10}}, {{8, 8, 8, 8, 8}, {11}}, {{7, 7, 7, 7, 7}, {12}},
            {{9, 9, 9, 9, 9}, {13}}, {{11}, {14}}};
    public static final int[][][] frameTableP = new int[][][]{{{9, 9, 9, 9, 9}, {0}}, {{10, 7, 10, 7, 10}, {1}}, {{10, 10, 10, 10, 10}, {2}},
            {{8, 8, 8, 8, 8}, {3}}, {{11}, {4}}};
    public static final int[][][] frameTableQ = new int[][][]{{{9, 9, 9, 9, 9}, {5}}, {{7, 7, 7, 7, 7}, {6}}, {{8, 8, 8, 8, 8}, {7}},
            {{8, 8, 8, 8, 8}, {8}}, {{11}, {9}}};
    public static final int[][][] frameTableR = new int[][][]{{{8, 8, 8, 8, 8}, {10}}, {{8, 8, 8, 8, 8}, {11}}, {{7, 7, 7, 7, 7}, {12}},
            {{9, 9, 9, 9, 9}, {13}}, {{11}, {14}}};
    public static final int[][][] frameTableS = new int[][][]{{{9, 9, 9, 9, 9}, {0}}, {{7, 7, 7, 7, 7}, {1}}, {{8, 8, 8, 8, 8}, {2}},
            {{8, 8, 8, 8, 8}, {3}}, {{11}, {4}}};
    public static final int[][][] frameTableT = new int[][][]{{{9, 9, 9, 9, 9}, {5}}, {{10, 10, 10, 10, 10}, {6}}, {{10, 10, 10, 10, 10}, {7}},
            {{8, 8, 8, 8, 8}, {8}}, {{11}, {9}}};

    /**
     * Seven resources, loaded by loadSounds into players 0 to 6 in this order, so a playSound
     * index picks the file at the same position.
     */
    public static final String[] musicFiles = new String[]{"/01alrock.mid", "/02abrock.mid", "/03actshi.mid", "/04loosel.mid", "/05bosdie.mid",
            "/06bonus.mid", "/07levcom.mid"};

    public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    public static final Font mediumBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font smallBoldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Set by both layout loaders to five pixels right of the help text and level with its top:
     * (161, 35) on the small layout and (225, 50) on the large one.
     */
    public static int[] scrollBarOrigin;
    public static int scrollBarWidth;
    public static Timer gameTimer;

    /**
     * screenWidth must be set to at least 6 before this runs, or the panelShade allocation fails.
     */
    public static void loadLayoutSmall() {
        statusTitleY = 50;
        pointsLeft = new int[]{10, 70};
        pointsRight = new int[]{120, 70};
        pointsLowerLeft = new int[]{10, 85};
        pointsLowerRight = new int[]{120, 85};
        rowHeight = 20;
        shineOffsetY = 6;
        helpLineCount = 8;
        helpTextX = 5;
        helpTextWidth = 156;
        helpTextY = 35;
        softKeyMargin = 1;
        topBarHeight = 21;
        gap = 20;
        lineHeight = 16;
        cellPadding = 15;
        textPadding = 15;
        backgroundHeight = 160;
        scoreTextY = 13;
        livesX = 92;
        livesY = 206;
        grenadesX = 101;
        grenadesY = 189;
        missilesX = 75;
        missilesY = 189;
        playerSpawnX = 80;
        playerSpawnY = 180;
        playerRowY = 148;
        groundY = 163;
        // Twenty-one positions: entries 0 to 4 step left from x = -32 by 20, entries 5 to 9 step
        // right from x = 198 by 20, entries 10 to 19 repeat 0 to 9, and entry 20 is (-12, 24).
        slotPositions = new int[][]{{-32, 24}, {-52, 24}, {-72, 24}, {-92, 24}, {-112, 24}, {198, 24}, {218, 24}, {238, 24},
                {258, 24}, {278, 24}, {-32, 24}, {-52, 24}, {-72, 24}, {-92, 24}, {-112, 24}, {198, 24}, {218, 24},
                {238, 24}, {258, 24}, {278, 24}, {-12, 24}};
        // Same 21-entry shape as slotPositions, but the columns sit at x = 12 and x = 164 and step
        // upward from above the screen, so stages built with this table bring units in from the
        // top.
        mirroredSlotPositions = new int[][]{{12, -34}, {12, -54}, {12, -74}, {12, -94}, {12, -114}, {164, -32}, {164, -52}, {164, -72},
                {164, -92}, {164, -112}, {12, -34}, {12, -54}, {12, -74}, {12, -94}, {12, -114}, {164, -32}, {164, -52},
                {164, -72}, {164, -92}, {164, -112}, {12, -14}};
        bottomLaneY = 80;
        sideOffset = 20;
        // Twenty stages, each with eight settings, a slot table and a frame table. The stages that
        // use mirroredSlotPositions are exactly those whose frame table references paths 10 to 14.
        levels = new StageData[]{new StageData(new int[]{3, 256, 8, 127, 1, 1, 0, 1}, slotPositions, frameTableA), new StageData(new int[]{4, 256, 8, 127, 1, 1, 0, 1}, slotPositions, frameTableB), new StageData(new int[]{4, 512, 8, 127, 1, 1, 0, 1}, mirroredSlotPositions, frameTableC), new StageData(new int[]{5, 512, 8, 127, 1, 1, 6, 1}, slotPositions, frameTableD), new StageData(new int[]{5, 512, 7, 127, 1, 1, 0, 1}, slotPositions, frameTableE), new StageData(new int[]{5, 512, 7, 127, 1, 1, 0, 1}, mirroredSlotPositions, frameTableF), new StageData(new int[]{6, 512, 7, 127, 1, 1, 0, 1}, slotPositions, frameTableG), new StageData(new int[]{6, 512, 7, 127, 1, 1, 6, 2}, slotPositions, frameTableH), new StageData(new int[]{6, 512, 6, 127, 1, 1, 0, 2}, mirroredSlotPositions, frameTableI), new StageData(new int[]{6, 768, 6, 127, 1, 1, 0, 2}, slotPositions, frameTableJ), new StageData(new int[]{6, 768, 6, 63, 1, 1, 0, 2}, slotPositions, frameTableK), new StageData(new int[]{7, 768, 6, 63, 1, 1, 6, 2}, mirroredSlotPositions, frameTableL), new StageData(new int[]{7, 768, 5, 63, 1, 1, 0, 2}, slotPositions, frameTableM), new StageData(new int[]{7, 768, 5, 63, 1, 1, 0, 3}, slotPositions, frameTableN), new StageData(new int[]{7, 768, 5, 63, 1, 1, 6, 3}, mirroredSlotPositions, frameTableO), new StageData(new int[]{7, 1024, 5, 63, 1, 1, 0, 3}, slotPositions, frameTableP), new StageData(new int[]{7, 1024, 4, 31, 2, 1, 0, 3}, slotPositions, frameTableQ), new StageData(new int[]{8, 1280, 4, 31, 2, 1, 6, 3}, mirroredSlotPositions, frameTableR), new StageData(new int[]{8, 1280, 3, 31, 2, 1, 0, 3}, slotPositions, frameTableS), new StageData(new int[]{8, 1536, 3, 31, 2, 2, 0, 3}, slotPositions, frameTableT)};
        // Rows of three values. The starting indexes passed to Layer below (9, 11 and 13) land on
        // the rows {1, 0, 14}, {1, 0, 28} and {1, 0, 42}.
        bodyFrames = new int[][]{{47, 4, 0}, {-1, 178, 38}, {47, -4, 0}, {-1, -12, 52}, {47, 4, 0}, {-1, 178, 66}, {47, -4, 0}, {1, -4, -56}, {28, 4, 0}, {1, 0, 14}, {48, -4, 0}, {1, 0, 28}, {48, 4, 0}, {1, 0, 42}, {48, -4, 0}};
        headFrames = new int[][]{{0, 0, 4}, {0, 12, 66}, {46, 4, 0}, {-1, 164, -12}, {0, 0, 4}, {0, 164, 52}, {46, -4, 0}, {-1, 12, -14}, {0, 0, 4}, {0, 12, 38}, {46, 4, 0}, {-1, 164, -12}, {0, 0, 4}, {0, 164, 24}, {46, -4, 0}, {-1, 178, 10}, {28, -4, 0}};
        // After each turn-in row, fifteen rows alternate a first value of 1 and 2 and carry
        // offsets that step around a loop: (3, 1), (2, 2), (1, 3), (0, 4), on through (1, -3) and
        // (3, -1). The starting indexes 19, 39 and 59 used in paths land on rows {1, 0, 14}, {1,
        // 0, 28} and {1, 0, 42}.
        walkFrames = new int[][]{{0, 4, 0}, {0, 28, 24}, {1, 3, 1}, {2, 2, 2}, {1, 1, 3}, {2, 0, 4}, {1, -1, 3}, {2, -2, 2},
                {1, -3, 1}, {2, -4, 0}, {1, -3, -1}, {2, -2, -2}, {1, -1, -3}, {2, 0, -4}, {1, 1, -3}, {2, 2, -2},
                {1, 3, -1}, {38, 4, 0}, {-1, 178, 24}, {1, 0, 14}, {0, -4, 0}, {0, 138, 38}, {1, -3, 1}, {2, -2, 2},
                {1, -1, 3}, {2, 0, 4}, {1, 1, 3}, {2, 2, 2}, {1, 3, 1}, {2, 4, 0}, {1, 3, -1}, {2, 2, -2}, {1, 1, -3},
                {2, 0, -4}, {1, -1, -3}, {2, -2, -2}, {1, -3, -1}, {38, -4, 0}, {-1, -12, 24}, {1, 0, 28}, {0, 4, 0},
                {0, 28, 52}, {1, 3, 1}, {2, 2, 2}, {1, 1, 3}, {2, 0, 4}, {1, -1, 3}, {2, -2, 2}, {1, -3, 1}, {2, -4, 0},
                {1, -3, -1}, {2, -2, -2}, {1, -1, -3}, {2, 0, -4}, {1, 1, -3}, {2, 2, -2}, {1, 3, -1}, {38, 4, 0},
                {-1, 178, 24}, {1, 0, 42}, {0, -4, 0}, {0, 138, 66}, {1, -3, 1}, {2, -2, 2}, {1, -1, 3}, {2, 0, 4},
                {1, 1, 3}, {2, 2, 2}, {1, 3, 1}, {2, 4, 0}, {1, 3, -1}, {2, 2, -2}, {1, 1, -3}, {2, 0, -4}, {1, -1, -3},
                {2, -2, -2}, {1, -3, -1}, {38, -4, 0}, {-1, -12, 10}, {28, 4, 0}};
        // Fifteen paths in three groups of five: 0 to 4 over bodyFrames, 5 to 9 over walkFrames
        // and 10 to 14 over headFrames. In each group the first four begin at different rows, and
        // the fifth begins at row 0 with a longer final argument.
        paths = new Layer[]{new Layer(bodyFrames, 0, 0, 47), new Layer(bodyFrames, 9, 47, 48), new Layer(bodyFrames, 11, 95, 48), new Layer(bodyFrames, 13, 143, 48), new Layer(bodyFrames, 0, 0, 208), new Layer(walkFrames, 0, 0, 72), new Layer(walkFrames, 19, 72, 72), new Layer(walkFrames, 39, 143, 72), new Layer(walkFrames, 59, 216, 72), new Layer(walkFrames, 0, 0, 303), new Layer(headFrames, 0, 0, 59), new Layer(headFrames, 4, 68, 56), new Layer(headFrames, 8, 131, 53), new Layer(headFrames, 12, 191, 50), new Layer(headFrames, 0, 0, 262)};
        scrollBarOrigin = new int[]{helpTextWidth + 5, helpTextY};
        scrollBarWidth = 5;
        panelShade = new int[screenWidth - 6];
        fillPanelShade(1352230655);
    }
    /**
     * Fills the same fields as loadLayoutSmall for the larger screen. Many of the positions here
     * are computed from sideOffset instead of written out, so sideOffset and bottomLaneY must be
     * set before the slot and frame tables are built.
     */
    public static void loadLayoutLarge() {
        topBarHeight = 32;
        softKeyMargin = 4;
        shineOffsetY = 10;
        rowHeight = 25;
        helpLineCount = 9;
        helpTextX = 7;
        helpTextWidth = 220;
        helpTextY = 50;
        statusTitleY = 72;
        pointsLeft = new int[]{25, 101};
        pointsRight = new int[]{145, 101};
        pointsLowerLeft = new int[]{25, 123};
        pointsLowerRight = new int[]{145, 123};
        gap = 30;
        lineHeight = 20;
        cellPadding = 20;
        textPadding = 20;
        backgroundHeight = 237;
        scoreTextY = 20;
        livesX = 125;
        livesY = 303;
        grenadesX = 138;
        grenadesY = 280;
        missilesX = 102;
        missilesY = 280;
        playerSpawnX = 109;
        playerSpawnY = 260;
        playerRowY = 220;
        groundY = 241;
        sideOffset = 25;
        bottomLaneY = 114;
        // With sideOffset 25 this gives -19, one step right of the first left slot at -44. It is
        // used for slot 20 and for the left re-entry rows of bodyFrames and walkFrames.
        int leftEntryX = -44 + sideOffset;
        // The left column steps out from -44 by sideOffset: -44, -69, -94, -119, -144. The right
        // column steps out from 270: 270, 295 and on to 370.
        slotPositions = new int[][]{{-44, 34}, {-44 - sideOffset, 34}, {-44 - 2 * sideOffset, 34}, {-44 - 3 * sideOffset, 34}, {-44 - 4 * sideOffset, 34}, {270, 34},
                {270 + sideOffset, 34}, {270 + 2 * sideOffset, 34}, {270 + 3 * sideOffset, 34}, {270 + 4 * sideOffset, 34}, {-44, 34}, {-44 - sideOffset, 34},
                {-44 - 2 * sideOffset, 34}, {-44 - 3 * sideOffset, 34}, {-44 - 4 * sideOffset, 34}, {270, 34}, {270 + sideOffset, 34}, {270 + 2 * sideOffset, 34},
                {270 + 3 * sideOffset, 34}, {270 + 4 * sideOffset, 34}, {leftEntryX, 34}};
        // With sideOffset 25 this is -31, so the left column of mirroredSlotPositions rises from
        // -31 to -131 in steps of 25.
        int topEntryY = -6 - sideOffset;
        mirroredSlotPositions = new int[][]{{16, topEntryY}, {16, topEntryY - sideOffset}, {16, topEntryY - 2 * sideOffset}, {16, topEntryY - 3 * sideOffset}, {16, topEntryY - 4 * sideOffset}, {223, -26},
                {223, -26 - sideOffset}, {223, -26 - 2 * sideOffset}, {223, -26 - 3 * sideOffset}, {223, -26 - 4 * sideOffset}, {16, topEntryY}, {16, topEntryY - sideOffset},
                {16, topEntryY - 2 * sideOffset}, {16, topEntryY - 3 * sideOffset}, {16, topEntryY - 4 * sideOffset}, {223, -26}, {223, -26 - sideOffset}, {223, -26 - 2 * sideOffset},
                {223, -26 - 3 * sideOffset}, {223, -26 - 4 * sideOffset}, {16, -6}};
        // Matches the small layout's stage list except for the first setting of stages 0 and 1,
        // which is 2 and 3 here instead of 3 and 4.
        levels = new StageData[]{new StageData(new int[]{2, 256, 8, 127, 1, 1, 0, 1}, slotPositions, frameTableA), new StageData(new int[]{3, 256, 8, 127, 1, 1, 0, 1}, slotPositions, frameTableB), new StageData(new int[]{4, 512, 8, 127, 1, 1, 0, 1}, mirroredSlotPositions, frameTableC), new StageData(new int[]{5, 512, 8, 127, 1, 1, 6, 1}, slotPositions, frameTableD), new StageData(new int[]{5, 512, 7, 127, 1, 1, 0, 1}, slotPositions, frameTableE), new StageData(new int[]{5, 512, 7, 127, 1, 1, 0, 1}, mirroredSlotPositions, frameTableF), new StageData(new int[]{6, 512, 7, 127, 1, 1, 0, 1}, slotPositions, frameTableG), new StageData(new int[]{6, 512, 7, 127, 1, 1, 6, 2}, slotPositions, frameTableH), new StageData(new int[]{6, 512, 6, 127, 1, 1, 0, 2}, mirroredSlotPositions, frameTableI), new StageData(new int[]{6, 768, 6, 127, 1, 1, 0, 2}, slotPositions, frameTableJ), new StageData(new int[]{6, 768, 6, 63, 1, 1, 0, 2}, slotPositions, frameTableK), new StageData(new int[]{7, 768, 6, 63, 1, 1, 6, 2}, mirroredSlotPositions, frameTableL), new StageData(new int[]{7, 768, 5, 63, 1, 1, 0, 2}, slotPositions, frameTableM), new StageData(new int[]{7, 768, 5, 63, 1, 1, 0, 3}, slotPositions, frameTableN), new StageData(new int[]{7, 768, 5, 63, 1, 1, 6, 3}, mirroredSlotPositions, frameTableO), new StageData(new int[]{7, 1024, 5, 63, 1, 1, 0, 3}, slotPositions, frameTableP), new StageData(new int[]{7, 1024, 4, 31, 2, 1, 0, 3}, slotPositions, frameTableQ), new StageData(new int[]{8, 1280, 4, 31, 2, 1, 6, 3}, mirroredSlotPositions, frameTableR), new StageData(new int[]{8, 1280, 3, 31, 2, 1, 0, 3}, slotPositions, frameTableS), new StageData(new int[]{8, 1536, 3, 31, 2, 2, 0, 3}, slotPositions, frameTableT)};
        bodyFrames = new int[][]{{50, 5, 0}, {-1, 270 - sideOffset, 54}, {50, -5, 0}, {-1, leftEntryX, 74}, {50, 5, 0}, {-1, 270 - sideOffset, 94},
                {50, -5, 0}, {1, -4, -80}, {25, 5, 0}, {1, 0, 20}, {51, -5, 0}, {1, 0, 40}, {51, 5, 0}, {1, 0, 60},
                {51, -5, 0}};
        headFrames = new int[][]{{0, 0, 5}, {0, 16, 94}, {50, 5, 0}, {-1, 223, -26 + sideOffset}, {0, 0, 5}, {0, 223, 74}, {50, -5, 0},
                {-1, 16, topEntryY + sideOffset}, {0, 0, 5}, {0, 16, 54}, {50, 5, 0}, {-1, 223, -26 + sideOffset}, {0, 0, 5}, {0, 223, 34},
                {50, -5, 0}, {-1, 270 - sideOffset, 10}, {25, -5, 0}};
        // With sideOffset 25, leftTurnX is -19 + 50 = 31 and rightTurnX is 270 - 25 - 50 = 195.
        // These are the x positions where walkFrames starts each loop.
        int leftTurnX = leftEntryX + 50;
        int rightTurnX = 270 - sideOffset - 50;
        walkFrames = new int[][]{{0, 5, 0}, {0, leftTurnX, 34}, {1, 4, 2}, {2, 3, 3}, {1, 2, 4}, {2, 0, 5}, {1, -2, 4}, {2, -3, 3},
                {1, -4, 2}, {2, -5, 0}, {1, -4, -2}, {2, -3, -3}, {1, -2, -4}, {2, 0, -5}, {1, 2, -4}, {2, 3, -3},
                {1, 4, -2}, {43, 5, 0}, {-1, 270 - sideOffset, 34}, {1, 0, 20}, {0, -5, 0}, {0, rightTurnX, 54}, {1, -4, 2}, {2, -3, 3},
                {1, -2, 4}, {2, 0, 5}, {1, 2, 4}, {2, 3, 3}, {1, 4, 2}, {2, 5, 0}, {1, 4, -2}, {2, 3, -3}, {1, 2, -4},
                {2, 0, -5}, {1, -2, -4}, {2, -3, -3}, {1, -4, -2}, {43, -5, 0}, {-1, leftEntryX, 34}, {1, 0, 40}, {0, 5, 0},
                {0, leftTurnX, 74}, {1, 4, 2}, {2, 3, 3}, {1, 2, 4}, {2, 0, 5}, {1, -2, 4}, {2, -3, 3}, {1, -4, 2}, {2, -5, 0},
                {1, -4, -2}, {2, -3, -3}, {1, -2, -4}, {2, 0, -5}, {1, 2, -4}, {2, 3, -3}, {1, 4, -2}, {43, 5, 0},
                {-1, 270 - sideOffset, 34}, {1, 0, 60}, {0, -5, 0}, {0, rightTurnX, 94}, {1, -4, 2}, {2, -3, 3}, {1, -2, 4}, {2, 0, 5},
                {1, 2, 4}, {2, 3, 3}, {1, 4, 2}, {2, 5, 0}, {1, 4, -2}, {2, 3, -3}, {1, 2, -4}, {2, 0, -5}, {1, -2, -4},
                {2, -3, -3}, {1, -4, -2}, {43, -5, 0}, {-1, leftEntryX, 10}, {25, 5, 0}};
        // Same grouping as the small layout's paths: five over bodyFrames, five over walkFrames
        // and five over headFrames, with the start rows unchanged and the other two arguments
        // rescaled.
        paths = new Layer[]{new Layer(bodyFrames, 0, 0, 50), new Layer(bodyFrames, 9, 51, 51), new Layer(bodyFrames, 11, 102, 51), new Layer(bodyFrames, 13, 153, 51), new Layer(bodyFrames, 0, 0, 229), new Layer(walkFrames, 0, 0, 76), new Layer(walkFrames, 19, 77, 76), new Layer(walkFrames, 39, 154, 76), new Layer(walkFrames, 59, 231, 76), new Layer(walkFrames, 0, 0, 332), new Layer(headFrames, 0, 0, 63), new Layer(headFrames, 4, 72, 60), new Layer(headFrames, 8, 139, 57), new Layer(headFrames, 12, 203, 54), new Layer(headFrames, 0, 0, 278)};
        scrollBarOrigin = new int[]{helpTextWidth + 5, helpTextY};
        scrollBarWidth = 5;
        // Every pixel of the shade has the same colour. screenWidth must be at least 6.
        panelShade = new int[screenWidth - 6];
        fillPanelShade(1352230655);
    }
    /**
     * panelShade must already be allocated; the two layout loaders allocate it just before calling
     * this.
     */
    private static void fillPanelShade(int value) {
        for (int i = 0; i < panelShade.length; ++i) {
            panelShade[i] = value;
        }
    }


    /**
     * Kept for vibrate, which needs it to reach the Display. Only loadSounds sets it.
     */
    private static AlienScumMidlet midlet;
    /**
     * Set after the first load attempt, whether or not it worked, so later calls only refresh
     * midlet.
     */
    private static boolean soundLoaded = false;
    private static Player[] players;
    /**
     * True only when every music player and the tone player were built. playSound does nothing
     * while this is false.
     */
    private static boolean soundReady;
    private static Player currentPlayer;

    private static byte tempo = 30; // multiplied by 4, giving 120 beats per minute
    /**
     * Stored in the sequence as both the note duration and the following silence.
     */
    private static byte noteLength = 8;
    /**
     * tempo, note and noteLength are copied into toneSequence when the class initialises. Changing
     * these fields later does not change the tone that plays.
     */
    private static byte note = ToneControl.C4;

    // Tone sequence: version, tempo, one block holding a note and a rest, then play that block
    private static byte[] toneSequence = new byte[]{ToneControl.VERSION, 1, ToneControl.TEMPO, tempo, ToneControl.BLOCK_START, 0, note, noteLength, ToneControl.SILENCE, noteLength, ToneControl.BLOCK_END, 0, ToneControl.PLAY_BLOCK, 0};

    /**
     * The midlet is stored before the early return, so vibrate always uses the latest midlet. The
     * players are built only once. If any step fails, soundReady stays false, and because
     * soundLoaded is still set true the load is never retried, so the game stays silent.
     */
    public static void loadSounds(final AlienScumMidlet midlet) {
        GameState2.midlet = midlet;

        if (soundLoaded) return;

        // The local copy of the array shadows the parameter-free field of the same name; the paths
        // begin with "/", so they resolve from the resource root whatever class loads them.
        String[] musicFiles = GameState2.musicFiles;
        int fileCount = musicFiles.length;

        soundReady = false;
        // One slot per music file plus one for the tone player, so indexes 0 to 6 are music and 7
        // is the tone.
        players = new Player[fileCount + 1];

        try {
            Class clazz = players.getClass();

            for (int i = 0; i < fileCount; i++) {
                InputStream is = clazz.getResourceAsStream(musicFiles[i]);
                players[i] = Manager.createPlayer(is, "audio/midi");

                // Realizing and prefetching up front moves the resource cost here, so a later
                // start in playSound is quick.
                players[i].realize();
                players[i].prefetch();

                is.close();
            }


            // The tone player is only realized, because ToneControl.setSequence has to be called
            // before the player is prefetched.
            Player toneItem = Manager.createPlayer("device://tone");
            toneItem.realize();

            ToneControl toneControl = (ToneControl) toneItem.getControl("ToneControl");
            toneControl.setSequence(GameState2.toneSequence);
            
            // The tone player sits after the music players
            players[fileCount] = toneItem;

            soundReady = true;
        } catch (Exception e) {

        }

        soundLoaded = true;
    }

    /**
     * Plays one sound at a time by stopping the previous player first. If sound is out of range,
     * the array access throws before currentPlayer changes, the error is swallowed, and nothing
     * new plays.
     */
    public static void playSound(final int sound) {
        if (!soundReady || soundDisabled == 1) return;

        try {
            if (currentPlayer != null)
                currentPlayer.stop();
        } catch (Exception e) {

        }

        try {
            currentPlayer = players[sound];
            currentPlayer.start();
        } catch (Exception e) {

        }
    }

    /**
     * Only the value 1 mutes; 0 or any other value leaves sound or vibration on. boolToInt turns a
     * flag into this form.
     */
    public static int soundDisabled = 0;
    public static int vibrationDisabled = 0;

    /**
     * Vibrates for 500 ms through the midlet stored by loadSounds. Any failure is swallowed.
     */
    public static void vibrate() {
        if (vibrationDisabled == 1) return;

        try {
            Display.getDisplay(midlet).vibrate(500);
        } catch (Exception e) {

        }
    }

    /**
     * Opens the store without creating it first. If the store is missing, that open throws and
     * store stays null, so the second block creates it. A store that already exists is left as it
     * is.
     */
    public static void ensureRecordStore(final String s) {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(s, false);
        } catch (Exception e) {

        }

        try {
            if (store == null) {
                byte[] cells = new byte[1];
                store = RecordStore.openRecordStore(s, true);

                // Adds three empty records. Record IDs in a new store start at 1, so the records
                // are 1, 2 and 3, the numbers the load, save and clear methods take.
                for (int i = 0; i < 3; i++)
                    store.addRecord(cells, 0, 0);
            }

            closeStore(store);
        } catch (Exception e) {
            closeStore(store);
        }
    }

    private static byte[] recordBytes;
    public static DataInputStream dataIn;

    /**
     * Reads one record into recordBytes and wraps it in dataIn for the read methods. It returns
     * false if the store is missing, the record is bad, or the record is empty. On those failures
     * dataIn keeps whatever it held before.
     */
    public static boolean loadRecord(final String s, final int record) {
        RecordStore store = null;
        recordBytes = null;

        try {
            store = RecordStore.openRecordStore(s, false);
        } catch (Exception e) {

        }

        if (store == null) return false;

        try {
            // An empty record comes back as null, which covers records just made by
            // ensureRecordStore or cleared by clearRecord.
            recordBytes = store.getRecord(record);

            if (recordBytes == null) {
                closeStore(store);
                return false;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(recordBytes);
            dataIn = new DataInputStream(bais);

            // The store can be closed here because getRecord returns its own copy of the bytes,
            // which dataIn goes on reading.
            closeStore(store);
        } catch (Exception e) {
            closeStore(store);
            return false;
        }

        return recordBytes.length != 0;
    }

    /**
     * Accepts null so callers can close on every path without checking whether the open worked.
     */
    private static void closeStore(final RecordStore s) {
        try {
            if (s != null) s.closeRecordStore();
        } catch (Exception e) {

        }
    }
    /**
     * Replaces the record with zero bytes. After this, loadRecord on it returns false. The result
     * is false if the store does not exist or the record ID is not valid.
     */
    public static boolean clearRecord(final String s, final int record) {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore(s, false);
        } catch (Exception e) {
            store = null;
        }

        if (store == null) return false;

        try {
            byte[] cells = new byte[1];
            store.setRecord(record, cells, 0, 0);

            closeStore(store);
            return true;
        } catch (Exception e) {
            closeStore(store);
        }

        return false;
    }

    /**
     * Writes whatever has built up in byteOut since the last beginWrite. Without a prior
     * beginWrite, byteOut is null and the call throws, the error is caught, and the result is
     * false. The buffer is not reset, so a second save repeats the same bytes plus anything
     * written since.
     */
    public static boolean saveRecord(final String s, final int ix) {
        RecordStore store;

        try {
            store = RecordStore.openRecordStore(s, false);
        } catch (Exception e) {
            store = null;
        }

        if (store == null) return false;

        try {
            byte[] bytes = byteOut.toByteArray();
            store.setRecord(ix, bytes, 0, bytes.length);

            closeStore(store);
            return true;
        } catch (Exception e) {
            closeStore(store);
        }

        return false;
    }

    private static ByteArrayOutputStream byteOut;
    private static DataOutputStream dataOut;

    /**
     * Clearing recordBytes makes hasRecordData false until the next successful loadRecord.
     */
    public static void closeInput() {
        try {
            recordBytes = null;

            if (dataIn != null) {
                dataIn.close();
                dataIn = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reports on the last loadRecord: true only when it left non-empty bytes and closeInput has
     * not run since.
     */
    public static boolean hasRecordData() {
        return recordBytes != null && recordBytes.length != 0;
    }

    /**
     * Each call starts a fresh buffer and drops any unsaved writes.
     */
    public static void beginWrite() {
        byteOut = new ByteArrayOutputStream();
        dataOut = new DataOutputStream(byteOut);
    }

    /**
     * Writes the element count, then each element as writeIntArray does. For example, a Vector
     * holding {5} and {1, 2} writes the big-endian ints 2, 1, 5, 2, 1, 2, which is 24 bytes. Every
     * element must be an int[]. Otherwise the cast fails, the error is swallowed, and the buffer
     * keeps a partial entry.
     */
    public static void writeVector(final Vector v) {
        int size = v.size();

        try {
            dataOut.writeInt(size);

            for (int i = 0; i < size; i++)
                writeIntArray((int[]) v.elementAt(i));
        } catch (Exception e) {

        }
    }

    /**
     * Layout is a four-byte length followed by that many four-byte ints. readIntArray expects
     * exactly this.
     */
    public static void writeIntArray(final int[] arr) {
        int length = arr.length;

        try {
            dataOut.writeInt(length);

            for (int i = 0; i < length; i++)
                dataOut.writeInt(arr[i]);
        } catch (Exception e) {

        }
    }

    public static void writeInt(final int value) {
        try {
            dataOut.writeInt(value);
        } catch (Exception e) {

        }
    }

    /**
     * writeUTF adds a two-byte length before modified UTF-8 bytes. A null string, or one longer
     * than 65535 encoded bytes, throws, and the error is swallowed, so nothing is written for it.
     */
    public static void writeString(final String string) {
        try {
            dataOut.writeUTF(string);
        } catch (Exception e) {

        }
    }

    /**
     * Mirrors writeVector. Any failure returns null rather than a partial Vector, including a bad
     * inner array, a negative count that the Vector constructor rejects, or running out of bytes.
     */
    public static Vector readVector() {
        try {
            int size = dataIn.readInt();
            Vector v = new Vector(size);

            for (int i = 0; i < size; i++) {
                int[] arr = readIntArray();
                if (arr == null)
                    return null;
                v.addElement(arr);
            }

            return v;
        }
        catch (Exception e) {
            return null;
        }
    }

    public static int[] readIntArray() {
        try {
            int length = dataIn.readInt();
            // A negative stored length makes this allocation throw, so the method returns null.
            int[] arr = new int[length];

            for (int i = 0; i < length; i++)
                arr[i] = dataIn.readInt();

            return arr;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns -1 on failure, which cannot be told apart from a stored -1. isPositive reads both as
     * false.
     */
    public static int readInt() {
        try {
            return dataIn.readInt();
        }
        catch (Exception e) {
            return -1;
        }
    }

    public static String readString() {
        try {
            return dataIn.readUTF();
        }
        catch (Exception e) {
            return null;
        }
    }

    public static int boolToInt(boolean flag) {
        return flag ? 1 : 0;
    }

    /**
     * Reverses boolToInt for stored flags: 1 gives true, and 0, negatives and readInt's -1 failure
     * value give false.
     */
    public static boolean isPositive(int value) {
        return value > 0;
    }

    public static int languageIndex = 0;
    public static String gameVersion;
    public static String phoneModel;
    public static String gameName;
    public static String[] pageLines;

    /**
     * This must run after loadLanguageTable, because it reads languageFiles at
     * languageIndex. It also creates splitBuffer, which replaceAll needs.
     */
    public static void loadLanguageText() {
        // Created before the try, so replaceAll has a buffer even if reading fails.
        splitBuffer = new StringBuffer();

        StringBuffer sb = new StringBuffer(1024);

        try {
            char[] array = new char[1024];
            // The path in languageFiles is used as given, so it must be absolute to resolve from
            // the resource root through the StringBuffer class.
            final InputStreamReader reader = new InputStreamReader(sb.getClass().getResourceAsStream(GameState2.languageFiles[GameState2.languageIndex]), "UTF-8");

            int count;
            while ((count = reader.read(array, 0, array.length)) != -1) {
                sb.append(array, 0, count);
            }

            reader.close();

            // The text splits on "\r" alone. With "\r\n" line endings, every line after the first
            // keeps a leading "\n".
            GameState2.pageLines = split(sb.toString(), "\r");
            // Line 21 holds escaped line breaks
            GameState2.pageLines[21] = replaceAll(GameState2.pageLines[21], "\\n", "\n");
        }
        catch (Exception e) {

        }
    }

    public static void loadLanguageTable() {
        final StringBuffer sb = new StringBuffer(100);
        final InputStreamReader reader;
        try {
            reader = new InputStreamReader(sb.getClass().getResourceAsStream("/language.dat"), "UTF-8");
            final char[] array = new char[1024];
            int len;
            while ((len = reader.read(array, 0, array.length)) != -1) {
                sb.append(array, 0, len);
            }
            reader.close();

            // Each line is "name,file"
            final String[] split = split(sb.toString().trim(), "\r");
            GameState2.languageNames = new String[split.length];
            GameState2.languageFiles = new String[split.length];
            for (int i = 0; i < split.length; ++i) {
                final String[] split2 = split(split[i], ",");
                GameState2.languageNames[i] = split2[0];
                GameState2.languageFiles[i] = split2[1];
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the text up to each match, then the replacement, then jumps past the target; the tail
     * after the last match goes on at the end. For example, "a\nb" with a literal backslash,
     * target "\\n": the match is at 1, so the buffer gets "a" and a newline, n becomes 3, and 3 <
     * 4 appends "b". target must not be empty, because an empty target matches at n every time and
     * n never advances.
     */
    private static String replaceAll(final String text, final String target, final String replacement) {
        int n = 0;
        final int length = target.length();
        int length2;
        if ((length2 = GameState2.splitBuffer.length()) > 0) {
            GameState2.splitBuffer.delete(0, length2 - 1);
        }
        int indexOf;
        while ((indexOf = text.indexOf(target, n)) >= 0) {
            length2 = indexOf;
            GameState2.splitBuffer.append(text.substring(n, length2));
            GameState2.splitBuffer.append(replacement);
            n = length2 + length;
        }
        if (n < text.length()) {
            GameState2.splitBuffer.append(text.substring(n));
        }
        return GameState2.splitBuffer.toString();
    }

    /**
     * First counts the pieces, then cuts them. A trailing separator adds no empty piece, but a
     * leading one or two in a row do. For example, "a\rb\r" gives ["a", "b"], "\ra" gives ["",
     * "a"], and "" gives an empty array. An empty separator never lets the counting loop advance.
     */
    public static String[] split(final String text, final String separator) {
        int deltaX2 = 0;
        int n = 0;

        final int length = separator.length();
        int index;
        while ((index = text.indexOf(separator, deltaX2)) >= 0) {
            ++n;
            deltaX2 = index + length;
        }
        if (deltaX2 < text.length()) {
            ++n;
        }
        final String[] array = new String[n];
        deltaX2 = 0;
        // Only the last piece can have no separator after it; it then takes the rest of the text.
        for (int i = 0; i < n; ++i) {
            final int index2 = text.indexOf(separator, deltaX2);
            if (i == n - 1 && index2 == -1) {
                array[i] = text.substring(deltaX2);
            }
            else {
                array[i] = text.substring(deltaX2, index2);
            }
            deltaX2 = index2 + length;
        }
        return array;
    }

    // Breaks the text into pieces of about n / 10 characters, cutting before a space where one is found
    public static String[] wrapText(final String s, int n) {
        String[] lines = null;
        if (s != null && s.length() > 0) {
            // n must be at least 10 so delta is positive. Otherwise the inner loop keeps stepping
            // back past zero. With n = 100 and "the quick brown fox jumps", delta is 10. Position
            // 10 is 'b', so cut backs off to the space at 9 and gives "the quick". Position 19 is
            // a space, giving " brown fox". Then 29 is past the end, so " jumps" is the last
            // piece. Later pieces keep the space they were cut at.
            int delta = n / 10;
            Vector vector = new Vector();
            int i = 0;
            while (i + delta < s.length()) {
                int cut = delta;
                while (s.charAt(i + cut) != ' ') {
                    // No space anywhere in the window, so it makes a hard cut at delta characters.
                    if (--cut == 0) {
                        cut = delta;
                        break;
                    }
                }
                vector.addElement(s.substring(i, i + cut));
                i = i + cut;
            }
            vector.addElement(s.substring(i, s.length()));
            lines = new String[vector.size()];
            for (int x = 0; x < vector.size(); x++)
                lines[x] = (String)vector.elementAt(x);
        }
        return lines;
    }
}
