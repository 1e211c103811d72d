/*
 * Exercises Memorina through libGDX's global Gdx handles, which setUp fills with Mockito mocks, a
 * headless file system and a GL mock that accepts shaders. Each test advances time by stubbing the
 * frame delta and calling render(), and gives input by stubbing touches before that frame. Game
 * state is read back by reflection on private fields such as board, show, row and col, so renaming
 * those fields breaks these tests. Cells are {x, y} pairs that are turned into screen points using
 * the default layout's cell size and left margin.
 */
package com.lorvorix.memorina;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.GdxNativesLoader;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.function.IntPredicate;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.stubbing.Answer;

/** Drives Memorina as libGDX does: create(), then render() frame by frame, on a 1000x480 screen. */
public class MemorinaTest {
	private Graphics graphics;
	private Input input;
	private Memorina game;

	@BeforeClass
	public static void natives() {
		// Loads libGDX's native library once for the whole class, before any test creates textures
		// or buffers.
		GdxNativesLoader.load();
	}

	@Before
	public void setUp() {
		Gdx.app = mock(Application.class);
		// HeadlessFiles reads the real asset files from disk, so create() loads the game's actual
		// images and sounds.
		Gdx.files = new HeadlessFiles();
		// RETURNS_MOCKS makes newSound hand back a mock Sound, which the victory test later
		// verifies was played.
		Gdx.audio = mock(Audio.class, RETURNS_MOCKS);
		GL20 gl = mock(GL20.class);
		// Nonzero handles, together with the status answers below that write 1 into the IntBuffer
		// at index 0, make any ShaderProgram built during create() report that it compiled and
		// linked.
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		when(gl.glGenTexture()).thenReturn(1);
		Answer<Void> one = inv -> { inv.<IntBuffer>getArgument(2).put(0, 1); return null; };
		doAnswer(one).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(one).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		Gdx.gl = Gdx.gl20 = gl;
		Gdx.graphics = graphics = mock(Graphics.class);
		Gdx.input = input = mock(Input.class);
		size(1000, 480); // row 4 gives col 8, cells of 120 and paddingX 20
		game = new Memorina();
		game.create();
	}

	private void size(int width, int height) {
		when(graphics.getWidth()).thenReturn(width);
		when(graphics.getHeight()).thenReturn(height);
	}

	private Object field(String name) throws Exception {
		Field f = Memorina.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(game);
	}

	private int[][] grid(String name) throws Exception {
		return (int[][]) field(name);
	}

	/**
	 * Stubs the delta only for this render, so each call advances the game by exactly the given
	 * seconds.
	 */
	private void frame(float delta) {
		when(graphics.getDeltaTime()).thenReturn(delta);
		game.render();
	}

	private void tap(int x, int y) {
		// justTouched is reset after the frame so that later frames do not register the same tap
		// again.
		when(input.justTouched()).thenReturn(true);
		when(input.getX()).thenReturn(x);
		when(input.getY()).thenReturn(y);
		frame(0.02f);
		when(input.justTouched()).thenReturn(false);
	}

	private void tapCell(int[] cell) {
		// Aims at the cell's centre: cell {2, 1} gives tap(20 + 240 + 60, 120 + 60), that is (320,
		// 180).
		tap(20 + 120 * cell[0] + 60, 120 * cell[1] + 60);
	}

	/** The first cell, in reading order, whose id is wanted and that is not the cell skip. */
	private int[] find(IntPredicate wanted, int[] skip) throws Exception {
		int[][] board = grid("board");
		for (int y = 0; y < board.length; y++)
			for (int x = 0; x < board[y].length; x++)
				if (wanted.test(board[y][x]) && !Arrays.equals(skip, new int[] {x, y}))
					return new int[] {x, y};
		// null ends the clearing loop in the victory test once no cell is left.
		return null;
	}

	private int[] pairOf(int[] cell) throws Exception {
		int id = id(cell);
		return find(v -> v == id, cell);
	}

	private int id(int[] cell) throws Exception {
		return grid("board")[cell[1]][cell[0]];
	}

	private int shown(int[] cell) throws Exception {
		return grid("show")[cell[1]][cell[0]];
	}

	/** How many cards of the board show each picture. */
	private int[] counts() throws Exception {
		// Ids must lie in 0..31, so a board that holds -100 would throw here; call this only
		// before any pair is removed.
		int[] counts = new int[32];
		for (int[] line : grid("board"))
			for (int id : line)
				counts[id]++;
		return counts;
	}

	private void assertFaceDown() throws Exception {
		for (int[] line : grid("show"))
			for (int v : line)
				assertTrue(v == -17 || v == -100);
	}

	@Test
	public void previewShowsEveryCardFor3SecondsThenTurnsThemDown() throws Exception {
		// At 2.9 s the preview is still running, so show mirrors board and every id appears on
		// zero or two cards.
		frame(2.9f);
		assertEquals(8, field("col"));
		assertArrayEquals(grid("board"), grid("show"));
		for (int count : counts())
			assertTrue(count == 0 || count == 2);
		// A total of 3.1 s passes the three-second preview, after which every show entry must be
		// -17 or -100.
		frame(0.2f);
		assertFaceDown();
	}

