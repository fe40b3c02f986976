/*
 * Runs a falling-block colour-mixing puzzle for MIDP as one screen state machine. The host calls
 * paintScreen each frame with its Graphics. paintScreen dispatches on screenState to a paint or
 * update method that both draws and reads input. Screen changes go through exitScreen(old), a new
 * screenState and enterScreen(new), which load or drop images and reset counters and key flags.
 * Key events land in a 128-entry flag array through pressKey and releaseKey, and releases are
 * cleared at the end of each frame. In play, paintPlayField drives a 13-by-6 grid of cells through
 * rising, gravity, matching, cursor swaps and mixes, the clock and the end of round, and results
 * go to three static score tables.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fields are package-visible, and SaveMenu is built with this object. host is never assigned in
 * this class, so its owner must set host before the first paintScreen. updateInit, the music calls
 * and the name form all go through it.
 */
public final class MixEmGame{
boolean paused = false;
/**
 * Index of the current screen. paintScreen dispatches on it, and only the values 0, 2–8 and 10–17
 * have handlers. Change it only between exitScreen(old) and enterScreen(new), so each screen's
 * leave and entry actions run.
 */
int screenState; 
/**
 * Per-screen frame counter, reset by enterScreen and by most key actions. Menus compare it with
 * small thresholds (2 to 10) so one key isn't acted on in back-to-back frames. The intro, the
 * tutorial and the cursor also use it as a timer.
 */
int tick;
/**
 * Highlighted menu row. Its range depends on the screen: 0..6 on the main menu, 0..3 in options,
 * 1..4 in the new-game menu and 0..1 on the reset prompt.
 */
int selection;
/**
 * Help page passed to helpScreen.drawHelp; paintScrollScreen keeps it in 0..10.
 */
int scrollPos;
int width;
int height;
int halfWidth;
int halfHeight;
/**
 * Blue channel of the pulsing banner text; drawBanner steps it by 32 each call.
 */
int colorPhase;
/**
 * 1 plays music through host.music and 0 keeps quiet. Most music calls test it first, and
 * paintOptions toggles it.
 */
int soundOn;
/**
 * One flag per key code: 1 while held, -1 in the frame it is released, 0 when idle. Codes must lie
 * in 0..127.
 */
private int[] keyStates;
protected GameScreen host;
protected Graphics graphics;
HelpScreen helpScreen;
Image titleImage;
Image copyrightImage;
/**
 * Whole seconds counted by updateCountdown before a round. Play starts once it passes 4.
 */
int countdown;
/**
 * Wall-clock time of the last whole-second step. The countdown, both play clocks and the
 * high-score screen's ten-second wait all share it.
 */
long lastTickMillis;
int seconds;
int minutes;
int hours;
int score;
int cursorX;
int cursorY;
int pendingBonus;
/**
 * Pixel depth of the depth-clear goal line. It starts at 250 + depthLevel * blockSize and rises by
 * blockSize with every row shift.
 */
int stackTop;
/**
 * Cell under the left half of the two-cell cursor, recomputed each frame from cursorX and cursorY.
 * nextCursorIndex is the cell to its right.
 */
int cursorIndex;
int nextCursorIndex;
/**
 * Scratch colours used while swapping or mixing the two cursor cells.
 */
int swapTemp;
int swapTemp2;
/**
 * Colour under test in the match loop. Only 4, 5 and 6 are tried.
 */
int matchColor;
/**
 * Combo multiplier. Every match raises it, every finished cell scores 30 times it, and it falls
 * back to 1 after 40 frames without a match.
 */
int multiplier;
/**
 * Cycles 0..20 to alternate the two cursor sprites.
 */
int blinkTimer;
/**
 * Frames counted toward the next one-pixel rise of the stack.
 */
int dropTimer;
/**
 * Rise delay before the per-level cut. It is 100 normally, and 0 while the stack is low or the
 * player holds down on the bottom row.
 */
int dropDelay;
/**
 * While above 0 the stack stops rising and the stop sprite shows. It is capped at 320 and drained
 * by two each frame.
 */
int bonusTimer;
/**
 * Becomes 1 when scrollOffset passes blockSize. updatePlayField then moves every row up by one,
 * and matching and clear animations skip work while it is set.
 */
int shiftPending;
/**
 * Speed level. It is raised from score and capped at 20, and each level cuts the rise interval by
 * one frame.
 */
int level;
/**
 * Centre point used to place the countdown and end-of-round images.
 */
int boardX;
int boardY;
/**
 * Screen position of cell 0's corner. updateBoard adds a shake to originX for one frame and then
 * restores it.
 */
int originX;
int originY;
/**
 * Screen y of the depth ruler's 0 label. It moves up by blockSize with each row shift.
 */
int scrollY;
/**
 * 1 once the depth goal is reached. It makes the end overlay show the clear image and score
 * instead of game over.
 */
int cleared;
/**
 * Depth slider setting, 0..40. It is shown to the player as depthLevel + 10 and sets where
 * stackTop starts.
 */
int depthLevel;     
/**
 * Score / speedInterval must exceed this before level rises. Every start method sets it to 1.
 */
int startLevel;	  
int gameMode; //1=endless, 2=time attack, 3=depth clear
int playState; //0=countdown, 1-3=running (same as gameMode), 5=game over
/**
 * 1 while a round is live. It gates updatePlayField, updateCursor and the depth marker.
 */
int timerRunning;	
int lastAux;
int cursorMode;
int speedLevel;	
/**
 * Frames left on the end-of-round overlay before the play screen is left. In depth mode it also
 * enables the ruler while above 0.
 */
int endFrames;  
/**
 * Frames left on the Speed Up banner.
 */
int speedUpFrames;  
/**
 * Pixels the whole stack has risen since the last row shift. It is subtracted from every cell's y
 * when drawing.
 */
int scrollOffset;
int spareCounter;
/**
 * Cell size in pixels. Cursor limits, the index formula and the shift step all multiply or divide
 * by it.
 */
int blockSize;
/**
 * Top y of the current menu's items, recomputed at the start of each menu paint.
 */
int menuY; 
/**
 * First cell index of the row under stackTop, used by the depth-clear test.
 */
int columnIndex;
/**
 * Frames since the last match. Past 40, multiplier returns to 1.
 */
int comboTimer; 
/**
 * Number shown in the popup as bonusPoints x multiplier. Actual scoring uses 30 * multiplier per
 * cleared cell.
 */
int bonusPoints;
int bonusX;
int bonusY;
int spareFlag;
int spareValue;
int animFrame;
int difficulty;
/**
 * Points per level step: 2000, 1200 or 600 for the three difficulties. A smaller value makes
 * level, and so the rise speed, climb sooner.
 */
int speedInterval;
ImageSprite[] tutorialSprites;
int tutorialTimer;
int tutorialSlot1;
int tutorialSlot2;
ImageSprite[] menuSprites;
ImageSprite[] gameSprites;
/**
 * Board of 78 cells, 13 rows of 6, indexed as column + row * 6. Any colour in row 0 ends the
 * round, and row 12 (cells 72..77) is the incoming row.
 */
GridCursor[] cells;
/**
 * Mode picked in the new-game menu: 0 depth clear, 1 time attack, 2 endless. It picks the score
 * table, the name form's table and the music.
 */
int chosenMode;
int messageX;
int messageY;
int messageTimer;
int messageActive;
String messageText;
int particleIndex;
/**
 * Pool of 60 effect particles. Spawn methods take slots in turn through particleIndex, so when
 * more than 60 are live the oldest is overwritten.
 */
Particle[] particles;
int tutorialStep;
/**
 * Frames of extra board shake after a bomb swap.
 */
int shakeTimer;
SaveMenu saveStore;
Random random;
/**
 * The three score tables are static, so every instance shares them. paintSplash seeds defaults
 * when the depth table's row-1 key reads -1.
 */
static RecordTable depthScores = new RecordTable("Depth", 5, 4);
static RecordTable endlessScores = new RecordTable("Endless", 5, 4);
static RecordTable timeScores = new RecordTable("Time", 5, 4);
NameEntryForm nameEntry;
/**
 * Table shown by paintHighScoreTables: 0 depth, 1 endless, 2 time.
 */
int mode;

/**
 * Sets defaults, then builds the cell and particle pools once; every round reuses them and only
 * the exit path drops them. It starts at screen 0, whose entry case does nothing else, since host
 * hasn't been assigned here.
 */
public MixEmGame(){
    paused = false;
    tutorialTimer = 0;
    speedInterval = 0;
    tutorialSlot1 = 0;
    tutorialSlot2 = 1;
    tutorialStep = 0;
    shakeTimer = 0;
    multiplier = 1;
    dropDelay = 100;
    bonusTimer = 0;
    particleIndex = 0;
    colorPhase = 0;
    soundOn = 1;
    selection = 0;
    tick = 0;
    nameEntry = null;
    mode = 1;
    keyStates = new int[128];
    titleImage = null;
    level = 0;
    random = new Random(System.currentTimeMillis());
    helpScreen = new HelpScreen();
    scrollPos = 1;
    // saveStore is built and reset before the defaults below. loadOptions runs last, so whatever
    // it sets isn't replaced by a later default.
    saveStore = new SaveMenu(this);
    saveStore.reset();
    // blockSize must be set before createCells and anything that multiplies by it.
    initConstants();
    difficulty = 0;
    // Difficulty 0 pairs with the 2000-point level step, the same pairing paintOptions uses.
    speedInterval = 2000;
    createCells();
    createParticles();
    screenState = 0;
    enterScreen(screenState);
    saveStore.loadOptions();
}
  

/**
 * Entry actions for screen e. The shared reset of tick, selection and every key flag means a
 * release that caused the change isn't seen again by the new screen, even later in the same frame.
 */
public final void enterScreen(int e){
    tick = 0;
    selection = 0;
    clearKeys();
    switch (e){
    case 0: 
        break;
    case 2: 
        // A failed load is swallowed and leaves titleImage as it was.
        try{
            titleImage = Image.createImage("/BGLogo.PNG");
        }catch (IOException ioexception){}
        break;
    case 3: 
    	// The intro starts track 1, which plays through the menus.
    	if(soundOn == 1)
            host.music.playTrack(1);
        try{
            titleImage = Image.createImage("/Title.PNG");
        }catch (IOException ioexception){}
        try{
            copyrightImage = Image.createImage("/copy.png");
        }catch (IOException ioexception1){}
        break;
    case 4: 
        selection = 0;
        break;
    case 5: 
        break;
    case 6: 
        scrollPos = 0;
        break;
    case 7: 
        // New-game rows start at 1, so selection is set after the shared reset to 0.
        selection = 1;
        break;
    case 8: 
    	// Stops menu music and loads the play sprites. gameMode must already be set by a start
    	// method or loadGame, since loadGameSprites picks backgrounds by it.
    	if(soundOn != 0)
    		host.music.stopTrack(99);
    	tick = 0;
    	loadGameSprites();
        break;
    case 10: 
        break;
    case 11: 
        // On entry depthLevel is kept only within 0..20; anything else starts the slider at 0.
        if(depthLevel < 0 || depthLevel > 20)
        	depthLevel = 0;
        break;
    case 12: 
        try{
            titleImage = Image.createImage("/Title.PNG");
        }catch (IOException ioexception2){}
        loadMenuSprites();
        break;
    case 13: 
    	break;
    case 14: 
        selection = 0;
        mode = 0;
        break;
    case 15: 
    	// Builds the name form for chosenMode's table with the final score. For any other
    	// chosenMode, nameEntry is left as it was.
    	if(chosenMode == 0)
    		nameEntry = new NameEntryForm(depthScores, score, host.display, host);
    	else
    	if(chosenMode == 1)
    		nameEntry = new NameEntryForm(timeScores, score, host.display, host);
    	else
    	if(chosenMode == 2)
    		nameEntry = new NameEntryForm(endlessScores, score, host.display, host);
        break;
    case 16: 
    	tutorialStep = 0;
    	tutorialSlot1 = 0;
    	tutorialSlot2 = 1;
    	tutorialTimer = 0;
    	loadTutorialSprites();
    	selection = 0;
    	break;
    case 17: 
        // seconds restarts the ten-second display timer. Game sprites are loaded again for the
        // background, curtain and stars this screen draws.
        seconds = 0;
        tick = 0;
        loadGameSprites();
        try{
            titleImage = Image.createImage("/game/high_score.png");
        }catch (IOException ioexception3){}
        if (soundOn == 1){
            host.music.stopTrack(99);
            host.music.playTrack(6);
        }
        break;
    }
}

/**
 * Per-frame entry point. It stores g for every draw helper, lets the music object check its
 * timeout, runs the current screen, and then turns this frame's releases into idle flags.
 */
public final void paintScreen(Graphics g){
    graphics = g;
    if (soundOn == 1)
        host.music.checkTimeout(screenState);
    switch (screenState)
    {
    case 0: 
        updateInit();
        break;
    case 2: 
        paintSplash();
        break;
    case 3: 
        paintIntro();
        break;
    case 4: 
        paintMainMenu();
        break;
    case 5: 
        paintOptions();
        break;
    case 6: 
        paintScrollScreen();
        break;
    case 7: 
        paintNewGameMenu();
        break;
    case 8: 
        updateGameScreen();
        break;
    case 10: 
        paintResetConfirm();
        break;
    case 11: 
        paintClearDepth();
        break;
    case 12: 
        paintSurviveHelp();
        break;
    case 13: 
        paintEndlessHelp();
        break;
    case 14: 
        paintHighScoreTables();
        break;
    case 15: 
    	updateResult();
        break;
    case 16: 
    	updateTutorial();
        break;
    case 17: 
        paintNewHighScore();
        break;
    }
    // Must stay last: screen code reads releases during the frame, and clearing them earlier would
    // hide them.
    clearReleasedKeys();
}

/**
 * Leave actions for screen e, mostly dropping images and counters. Leaving the intro loads the
 * menu sprites the main menu draws next.
 */
public final void exitScreen(int e){
    switch (e){
    case 0: 
        break;
    case 2: 
        titleImage = null;
        tick = 0;
        break;
    case 3: 
        copyrightImage = null;
        titleImage = null;
        loadMenuSprites();
        break;
    case 4: 
        selection = 0;
        tick = 0;
        break;
    case 5: 
        selection = 0;
        tick = 0;
        break;
    case 6: 
        break;
    case 7: 
        selection = 0;
        tick = 0;
        break;
    case 8: 
        break;
    case 10: 
        selection = 0;
        tick = 0;
        break;
    case 11: 
        break;
    case 12: 
        break;
    case 13: 
    	break;
    case 14: 
        selection = 0;
        tick = 0;
        break;
    case 15: 
    	nameEntry = null;
        break;
    case 16: 
    	selection = 0;
    	unloadTutorialSprites();
    	tick = 0;
        break;
    case 17: 
        // Drops the high-score art and all game sprites. updateResult reloads the menu sprites
        // after the name form.
        titleImage = null;
        unloadGameSprites();
        break;
    }
}

/**
 * Screen 0 lasts one frame. It caches the canvas size and its halves (>> 1 divides by two), which
 * needs host, then moves to the splash.
 */
public final void updateInit(){
    height = host.getHeight();
    halfHeight = host.getHeight() >> 1;
    width = host.getWidth();
    halfWidth = host.getWidth() >> 1;
    exitScreen(screenState);
    screenState = 2;
    enterScreen(screenState);
}

public final void paintSplash(){
    // Centres the logo; anchor 0x14 is TOP|LEFT in MIDP Graphics, so (x, y) is the image's
    // top-left corner.
    graphics.drawImage(titleImage, halfWidth - (titleImage.getWidth() >> 1), halfHeight - (titleImage.getHeight() >> 1), 0x14);
    // The check repeats every splash frame, and defaults are inserted whenever row 1 of the depth
    // table reads -1.
    if(depthScores.getKey(1) == -1)
    	loadScoreDefaults();
    tick++;
    // The splash shows for 121 frames.
    if (tick > 120){
        exitScreen(screenState);
        screenState = 3;
        enterScreen(screenState);
    }
}

/**
 * After 20 frames tick advances twice per frame, so the intro leaves by itself after about 20 +
 * 290 = 310 frames. Any key release leaves sooner; 999 scans every code.
 */
public final void paintIntro(){
    graphics.setColor(0, 0, 0);
    graphics.fillRect(0, 0, width, height);
    graphics.drawImage(titleImage, 0, 0, 0x14);
    graphics.drawImage(copyrightImage, halfWidth - 71, height - 15, 0x14);
    tick++;
    if (tick > 20){
        drawBanner("Press Any Key", 1);
        tick++;
        if (tick > 600 || isReleased(999)){
            exitScreen(screenState);
            screenState = 4;
            enterScreen(screenState);
        }
    }
}

/**
 * Draws seven items 17 px apart and moves the highlight, skipping Load Game when saveStore has no
 * save. Navigation waits for tick > 2 and confirming for tick > 3, and each action sets tick back
 * to 0.
 */
public final void paintMainMenu(){
    // menuY is recomputed every frame, so the decrement below never builds up.
    menuY = halfHeight - 37;
    graphics.drawImage(titleImage, 0, 0, 0x14);
    menuSprites[3].draw(0x14, 65, graphics);	
    paintSelectLabel();
    // Highlight bar y follows selection: (menuY - 4) + 17 per row.
    menuSprites[1].draw(34, (menuY - 4) + selection * 17, graphics);  
    menuY--;   
    drawMenuItem(0, "New Game", menuY);
    // Code 99 never equals selection, so the disabled item is drawn red and never highlighted.
    if(!saveStore.hasSaveData())
    	drawMenuItem(99, "Load Game", menuY + 17);
    else
    	drawMenuItem(1, "Load Game", menuY + 17);
    drawMenuItem(2, "HighScores", menuY + 34);
    drawMenuItem(3, "Settings", menuY + 51);
    drawMenuItem(4, "About", menuY + 68);
    drawMenuItem(5, "Tutorial", menuY + 85);
    drawMenuItem(6, "Exit", menuY + 102);
    tick++;
    if (tick > 2)
    {
        if (isReleased(Canvas.DOWN) || isReleased(Canvas.KEY_NUM8))
        {
            selection++;
            if (selection > 6)
                selection = 0;
            // Skipping row 1 without a save: down from 0 lands on 2, and up from 2 lands on 0.
            if(selection == 1 && !saveStore.hasSaveData())//load game
            	selection = 2;
            tick = 0;
        }
        else
        if (isReleased(Canvas.UP) || isReleased(Canvas.KEY_NUM2))
        {
            selection--;
            if (selection < 0){
                selection = 6;
            }
            if(selection == 1 && !saveStore.hasSaveData())//load game
            	selection = 0;
            tick = 0;
        }
    }
    if (tick > 3 && (isReleased(Canvas.KEY_NUM5) || isReleased(Canvas.FIRE) || isReleased(121)))
    {
        tick = 0;
        switch (selection){
        default:
            break;
        case 0:
            exitScreen(screenState);
            screenState = 7;
            enterScreen(screenState);
            break;

        case 1:
        	if (soundOn == 1)
        		host.music.stopTrack(99);
        	// loadGame runs before enterScreen(8), which loads sprites according to gameMode. Mode
        	// music starts afterwards.
        	saveStore.loadGame();
            exitScreen(screenState);
            screenState = 8;
            enterScreen(screenState);
            host.music.tickCount = 999;
            playModeMusic();
            break;
        case 2:
            exitScreen(screenState);
            screenState = 14;
            enterScreen(screenState);
            break;
        case 3:
            exitScreen(screenState);
            screenState = 5;
            enterScreen(screenState);
            break;
        case 4:
            exitScreen(screenState);
            screenState = 6;
            enterScreen(screenState);
            break;
        case 5:
            exitScreen(screenState);
            screenState = 16;
            enterScreen(screenState);
            break;
        case 6:
        	if(soundOn == 1)
    			host.music.stopTrack(99);
	        exitScreen(screenState);
	        // Frees menu sprites, particles and cells before asking the MIDlet to close.
	        unloadMenuSprites();
	        clearParticles();
	        clearCells();
	        host.midlet.destroyApp(false);
            break;
        }
    }
}

/**
 * Four rows: difficulty, sound, reset scores and back. Leaving through Back or code 120 saves
 * options first. Confirming takes effect at once without a tick threshold beyond the shared tick >
 * 2.
 */
public final void paintOptions(){
	menuY = halfHeight - 17;
    graphics.drawImage(titleImage, 0, 0, 0x14);
    menuSprites[3].draw(0x14, 65, graphics);
    paintSelectLabel();
    paintBackButton();
    menuSprites[1].draw(34, (menuY - 4) + selection * 17, graphics);  
    menuY--;   
   if(difficulty == 0)
		drawMenuItem(0, "Normal Level", menuY);
	else
	if(difficulty == 1)
		drawMenuItem(0, "Hard Level", menuY);
   	else
	drawMenuItem(0, "Insane Level", menuY);
    if(soundOn == 1)
    	drawMenuItem(1, "Music", menuY + 17);
    else
    	drawMenuItem(1, "No Audio", menuY + 17);
    drawMenuItem(2, "Reset Scores", menuY + 34);
    drawMenuItem(3, "Back", menuY + 51);
    tick++;
    if (tick > 2)
    {
        if (isReleased(Canvas.DOWN) || isReleased(Canvas.KEY_NUM8))
        {
        	selection++;
        	if (selection > 3)
        		selection = 0;
            tick = 0;
        }else
        if (isReleased(Canvas.UP) || isReleased(Canvas.KEY_NUM2))
        {
            selection--;
            if (selection < 0){
                 selection = 3;
            }
            tick = 0;
        }else 
        if(isReleased(Canvas.KEY_NUM5) || isReleased(Canvas.FIRE) || isReleased(121))
        {
        	tick = 0;
        	switch (selection){
	        default:
	                break;
	
	        case 0:

				// Difficulty cycles 0, 1, 2, 0. Example: at 600 points per step a score of 1800
				// gives 1800 / 600 = 3, so level climbs toward 3; at 2000 the same score gives 0
				// and level stays at 1.
				difficulty++;
				if(difficulty > 2)
					difficulty = 0;
				if(difficulty == 0)
					speedInterval = 2000;
				else
	    		if(difficulty == 1)
	    			speedInterval = 1200;
	    		if(difficulty == 2)
		    	speedInterval = 600;
	        	break;
	        	
	        case 1:
	        	// Sound toggles between 1 and 0. Turning it on restarts track 1 at once; turning
	        	// it off stops playback.
	        	soundOn++;
	        	if(soundOn > 1)
	        		soundOn = 0;		        			
	        	if(soundOn == 0)
	    			host.music.stopTrack(99);
	    		else
	    		if(soundOn == 1){
	    			host.music.stopTrack(99);
	    			host.music.playTrack(1);
	    		}
	        	break;
	        	
	        case 2:
	        	exitScreen(screenState);
		        screenState = 10;
		        enterScreen(screenState);
		        break;
	
		        case 3:
		        	saveStore.saveOptions();
		            exitScreen(screenState);
		            screenState = 4;
		            enterScreen(screenState);
		            break;
	
	        }
        	
        	// Returning here skips the code-120 branch in the frame a row was confirmed.
        	return;
        }else 
        if(isReleased(120))
        {
        	saveStore.saveOptions();
            exitScreen(screenState);
            screenState = 4;
            enterScreen(screenState);

        }
    }
}


/**
 * About screen. Up and down page the help text within 0..10. 5 or FIRE leaves only after tick
 * passes 10, code 120 at once.
 */
public final void paintScrollScreen(){
   tick++;
   graphics.setColor(0, 0, 32);
   graphics.fillRect(0, 0, width, height);
   paintBackButton();
   helpScreen.drawHelp(graphics, scrollPos);
    if (isReleased(Canvas.DOWN) || isReleased(Canvas.KEY_NUM8)){
        scrollPos++;
        if (scrollPos > 10){
        	scrollPos = 10;
        	return;
        }
    }else 
    if (isReleased(Canvas.UP) || isReleased(Canvas.KEY_NUM2)){
        scrollPos--;
        if (scrollPos < 0){
        	scrollPos = 0;
        	return;
        }
    }else
    if ((isReleased(Canvas.KEY_NUM5) || isReleased(Canvas.FIRE)) && tick > 10){
            exitScreen(screenState);
            screenState = 4;
            enterScreen(screenState);
        return;
    }else
    	if(isReleased(120)){
            exitScreen(screenState);
            screenState = 4;
            enterScreen(screenState);
    }
}

/**
 * Rows 1..4 wrap within that range (down from 4 gives 1, up from 1 gives 4). Each mode row opens
 * its help screen and records chosenMode and an unpaused state for the round that follows.
 */
public final void paintNewGameMenu(){
	menuY = halfHeight - 37;
    graphics.drawImage(titleImage, 0, 0, 0x14);
    menuSprites[3].draw(0x14, 65, graphics);	
    paintSelectLabel();
    paintBackButton();
    menuSprites[1].draw(34, (menuY - 4) + selection * 17, graphics);  
    menuY--;    
    drawMenuItem(1, "Depth Clear", menuY + 17);
    drawMenuItem(2, "Time Attack", menuY + 34);
    drawMenuItem(3, "Endless", menuY + 51);
    drawMenuItem(4, "Back", menuY + 68);
    tick++;
    if (tick > 5)
    {
        if (isReleased(Canvas.DOWN) || isReleased(Canvas.KEY_NUM8))
        {
            selection++;
            if (selection > 4)
                selection = 1;
            tick = 0;
            return;        
        }
        else
        if (isReleased(Canvas.UP) || isReleased(Canvas.KEY_NUM2))
        {
            selection--;
            if (selection < 1)
                selection = 4;
            tick = 0;
            return;
        }
        else
        if (tick > 5 && (isReleased(Canvas.KEY_NUM5) || isReleased(Canvas.FIRE) || isReleased(121)))
        {
            tick = 0;
            switch (selection)
            {
            default:
                break;

            case 1:
                exitScreen(screenState);
                screenState = 11;
                enterScreen(screenState);
                // paused and chosenMode are set after enterScreen, which doesn't read them for
                // these screens.
                paused = false;
                chosenMode = 0;
                break;

            case 2:
                exitScreen(screenState);
                screenState = 12;
                enterScreen(screenState);
                paused = false;
                chosenMode = 1;
                break;

            case 3:
                exitScreen(screenState);
                screenState = 13;
                enterScreen(screenState);
                paused = false;
                chosenMode = 2;
                break;

            case 4:
                exitScreen(screenState);
                screenState = 4;
                enterScreen(screenState);
                break;
            }
            
            return;
        }
        else
        if(isReleased(120)){
            exitScreen(screenState);
            screenState = 4;
            enterScreen(screenState);
        }
    }
}

/**
 * While paused, the save menu draws in place of the board, so no play logic runs. Code 121 pauses
 * only from the running branch.
 */
public final void updateGameScreen()
{
	int y  = 0;
	if (paused)
    {
        // drawMenu's result 1 resumes and 2 quits to the main menu; other values keep the menu up.
        y = saveStore.drawMenu(graphics);
        if (y == 1){
        	paused = !paused;
        }
        if (y == 2)
        {
            exitScreen(screenState);
            screenState = 4;
            enterScreen(screenState);
            // Called after enterScreen(4) because the main menu draws menuSprites and titleImage
            // in its next frame. Music restarts on track 1.
            loadMenuSprites();
            if(soundOn == 1)
	    	{
	    		host.music.stopTrack(99);
	    		host.music.playTrack(1);
	    	}
        }
    } else
    {
        paintPlayField();
        if (isReleased(121))
        {
            paused = !paused;
            // saveStore.reset runs each time play is paused.
            if(paused)
            	saveStore.reset();
        }
    }
}

/**
 * Celebration screen. It redraws the play background, the final score and level or depth, runs a
 * fountain of the first 40 particles and counts wall-clock seconds. After more than 10 it opens
 * the name entry screen.
 */
public final void paintNewHighScore(){
	Font f2 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);  
	graphics.setFont(f2); 
	menuY = 30;
	gameSprites[0].draw(0, 0, graphics);
	String scoreText = Integer.toString(score);
    // 148 is the centre x of the side panel, so half the text width is subtracted. Example: a
    // 30-px string starts at x 133.
    int scoreX = 148 - (f2.stringWidth(scoreText) >> 1);
	graphics.setColor(36, 0, 0);
    graphics.drawString(scoreText, scoreX, 37, 0x14);
	graphics.setColor(36, 0, 0);
	// The clock shows a fixed 00'00 on this screen.
	String clockText = "00'00";
    int clockX = 148 - (f2.stringWidth(clockText) >> 1);
    graphics.drawString(clockText, clockX, 96, 0x14);
	if(gameMode == 3){
		// Depth mode shows the setting as the slider showed it (depthLevel + 10).
		String depthText = Integer.toString(depthLevel + 10);
	    int depthX = 148 - (f2.stringWidth(depthText) >> 1);
	    graphics.drawString(depthText, depthX, 165, 0x14);
	}else{
		String levelText = Integer.toString(level);
	    int levelX = 148 - (f2.stringWidth(levelText) >> 1);
	    graphics.drawString(levelText, levelX, 165, 0x14);
	}
	gameSprites[20].draw(125, 108, graphics);
	updateParticles();
	drawCenteredLabel("Congratulations!", 45);
	drawCenteredLabel("You Got A", 60);
	graphics.drawImage(titleImage, 24, 82, 0x14);
	gameSprites[1].draw(0, 198, graphics);
	// Each inactive slot among the first 40 is relaunched from the bottom. Any that has fallen
	// below the screen is switched off so it relaunches in the next frame.
	for(int i = 0; i < 40; i++){
		if (particles[i].active == 0) // inactive
			spawnScoreSpark(i);
		if(particles[i].y > height)
			particles[i].active = 0;
	}
	// A second is counted when more than 1000 ms have passed since lastTickMillis.
	if (System.currentTimeMillis() - lastTickMillis > 1000){
		seconds++;
		lastTickMillis = System.currentTimeMillis();
	}
	if (seconds > 10){
		exitScreen(screenState);
		screenState = 15;
		enterScreen(screenState);
	}
}

