/*
 * Turns libGDX touch input into simple gesture signals: runs of vertical drag direction, double
 * taps, exact finger counts, and whether two fingers are spreading or pinching. Each signal has
 * its own update method, which must run every frame before the matching query, because the queries
 * only read counters and sample buffers that those updates fill.
 */
package com.lorvorix.memorina;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

public class Toucher {
	private int positiveCnt = 0;
	private int negativeCnt = 0;
	
	/**
	 * Ring buffers of 1000 slots whose counters wrap to 0 after index 999, so just after a wrap
	 * the queries see too few samples and report nothing.
	 */
	private long[] currTime = new long[1000];
	private Vector2[] pos = new Vector2[1000];
	private Vector2[] pos0 = new Vector2[1000];
	private Vector2[] pos1 = new Vector2[1000];
	
	private int cnt = 0;
	private int cnt0 = 0;
	private int cnt1 = 0;
	// A new Toucher takes no samples from a two-finger gesture that began before it.
	private boolean lifted = false;
	
	public void zeroCnt(){
		positiveCnt = 0;
		negativeCnt = 0;
	}
	
	public void update(){
		if(Gdx.input.isTouched()){
			// Each touched frame with vertical movement extends the run in that direction, and a
			// touched frame without vertical movement resets both runs.
			if(Gdx.input.getDeltaY() > 0)
				positiveCnt++;
			else if(Gdx.input.getDeltaY() < 0)
				negativeCnt++;
			else zeroCnt();
		}
	}
	
	public int getCnt(){
		return Math.max(negativeCnt, positiveCnt);
	}
	
	public int getCoeff(){
		return (negativeCnt > positiveCnt)? -1 : 1;
	}
	
	public void updateDoubleClick(){
		if(Gdx.input.justTouched() ){
			pos[cnt] = new Vector2(-17f, -17f);
			pos[cnt].set(Gdx.input.getX(), Gdx.input.getY());
			currTime[cnt] = System.currentTimeMillis();
			cnt++; cnt %= 1000;
		}
	}
	
	public boolean isDoubleClick(){
		// The two latest taps count when under 500 ms and 40 pixels apart, e.g. taps at 1000 and
		// 1300 ms that are 10 px apart.
		return cnt < 2 ? false : (currTime[cnt-1] - currTime[cnt-2] < 500) && (Math.abs( pos[cnt-1].dst(pos[cnt-2])) < 40);
	}
	
	public void clearDoubleClick(){
		if(cnt < 2) return;
		// These times differ by far more than 500 ms, so the same pair cannot report a double
		// click again.
		currTime[cnt-1] = 123456;
		currTime[cnt-2] = 1;
	}
	
	public void updateDuo(){
		// Positions are recorded only while exactly two fingers are down, once the second finger
		// has been up since this Toucher was made.
		if(!Gdx.input.isTouched(1)) lifted = true;
		if(lifted && isDuo()){
			if(Gdx.input.isTouched(0)){
				pos0[cnt0] = new Vector2(-17f, -17f);
				pos0[cnt0].set(Gdx.input.getX(0), Gdx.input.getY(0));
				cnt0++; 
				cnt0 %= 1000;
			}			
			if(Gdx.input.isTouched(1)){
				pos1[cnt1] = new Vector2(-17f, -17f);
				pos1[cnt1].set(Gdx.input.getX(1), Gdx.input.getY(1));
				cnt1++;
				cnt1 %= 1000;
			}
		}		
	}
	
	public boolean isDuo(){
		return Gdx.input.isTouched(0) && Gdx.input.isTouched(1) && !Gdx.input.isTouched(2);				
	}
	
	public boolean isTriple(){
		return Gdx.input.isTouched(0) && Gdx.input.isTouched(1) && Gdx.input.isTouched(2) && !Gdx.input.isTouched(3);
	}
	
	public boolean isFour(){
		return Gdx.input.isTouched(0) && Gdx.input.isTouched(1) && Gdx.input.isTouched(2) && Gdx.input.isTouched(3) &&
				!Gdx.input.isTouched(4);
	}
	
	public boolean isFive(){
		return Gdx.input.isTouched(0) && Gdx.input.isTouched(1) && Gdx.input.isTouched(2) && Gdx.input.isTouched(3) &&
				Gdx.input.isTouched(4) && !Gdx.input.isTouched(5); 
	}
	
	public int defineDuo(){
		// Needs three samples per finger; newest-to-oldest distances 150, 120, 100 give -1, and
		// 100, 120, 150 give 1.
		if(cnt0 < 3 || cnt1 < 3) return 0;
		float d0 = pos0[cnt0-1].dst(pos1[cnt1-1]);		
		float d1 = pos0[cnt0-2].dst(pos1[cnt1-2]);
		float d2 = pos0[cnt0-3].dst(pos1[cnt1-3]);
		if(d0 > d1 && d1 > d2) return -1; // from each other
		if(d0 < d1 && d1 < d2) return 1; // toward each other
		return 0; 
	}
}
