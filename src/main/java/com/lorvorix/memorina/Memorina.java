package com.lorvorix.memorina;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Memory game: board holds the image id of each cell and show holds what is drawn, where -17 is a
 * face-down card, -100 is an empty or matched cell and any other value is the image id.
 */
public class Memorina extends ApplicationAdapter {
	private SpriteBatch batch;
	private TextureRegion closedImg;
	private TextureRegion[] cardImgs;
	private OrthographicCamera camera;
	private int openCnt;
	private Coord[] opened;
	private int[][] board;
	private int[][] show; 
	private boolean wereSimilar;
	private Sound wand;
	private Sound victorySnd;
	private float frameTime;
	
	public class Coord {
		int x;
		int y;
		
		public Coord(int x, int y) {
			this.x = x;
			this.y = y;
		}
		
		public Coord() {
			this.x = 0;
			this.y = 0;
		}
	}
	
	private boolean[] isImgFree;
	private final int NUM = 32; //number of images
	private int row = 4;
	private int col = 6;	
	private int SIZE = 128; //cell size in pixels
	private int paddingX;
	private int remainUnopened;
	
	@Override
	public void create () {		
		row = 4;
		initialize();
	}
	
	private void initialize(){
		toucher = new Toucher();
		isImgFree = new boolean[NUM];
		initImgVector();
		wereSimilar = false; 
		openCnt = 0; // this count open two neighbours		
		detectDimensions();		
		frameTime = 0; //stage timer
				
		camera = new OrthographicCamera();
		// With y pointing down, the touch coordinates used in getXY match the drawing coordinates.
		camera.setToOrtho(true, Gdx.graphics.getWidth(), Gdx.graphics.getHeight() ); //that (true) defines y-axes direction from top to down. This is see comfortable for having pixels-like process
		batch = new SpriteBatch();		
		
		//numerate all cards (except card-back) and fill them by "cards_name".png
		cardImgs = new TextureRegion[NUM];
		for(int i = 0; i < NUM; i++){
			cardImgs[i] = new TextureRegion(new Texture(Gdx.files.internal("a"+i+".png") ));
			cardImgs[i].flip(false, true); // that (true) also transforms y-axes direction from down to top
		}
		
		//load back image
		closedImg = new TextureRegion(new Texture(Gdx.files.internal("b0.png") ));
		closedImg.flip(false, true); // that (true) also transforms y-axes direction from down to top
		
		opened = new Coord[2];
		opened[0] = new Coord(); 
		opened[1] = new Coord();		
		
		//each element {i, j} of board contains image id; -100 once its pair is matched
		board = new int[row][col];
		show = new int[row][col];		
		for(int y = 0; y < row; ++y)
			for(int x = 0; x < col; ++x)
				show[y][x] = -17; // here value < 0 because pass to closed
		
		generateBoard();
		
		wand = Gdx.audio.newSound(Gdx.files.internal("wand.mp3"));
		
		//here the scene Show pictures starts
		frameTime = 0;
		gameStage = SHOW_PICTURES;
		
		initVictoryFlag = false;				
		victoryImg = new TextureRegion( new Texture(Gdx.files.internal("w0.png") ));
		
		victorySnd = Gdx.audio.newSound(Gdx.files.internal("v0.mp3"));		
		gestureImg = new TextureRegion( new Texture(Gdx.files.internal("gesture.png")));
		gestureImg.flip(false, true);
	}
	
	private void initImgVector(){
		for(int i = 0; i < NUM; i++)
			isImgFree[i] = true;
	}
	
	private void disposeAll(){
		batch.dispose();		
		closedImg.getTexture().dispose();
		for(int i = 0; i < cardImgs.length; i++){
			cardImgs[i].getTexture().dispose();
		}
		
		wand.dispose();
		victorySnd.dispose();
		victoryImg.getTexture().dispose();
		gestureImg.getTexture().dispose();		
	}
	
	/**
	 * Tries NUM-2 random picks, then falls back to a scan. Returns -17 once every image is taken,
	 * and generateBoard then resets the pool so ids repeat.
	 */
	private int getFreeImg(){
		int i, newInt;
		// try random picks first
		for(i = 0; i < NUM-2; i++){
			newInt = newInt(NUM);
			if(isImgFree[newInt]){
				isImgFree[newInt] = false;				
				return newInt;
			}
		}
		// then fall back to a linear scan
		for(i = 0; i < NUM; i++){
			if(isImgFree[i]){
				isImgFree[i] = false;
				return i;
			}
		}
		return -17;
	}
	