/**
 * Launches particle i upward from x 58 at the bottom edge with velX -3..4 and velY -20..-14;
 * updateParticles' gravity brings it back down. randomScaled(3) picks one of three star sprites,
 * 31..33.
 */
public final void spawnScoreSpark(int i){
	particles[i].active = 1;
	particles[i].x = 58;
	particles[i].y = height;
	particles[i].velX = -3 + randomScaled(8);
	particles[i].velY = -20 + randomScaled(7);
	int j = randomScaled(3);
	if (j == 0)
		particles[i].type = 32;
	else
	if (j == 1)
		particles[i].type = 33;
	else
		particles[i].type = 31;
}

/**
 * A two-line warning centred with code 666, above Keep and Reset. Both choices and code 120 return
 * to the options screen; only Reset calls resetHighScores.
 */
public final void paintResetConfirm(){
	menuY = halfHeight - 27;
    graphics.drawImage(titleImage, 0, 0, 0x14);
    menuSprites[3].draw(0x14, 65, graphics);
    drawMenuItem(666, "Reset HighScores! ", menuY);
    drawMenuItem(666, "Are you sure?", menuY + 17);
    paintSelectLabel();
    paintBackButton();
    // The highlight starts at menuY + 50, one pixel above the first choice's text.
    menuSprites[1].draw(34, (menuY + 50) + selection * 17, graphics);  
    drawMenuItem(0, "Keep Scores", menuY + 51);
    drawMenuItem(1, "Reset Scores", menuY + 68);
    tick++;
    if (tick > 2)
    {
        if (isReleased(Canvas.DOWN) || isReleased(Canvas.KEY_NUM8))
        {
            selection++;
            if (selection > 1)
                selection = 0;
            tick = 0;
            return;
        } else
        if (isReleased(Canvas.UP) || isReleased(Canvas.KEY_NUM2))
        {
            selection--;
            if (selection < 0)
                selection = 1;
            tick = 0;
            return;
        } else
        if (isReleased(Canvas.KEY_NUM5) || isReleased(Canvas.FIRE) || isReleased(121))
        {
            tick = 0;
            switch (selection)
            {
            default:
                break;

            case 0:
                exitScreen(screenState);
                screenState = 5;
                enterScreen(screenState);
                break;
            case 1:
            	resetHighScores();
                exitScreen(screenState);
                screenState = 5;
                enterScreen(screenState);
                break;
            }
            return;
        } else
        if(isReleased(120)){
            exitScreen(screenState);
            screenState = 5;
            enterScreen(screenState);
        }
    }
}

