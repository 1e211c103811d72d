/*
 * Checks Toucher's gesture readings against a mocked Input in Gdx.input: the direction of a
 * two-finger gesture from three width samples, double taps by distance and time, drag frame counts
 * and direction, and exact finger counts. Toucher reads input only when its update methods are
 * called, so each test sets the stubs first.
 */
package com.lorvorix.memorina;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import org.junit.Before;
import org.junit.Test;

public class ToucherTest {
	private Input input;
	private Toucher toucher;

	@Before
	public void setUp() {
		Gdx.input = input = mock(Input.class);
		toucher = new Toucher();
	}

	private void fingers(int down) {
		when(input.isTouched(anyInt())).thenAnswer(inv -> inv.<Integer>getArgument(0) < down);
	}

	/** Samples down fingers after a frame with none, the first at 0,0 and the second at gap,0. */
	private int duo(int down, int... gaps) {
		// A fresh Toucher is built on each call, so samples from an earlier gesture do not carry
		// over.
		toucher = new Toucher();
		fingers(0);
		toucher.updateDuo();
		fingers(down);
		for (int gap : gaps) {
			when(input.getX(1)).thenReturn(gap);
			toucher.updateDuo();
		}
		return toucher.defineDuo();
	}

	@Test
	public void threeSamplesTellSpreadFromPinch() {
		// Two rising samples give 0, three rising give -1, three falling give 1, mixed samples
		// give 0, and three fingers give 0.
		assertEquals(0, duo(2, 100, 120));
		assertEquals(-1, duo(2, 100, 120, 140));
		assertEquals(1, duo(2, 140, 120, 100));
		assertEquals(0, duo(2, 100, 140, 120));
		assertEquals(0, duo(3, 100, 120, 140));
	}

	private void tap(int x) {
		when(input.getX()).thenReturn(x);
		toucher.updateDoubleClick();
	}

	@Test
	public void doubleTapIsTwoTapsUnder500msAnd40pxApart() throws Exception {
		when(input.justTouched()).thenReturn(true);
		tap(100);
		assertFalse(toucher.isDoubleClick());
		// 50 px from the first tap is too far, while the next tap 10 px away counts as a double
		// tap.
		tap(150);
		assertFalse(toucher.isDoubleClick());
		tap(160);
		assertTrue(toucher.isDoubleClick());
		toucher.clearDoubleClick();
		assertFalse(toucher.isDoubleClick());
		Thread.sleep(510);
		tap(160);
		assertFalse(toucher.isDoubleClick());
	}

	private void drag(int... deltas) {
		for (int delta : deltas) {
			when(input.getDeltaY()).thenReturn(delta);
			toucher.update();
		}
	}

	@Test
	public void dragCountsFramesByDirectionAndAStillFrameResets() {
		drag(5);
		// No frame is counted while isTouched() is false.
		assertEquals(0, toucher.getCnt());
		when(input.isTouched()).thenReturn(true);
		drag(5, 5, -3);
		// The first reversed frame keeps count 2 and coeff 1; two more upward frames give count 3
		// and coeff -1.
		assertEquals(2, toucher.getCnt());
		assertEquals(1, toucher.getCoeff());
		drag(-3, -3);
		assertEquals(3, toucher.getCnt());
		assertEquals(-1, toucher.getCoeff());
		drag(0);
		assertEquals(0, toucher.getCnt());
	}

	@Test
	public void fingerCountsTwoToFive() {
		for (int down = 1; down <= 6; down++) {
			fingers(down);
			// One or six fingers make every check false.
			assertEquals(down == 2, toucher.isDuo());
			assertEquals(down == 3, toucher.isTriple());
			assertEquals(down == 4, toucher.isFour());
			assertEquals(down == 5, toucher.isFive());
		}
	}
}