	//place each image pair on random free cells
	private void generateBoard(){
	    // -100 marks a cell as empty for findFreeXY, and each placement overwrites it.
	    for(int y = 0; y < row; y++)
			for(int x = 0; x < col; x++)
				board[y][x] = show[y][x] = -100;
	    // row starts at 4, moves in steps of 2 and is clamped to 2..20, so it stays even. row*col
	    // is then even and n pairs fill every cell, for example 4x6 gives 12 pairs.
	    int tmpId = 0, n = row * col / 2;
	    Coord tmp;
	    for(int i = 0; i < n; i++){
	    	tmp = findFreeXY();
	    	tmpId = getFreeImg();
	    	if(tmpId == -17){
				initImgVector();
				tmpId = getFreeImg();
	    	}
	    	board[tmp.y][tmp.x] = tmpId;	    		    	
	    	tmp = findFreeXY();
	    	board[tmp.y][tmp.x] = tmpId;
	    }
	}
	
	private Coord findFreeXY(){
		for(int i = 0; i < NUM-2; i++){			
			int x = newInt(col);
			int y = newInt(row);
			if(board[y][x] == -100)
				return new Coord(x, y);			
		}
		for(int y = 0; y < row; y++)
			for(int x = 0; x < col; x++)
				if(board[y][x] == -100)
					return new Coord(x, y);
		// Only reached when no cell is -100.
		return new Coord(-17, -17);
	}
	
	private int newInt(int range) {
		// Math.random() is below 1, so the result lies in 0..range-1.
		return (int)(Math.random()*range);
	}
	
	private void closeAll(){
		for(int y = 0; y < row; y++)
			for(int x = 0; x < col; x++)
				closeXY(new Coord(x,y));
		
	}
	
	private void openAll(){
		for(int y = 0; y < row; y++)
			for(int x = 0; x < col; x++)
				show[y][x] = board[y][x];
		
	}
	private void openXY(Coord coord){
		show[coord.y][coord.x] = board[coord.y][coord.x];		
	}
	
	private void closeXY(Coord coord){
		// A matched pair stays removed and is never turned face down.
		if(board[coord.y][coord.x] != -100)
			show[coord.y][coord.x] = -17;
	}
	
	private Toucher toucher;
	
	@Override
	public void render () {
		toucher.update();
		toucher.updateDuo();
		int duo = toucher.defineDuo();
		// A two-finger spread adds two rows and a pinch removes two. Either one rebuilds the whole
		// game.
		if(duo == -1){ // move out, increase 
			row += 2;
			newGame();
		}else if(duo == 1){ // move in, decrease
			row -= 2;
			newGame();
		}else {
			// Touching with five fingers replays the 3-second preview of an unfinished board.
			if(toucher.isFive() && !isFinished()){
				frameTime = 0;
				gameStage = SHOW_PICTURES;
			}
			detectStage();
			actOnStage();
		}
	}
	
	private void actOnStage() {
		switch(gameStage) {
			case SHOW_PICTURES: 
				openAll();
				gamePlay();
				break;
			case GAME_PLAY: 
				gamePlay(); 
				break;
			case VICTORY_SCREEN: 
				prepareVictory();
				victoryScreen();
				break;
		}
	}
	
	private void detectStage() {
		frameTime += Gdx.graphics.getDeltaTime();
		int prevStage = gameStage;
		// The preview and the victory screen each last 3 seconds. During play frameTime is reset
		// every frame, so the victory timer starts at the switch.
		if(gameStage == SHOW_PICTURES && frameTime < 3f) {
			gameStage = SHOW_PICTURES;
			
		}else if(!isFinished()){
			gameStage = GAME_PLAY;
			frameTime = 0;
		}else if(frameTime < 3f) {
				gameStage = VICTORY_SCREEN;			
		}else {
			gameStage = SHOW_PICTURES;
		}
		//from game to victory
		if(prevStage == GAME_PLAY && gameStage == VICTORY_SCREEN){
			frameTime = 0; //restart timing
		}
		//from show pictures to game
		if(prevStage == SHOW_PICTURES && gameStage == GAME_PLAY)
			closeAll();
		//from victory to new game
		if(prevStage == VICTORY_SCREEN && gameStage == SHOW_PICTURES)
			newGame();
	}

	private void newGame() {
		//set sizes into limits
		if(row < 2) row = 2;			
		if(row > 20) row = 20;
		
		// initialize reloads every texture and sound, so the old ones are released first.
		disposeAll();
		initialize();
		
		frameTime = 0f;
		gameStage = SHOW_PICTURES;
	}

	private TextureRegion victoryImg;
	private boolean initVictoryFlag; 
		
	private TextureRegion gestureImg;
	private void prepareVictory() {
		// initVictoryFlag is cleared by initialize, so this runs once per game and picks one of
		// v0..v4.mp3.
		if(!initVictoryFlag){
			initVictoryFlag = true;
			gestureCnt++;
			victoryImg.getTexture().dispose();
			victoryImg = new TextureRegion( new Texture(Gdx.files.internal("w0.png") ));
			victoryImg.flip(false, true);
			heightGesture = Gdx.graphics.getHeight();
			// Keeps the aspect ratio at full screen height, for example a 512x1024 texture on a
			// 720 px screen gives a width of 360.
			widthGesture = gestureImg.getTexture().getWidth() * heightGesture / gestureImg.getTexture().getHeight();
			victorySnd.dispose();
			victorySnd = Gdx.audio.newSound(Gdx.files.internal("v" + newInt(5) +".mp3"));
			victorySnd.play();
			gestureRandom = Math.random();
		}		
	}