/**
 * Shows one table chosen by mode. Down and code 121 cycle it 0, 1, 2, 0; up cycles backward. In
 * the exit test the && pairs with the key check, so 5 or FIRE needs tick > 10 and code 120 leaves
 * at once.
 */
public final void paintHighScoreTables(){
	menuY = halfHeight - 47;
    graphics.drawImage(titleImage, 0, 0, 0x14);
	menuSprites[3].draw(0x14, 65, graphics);	
    if(mode == 0)
        drawMenuItem(0, "Depth Clear", 75);
    else
    if(mode == 1)
        drawMenuItem(0, "Endless", 75);
    else
		drawMenuItem(0, "Time Attack", 75);
	paintModeScores();
    paintBackButton();
    paintNextTable();
    tick++;
    if (isReleased(Canvas.DOWN) || isReleased(Canvas.KEY_NUM8))
    {
        mode++;
        if (mode > 2)
            mode = 0;
        tick = 0;
        return;
    } else
    if (isReleased(Canvas.UP) || isReleased(Canvas.KEY_NUM2))
    {
        mode--;
        if (mode < 0)
            mode = 2;
        tick = 0;
        return;
    } else
    if ((isReleased(Canvas.KEY_NUM5) || isReleased(Canvas.FIRE)) && tick > 10 || isReleased(120))
    {
        exitScreen(screenState);
        screenState = 4;
        enterScreen(screenState);
        return;
    } else
    if (isReleased(121))
    {
        mode++;
        if (mode > 2)
            mode = 0;
        tick = 0;
        return;
    }
}

/**
 * Lists rows 0..4 of the selected table bottom-up. Row i1 is labelled 5 - i1 at y 165 - 15 * i1,
 * so row 0 is '5.' at y 165 and row 4 is '1.' at y 105. Scores are right-aligned to x 147.
 */
public final void paintModeScores(){
	String s7 = null;
    Font f2 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    graphics.setFont(f2);
    for(int i1 = 0; i1 < 5; i1++)
    {
        String s5 = String.valueOf(5 - i1);
        String s6;
        if(mode == 0)
        {
            s7 = depthScores.getRow(i1);
            s6 = String.valueOf(depthScores.getKey(i1));
        } else
        if(mode == 1)
        {
            s7 = endlessScores.getRow(i1);
            s6 = String.valueOf(endlessScores.getKey(i1));
        } else
        {
            s7 = timeScores.getRow(i1);
            s6 = String.valueOf(timeScores.getKey(i1));
        }
        drawShadowText(s5 + ".", 30, 165 - i1 * 15);
        drawShadowText(s7, 55, 165 - i1 * 15);
        drawShadowText(s6, 147 - f2.stringWidth(s6), 165 - i1 * 15);
    }

}

/**
 * Draws s four times, one pixel off in each direction in blue, then once in white on top, giving a
 * one-pixel outline.
 */
public final void drawShadowText(String s, int x, int y){
    Font f2 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);  
    graphics.setFont(f2); 
    graphics.setColor(36, 73, 170);
    graphics.drawString(s, x - 1, y, 0x14);
    graphics.drawString(s, x + 1, y, 0x14);
    graphics.drawString(s, x, y - 1, 0x14);
    graphics.drawString(s, x, y + 1, 0x14);
    graphics.setColor(255, 255, 255);
    graphics.drawString(s, x, y, 0x14);
}

/**
 * 'Back' is right-aligned 5 px from the screen edge and 16 px above the bottom, with a black
 * outline.
 */
public final void paintBackButton(){
	Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);  
    graphics.setFont(f);
    int x = width - (f.stringWidth("Back") + 5);
    int y = (height - 16);
    String s = "Back";
    graphics.setColor(0, 0, 0);
    graphics.drawString(s, x - 1, y, 0x14);
    graphics.drawString(s, x + 1, y, 0x14);
    graphics.drawString(s, x, y - 1, 0x14);
    graphics.drawString(s, x, y + 1, 0x14);
    graphics.setColor(255, 255, 255);
    graphics.drawString(s, x, y, 0x14);
}

/**
 * Left corner label at x 5, 16 px above the bottom, with the same black outline as the other
 * corner labels.
 */
public final void paintNextTable(){
	Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);  
    graphics.setFont(f);
	String s11 = "Next Table";
    int x = 0;
    int y = (height - 16);
    graphics.setColor(0, 0, 0);
    graphics.drawString(s11, x + 4, y, 0x14);
    graphics.drawString(s11, x + 6, y, 0x14);
    graphics.drawString(s11, x + 5, y - 1, 0x14);
    graphics.drawString(s11, x + 5, y + 1, 0x14);
    graphics.setColor(255, 255, 255);
    graphics.drawString(s11, x + 5, y, 0x14);
}

/**
 * Same placement and outline as the other left corner labels.
 */
public final void paintPlayLabel(){
	Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);  
    graphics.setFont(f);
    int x = 0;
    int y = (height - 16);
    String s = "Play Game";
    graphics.setColor(0, 0, 0);
    graphics.drawString(s, x + 4, y, 0x14);
    graphics.drawString(s, x + 6, y, 0x14);
    graphics.drawString(s, x + 5, y - 1, 0x14);
    graphics.drawString(s, x + 5, y + 1, 0x14);
    graphics.setColor(255, 255, 255);
    graphics.drawString(s, x + 5, y, 0x14);
}

/**
 * Same placement and outline as the other left corner labels.
 */
public final void paintSelectLabel(){
	Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);  
    graphics.setFont(f);
    int x = 0;
    int y = (height - 16);
    String s = "Select";
    graphics.setColor(0, 0, 0);
    graphics.drawString(s, x + 4, y, 0x14);
    graphics.drawString(s, x + 6, y, 0x14);
    graphics.drawString(s, x + 5, y - 1, 0x14);
    graphics.drawString(s, x + 5, y + 1, 0x14);
    graphics.setColor(255, 255, 255);
    graphics.drawString("Select", x + 5, y, 0x14);
}

/**
 * Same placement and outline as the other left corner labels.
 */
public final void paintNextLesson(){
	Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);  
    graphics.setFont(f);
    int x = 0;
    int y = (height - 16);
    String s = "Next Lesson";
    graphics.setColor(0, 0, 0);
    graphics.drawString(s, x + 4, y, 0x14);
    graphics.drawString(s, x + 6, y, 0x14);
    graphics.drawString(s, x + 5, y - 1, 0x14);
    graphics.drawString(s, x + 5, y + 1, 0x14);
    graphics.setColor(255, 255, 255);
    graphics.drawString(s, x + 5, y, 0x14);
}

/**
 * Centred large text placed its own height plus 24 px above the bottom. colorPhase goes 0, 32, …
 * 224, then 256 wraps to 0, so the blue channel cycles every 8 calls. i == 1 adds a black diagonal
 * outline.
 */
public final void drawBanner(String s, int i){
	colorPhase+=32;
	if(colorPhase > 255)
		colorPhase = 0;
	Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);  
    graphics.setFont(f);
    int x = halfWidth - (f.stringWidth(s) >> 1);
    int y = height - (f.getHeight() + 24);
    if(i == 1)
    {
        graphics.setColor(0, 0, 0);
        graphics.drawString(s, x - 1, y - 1, 0x14);
        graphics.drawString(s, x - 1, y + 1, 0x14);
        graphics.drawString(s, x + 1, y - 1, 0x14);
        graphics.drawString(s, x + 1, y + 1, 0x14);
    }
    
    graphics.setColor(255, 255, colorPhase);
    graphics.drawString(s, x, y, 0x14);
}

/**
 * Score popup. The bomb penalty text '-400' is drawn red on black, and every other message white
 * on blue.
 */
public final void drawDeltaText(String s, int x, int y){
    Font f3 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);  
    graphics.setFont(f3); 

    if(s == "-400")
    	graphics.setColor(0, 0, 0);
    else
    	graphics.setColor(36, 73, 170);
    graphics.drawString(s, x - 1, y, 0x14);
    graphics.drawString(s, x + 1, y, 0x14);
    graphics.drawString(s, x, y - 1, 0x14);
    graphics.drawString(s, x, y + 1, 0x14);
    
    
    if(s == "-400")
    	graphics.setColor(255, 0, 0);
    else
    	graphics.setColor(255, 255, 255);
    graphics.drawString(s, x, y, 0x14);
}

/**
 * Draws menu text at x 60 with a four-way outline. The item whose n equals selection gets a blue
 * outline and white fill, the others a pale outline and blue fill. 666 centres the text and uses
 * the highlighted colours; 99 forces a red fill.
 */
public final void drawMenuItem(int n, String s, int y)
{
	int x = 60;
    Font f1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);  
    graphics.setFont(f1);
    if(n == 666){
		x = halfWidth - (f1.stringWidth(s) >> 1);
		n = selection;
    }
    if(selection == n)
        graphics.setColor(36, 73, 170);
    else
        graphics.setColor(219, 219, 255);
    graphics.drawString(s, x - 1, y, 0x14);
    graphics.drawString(s, x + 1, y, 0x14);
    graphics.drawString(s, x, y - 1, 0x14);
    graphics.drawString(s, x, y + 1, 0x14);
    if(selection == n)
    	graphics.setColor(255, 255, 255);
    else
    	graphics.setColor(36, 73, 170);
    if(n == 99)
    	graphics.setColor(255, 0, 0);
    graphics.drawString(s, x, y, 0x14);
}

/**
 * Returns a value in 0..i-1 for i up to 256: the low byte of nextInt (0..255) is scaled by i, then
 * shifted right 8. Example: i = 3 with byte 200 gives 600 >> 8 = 2, and byte 85 gives 255 >> 8 =
 * 0.
 */
public final int randomScaled(int i){
	return (i * (random.nextInt() & 0xff)) >> 8;
}

/**
 * Turns every release into idle and leaves held keys at 1. The return value is always 1.
 */
final int clearReleasedKeys(){
    for (int i = 0; i < 128; i++){
        if (keyStates[i] == -1)
            keyStates[i] = 0;
    }
    return 1;
}

/**
 * Also forgets held keys. enterScreen uses it so no key carries over into a new screen.
 */
public final void clearKeys(){
    for (int i = 0; i < 128; i++){
        keyStates[i] = 0;
    }
}

/**
 * Marks code i as held. i indexes keyStates directly, so codes outside 0..127 throw
 * ArrayIndexOutOfBoundsException.
 */
public final void pressKey(int i){
    keyStates[i] = 1;
}

/**
 * Marks i as released. It reads that way until clearReleasedKeys runs at the end of the current
 * paintScreen.
 */
public final void releaseKey(int i){
    keyStates[i] = -1;
}

/**
 * 999 asks whether any code 0..127 is held; any other value checks that one code.
 */
public final boolean isPressed(int i){
    if (i == 999){
    for (int k = 0; k < 128; k++)
        if (isPressed(k))
            return true;
    }else{
    	if (keyStates[i] == 1)
    		return true;
    }
    return false;
}

/**
 * 999 asks whether any code was released this frame; any other value checks that one code.
 */
public final boolean isReleased(int i){
    if (i == 999){
    for (int k = 0; k < 128; k++)
        if (isReleased(k))
            return true;
    }else{
    	if (keyStates[i] == -1)
    		return true;
    }
    return false;
}





/**
 * One play frame: background, then rise and game-over logic (only while timerRunning), gravity,
 * matching and block drawing, depth ruler, cursor, score and level text, popups, particles,
 * curtain, corner labels, and clock and round end in updatePlayState. Logic and drawing are
 * interleaved, so reordering these calls also changes what overdraws what.
 */