	@Test
	public void pairsLeaveTheBoardOrTurnDownAtTheNextTap() throws Exception {
		frame(3.1f);
		int[] a = {0, 0}, pairOfA = pairOf(a);
		tapCell(a);
		tapCell(pairOfA);
		// A matched pair sets the board entry of the first card and the show entry of its partner
		// to -100.
		assertEquals(-100, id(a));
		assertEquals(-100, shown(pairOfA));

		String before = Arrays.deepToString(grid("show"));
		tapCell(a);
		// x 995 lies past the last column, which ends at 20 + 120 * 8 = 980, so neither this tap
		// nor the tap on the removed cell may change show.
		tap(995, 100);
		assertEquals(before, Arrays.deepToString(grid("show")));

		// b is tapped twice and stays shown; the different card c turns b back to -17; a further
		// tap on b leaves c shown; b's partner then turns both down while b keeps its id on the
		// board.
		int[] b = find(v -> v != -100, null);
		int idB = id(b);
		int[] c = find(v -> v != -100 && v != idB, null);
		tapCell(b);
		tapCell(b);
		assertEquals(idB, shown(b));
		tapCell(c);
		assertEquals(-17, shown(b));
		tapCell(b);
		assertEquals(id(c), shown(c));
		tapCell(pairOf(b));
		assertEquals(-17, shown(c));
		assertEquals(-17, shown(b));
		assertEquals(idB, id(b));
	}

	@Test
	public void lastPairBringsVictoryThenANewDealWithItsPreview() throws Exception {
		frame(3.1f);
		// Each pass takes the first remaining cell and taps it and its partner, until find returns
		// null.
		for (int[] cell; (cell = find(v -> v != -100, null)) != null; ) {
			int[] pair = pairOf(cell);
			tapCell(cell);
			tapCell(pair);
		}
		// Two frames after the last pair give the game time to reach stage 2 and play the victory
		// sound.
		frame(0.1f);
		frame(1f);
		assertEquals(2, field("gameStage"));
		verify((Sound) field("victorySnd")).play();
		assertEquals(240, field("widthGesture"));
		assertEquals(1, field("gestureCnt"));
		fiveFingers();
		// After five fingers and 2 s the new deal is still in its preview, and its 4 x 8 board
		// holds 32 cards.
		frame(2f);
		assertArrayEquals(grid("board"), grid("show"));
		assertEquals(32, Arrays.stream(counts()).sum());
		assertEquals(35, Texture.getNumManagedTextures());
	}

	/** One frame with five fingers down, then they lift. */
	private void fiveFingers() {
		when(input.isTouched(anyInt())).thenAnswer(inv -> inv.<Integer>getArgument(0) < 5);
		frame(0.02f);
		when(input.isTouched(anyInt())).thenReturn(false);
	}

	/** One gesture: a frame with the fingers up, then one frame per gap between two fingers. */
	private void twoFingers(int... gaps) {
		// The first frame has no fingers down, so the samples that follow start a new gesture.
		frame(0.02f);
		when(input.isTouched(0)).thenReturn(true);
		when(input.isTouched(1)).thenReturn(true);
		for (int gap : gaps) {
			// getX(0) is never stubbed and returns 0, so getX(1) alone sets the distance between
			// the two fingers.
			when(input.getX(1)).thenReturn(gap);
			frame(0.02f);
		}
		when(input.isTouched(anyInt())).thenReturn(false);
	}

	@Test
	public void eachSpreadAddsTwoRowsAndEachPinchRemovesTwoDownToTwo() throws Exception {
		// Six widening samples take row from 4 to 6, giving 480 / 6 = 80 for SIZE and 12 columns.
		twoFingers(100, 120, 140, 160, 180, 200);
		assertEquals(6, field("row"));
		assertEquals(12, field("col"));
		assertEquals(80, field("SIZE"));
		assertEquals(6, grid("board").length);
		twoFingers(140, 120, 100);
		twoFingers(100, 80, 60);
		// The third pinch leaves row at 2 rather than going lower, and row 2 gives 4 columns.
		twoFingers(60, 40, 20);
		assertEquals(2, field("row"));
		assertEquals(4, grid("board")[0].length);
	}

	@Test
	public void fiveFingersShowTheRemainingCardsAgainFor3Seconds() throws Exception {
		frame(3.1f);
		int[] a = {0, 0};
		tapCell(pairOf(a));
		tapCell(a);
		fiveFingers();
		frame(2.9f);
		assertArrayEquals(grid("board"), grid("show"));
		assertEquals(-100, shown(a));
		frame(0.2f);
		assertFaceDown();
	}

	@Test
	public void aDealOf32PairsHoldsEachPictureOnTwoCards() throws Exception {
		size(1600, 400); // row 4 gives col 16
		// Every one of 50 fresh create() calls must put each id 0..31 on exactly two of the 64
		// cards.
		for (int deal = 0; deal < 50; deal++) {
			game.create();
			for (int count : counts())
				assertEquals(2, count);
		}
	}

	@Test
	public void resizeMakesTheCameraTakeTheNewSize() throws Exception {
		game.resize(640, 360);
		OrthographicCamera camera = (OrthographicCamera) field("camera");
		assertEquals(640, camera.viewportWidth, 0);
		assertEquals(360, camera.viewportHeight, 0);
	}
}