	private void victoryScreen() {		
		batch.begin();
		batch.draw(victoryImg, 0,0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		if(gestureCnt <= 4 || gestureRandom <= 0.25){
			batch.draw(gestureImg, (Gdx.graphics.getWidth() - widthGesture)/2, (Gdx.graphics.getHeight() - heightGesture)/2, 
				widthGesture, heightGesture);
		}
		batch.end();		
	}

	private void gamePlay() {
		if(Gdx.input.justTouched()){
			posTouch = getXY(Gdx.input.getX() - paddingX, Gdx.input.getY());
			// A touch beside the grid or on a removed cell ends the frame before anything is drawn.
			if(Gdx.input.getX() < paddingX || posTouch.x >= col || posTouch.y >= row || show[posTouch.y][posTouch.x] == -100) 
				return;
		}
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		camera.update();
		camera.setToOrtho(true, Gdx.graphics.getWidth(), Gdx.graphics.getHeight() );
		batch.setProjectionMatrix(camera.combined);		
		batch.begin();		
		
		// justTouched is checked again because posTouch only changes on a new touch.
		if( Gdx.input.justTouched() && gameStage == GAME_PLAY && show[posTouch.y][posTouch.x] != -100){ // close for 1st and 3rd cases. But not always we have to close: see next	if
			// The third touch starts a new pair and first turns the previous pair face down,
			// unless that pair matched.
			if(openCnt >= 2){
				openCnt = 0;
				if(!wereSimilar){
					closeXY(opened[0]);
					closeXY(opened[1]);
				}
			}
			
			opened[openCnt%2] = posTouch;					
			openXY(posTouch);
			openCnt++;
			
			if(openCnt >= 2){
				wereSimilar = checkSimilar();
				if(wereSimilar) remainUnopened--;
			}	
		}
		
		display();		
		
		batch.end();
	}
		
	private boolean checkSimilar(){
		boolean similar = true; //here similar means just exactly not the same
		
		int x0 = opened[0].x, y0 = opened[0].y;
		int x1 = opened[1].x, y1 = opened[1].y;
		// Touching the same cell twice is not a match. On a match both cells become -100 in board
		// and show.
		if(board[y0][x0] == board[y1][x1] && board[y0][x0] != -17 && board[y0][x0] != -100 && !(y0 == y1 && x0 == x1) ){
			board[y0][x0] = -100;
			board[y1][x1] = -100;
			show[y0][x0] = -100;
			show[y1][x1] = -100;
			wand.play();
			
			//here similar slightly change its sense from not-the-same to real-similar!
		}else{
			similar = false;
		}
		return similar;
	}
	
	private Coord getXY(int x, int y){
		// Integer division gives the cell index, for example x=300 with SIZE=128 gives column 2.
		return new Coord(x/SIZE, y/SIZE);
	}
	
	private void display(){
		for(int y = 0; y < row; y++)
			for(int x = 0; x < col; x++){
				if(show[y][x] == -17)
					batch.draw(closedImg, paddingX + SIZE*x, SIZE*y, SIZE, SIZE);
				else if(show[y][x] != -100)
					batch.draw(cardImgs[board[y][x]], paddingX + SIZE*x, SIZE*y, SIZE, SIZE);
			}
	}
	
	private boolean isFinished(){
		return remainUnopened <= 0;
	}
	
	private void detectDimensions(){
		float ratio = (float)(Gdx.graphics.getWidth())/Gdx.graphics.getHeight(); // ration aspect, here width/height
		// col follows the aspect ratio. For 1920x1080 with row 4 this gives col 7, 14 pairs, SIZE
		// 270 and paddingX 15.
		col = (int)(row*ratio); 
		remainUnopened = col*row/2;
		SIZE = Gdx.graphics.getHeight()/row; //fit height
		paddingX = (Gdx.graphics.getWidth() - SIZE*col)/2;
	}
	
	private Coord posTouch = new Coord();
	private final int SHOW_PICTURES = 0;
	private final int GAME_PLAY = 1;
	private final int VICTORY_SCREEN = 2;
	private int gameStage = SHOW_PICTURES;
	
	@Override
	public void resize(int width, int height) {
		camera.setToOrtho(true, width, height);		
	}
	
	@Override
	public void dispose() {
		disposeAll();
	}
	
	private int widthGesture = 1;
	private int heightGesture = 1;
	private int gestureCnt=0;
	private double gestureRandom = 0;
	
}