public final void paintPlayField(){
	int l = 0;
	Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);  
    graphics.setFont(f); 
	gameSprites[0].draw(0, 0, graphics);
	if (timerRunning == 1){
		updatePlayField();
	}
	updateBoard();
	// Depth ruler labels every fifth row (0, 5, 10 …) from scrollY, and the loop ends at the first
	// label below the screen by pushing i1 past 50. Example: scrollY 80, scrollOffset 4 and
	// blockSize 16 put label 5 at 80 - 4 + 80 + 8 = 164.
	if(gameMode == 3 && endFrames > 0){
		drawDepthMarker();
	    if (cursorMode == 1){
		    graphics.setColor(0, 255, 255);
		}else{
		    graphics.setColor(255, 255, 255);
		}
	    for(int i1 = 0; i1 < 50; i1++){
	    	l = scrollY - scrollOffset + (i1 * 5 * blockSize) + 8;
	        graphics.setColor(255, 255, 255);
		    if(l < height && l > 0)
		        graphics.drawString(Integer.toString(i1 * 5), 2, l, 0x14);
		    if(l > height)
		    	i1 = 999;
		}
	}
	if (timerRunning == 1){
		updateCursor();
	}
	String scoreText = Integer.toString(score);
    int x = 148 - (f.stringWidth(scoreText) >> 1);
	graphics.setColor(36, 0, 0);
    graphics.drawString(scoreText, x, 37, 0x14);
	if(gameMode == 3){
		String depthText = Integer.toString(depthLevel + 10);
	    x = 148 - (f.stringWidth(depthText) >> 1);
	    graphics.drawString(depthText, x, 165, 0x14);
	}else{
		String levelText = Integer.toString(level);
	    x = 148 - (f.stringWidth(levelText) >> 1);
	    graphics.drawString(levelText, x, 165, 0x14);
	}
	// The banner text shows only while speedLevel is above 1.
	if (speedUpFrames > 0){
	    speedUpFrames--;
	    if (speedLevel > 1){
		drawCenteredLabel("Speed Up!", 70);
		drawCenteredLabel("Level", 85);
	        String levelText = Integer.toString(level);
		    drawCenteredLabel(levelText, 100);
        }
    }
	// The stop sprite marks that the rise is paused by bonusTimer.
	if(bonusTimer > 0){
	    gameSprites[20].draw(125, 108, graphics);
	}
	updateParticles();
	// The popup rises one pixel per frame and is dropped after 30 frames.
	if (messageActive == 1){
	    messageTimer++;
	    messageY--;
	    if (messageTimer > 30){
	        messageActive = 0;
	        messageText = "";
	    }
	    drawDeltaText(messageText, messageX, messageY);
    }
    // The curtain is drawn after blocks, cursor and particles, so it covers anything below y 198.
    gameSprites[1].draw(0, 198, graphics);

	// The pause and title labels are hidden once the round has ended.
	if(playState != 5){
		drawPauseLabel();
		drawMixEmLabel();
	}
	
	
	
	// Runs last so the end overlay and clock sit above the curtain.
	updatePlayState();
}

/**
 * Runs only while timerRunning is 1. It drains bonusTimer, raises level from score, advances the
 * rise, shifts rows and feeds a new bottom row. It also tests the depth goal in mode 3 and ends
 * the round when any top-row cell is filled.
 */
public final void updatePlayField(){
	// Net effect is a drain of two per frame while positive, with the value clamped to 0..320 in
	// between.
	bonusTimer--;
	if (bonusTimer < 1)
		bonusTimer = 0;
	if (bonusTimer > 320)
		bonusTimer = 320;
	if (bonusTimer > 0)
		bonusTimer--;
	
	if(gameMode == 1 || gameMode == 2){	
		// Level follows score / speedInterval but climbs one step per frame and stops at 20.
		// Example: 2000 per step and score 4100 give 2, above startLevel 1 and level 1, so level
		// becomes 2 and the banner shows for 40 frames.
		if(score / speedInterval > startLevel && level < score / speedInterval){
			if(level < 20)
				level++;
			speedUpFrames = 40;
		}
	}
	// Depth mode uses the same level rule.
	if(gameMode == 3){
		if(score / speedInterval > startLevel && level < score / speedInterval){
			if(level < 20)
				level++;
			speedUpFrames = 40;
		}
	}
	
	// The stack rises one pixel each time dropTimer passes (dropDelay - level * 5) / 5. Example:
	// dropDelay 100 and level 1 give 95 / 5 = 19, a pixel every 20 frames; dropDelay 0 gives -1, a
	// pixel every frame. While bonusTimer is positive the increment is skipped too.
	if(bonusTimer == 0 && ++dropTimer > (dropDelay - level * 5) / 5){
		dropTimer = 0;
		scrollOffset++;
		// After 17 pixels (scrollOffset above 16) a shift is due; the shift itself runs in the
		// block below.
		if (scrollOffset > blockSize)
			shiftPending = 1;
	}
	// Each row takes the colours of the row below, and only colour moves; state, stage and falling
	// stay with their slot. Cursor, goal line and ruler move up one block, so they keep pointing
	// at the same cells. dropTimer past dropDelay makes the next pixel of rise come right away.
	if (shiftPending == 1){
		
	    for (int i1 = 0; i1 < 72; i1++){
	        cells[i1].color = cells[i1 + 6].color;
	    }
	    // New blocks are primaries 1..3 while level is below 21. Above that a 4 can be drawn,
	    // which becomes 1..3 about 18 times in 20 and otherwise a bomb (7).
	    for (int k1 = 72; k1 < 78; k1++){
	        if(level < 21)
	        	cells[k1].color = 1 + randomScaled(3);
	        else
	        	cells[k1].color = 1 + randomScaled(4);
	        if(cells[k1].color == 4){
	        	if(randomScaled(20) < 18)
	        		cells[k1].color = 1 + randomScaled(3);
	        	else
	        		cells[k1].color = 7;
	        }
	    }
	
	    scrollOffset = 0;
	    dropTimer = dropDelay + 1;
	    shiftPending = 0;
	    cursorY -= blockSize;
	    stackTop -= blockSize;
	    scrollY -= blockSize;
	}
	
	// Once stackTop is above height - 32, the row at stackTop and the two rows above it are
	// tested. If all 18 cells are empty the board bursts clear and the round ends as cleared. The
	// test reads columnIndex - 12 .. columnIndex + 5, so stackTop / blockSize must be 2..12 when
	// it runs.
	if(gameMode == 3 && stackTop < height - 32){
		columnIndex = stackTop / blockSize * 6;
	    if(cells[columnIndex].color == 0  && cells[columnIndex + 1].color == 0 && cells[columnIndex + 2].color == 0 && cells[columnIndex + 3].color == 0 && cells[columnIndex + 4].color == 0 && cells[columnIndex + 5].color == 0
	       && cells[columnIndex - 1].color == 0 && cells[columnIndex - 2].color == 0 && cells[columnIndex - 3].color == 0 && cells[columnIndex - 4].color == 0 && cells[columnIndex - 5].color == 0 && cells[columnIndex - 6].color == 0
		&& cells[columnIndex - 7].color == 0 && cells[columnIndex - 8].color == 0 && cells[columnIndex - 9].color == 0 && cells[columnIndex - 10].color == 0 && cells[columnIndex - 11].color == 0 && cells[columnIndex - 12].color == 0 
		&& timerRunning == 1){
			clearAllCells();
			cleared = 1;
			playState = 5;
			timerRunning = 0;
			endFrames = 120;
			if (soundOn == 1){
	            host.music.stopTrack(99);
	            host.music.playTrack(6);
	        }
		}
	}
	// Any colour in row 0 (cells 0..5) ends the round with 110 end frames. The losing track is
	// requested in each frame the row stays filled while sound is on.
	int j = cells[0].color + cells[1].color + cells[2].color + cells[3].color + cells[4].color + cells[5].color;
	if (j > 0 ){
		if(timerRunning == 1){
			playState = 5;
			timerRunning = 0;
			endFrames = 110;
		}
		if (soundOn == 1){
            host.music.stopTrack(99);
            host.music.playTrack(5);
        }
	}
}

/**
 * Depth slider. Held left or right moves depthLevel one step per frame within 0..40, and the knob
 * moves 2 px per step from halfWidth - 43. Confirming runs startDepthGame before entering the play
 * screen, so gameMode is 3 when the sprites load.
 */
public final void paintClearDepth(){
    menuY = halfHeight - 27;
    graphics.drawImage(titleImage, 0, 0, 0x14);
    menuSprites[3].draw(0x14, 65, graphics);
    paintPlayLabel();
    paintBackButton();
    drawMenuItem(666, "Clear the blocks", menuY - 10);
    drawMenuItem(666, "down to the", menuY + 5);
    drawMenuItem(666, "selected depth!", menuY + 20);
    drawMenuItem(666, "Depth to clear:", menuY + 50);
    drawMenuItem(666, Integer.toString(depthLevel + 10), menuY + 65);
    menuSprites[0].draw(halfWidth - 49, menuY + 85, graphics);
    menuSprites[2].draw((halfWidth - 43) + depthLevel * 2, menuY + 83, graphics);
    if (isPressed(Canvas.LEFT) || isPressed(Canvas.KEY_NUM4))
    {
        depthLevel--;
        if (depthLevel < 0)
            depthLevel = 0;
        return;
    }else 
    if (isPressed(Canvas.RIGHT) || isPressed(Canvas.KEY_NUM6))
    {
        depthLevel++;
        if (depthLevel > 40)
            depthLevel = 40;
        return;
    } else
    if (isReleased(Canvas.KEY_NUM5) || isReleased(Canvas.FIRE) || isReleased(121))
    {
    	if(soundOn == 1)
    		host.music.stopTrack(99);
    	unloadMenuSprites();
        startDepthGame();
        exitScreen(screenState);
        screenState = 8;
        enterScreen(screenState);
        return;
    } else
    if(isReleased(120)){
        exitScreen(screenState);
        screenState = 7;
        enterScreen(screenState);
    }
}


/**
 * Sets up a depth round: level 1, score 0, fresh timers, a new board, idle particles, countdown
 * state 0 and gameMode 3. The goal line starts depthLevel blocks below y 250 (depthLevel 5 gives
 * 330), and the ruler's 0 label starts 5 blocks (80 px) down.
 */
public final void startDepthGame(){
	startLevel = 1;
	level = startLevel;
	score = 0;
	lastAux = 0;
	cleared = 0;
	// resetTimers runs while playState still holds the last round's value. updateCountdown calls
	// it again once the real mode is set.
	resetTimers();
	// initBoard reads level, so level is set first.
	initBoard();
	resetParticles();
	messageActive = 0;
	bonusTimer = 0;
	playState = 0;
	gameMode = 3;
	stackTop = 250 + depthLevel * blockSize;
	scrollY = 5 * blockSize;
}

/**
 * Fixed layout in pixels: 16-px cells, board origin (17, 8), and overlay centre (64, 112).
 */
public final void initConstants(){
    blockSize = 16;
    originX = 17;
    originY = 8;
    boardX = 64;
    boardY = 112;
}

/**
 * Allocates a fresh 45-slot table. Slots 0..2 (background, curtain, end image) depend on gameMode
 * and stay null for any value but 1..3. updateBoard indexes blocks by colour: 3..8 for colours
 * 1..6, 9..11 and 34..36 for the dark look, 12..15 while clearing, and 16 with 37 for bombs.
 */
public final void loadGameSprites(){
    gameSprites = new ImageSprite[45];
    if (gameMode == 1){
        gameSprites[0] = new ImageSprite("/game/depthBG3.png");
        gameSprites[1] = new ImageSprite("/game/depthcurtainBG2.png");
        gameSprites[2] = new ImageSprite("/game/high_score.png");
    }else if (gameMode == 2){
        gameSprites[0] = new ImageSprite("/game/timeBG1.png");
        gameSprites[1] = new ImageSprite("/game/timecurtainBG1.png");
        gameSprites[2] = new ImageSprite("/game/time_clear.png");
    }
    if(gameMode == 3){
        gameSprites[0] = new ImageSprite("/game/endlessBG3.png");
        gameSprites[1] = new ImageSprite("/game/endlesscurtainBG3.png");
        gameSprites[2] = new ImageSprite("/game/depth_clear.png");        	
    }
    gameSprites[3] = new ImageSprite("/game/Rblock9.png");
    gameSprites[4] = new ImageSprite("/game/Yblock9.png");
    gameSprites[5] = new ImageSprite("/game/Bblock9.png");
    gameSprites[6] = new ImageSprite("/game/Oblock7.png");
    gameSprites[7] = new ImageSprite("/game/Gblock7.png");
    gameSprites[8] = new ImageSprite("/game/Pblock7.png");
    gameSprites[9] = new ImageSprite("/game/Rblock9b.png");
    gameSprites[10] = new ImageSprite("/game/Yblock9b.png");
    gameSprites[11] = new ImageSprite("/game/Bblock9b.png");
    gameSprites[12] = new ImageSprite("/game/Oblock8.png");
    gameSprites[13] = new ImageSprite("/game/Gblock8.png");
    gameSprites[14] = new ImageSprite("/game/Pblock8.png");
    gameSprites[15] = new ImageSprite("/game/Wblock.png");
    gameSprites[16] = new ImageSprite("/game/Kblock.png");
    gameSprites[17] = new ImageSprite("/game/cursor6.png");
    gameSprites[18] = new ImageSprite("/game/cursor6b.png");
    gameSprites[19] = new ImageSprite("/game/clock2.png");
    gameSprites[20] = new ImageSprite("/game/stop.png");
    gameSprites[21] = new ImageSprite("/game/1.png");
    gameSprites[22] = new ImageSprite("/game/2.png");
    gameSprites[23] = new ImageSprite("/game/3.png");
    gameSprites[24] = new ImageSprite("/game/go.png");
    gameSprites[25] = new ImageSprite("/game/gameover.png");
    gameSprites[26] = new ImageSprite("/menu/yesno0.png");
    gameSprites[27] = new ImageSprite("/menu/yesno2.png");
    gameSprites[28] = new ImageSprite("/game/poof1b.png");
    gameSprites[29] = new ImageSprite("/game/poof2b.png");
    gameSprites[30] = new ImageSprite("/game/poof3b.png");
    gameSprites[31] = new ImageSprite("/game/OrangeStar.PNG");
    gameSprites[32] = new ImageSprite("/game/PurpleStar.PNG");
    gameSprites[33] = new ImageSprite("/game/GreenStar.PNG");
    gameSprites[34] = new ImageSprite("/game/DarkOrange.PNG");
    gameSprites[35] = new ImageSprite("/game/DarkPurple.PNG");
    gameSprites[36] = new ImageSprite("/game/DarkGreen.PNG");
    gameSprites[37] = new ImageSprite("/game/fuse.PNG");
    gameSprites[38] = new ImageSprite("/game/FireStar1.PNG");
    gameSprites[39] = new ImageSprite("/game/FireStar2.PNG");
    gameSprites[40] = new ImageSprite("/game/FireStar3.PNG");
    gameSprites[41] = new ImageSprite("/game/FireStar4.PNG");
    gameSprites[42] = new ImageSprite("/game/Smoke1.PNG");
    gameSprites[43] = new ImageSprite("/game/Smoke2.PNG");
    gameSprites[44] = new ImageSprite("/game/Smoke3.PNG");
}

/**
 * Nulls all 45 slots; the array itself stays allocated.
 */
public final void unloadGameSprites()
{
    int j = 0;
    do
    {
        if (j >= 45)
            return;
        gameSprites[j] = null;
        j++;
    } while (true);
}

/**
 * Loads the four menu sprites the menus draw (0 slider track, 1 highlight bar, 2 slider knob, 3
 * panel) plus the title image. A failed title load keeps titleImage as it was.
 */
public final void loadMenuSprites()
{
    menuSprites = new ImageSprite[4];
    menuSprites[0] = new ImageSprite("/menu/menu_butt0.png");
    menuSprites[1] = new ImageSprite("/menu/menu_butt1.png");
    menuSprites[2] = new ImageSprite("/menu/sliderbutt.png");
    menuSprites[3] = new ImageSprite("/menu/menu_bg.png");
    try
    {
        titleImage = Image.createImage("/Title.PNG");
    }
    catch(IOException ioexception) { }
}

/**
 * Also drops titleImage, so a screen that draws it needs loadMenuSprites or its own load first.
 */
public final void unloadMenuSprites()
{
    titleImage = null;
    int j = 0;
    do
    {
        if (j >= 4)
            return;
        menuSprites[j] = null;
        j++;
    } while (true);
}

/**
 * 78 cells, 13 rows of 6, made once in the constructor and reused by every round.
 */
public final void createCells(){
    cells = new GridCursor[78];
    for (int i = 0; i < 78; i++){
        cells[i] = new GridCursor();
    }
}

/**
 * Used only on exit; any later board access would meet null cells.
 */
public final void clearCells(){
    for (int i = 0; i < 78; i++){
        cells[i] = null;
    }
}

public final void createParticles(){
    particles = new Particle[60];
    for (int i = 0; i < 60; i++){
        particles[i] = new Particle();
    }
}

/**
 * Used only on exit, like clearCells.
 */
public final void clearParticles(){
    for (int i = 0; i < 60; i++){
        particles[i] = null;
    }
}

/**
 * Deactivates all 60 particles and restarts the rotation. Because spawners advance particleIndex
 * first, the next spawn uses slot 1.
 */
public final void resetParticles(){
    for (int i = 0; i < 60; i++) {
        particles[i].active = 0;
    }
    particleIndex = 0;
}

/**
 * setCell(i) runs on all 78 cells, then cells 35 + level to 77 get random primaries. With level 1
 * that is 36..77, so rows 6..12 are full and rows 0..5 stay as setCell left them. The cursor
 * starts at column 2, row 6, and endFrames is 20.
 */
public final void initBoard(){
	int i = 0;
    for (i = 0; i < 78; i++){
        cells[i].setCell(i);
    }
    for (i = 35 + level; i < 78; i++){
        cells[i].color = 1 + randomScaled(3);
    }
    cursorX = 2 * blockSize;
    cursorY = 6 * blockSize;
    endFrames = 20;
}

/**
 * Runs every play frame, also during the countdown and after the round ends. It draws each cell
 * with a possibly shaken originX, then applies gravity, tests bombs and colour matches, and
 * advances clear animations for rows 0..11. Finally it ages the combo and restores originX.
 */
public final void updateBoard(){
	int l = originX;
	int i = 0;
	// A filled row 1 shakes the board by -1..+1 px as a warning, except after the round has ended.
	if ((cells[6].color + cells[7].color + cells[8].color + cells[9].color + cells[10].color + cells[11].color) > 0 && (playState != 5))
	    originX += -1 + randomScaled(3);
	// After a bomb swap, a stronger -2..+3 px shake lasts for shakeTimer frames.
	if(shakeTimer > 0)
	{
	    shakeTimer--;
	    if (playState != 5)
	    	originX += -2 + randomScaled(6);
	}
	for (int j = 0; j < 78; j++){
		// During play rows 0..11 use the normal sprites. Row 12 always, and the whole board after
		// the round, use the darker set.
		if(j <= 71 && playState != 5){
	        if (cells[j].color == 1)
	            gameSprites[3].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);
	        else
	        if (cells[j].color == 2)
	            gameSprites[4].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);
	        else
	        if (cells[j].color == 3)
	            gameSprites[5].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);
	        else
	        if (cells[j].color == 4)
	            gameSprites[6].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);
	        else
	        if (cells[j].color == 5)
	            gameSprites[7].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);
	        else
	        if (cells[j].color == 6)
	            gameSprites[8].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);
	        else
	        if (cells[j].color == 7){
	        	gameSprites[16].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);
	        	gameSprites[37].draw(originX + cells[j].xPos + 8, originY + cells[j].yPos - scrollOffset - 3, graphics);
	        }
		}else{
	        if (cells[j].color == 1)
	    		gameSprites[9].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);
	    	else
	        if (cells[j].color == 2)
	    		gameSprites[10].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);
	    	else
	        if (cells[j].color == 3)
	    		gameSprites[11].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);
	        else
	        if (cells[j].color == 7){
	        	gameSprites[16].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);
	        	gameSprites[37].draw(originX + cells[j].xPos + 8, originY + cells[j].yPos - scrollOffset - 3, graphics);
	        }else
	        if (cells[j].color == 4)
	    		gameSprites[34].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);
	    	else
	        if (cells[j].color == 5)
	    		gameSprites[36].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);
	    	else
	        if (cells[j].color == 6)
	    		gameSprites[35].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);
		
		}
		// During the countdown, primaries are drawn again with the dark sprites.
		if (playState == 0){
	        if (cells[j].color == 1)
	    		gameSprites[9].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);
	    	else
	        if (cells[j].color == 2)
	    		gameSprites[10].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);
	    	else
	        if (cells[j].color == 3)
	    		gameSprites[11].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);		
		}
		if (paused && cells[j].color > 0)
		    gameSprites[15].draw(originX + cells[j].xPos, originY + cells[j].yPos - scrollOffset, graphics);
	}
	// Gravity moves down one row per frame: a block falls into an empty, idle cell under it, and
	// the cell it left is marked falling=1 so this frame it can't take part in a horizontal
	// three-match.
	for(i = 0; i < 72; i++)
	{
	    if (cells[i + 6].color == 0 && cells[i + 6].state == 0){
	        cells[i + 6].color = cells[i].color;
	        cells[i + 6].state = 0;
	        cells[i + 6].falling = 0;
	        cells[i].state = 0;
	        cells[i].color = 0;
	        cells[i].falling = 1;
	    }else{
	        cells[i].falling = 0;
	    }
	    // Six bombs in a row defuse for 2000 points and set the fixed bonus message. The yPos test
	    // requires the six cells to lie at one height.
	    if (cells[i].color == 7 && cells[i + 1].color == 7 && cells[i + 2].color == 7 && cells[i + 3].color == 7 && cells[i + 4].color == 7 && cells[i + 5].color == 7 && cells[i].yPos == cells[i + 5].yPos && cells[i].state != 5 && shiftPending == 0)
	    {
	        cells[i].state = 5;
	        cells[i + 1].state = 5;
	        cells[i + 2].state = 5;
	        cells[i + 3].state = 5;
	        cells[i + 4].state = 5;
	        cells[i + 5].state = 5;
	        bonusPoints = 0;
	        bonusX = cells[i + 2].xPos + (blockSize >> 2);
	        bonusY = cells[i].yPos;
	        score += 2000;
	        messageActive = 1;
	        messageTimer = 0;
	        messageX = 10;
	        messageY = originY + cursorY - 2 - scrollOffset - 16;
	        messageText = "BOMB DEFUSE BONUS!";
	    }
	    // Only the mixed colours 4..6 can match; primaries 1..3 never clear on their own. Larger
	    // shapes are tested before smaller ones and each test needs cells[i].state != 5, so a cell
	    // marked by an earlier test isn't counted again here.
	    for(matchColor = 4; matchColor < 7; matchColor++)
	    {
	        // Every shape test is skipped in a frame with a pending row shift.
	        if (shiftPending == 0)
	        {
	            // 2x3 block (two columns over three rows): +4 to multiplier.
	            if (cells[i].color == matchColor && cells[i + 1].color == matchColor && cells[i + 6].color == matchColor && cells[i + 7].color == matchColor && cells[i + 12].color == matchColor && cells[i + 13].color == matchColor && cells[i].yPos == cells[i + 1].yPos && cells[i].state != 5)
	            {
	                cells[i].state = 5;
	                cells[i + 1].state = 5;
	                cells[i + 6].state = 5;
	                cells[i + 7].state = 5;
	                cells[i + 12].state = 5;
	                cells[i + 13].state = 5;
	                multiplier += 4;
	                comboTimer = 0;
	                bonusPoints = 180;
	                bonusX = cells[i].xPos + (blockSize >> 2);
	                bonusY = cells[i].yPos;
	            }
	            // 2x2 square: +1.
	            if (cells[i].color == matchColor && cells[i + 1].color == matchColor && cells[i + 6].color == matchColor && cells[i + 7].color == matchColor && cells[i].yPos == cells[i + 1].yPos && cells[i].state != 5)
	            {
	                cells[i].state = 5;
	                cells[i + 1].state = 5;
	                cells[i + 6].state = 5;
	                cells[i + 7].state = 5;
	                multiplier++;
	                comboTimer = 0;
	                bonusPoints = 120;
	                bonusX = cells[i].xPos + (blockSize >> 2);
	                bonusY = cells[i].yPos;
	            }
	            // Rows of six, five and four give +4, +3 and +2 in turn.
	            if (cells[i].color == matchColor && cells[i + 1].color == matchColor && cells[i + 2].color == matchColor && cells[i + 3].color == matchColor && cells[i + 4].color == matchColor && cells[i + 5].color == matchColor && cells[i].yPos == cells[i + 5].yPos && cells[i].state != 5)
	            {
	                cells[i].state = 5;
	                cells[i + 1].state = 5;
	                cells[i + 2].state = 5;
	                cells[i + 3].state = 5;
	                cells[i + 4].state = 5;
	                cells[i + 5].state = 5;
	                multiplier += 4;
	                comboTimer = 0;
	                bonusPoints = 180;
	                bonusX = cells[i + 2].xPos + (blockSize >> 2);
	                bonusY = cells[i].yPos;
	            }
	            if (cells[i].color == matchColor && cells[i + 1].color == matchColor && cells[i + 2].color == matchColor && cells[i + 3].color == matchColor && cells[i + 4].color == matchColor && cells[i].yPos == cells[i + 4].yPos && cells[i].state != 5)
	            {
	                cells[i].state = 5;
	                cells[i + 1].state = 5;
	                cells[i + 2].state = 5;
	                cells[i + 3].state = 5;
	                cells[i + 4].state = 5;
	                multiplier += 3;
	                comboTimer = 0;
	                bonusPoints = 150;
	                bonusX = cells[i + 2].xPos - (blockSize >> 1);
	                bonusY = cells[i].yPos;
	            }
	            if (cells[i].color == matchColor && cells[i + 1].color == matchColor && cells[i + 2].color == matchColor && cells[i + 3].color == matchColor && cells[i].yPos == cells[i + 3].yPos && cells[i].state != 5)
	            {
	                cells[i].state = 5;
	                cells[i + 1].state = 5;
	                cells[i + 2].state = 5;
	                cells[i + 3].state = 5;
	                multiplier += 2;
	                comboTimer = 0;
	                bonusPoints = 120;
	                bonusX = cells[i + 1].xPos + (blockSize >> 2);
	                bonusY = cells[i].yPos;
	            }
	            if (cells[i].color == matchColor && cells[i + 1].color == matchColor && cells[i + 2].color == matchColor && cells[i].yPos == cells[i + 2].yPos && cells[i].falling == 0 && cells[i + 1].falling == 0 && cells[i + 2].falling == 0 && cells[i].state != 5)
	            {
	                cells[i].state = 5;
	                cells[i + 1].state = 5;
	                cells[i + 2].state = 5;
	                multiplier++;
	                comboTimer = 0;
	                bonusPoints = 90;
	                bonusX = cells[i + 1].xPos;
	                // The falling==0 checks leave out cells that fell this frame, so a block
	                // still moving down can't finish a row of three.
	                bonusY = cells[i].yPos;
	            }
	            // Vertical runs of six, five, four and three step by 6 through the index. They add
	            // +4, +3, +2 and +1 and need no yPos test.
	            if (cells[i].color == matchColor && cells[i + 6].color == matchColor && cells[i + 12].color == matchColor && cells[i + 18].color == matchColor && cells[i + 24].color == matchColor && cells[i + 30].color == matchColor && cells[i].state != 5)
	            {
	                cells[i].state = 5;
	                cells[i + 6].state = 5;
	                cells[i + 12].state = 5;
	                cells[i + 18].state = 5;
	                cells[i + 24].state = 5;
	                cells[i + 30].state = 5;
	                multiplier += 4;
	                comboTimer = 0;
	                bonusPoints = 180;
	                bonusX = cells[i].xPos;
	                bonusY = cells[i].yPos;
	            }
	            if (cells[i].color == matchColor && cells[i + 6].color == matchColor && cells[i + 12].color == matchColor && cells[i + 18].color == matchColor && cells[i + 24].color == matchColor && cells[i].state != 5)
	            {
	                cells[i].state = 5;
	                cells[i + 6].state = 5;
	                cells[i + 12].state = 5;
	                cells[i + 18].state = 5;
	                cells[i + 24].state = 5;
	                multiplier += 3;
	                comboTimer = 0;
	                bonusPoints = 150;
	                bonusX = cells[i].xPos;
	                bonusY = cells[i].yPos;
	            }
	            if (cells[i].color == matchColor && cells[i + 6].color == matchColor && cells[i + 12].color == matchColor && cells[i + 18].color == matchColor && cells[i].state != 5)
	            {
	                cells[i].state = 5;
	                cells[i + 6].state = 5;
	                cells[i + 12].state = 5;
	                cells[i + 18].state = 5;
	                multiplier += 2;
	                comboTimer = 0;
	                bonusPoints = 120;
	                bonusX = cells[i].xPos;
	                bonusY = cells[i].yPos;
	            }
	            if (cells[i].color == matchColor && cells[i + 6].color == matchColor && cells[i + 12].color == matchColor && cells[i].state != 5)
	            {
	                cells[i].state = 5;
	                cells[i + 6].state = 5;
	                cells[i + 12].state = 5;
	                multiplier++;
	                comboTimer = 0;
	                bonusPoints = 90;
	                bonusX = cells[i].xPos;
	                bonusY = cells[i].yPos;
	            }
	        }
	    }
	    // A marked cell (state 5) plays its clear animation: dropTimer and bonusTimer stop the
	    // rise, stageTicks counts 3 frames per stage and stage counts stages; after 3 stages
	    // (about 9 frames) the cell is emptied.
	    if (cells[i].state == 5 && shiftPending == 0){
	        dropTimer = 0;
	        // Each marked cell adds 1 to bonusTimer every frame it animates, which outweighs one
	        // step of the drain.
	        bonusTimer++;
	        if (cells[i].color == 4)
	            gameSprites[12].draw(originX + cells[i].xPos, originY + cells[i].yPos - scrollOffset, graphics);
	        else
	        if (cells[i].color == 5)
	            gameSprites[13].draw(originX + cells[i].xPos, originY + cells[i].yPos - scrollOffset, graphics);
	        else
	        if (cells[i].color == 6)
	            gameSprites[14].draw(originX + cells[i].xPos, originY + cells[i].yPos - scrollOffset, graphics);
	        else
	        if (cells[i].color == 7)
	            gameSprites[15].draw(originX + cells[i].xPos, originY + cells[i].yPos - scrollOffset, graphics);
	        if (cells[i].stageTicks < 2){
	            cells[i].stageTicks++;
	        }else{
	            cells[i].stageTicks = 0;
	            cells[i].stage++;
	        }
	        // The popup is rewritten in every clearing frame unless it holds the bomb message.
	        if(messageText != "BOMB DEFUSE BONUS!"){
		        messageActive = 1;
		        messageTimer = 0;
		        messageX = bonusX + originX - 5;
		        messageY = originY + cursorY - 2 - scrollOffset - 16;
		        messageText = bonusPoints + " x " + multiplier;
	        }
	        // On reaching stage 3 the cell bursts, empties and scores 30 * multiplier. Example: a
	        // first row of three leaves multiplier at 2, so 60 per cell and 180 in all. If row 6
	        // (36..41) holds colour and multiplier is above 1, bonusTimer grows by (1 + level) *
	        // multiplier, e.g. 9 at level 2 with multiplier 3.
	        if (cells[i].stage >= 3){
	        	spawnBurst(i);
	            cells[i].state = 0;
	            cells[i].color = 0;            
	            cells[i].stage = 0;            
	            score += 30 * multiplier;
	            if ((cells[36].color + cells[37].color + cells[38].color + cells[39].color + cells[40].color + cells[41].color) > 0 && multiplier > 1){
	                bonusTimer += (1 + level) * multiplier;
	            }
	        }
	        // stage is 0..2 here (it's reset after reaching 3), so this picks sprites 28..30.
	        gameSprites[28 + cells[i].stage].draw(originX + cells[i].xPos, originY + cells[i].yPos - scrollOffset, graphics);
	    }
	    // State 6 cells clear the same way but add no score and reset the multiplier when
	    // finished.
	    if (cells[i].state == 6 && shiftPending == 0){
	        dropTimer = 0;
	        if (cells[i].color == 4)
	            gameSprites[12].draw(originX + cells[i].xPos, originY + cells[i].yPos - scrollOffset, graphics);
	        else
	        if (cells[i].color == 5)
	            gameSprites[13].draw(originX + cells[i].xPos, originY + cells[i].yPos - scrollOffset, graphics);
	        else
	        if (cells[i].color == 6)
	            gameSprites[14].draw(originX + cells[i].xPos, originY + cells[i].yPos - scrollOffset, graphics);
	        if (cells[i].stageTicks < 2){
	            cells[i].stageTicks++;
	        }else{
	            cells[i].stageTicks = 0;
	            cells[i].stage++;
	        }
	        if (cells[i].stage >= 3)
	        {
	            cells[i].state = 0;
	            cells[i].color = 0;
	            cells[i].stage = 0;
	            multiplier = 1;
	        }
	        // This poof is drawn a quarter block (4 px) in from the cell's corner.
	        gameSprites[28 + cells[i].stage].draw(originX + blockSize / 4 + cells[i].xPos, originY + blockSize / 4 + cells[i].yPos - scrollOffset, graphics);
	    }
	}
	// Past 40, comboTimer is pinned at 41, so multiplier is forced to 1 every frame until a match
	// sets comboTimer to 0.
	comboTimer++;
	if (comboTimer > 40){
	    multiplier = 1;
	    comboTimer = 41;
	}
	// Restores the unshaken origin, so the shake never builds up across frames.
	originX = l;
}

/**
 * Runs only while timerRunning is 1. It moves the two-cell cursor with a three-frame repeat and
 * sets dropDelay from input and stack height. It swaps or defuses on 5/FIRE, mixes on release of
 * code 120, clamps the cursor and draws it blinking.
 */
public final void updateCursor()
{
    tick++;
    if (tick > 2)
    {
        if (isPressed(Canvas.UP) || isPressed(Canvas.KEY_NUM2))
        {
            tick = 0;
            // Up stops at row 1 (cursorY 16); only a row shift moves the cursor into row 0.
            if (cursorY > blockSize)
                cursorY -= blockSize;
        } else
        if (isPressed(Canvas.DOWN) || isPressed(Canvas.KEY_NUM8))
        {
            tick = 0;
            // Down stops at row 11 (cursorY 176). Holding down there cancels bonusTimer and sets
            // dropDelay to 0 for the fastest rise.
            if (cursorY < blockSize * 11 && shiftPending == 0)
                cursorY += blockSize;
			if (cursorY == blockSize * 11 && shiftPending == 0){
				bonusTimer = 0;
				dropDelay = 0;
			}
        }else{
        	// With neither up nor down held, the delay returns to 100. Holding up leaves dropDelay
        	// as it was.
        	dropDelay  = 100;
        }
        if (isPressed(Canvas.LEFT) || isPressed(Canvas.KEY_NUM4))
        {
            tick = 0;
            // cursorX runs 0..64 (columns 0..4), so the cursor's right cell is at most column 5.
            if (cursorX > 0)
                cursorX -= blockSize;
        } else
        if (isPressed(Canvas.RIGHT) || isPressed(Canvas.KEY_NUM6))
        {
            tick = 0;
            if (cursorX < blockSize * 4)
                cursorX += blockSize;
        }
    }
	// While row 8 (48..53) is empty and level is below 20, dropDelay is 0, so a low stack rises
	// every frame. This overrides what the keys set above.
	if(level < 20 && cells[48].color + cells[49].color + cells[50].color + cells[51].color + cells[52].color + cells[53].color == 0){
		dropDelay = 0;
    }
    // Example: cursorX 32 and cursorY 96 give 2 + 6 * 6 = 38, so the cursor covers cells 38 and
    // 39.
    cursorIndex = cursorX / blockSize + (cursorY / blockSize) * 6;
    nextCursorIndex = cursorIndex + 1;
    // && binds tighter than ||, so FIRE swaps even while one of the cells is clearing; only
    // KEY_NUM5 checks the state < 5 guard.
    if(tick > 3  && (isPressed(Canvas.FIRE) || isPressed(Canvas.KEY_NUM5) && cells[cursorIndex].state < 5 && cells[nextCursorIndex].state < 5)){
    	tick = 0;
        // Two bombs: 400 points off (not below 0), 50 frames of shake, bonusTimer 100, three bomb
        // particles from each cell, and both cells emptied.
        if(cells[cursorIndex].color == 7 && cells[nextCursorIndex].color == 7){
	        shakeTimer = 50;
	        score -= 400;
	        if (score < 0)
	            score = 0;
	        messageActive = 1;
	        messageTimer = 0;
	        messageX = cursorX + 8;
	        messageY = originY + cursorY - 2 - scrollOffset - 16;
	        messageText = "-400";
	        bonusTimer = 100;
	        spawnBomb(cursorIndex);
	        spawnBomb(nextCursorIndex);
	        spawnBomb(cursorIndex);
	        spawnBomb(nextCursorIndex);
	        spawnBomb(cursorIndex);
	        spawnBomb(nextCursorIndex);
	        cells[cursorIndex].color = 0;
	        cells[cursorIndex].state = 0;
	        cells[nextCursorIndex].color = 0;
	        cells[nextCursorIndex].state = 0;
        }else{
	        // Any other pair trades colours. With an empty cell, that moves a single block
	        // sideways.
	        swapTemp = cells[cursorIndex].color;
	        cells[cursorIndex].color = cells[nextCursorIndex].color;
	        cells[nextCursorIndex].color = swapTemp;
        }
    }

    // Mixing: two different primaries become the mixed colour in both cells (1+2→4, 2+3→5, 3+1→6),
    // and two different mixed colours become bombs (4+5, 5+6, 6+4 → 7). Other pairs are written
    // back unchanged. A pair changed by one test is equal, so no later test fires on it.
    if (isReleased(120) && tick > 3)
    {
        tick = 0;
        swapTemp = cells[cursorIndex].color;
        swapTemp2 = cells[nextCursorIndex].color;
        if ((swapTemp == 1 && swapTemp2 == 2) || (swapTemp2 == 1 && swapTemp == 2))
        {
            swapTemp = 4;
            swapTemp2 = 4;
        }
        if ((swapTemp == 2 && swapTemp2 == 3) || (swapTemp2 == 2 && swapTemp == 3))
        {
            swapTemp = 5;
            swapTemp2 = 5;
        }
        if ((swapTemp == 3 && swapTemp2 == 1) || (swapTemp2 == 3 && swapTemp == 1))
        {
            swapTemp = 6;
            swapTemp2 = 6;
        }
        if ((swapTemp == 4 && swapTemp2 == 5) || (swapTemp2 == 4 && swapTemp == 5))
        {
            swapTemp = 7;
            swapTemp2 = 7;
        }
        if ((swapTemp == 5 && swapTemp2 == 6) || (swapTemp2 == 5 && swapTemp == 6))
        {
            swapTemp = 7;
            swapTemp2 = 7;
        }
        if ((swapTemp == 6 && swapTemp2 == 4) || (swapTemp2 == 6 && swapTemp == 4))
        {
            swapTemp = 7;
            swapTemp2 = 7;
        }
        cells[cursorIndex].color = swapTemp;
        cells[nextCursorIndex].color = swapTemp2;
    }

    // Clamps cursorY to 0..176 after row shifts have moved it.
    if (cursorY < 1)
        cursorY = 0;
    if (cursorY > blockSize * 11 - 1)
        cursorY = blockSize * 11;
    blinkTimer++;
    if (blinkTimer > 20)
        blinkTimer = 0;
    // Past 10, sprite 17 shows at a 2-px offset, otherwise sprite 18 at 3 px. scrollOffset is
    // ignored while the cursor is on row 0.
    if (blinkTimer > 10)
    {
        if (cursorY > 0)
            gameSprites[17].draw(originX + cursorX - 2, (originY + cursorY - 2) - scrollOffset, graphics);
        else
            gameSprites[17].draw(originX + cursorX - 2, originY + cursorY - 2, graphics);
    } else
    if (cursorY > 0)
        gameSprites[18].draw(originX + cursorX - 3, (originY + cursorY - 3) - scrollOffset, graphics);
    else
        gameSprites[18].draw(originX + cursorX - 3, originY + cursorY - 3, graphics);
}

/**
 * Per-frame clock and phase logic keyed on playState. 0 runs the countdown with a placeholder
 * clock, 1 and 3 count up, and 2 counts down. 5 shows the end overlay for endFrames frames and
 * then leaves for the high-score screen or the main menu.
 */
public final void updatePlayState(){
	int i = 0;
	String s2 = null;
    Font f3 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);  
    graphics.setFont(f3); 

    if (playState == 0){
	    // During the countdown timerRunning is 0, so there is no rise, no cursor input and no
	    // game-over test.
	    timerRunning = 0;
    	updateCountdown();
    	if(gameMode == 1){
			graphics.setColor(36, 0, 0);
	    	String s5 = "00'00";
		    i = 148 - (f3.stringWidth(s5) >> 1);
		    graphics.drawString(s5, i, 96, 0x14);
    	}else
    	if(gameMode == 2){
			graphics.setColor(36, 0, 0);
	    	String s6 = "03'00";
		    i = 148 - (f3.stringWidth(s6) >> 1);
		    graphics.drawString(s6, i, 96, 0x14);
    	}else
    	if(gameMode == 3){
			graphics.setColor(36, 0, 0);
	    	String s7 = "00'00";
		    i = 148 - (f3.stringWidth(s7) >> 1);
		    graphics.drawString(s7, i, 96, 0x14);
    	}
    }
    if (playState == 1){
	    timerRunning = 1;
    	if (System.currentTimeMillis() - lastTickMillis > 1000){
	        seconds++;
	        lastTickMillis = System.currentTimeMillis();
	    }
	    // Seconds roll into minutes and minutes into hours; drawClock never shows hours.
	    if (seconds > 59){
	        minutes++;
	        seconds = 0;
	    }
	    if (minutes > 59){
	        hours++;
	        minutes = 0;
	    }
    	drawClock();
    }
    // Time attack takes a second off per elapsed second. Reaching 0'00 clears the board and ends
    // the round with track 6. Example: at 1'00 the next tick makes seconds -1, the end test fails
    // since minutes is 1, and the borrow gives 0'59.
    if (playState == 2){
	    timerRunning = 1;
    	if (System.currentTimeMillis() - lastTickMillis > 1000){
	        seconds--;
	        lastTickMillis = System.currentTimeMillis();
	    }
	    if (seconds < 1 && minutes < 1){
	    	clearAllCells();
	        seconds = 0;
	        minutes = 0;
	        playState = 5;
	        endFrames = 120;
	        if (soundOn == 1){
	            host.music.stopTrack(99);
	            host.music.playTrack(6);
	        }
	    }
	    if (seconds < 0){
	        minutes--;
	        seconds = 59;
	    }
	    if (minutes < 0)
	        minutes = 0;
    	drawClock();
    }
    if (playState == 3){
	    timerRunning = 1;
    	if (System.currentTimeMillis() - lastTickMillis > 1000){
	        seconds++;
	        lastTickMillis = System.currentTimeMillis();
	    }
	    if (seconds > 59){
	        minutes++;
	        seconds = 0;
	    }
	    if (minutes > 59){
	        hours++;
	        minutes = 0;
	    }
    	drawClock();
    }
    // endFrames counts down to 0 (110 after a loss, 120 after a clear or time-out), then the round
    // leaves. The overlay shows the time-attack image when chosenMode is 1 at 0'00. Otherwise it
    // shows game over when nothing was cleared, or the clear image and score when cleared is 1.
    if (playState == 5){
	    timerRunning = 0;
        endFrames--;
        if (endFrames < 0)
            endFrames = 0;
        if (endFrames == 0){
            if (soundOn != 0)
                host.music.stopTrack(99);
            // A score above the chosen table's key 0 opens the high-score screen. Otherwise menu
            // sprites are reloaded before entering the main menu.
            if(isNewHighScore()){
	            exitScreen(screenState);
	            screenState = 17;
	            enterScreen(screenState);
            }else{
	            loadMenuSprites();
	            exitScreen(screenState);
                screenState = 4;
                enterScreen(screenState);
                if(soundOn == 1)
    		    {
    	    		host.music.stopTrack(99);
    	    		host.music.playTrack(1);
    	    	}
            }
        }
        if (chosenMode == 1 && minutes <= 0 && seconds <= 0){
            if (endFrames > 0)
                gameSprites[2].draw(boardX - 37, boardY - 28, graphics);
        }else{
        	if (cleared == 0 && endFrames > 0){
	        	gameSprites[25].draw(boardX - 34, boardY - 28, graphics);
	        }
        	if (cleared == 1){
	            if (endFrames > 0)
	                gameSprites[2].draw(boardX - 37, boardY - 28, graphics);
            	drawCenteredLabel("Your", boardY - 70);
            	drawCenteredLabel("Score", boardY - 58);
                s2 = Integer.toString(score);
                drawCenteredLabel(s2, boardY - 46);
            }    	
        }
    	drawClock();
    }
}

/**
 * Centres text on x 65 over the board, with a blue outline and white fill.
 */
public final void drawCenteredLabel(String s2, int y){
	Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    graphics.setFont(f);
    int x = 65 - (f.stringWidth(s2) >> 1);
    graphics.setColor(36, 73, 170);
    graphics.drawString(s2, x - 1, y, 0x14);
    graphics.drawString(s2, x + 1, y, 0x14);
    graphics.drawString(s2, x, y - 1, 0x14);
    graphics.drawString(s2, x, y + 1, 0x14);
    graphics.setColor(255, 255, 255);
    graphics.drawString(s2, x, y, 0x14);
}

/**
 * Steps countdown once per second. 1 shows sprite 23 and starts track 7, 2 shows 22, 3 shows 21
 * and 4 shows the go sprite. At 5 play begins, about five seconds after a start method set
 * lastTickMillis.
 */
public final void updateCountdown()
{
    if (System.currentTimeMillis() - lastTickMillis > 1000L)
    {
        countdown++;
        lastTickMillis = System.currentTimeMillis();
        if (countdown == 1)
        {
            if (soundOn != 0)
            {
                host.music.stopTrack(99);
                host.music.playTrack(7);
            }
        }
    }
    if (countdown == 1){
        gameSprites[23].draw(boardX - 8, boardY - 10, graphics);
    } else
    if (countdown == 2){
        gameSprites[22].draw(boardX - 7, boardY - 10, graphics);
    } else
    if (countdown == 3){
        gameSprites[21].draw(boardX - 7, boardY - 10, graphics);
    } else
    if (countdown > 3){
        gameSprites[24].draw(boardX - 20, boardY - 13, graphics);
    }
    if (countdown > 4){
        // playState must be set before resetTimers, which gives time attack its 2'59 start only
        // when playState is already 2.
        playState = gameMode;
        resetTimers();
        host.music.stopTrack(99);
		playModeMusic();
    }
    // Wraps at 24.
    animFrame++;
    if (animFrame > 24)
        animFrame = 0;
}

/**
 * Zeroes the countdown and clock and marks now as the last tick. When playState is 2 the clock
 * starts at 2'59 instead.
 */
public final void resetTimers()
{
    lastTickMillis = System.currentTimeMillis();
    countdown= 0;
    seconds = 0;
    minutes = 0;
    hours = 0;
		if(playState == 2){
	    minutes = 2;
	    seconds = 59;
		}
}

/**
 * Pads minutes and seconds to two digits: 2 and 5 become 02'05. The text is centred on x 148 at y
 * 96.
 */
public final void drawClock()
{
	Font f1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	graphics.setFont(f1);
    String secondsText = "";
    String minutesText = "";
    if (seconds < 10)
        secondsText = "0" + seconds;
    else
        secondsText = Integer.toString(seconds);
    if (minutes < 10)
        minutesText = "0" + minutes;
    else
        minutesText = Integer.toString(minutes);
    String clockText = minutesText + "'" + secondsText;
    int x = 148 - (f1.stringWidth(clockText) >> 1);
	graphics.setColor(36, 0, 0);
    graphics.drawString(clockText, x, 96, 0x14);
}

/**
 * Black lines every 2 px across and down the whole screen.
 */
public final void drawGrid(){
    int k = 0;
    int j1 = 0;
    graphics.setColor(0, 0, 0);
    for (k = 0; k <= width; k+=2)
        graphics.drawLine(k, 0, k, height);
    for (j1 = 0; j1 <= height; j1+=2)
        graphics.drawLine(0, j1, width, j1);
}

/**
 * A two-tone rule 120 px wide across the centre, at y 66 and 67.
 */
public final void drawSeparator(){
    graphics.setColor(36, 73, 170);
    graphics.drawLine(halfWidth - 60, 66, halfWidth + 60, 66);
    graphics.setColor(255, 255, 255);
    graphics.drawLine(halfWidth - 60, 67, halfWidth + 60, 67);
}

/**
 * Right-aligned title label, in the same spot as Back.
 */
public final void drawMixEmLabel(){
	Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);  
    graphics.setFont(f);
    String s = "Mix'Em";
    int x = width - (f.stringWidth(s) + 5);
    int y = (height - 16);
    graphics.setColor(0, 0, 0);
    graphics.drawString(s, x - 1, y, 0x14);
    graphics.drawString(s, x + 1, y, 0x14);
    graphics.drawString(s, x, y - 1, 0x14);
    graphics.drawString(s, x, y + 1, 0x14);
    graphics.setColor(255, 255, 255);
    graphics.drawString(s, x, y, 0x14);
}

public final void drawPauseLabel(){
    int x = 0;
    int y = (height - 16);
    String s = "Pause";
	Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);  
    graphics.setFont(f);
    graphics.setColor(0, 0, 0);
    graphics.drawString(s, x + 4, y, 0x14);
    graphics.drawString(s, x + 6, y, 0x14);
    graphics.drawString(s, x + 5, y - 1, 0x14);
    graphics.drawString(s, x + 5, y + 1, 0x14);
    graphics.setColor(255, 255, 255);
    graphics.drawString(s, x + 5, y, 0x14);
}

/**
 * Only while running, draws a 3-px bar of flickering grey (tint 128..255) across the six columns
 * at the goal line, plus an outlined '<' at its right end. Example: stackTop 250 and scrollOffset
 * 4 put the bar at y 260..262.
 */
public final void drawDepthMarker(){
    if (timerRunning == 1){
    	Font f2 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);  
        graphics.setFont(f2);
    	String s5 = "<";
    	int x = originX + 6 * blockSize - (f2.stringWidth(s5) + 1);
        int i1 = stackTop - scrollOffset + 16;
		int tint = 128 + randomScaled(128);
		graphics.setColor(tint, tint, tint);
		graphics.fillRect(originX, i1 - 2, 6 * blockSize, 3);
		graphics.setColor(0, 0, 0);
		graphics.drawString(s5, x + 8, i1 - 8, 0x14);
        graphics.drawString(s5, x + 10, i1 - 8, 0x14);
        graphics.drawString(s5, x + 9, i1 - 9, 0x14);
        graphics.drawString(s5, x + 9, i1 - 7, 0x14);
		graphics.setColor(tint, tint, 255);
		graphics.drawString(s5, x + 9, i1 - 8, 0x14);
    }
}

/**
 * Seeds each table with five placeholder names, scoring 900 down to 500, through insertSorted.
 */
public final void loadScoreDefaults(){
    depthScores.insertSorted("Dep1", 900);
    depthScores.insertSorted("Dep2", 800);
    depthScores.insertSorted("Dep3", 700);
    depthScores.insertSorted("Dep4", 600);
    depthScores.insertSorted("Dep5", 500);
    endlessScores.insertSorted("End1", 900);
    endlessScores.insertSorted("End2", 800);
    endlessScores.insertSorted("End3", 700);
    endlessScores.insertSorted("End4", 600);
    endlessScores.insertSorted("End5", 500);
    timeScores.insertSorted("Tim1", 900);
    timeScores.insertSorted("Tim2", 800);
    timeScores.insertSorted("Tim3", 700);
    timeScores.insertSorted("Tim4", 600);
    timeScores.insertSorted("Tim5", 500);
}

/**
 * Time-attack intro with the speed for the current difficulty. Confirming after tick passes 5
 * frees the menu sprites and calls startTimeGame before the play screen, so gameMode is 2 when the
 * sprites load. Code 120 returns to the mode menu.
 */
public final void paintSurviveHelp(){
	menuY = halfHeight - 27;
    graphics.drawImage(titleImage, 0, 0, 0x14);
    menuSprites[3].draw(0x14, 65, graphics);
    paintPlayLabel();
    paintBackButton();
    drawMenuItem(666, "You must survive", menuY);
    drawMenuItem(666, "for 3 minutes!", menuY + 15);
    drawMenuItem(666, "Block Speed is", menuY + 40);
	if(difficulty == 0)
		drawMenuItem(666, "Normal Speed", menuY + 55);
	else
	if(difficulty == 1)
		drawMenuItem(666, "Hard Speed", menuY + 55);
	else
		drawMenuItem(666, "Insanely Fast", menuY + 55);
    tick++;
    if (tick > 5)
    {
        if (isReleased(Canvas.KEY_NUM5) || isReleased(Canvas.FIRE) || isReleased(121))
        {
        	host.music.stopTrack(99);
        	unloadMenuSprites();
            startTimeGame();
            exitScreen(screenState);
            screenState = 8;
            enterScreen(screenState);
            return;
        } else
        if(isReleased(120))
        {
            exitScreen(screenState);
            screenState = 7;
            enterScreen(screenState);
        }
    }
}

/**
 * Same setup as the other modes, with gameMode 2. During the countdown the clock draws a fixed
 * 03'00, and updateCountdown's resetTimers replaces the 2'60 set here with 2'59.
 */
public final void startTimeGame(){

	startLevel = 1;
	level = startLevel;
	score = 0;
	lastAux = 0;
	cleared = 0;
	resetTimers();
	initBoard();
	resetParticles();
	messageActive = 0;
	bonusTimer = 0;
	playState = 0;
	gameMode = 2;
	minutes = 2;
	seconds = 60;
}

/**
 * Endless intro; works like paintSurviveHelp but starts startEndlessGame.
 */
public final void paintEndlessHelp(){
	menuY = halfHeight - 27;
    graphics.drawImage(titleImage, 0, 0, 0x14);
    menuSprites[3].draw(0x14, 65, graphics);
    paintPlayLabel();
    paintBackButton();
    drawMenuItem(666, "Stay Alive for as", menuY);
    drawMenuItem(666, "long as you can!", menuY + 15);
    drawMenuItem(666, "Block Speed is", menuY + 40);
	if(difficulty == 0)
		drawMenuItem(666, "Normal Speed", menuY + 55);
	else
	if(difficulty == 1)
		drawMenuItem(666, "Hard Speed", menuY + 55);
	else
		drawMenuItem(666, "Insanely Fast", menuY + 55);
    tick++;
    if (tick > 5)
    {
        if (isReleased(Canvas.KEY_NUM5) || isReleased(Canvas.FIRE) || isReleased(121))
        {
        	host.music.stopTrack(99);
        	unloadMenuSprites();
            startEndlessGame();
            exitScreen(screenState);
            screenState = 8;
            enterScreen(screenState);
            return;
        } else
        if(isReleased(120))
        {
            exitScreen(screenState);
            screenState = 7;
            enterScreen(screenState);
        }
    }
}

/**
 * gameMode 1 with the clock at zero. updateCountdown then sets playState 1, so the clock counts
 * up.
 */
public final void startEndlessGame(){

	startLevel = 1;
	level = startLevel;
	score = 0;
	lastAux = 0;
	cleared = 0;
	resetTimers();
	initBoard();
	resetParticles();
	messageActive = 0;
	bonusTimer = 0;
	playState = 0;
	gameMode = 1;
    minutes = 0;
    seconds = 0;
}


/**
 * Compares with key 0 of chosenMode's table, the row paintModeScores labels '5.', so beating the
 * lowest listed score is enough. For any other chosenMode the bar is 0.
 */
final boolean isNewHighScore(){
	int i = 0;
	if(chosenMode == 0)
		i = depthScores.getKey(0);
	else if(chosenMode == 1)
		i = timeScores.getKey(0);
	else if(chosenMode == 2)
		i = endlessScores.getKey(0);
	if(score > i)
	    return true;
	else
		return false;
}

/**
 * Polls the name form each frame. When isDone reports true it returns to the main menu with menu
 * sprites and track 1. nameEntry must have been built by enterScreen(15).
 */
public final void updateResult(){

    if (nameEntry.isDone()){
        loadMenuSprites();
        exitScreen(screenState);
		screenState = 4;
		enterScreen(screenState);
        if(soundOn == 1)
	    		host.music.playTrack(1);
    }
}

/**
 * Track by mode: 2 for depth, 3 for time attack, 4 for endless. Nothing plays when sound is off.
 */
public final void playModeMusic(){
	if(soundOn == 1){
		if(chosenMode == 0)
	        host.music.playTrack(2);
		else if(chosenMode == 1)
	        host.music.playTrack(3);
		else if(chosenMode == 2)
	        host.music.playTrack(4);
    }
}

/**
 * Tutorial spark in slot i with sprite type 8, velX -2..3 and velY -9..-6.
 */
public final void spawnSpark(int i, int x, int y){
	particles[i].active = 1;
	particles[i].x = x;
	particles[i].y = y;
	particles[i].velX = -2 + randomScaled(6);
	particles[i].velY = -9 + randomScaled(4);
	particles[i].type = 8;
}

/**
 * Moves and draws particles 0..2 whatever their active flag, with tutorialSprites[8]. Gravity adds
 * 1 to velY each frame up to 12.
 */
public final void updateSparks(){

	for(int i = 0; i < 3; i++){
		if(particles[i].velY < 12)
			particles[i].velY += 1;
		particles[i].x += particles[i].velX;
		particles[i].y += particles[i].velY;
	    tutorialSprites[8].draw(particles[i].x, particles[i].y, graphics);		
	}
}

/**
 * Moves and draws every active particle: velY gains 1 per frame up to 12, then the position adds
 * velocity. Type 38 flickers among sprites 38..41 and leaves three smoke puffs at its last three
 * positions, shifting the oldest out each frame. Nothing is deactivated here.
 */
public final void updateParticles(){
	int i = 0;
	for(int i1 = 0; i1 < 60; i1++){
		if (particles[i1].active == 1){
		    i = particles[i1].type;
			if(i == 38){
				i += randomScaled(4);
				particles[i1].trailX1 = particles[i1].trailX2;
				particles[i1].trailY1 = particles[i1].trailY2;
				particles[i1].trailX2 = particles[i1].trailX3;
				particles[i1].trailY2 = particles[i1].trailY3;
				particles[i1].trailX3 = particles[i1].x;
				particles[i1].trailY3 = particles[i1].y;
			    gameSprites[42].draw(particles[i1].trailX1, particles[i1].trailY1, graphics);
			    gameSprites[43].draw(particles[i1].trailX2, particles[i1].trailY2, graphics);
			    gameSprites[44].draw(particles[i1].trailX3, particles[i1].trailY3, graphics);
			}
			if(particles[i1].velY < 12)
				particles[i1].velY += 1;
			particles[i1].x += particles[i1].velX;
			particles[i1].y += particles[i1].velY;
		    gameSprites[i].draw(particles[i1].x, particles[i1].y, graphics);
		}
	}
}

/**
 * Bursts and empties every filled cell and cancels any pending shift. Used when a round ends by
 * reaching the depth goal or running out of time.
 */
public final void clearAllCells()
{
    shiftPending = 0;
    int i = 0;
    for (i = 0; i < 78; i++){
        if (cells[i].color > 0){
        	spawnBurst(i);
            cells[i].color = 0;
            cells[i].state = 0;
        }
    }
}



/**
 * Puts the placeholder scores back with insertFirst, from 500 up to 900 in each table.
 */
public final void resetHighScores(){
	    depthScores.insertFirst("Dep5", 500);
	    depthScores.insertFirst("Dep4", 600);
	    depthScores.insertFirst("Dep3", 700);
	    depthScores.insertFirst("Dep2", 800);
	    depthScores.insertFirst("Dep1", 900);
	    endlessScores.insertFirst("End5", 500);
	    endlessScores.insertFirst("End4", 600);
	    endlessScores.insertFirst("End3", 700);
	    endlessScores.insertFirst("End2", 800);
	    endlessScores.insertFirst("End1", 900);
	    timeScores.insertFirst("Tim5", 500);
	    timeScores.insertFirst("Tim4", 600);
	    timeScores.insertFirst("Tim3", 700);
	    timeScores.insertFirst("Tim2", 800);
	    timeScores.insertFirst("Tim1", 900);

}

/**
 * Nine lessons, 0..8, on the menu background. Code 121 after 10 frames moves to the next lesson
 * and wraps from 8 to 0 with the demo slots reset. Code 120 returns to the main menu.
 * tutorialTimer restarts on every step change.
 */
public final void updateTutorial(){
	tick++;
	menuY = halfHeight - 37;
    graphics.drawImage(titleImage, 0, 0, 0x14);
    menuSprites[3].draw(0x14, 65, graphics);		
    paintNextLesson();
    paintBackButton();
    switch (tutorialStep){
	    	case 0:{
	    		drawMenuItem(666, "Welcome to the", menuY);
	    		drawMenuItem(666, "SuperMix'Em Tutorial!", menuY + 15);
	    		drawMenuItem(666, "We will show you how", menuY + 30);
	    		drawMenuItem(666, "to play the game!!", menuY + 45);
	    		drawMenuItem(666, "Press SoftKey1 for", menuY + 70);
	    		drawMenuItem(666, "your first lesson!", menuY + 85);
	    		menuSprites[1].draw(128, 174, graphics);  
	    		break;
	    	}case 1:{
	    		drawMenuItem(666, "SWAPPING", menuY);
	    		drawMenuItem(666, "Presssing '5' or Fire", menuY + 25);
	    		drawMenuItem(666, "will swap the blocks!", menuY + 40);
				// Swap demo: every 31 frames both slots flip between 0 and 1, so the two blocks
				// trade places.
				tutorialTimer++;
	    		if(tutorialTimer > 30){
	    			tutorialTimer = 0;
	    			tutorialSlot1++;
	    			if(tutorialSlot1 > 1)
	    				tutorialSlot1 = 0;
	    			tutorialSlot2++;
	    			if(tutorialSlot2 > 1)
	    				tutorialSlot2 = 0;
	    		}
	    		tutorialSprites[tutorialSlot1].draw(halfWidth - 16, 160, graphics);
	    		tutorialSprites[tutorialSlot2].draw(halfWidth, 160, graphics);
	    		tutorialSprites[2].draw(halfWidth - 19, 157, graphics);
	    		menuSprites[1].draw(128, 174, graphics);  
	    		break;
	    	}case 2:{
	    		drawMenuItem(666, "MOVING", menuY);
	    		drawMenuItem(666, "Presssing '5' or Fire", menuY + 25);
	    		drawMenuItem(666, "with one block in the", menuY + 40);
	    		drawMenuItem(666, "cursor will move it!", menuY + 55);
				tutorialTimer++;
	    		if(tutorialTimer > 30){
	    			tutorialTimer = 0;
	    			tutorialSlot1++;
	    			if(tutorialSlot1 > 1)
	    				tutorialSlot1 = 0;
	    			tutorialSlot2++;
	    			if(tutorialSlot2 > 1)
	    				tutorialSlot2 = 0;
	    		}
	    		// Move demo: only a slot holding sprite 1 is drawn, so one block hops between the
	    		// two positions.
	    		if(tutorialSlot1 == 1)
	    			tutorialSprites[tutorialSlot1].draw(halfWidth - 16, 160, graphics);
	    		if(tutorialSlot2 == 1)
	    			tutorialSprites[tutorialSlot2].draw(halfWidth, 160, graphics);
	    		tutorialSprites[2].draw(halfWidth - 19, 157, graphics);
	    		menuSprites[1].draw(128, 174, graphics);  
	    		break;
	    	}case 3:{
	    		drawMenuItem(666, "MIXING", menuY);
	    		drawMenuItem(666, "Pressing the right", menuY + 25);
	    		drawMenuItem(666, "SoftKey will mix the", menuY + 40);
	    		drawMenuItem(666, "2 blocks together!", menuY + 55);
	    		// Draws the slots as lesson 2 left them.
	    		tutorialSprites[tutorialSlot1].draw(halfWidth - 16, 160, graphics);
	    		tutorialSprites[tutorialSlot2].draw(halfWidth, 160, graphics);
	    		tutorialSprites[2].draw(halfWidth - 19, 157, graphics);
	    		menuSprites[1].draw(128, 174, graphics);  
	    		break;
	    	}case 4:{
	    		drawMenuItem(666, "MIXING RED+YELLOW", menuY);
	    		drawMenuItem(666, "Mixing Red & Yellow", menuY + 25);
	    		drawMenuItem(666, "will make 2 Orange", menuY + 40);
	    		drawMenuItem(666, "colour blocks!", menuY + 55);
				// Mix demo: frames 0..29 show the two source blocks, 30..60 the mixed pair, then
				// the cycle restarts.
				tutorialTimer++;
	    		if(tutorialTimer < 30){
	    			tutorialSlot1 = 0;
	    			tutorialSlot2 = 1;
	    		} else{
	    			tutorialSlot1 = 3;
	    			tutorialSlot2 = 3;
	    		}
	    		if(tutorialTimer > 60)
	    			tutorialTimer = 0;
	    		tutorialSprites[tutorialSlot1].draw(halfWidth - 16, 160, graphics);
	    		tutorialSprites[tutorialSlot2].draw(halfWidth, 160, graphics);
	    		tutorialSprites[2].draw(halfWidth - 19, 157, graphics);
	    		menuSprites[1].draw(128, 174, graphics);  
	    		break;
	    	}case 5:{
	    		drawMenuItem(666, "MIXING BLUE+YELLOW", menuY);
	    		drawMenuItem(666, "Mixing Blue & Yellow", menuY + 25);
	    		drawMenuItem(666, "will make 2 Green", menuY + 40);
	    		drawMenuItem(666, "colour blocks!", menuY + 55);
				tutorialTimer++;
	    		if(tutorialTimer < 30){
	    			tutorialSlot1 = 4;
	    			tutorialSlot2 = 1;
	    		} else{
	    			tutorialSlot1 = 5;
	    			tutorialSlot2 = 5;
	    		}
	    		if(tutorialTimer > 60)
	    			tutorialTimer = 0;
	    		tutorialSprites[tutorialSlot1].draw(halfWidth - 16, 160, graphics);
	    		tutorialSprites[tutorialSlot2].draw(halfWidth, 160, graphics);
	    		tutorialSprites[2].draw(halfWidth - 19, 157, graphics);
	    		menuSprites[1].draw(128, 174, graphics);  
	    		break;
	    	}case 6:{
	    		drawMenuItem(666, "MIXING RED+BLUE", menuY);
	    		drawMenuItem(666, "Mixing Red & Blue", menuY + 25);
	    		drawMenuItem(666, "will make 2 Purple", menuY + 40);
	    		drawMenuItem(666, "colour blocks!", menuY + 55);
				tutorialTimer++;
	    		if(tutorialTimer < 30){
	    			tutorialSlot1 = 4;
	    			tutorialSlot2 = 6;
	    		} else{
	    			tutorialSlot1 = 7;
	    			tutorialSlot2 = 7;
	    		}
	    		if(tutorialTimer > 60)
	    			tutorialTimer = 0;
	    		tutorialSprites[tutorialSlot1].draw(halfWidth - 16, 160, graphics);
	    		tutorialSprites[tutorialSlot2].draw(halfWidth, 160, graphics);
	    		tutorialSprites[2].draw(halfWidth - 19, 157, graphics);
	    		menuSprites[1].draw(128, 174, graphics);  
	    		break;
	    	}case 7:{
	    		drawMenuItem(666, "GROUPING", menuY);
	    		drawMenuItem(666, "Joining 3 or more", menuY + 25);
	    		drawMenuItem(666, "blocks together will", menuY + 40);
	    		drawMenuItem(666, "remove them!", menuY + 55);
				// Group demo timeline: frames 0..29 show three blocks with a gap, 30..59 show them
				// joined, 60 launches sparks from particles 0..2, and 61..120 lets them fall
				// before the cycle repeats.
				tutorialTimer++;
	    		if(tutorialTimer < 30){
		    		tutorialSprites[7].draw(halfWidth - 32, 160, graphics);
		    		tutorialSprites[7].draw(halfWidth, 160, graphics);
		    		tutorialSprites[7].draw(halfWidth + 16, 160, graphics);
	    		} else if(tutorialTimer < 60){
		    		tutorialSprites[7].draw(halfWidth - 16, 160, graphics);
		    		tutorialSprites[7].draw(halfWidth, 160, graphics);
		    		tutorialSprites[7].draw(halfWidth + 16, 160, graphics);
	    		} else if(tutorialTimer == 60){
	    			spawnSpark(0, halfWidth - 16, 160);
	    			spawnSpark(1, halfWidth, 160);
	    			spawnSpark(2, halfWidth + 16, 160);
	    		}else
	    			updateSparks();
	    		if(tutorialTimer > 120)
	    			tutorialTimer = 0;
	    		tutorialSprites[2].draw(halfWidth - 35, 157, graphics);
	    		menuSprites[1].draw(128, 174, graphics);  
	    		break;
	    	}case 8:{
	    		drawMenuItem(666, "THE END", menuY);
	    		drawMenuItem(666, "Now you know how", menuY + 25);
	    		drawMenuItem(666, "to play SuperMix'Em!", menuY + 40);
	    		drawMenuItem(666, "Read the 'About'", menuY + 55);
	    		drawMenuItem(666, "Text for more hints", menuY + 70);
	    		drawMenuItem(666, "and tips! Have fun!", menuY + 85);
	    		menuSprites[1].draw(128, 174, graphics);  
		    	break;
	    	}
    }
    if (tick > 10){
        if (isReleased(121)){
        	tutorialTimer = 0;
	    	tutorialStep++;
	    	if(tutorialStep > 8){
	    		tutorialStep = 0;
	    		tutorialSlot1 = 0;
	    		tutorialSlot2 = 1;
	    		tutorialTimer = 0;
	    	}
        	tick = 0;
            return;
        } else
        if(isReleased(120))
        {
            exitScreen(screenState);
            screenState = 4;
            enterScreen(screenState);
        }
    }
}

/**
 * Nine lesson sprites; index 2 is the cursor frame and 8 is the spark.
 */
public final void loadTutorialSprites()
{
    tutorialSprites = new ImageSprite[9];
    tutorialSprites[0] = new ImageSprite("/game/Rblock9.png");
    tutorialSprites[1] = new ImageSprite("/game/Yblock9.png");
    tutorialSprites[2] = new ImageSprite("/game/cursor6b.png");
    tutorialSprites[3] = new ImageSprite("/game/Oblock7.png");
    tutorialSprites[4] = new ImageSprite("/game/Bblock9.png");
    tutorialSprites[5] = new ImageSprite("/game/Gblock7.png");
    tutorialSprites[6] = new ImageSprite("/game/Rblock9.png");
    tutorialSprites[7] = new ImageSprite("/game/Pblock7.png");
    tutorialSprites[8] = new ImageSprite("/game/PurpleStar.PNG");

}

/**
 * Nulls all nine slots.
 */
public final void unloadTutorialSprites()
{
    int j = 0;
    do
    {
        if (j >= 9)
            return;
        tutorialSprites[j] = null;
        j++;
    } while (true);
}

/**
 * Takes the next pool slot; particleIndex advances first, so after resetParticles the first burst
 * uses slot 1. It starts at cell i's screen position less scrollOffset, with velX -2..3 and velY
 * -9..-6. It picks star 32 for colour 6, 33 for 5 and 31 otherwise, so it must run before the
 * cell's colour is cleared.
 */
public final void spawnBurst(int i)
{
    particleIndex++;
    if (particleIndex >= 60)
        particleIndex = 0;
    particles[particleIndex].active = 1;
    particles[particleIndex].x = originX + cells[i].xPos;
    particles[particleIndex].y = originY + cells[i].yPos - scrollOffset;
    particles[particleIndex].velX = -2 + randomScaled(6);
    particles[particleIndex].velY = -9 + randomScaled(4);
    if (cells[i].color == 6)
        particles[particleIndex].type = 32;
    else    
    if (cells[i].color == 5)
        particles[particleIndex].type = 33;
    else
        particles[particleIndex].type = 31;
}

/**
 * Bomb particle: a stronger launch (velX -3..3, velY -14..-11) and type 38. All three trail points
 * start at the spawn point, so the smoke begins stacked on it.
 */
public final void spawnBomb(int i){
    particleIndex++;
    if (particleIndex >= 60)
        particleIndex = 0;
    particles[particleIndex].active = 1;
    particles[particleIndex].x = originX + cells[i].xPos;
    particles[particleIndex].y = originY + cells[i].yPos - scrollOffset;
    particles[particleIndex].velX = -3 + randomScaled(7);
    particles[particleIndex].velY = -14 + randomScaled(4);
    particles[particleIndex].trailX1 = particles[particleIndex].x;
    particles[particleIndex].trailX2 = particles[particleIndex].x;
    particles[particleIndex].trailX3 = particles[particleIndex].x;
    particles[particleIndex].trailY1 = particles[particleIndex].y;
    particles[particleIndex].trailY2 = particles[particleIndex].y;
    particles[particleIndex].trailY3 = particles[particleIndex].y;
    particles[particleIndex].type = 38;
}

}
