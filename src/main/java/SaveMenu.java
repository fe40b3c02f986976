/*
 * Shows the pause menu and stores game state in the device record store (MIDP RMS). drawMenu runs
 * once per frame. It draws the board and three items, moves the selection on key release, and when
 * Save is chosen sets saveRequested, so the next call runs saveGame and shows a timed "Saving"
 * notice. saveGame and loadGame move a fixed sequence of game fields to and from record 1 of the
 * store named storeName. saveOptions and loadOptions do the same for three option values in a
 * second store. The load and save methods share the getNextRecordID() == 2 test for whether record
 * 1 exists, and all four report record store failures as return code 2.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// class SaveMenu: used to render the "Game Paused" menu. Also save/load the game state here.

public final class SaveMenu
{
	/**
	 * Set when Save is picked and consumed by the next drawMenu call, so the write happens one
	 * frame after 0 is returned; reset() clears it.
	 */
	public boolean saveRequested;
	/**
	 * Base name of the game-state store; the options methods append "OPTIONS" to it, so game state
	 * and options live in separate stores.
	 */
	public String storeName;
	public MixEmGame game;
	
	/**
	 * Time in milliseconds of the last countdown step of the "Saving" notice.
	 */
	public long lastTickTime;
	/**
	 * Remaining 500 ms steps of the "Saving" notice; while above zero drawMenu ignores keys, and
	 * zero means the menu is interactive.
	 */
	public int savingTicks;
	/**
	 * Highlighted item, kept in 0..2 by wrap-around: 0 Save, 1 Return, 2 Quit.
	 */
	public int selection;


	// Attempts to determine if a previously saved game exists.
	public final boolean hasSaveData()
	{
		RecordStore recordStore;
		
		
		try
		{
			// Create is true, so a missing store is made here rather than treated as an error;
			// only a failure to open or create returns false.
			recordStore = RecordStore.openRecordStore(this.storeName, true);
		}
		
		catch (RecordStoreException e)
		{
			return false;
		}
		
		
		try
		{
			// Record IDs start at 1, so a store that has had exactly one record added reports 2,
			// and a fresh store reports 1 and gives false.
			if (recordStore.getNextRecordID() == 2) // doesn't really mean record 1 is there under normal operation
			{
				closeStore(recordStore);
				return true;
			}
		}
		
		catch (RecordStoreException e)
		{}
		
		
		// A failure while reading the next ID falls through to here, so it counts as no save data.
		closeStore(recordStore);
		return false;
	}

	
	// Closes a store that an error or early return leaves open.
	private static void closeStore(RecordStore recordStore)
	{
		try
		{
			// Close errors are ignored; each caller picks its return value whether or not the
			// close succeeded.
			recordStore.closeRecordStore();
		}
		
		catch (RecordStoreException e)
		{}
	}

	
	public SaveMenu(MixEmGame mygame)
	{
		// All drawing, input and saved fields go through this game reference, so it must be
		// non-null before any method runs.
		this.game = mygame;
		this.selection = 0;
		this.saveRequested = false;
		this.lastTickTime = 0;
		this.savingTicks = 0;
		this.storeName = "mixem";
	}
	
	
	// Resets the menu selection and any pending save request.
	
	public final void reset()
	{
		this.selection = 0;
		// savingTicks is left as is, so a notice that is still counting down keeps showing after
		// reset.
		this.saveRequested = false;
	}

	// Draw the menu. Return codes:
	//
	// 0 - Save
	// 1 - return to game
	// 2 - quit to title screen
	//
	// -1 is menu in progress.
	
	public final int drawMenu(Graphics g)
	{
		// Doing the save here instead of in the Fire branch lets the caller receive 0 first, with
		// the write on the next frame.
		if (saveRequested)
		{
			int saved = saveGame();
			saveRequested = false;
			// A failed save shows no "Saving" screen; the pause menu stays up.
			savingTicks = (saved == 0) ? 7 : 0;
			// With 7 steps of more than 500 ms each, the notice stays up for at least 3.5 seconds
			// of drawMenu calls.
			lastTickTime = System.currentTimeMillis();
		}
	
		// background gfx
		
		game.gameSprites[0].draw(0, 0, g);
		game.updateBoard();
		game.gameSprites[1].draw(0, 198, g);
		game.drawGrid();

		
		// colorPhase steps by 32 each frame and wraps to 0 once it goes above 255, giving a
		// cycle of 0, 32, …, 224, 256→0.
		game.colorPhase += 32;
		
		if (game.colorPhase > 255)
			game.colorPhase = 0;
		
		if (savingTicks == 0)
		{
			// game.selection is set to 0 for the title, then to this menu's selection before the
			// three items are drawn.
			game.selection = 0;
			game.drawMenuItem(666, "GAME PAUSED", 50);
			
			game.drawSeparator();
	
			game.selection = selection;
			
			if (selection == 0)
				game.drawMenuItem(666, ">> Save Game Data <<", 100);
			else
				game.drawMenuItem(666, "Save Game Data", 100);
	
			if (selection == 1)
				game.drawMenuItem(666, ">> Return To Game <<", 115);
			else
				game.drawMenuItem(666, "Return To Game", 115);

			if (selection == 2)
				game.drawMenuItem(666, ">> Quit Game <<", 130);
			else
				game.drawMenuItem(666, "Quit Game", 130);
	
			// Only key releases are read, and the else-if chain allows one action per frame, with
			// up checked before down and fire; up from 0 wraps to 2.
			if (game.isReleased(Canvas.UP) || game.isReleased(Canvas.KEY_NUM2)) // up
			{
				selection--;
				
				if (selection < 0)
					selection = 2;
			}
			else if (game.isReleased(Canvas.DOWN) || game.isReleased(Canvas.KEY_NUM8)) // down
			{
				selection++;
		
				// Down from 2 wraps to 0.
				if (selection > 2)
					selection = 0;
			}
			else if (game.isReleased(Canvas.FIRE) || game.isReleased(Canvas.KEY_NUM5) || game.isReleased(121)) // select fire
			{
				// selection is always 0..2 here, so one case always returns; Save only raises the
				// flag and leaves the write for the next frame.
				switch (selection)
				{
				case 0:
					saveRequested = true;
					return 0;
				case 1:
					return 1;

				case 2:
					return 2;
				}
			}
		}
		else
		{
			game.drawMenuItem(666, "Saving Game Data", 100);
			game.drawMenuItem(666, "Please Wait", 115);
			
			// The countdown advances only while drawMenu is being called. When it reaches 0, the
			// next call shows the menu again with the earlier selection.
			if (System.currentTimeMillis() - lastTickTime > 500)
			{
				savingTicks--;
				lastTickTime = System.currentTimeMillis();
			}
		}

		
		// Also returned on every frame of the "Saving" notice, since keys are not read then.
		return -1;
	}
	
	
	// Load a saved game. Returns 0 when loaded or when no save exists, 2 on a record store error.

	public final int loadGame()
	{
		byte[] b;
		
		RecordStore recordStore;
		DataInputStream ds;
		ByteArrayInputStream byteArrayInputStream;

		
		try
		{
			// A missing store is created here, so loading with no save leaves every game field
			// untouched and returns 0.
			recordStore = RecordStore.openRecordStore(this.storeName, true);
		}
			
		catch (RecordStoreException e)
		{
			return 2;
		}
		
		
		try
		{
			// When this test fails nothing is read and the method still returns 0.
			if (recordStore.getNextRecordID() == 2) // doesn't really mean record 1 is there under normal operation
			{
				// The full record is 52 ints, one long, 78×7 cell ints, 4 message ints, 60×6
				// particle ints and 2 trailing ints: 964×4 + 8 = 3864 bytes.
				b = recordStore.getRecord(1);
				byteArrayInputStream = new ByteArrayInputStream(b);
				ds = new DataInputStream(byteArrayInputStream);

				// If the record is short, a read throws IOException partway: fields read before it
				// keep the new values, later ones keep their old values, and 0 is still returned.
				try
				{
					// The read order, types and counts must mirror saveGame() exactly. Every
					// value is a 4-byte int except lastTickMillis, which is an 8-byte long.
					// Reordering, adding or removing one field shifts every later value.
					game.difficulty = ds.readInt();
					game.level = ds.readInt();
					game.lastTickMillis = ds.readLong();
					game.seconds = ds.readInt();
					game.minutes = ds.readInt();
					game.hours = ds.readInt();
					game.score = ds.readInt();
					game.cursorX = ds.readInt();
					game.cursorY = ds.readInt();
					game.pendingBonus = ds.readInt();
					game.stackTop = ds.readInt();
					game.cursorIndex = ds.readInt();
					game.nextCursorIndex = ds.readInt();
					game.swapTemp = ds.readInt();
					game.swapTemp2 = ds.readInt();
					game.matchColor = ds.readInt();
					game.multiplier = ds.readInt();
					game.blinkTimer = ds.readInt();
					game.dropTimer = ds.readInt();
					game.dropDelay = ds.readInt();
					game.bonusTimer = ds.readInt();
					game.shiftPending = ds.readInt();
					game.boardX = ds.readInt();
					game.boardY = ds.readInt();
					game.originX = ds.readInt();
					game.originY = ds.readInt();
					game.scrollY = ds.readInt();
					game.cleared = ds.readInt();
					game.depthLevel = ds.readInt();
					game.startLevel = ds.readInt();
					game.gameMode = ds.readInt();
					game.playState = ds.readInt();
					game.timerRunning = ds.readInt();
					game.lastAux = ds.readInt();
					game.cursorMode = ds.readInt();
					game.speedLevel = ds.readInt();
					game.endFrames = ds.readInt();
					game.speedUpFrames = ds.readInt();
					game.scrollOffset = ds.readInt();
					game.spareCounter = ds.readInt();
					game.blockSize = ds.readInt();
					game.menuY = ds.readInt();
					game.columnIndex = ds.readInt();
					game.comboTimer = ds.readInt();
					game.bonusPoints = ds.readInt();
					game.bonusX = ds.readInt();
					game.bonusY = ds.readInt();
					game.spareFlag = ds.readInt();
					game.spareValue = ds.readInt();
					game.animFrame = ds.readInt();
					// speedInterval appears again at the end of the record, and that later read
					// wins.
					game.speedInterval = ds.readInt();
					game.soundOn = ds.readInt();
					
					game.chosenMode = ds.readInt();
					// Both loops assume cells holds at least 78 entries and particles
					// at least 60, all non-null. Those counts are baked into the byte layout,
					// so changing one on only one side breaks every existing save.
					for (int t = 0; t < 78; t++)
					{
						game.cells[t].stageTicks = ds.readInt();
						game.cells[t].falling = ds.readInt();
						game.cells[t].xPos = ds.readInt();
						game.cells[t].yPos = ds.readInt();
						game.cells[t].color = ds.readInt();
						game.cells[t].stage = ds.readInt();
						game.cells[t].state = ds.readInt();
					}
				
					game.messageX = ds.readInt();
					game.messageY = ds.readInt();
					game.messageTimer = ds.readInt();
					// particleIndex comes before the particle array in the layout, mirroring
					// saveGame.
					game.particleIndex = ds.readInt();
					
					for (int t = 0; t < 60; t++)
					{
						game.particles[t].active = ds.readInt();
						game.particles[t].x = ds.readInt();
						game.particles[t].y = ds.readInt();
						game.particles[t].velX = ds.readInt();
						game.particles[t].velY = ds.readInt();
						game.particles[t].type = ds.readInt();
					}
						
					game.shakeTimer = ds.readInt();
					// Overwrites the speedInterval read earlier; saveGame writes the same field to
					// both slots, so the two agree.
					game.speedInterval = ds.readInt();
				}

				catch (IOException e)
				{}
				
			}
		}
			
		catch (RecordStoreException e)
		{
			// Closes the store before reporting failure so it is not left open.
			closeStore(recordStore);
			return 2;
		}
		

		try
		{
			recordStore.closeRecordStore();
		}
			
		catch (RecordStoreException e)
		{
			// A failed close reports 2 even after fields were already loaded into the game.
			return 2;
		}
		

		return 0;
	}

	
	// Save game. Return a code (0 = no problem, 2 = any record store or IO error)

	public final int saveGame()
	{
		byte[] b;
		
		RecordStore recordStore;
		ByteArrayOutputStream byteArrayOutputStream = null;
		DataOutputStream dataOutputStream;

		
		try
		{
			recordStore = RecordStore.openRecordStore(this.storeName, true);
		}
			
		catch (RecordStoreException e)
		{
			return 2;
		}
		
		
		// The whole record is built in memory first, so the store is written with a single
		// setRecord or addRecord call.
		byteArrayOutputStream = new ByteArrayOutputStream();
		dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		
		
		try
		{
			// field order must match loadGame()

			dataOutputStream.writeInt(game.difficulty);
			
			dataOutputStream.writeInt(game.level);

			dataOutputStream.writeLong(game.lastTickMillis);
			
			dataOutputStream.writeInt(game.seconds);

			dataOutputStream.writeInt(game.minutes);
			dataOutputStream.writeInt(game.hours);
			dataOutputStream.writeInt(game.score);
			dataOutputStream.writeInt(game.cursorX);
			dataOutputStream.writeInt(game.cursorY);
			dataOutputStream.writeInt(game.pendingBonus);
			dataOutputStream.writeInt(game.stackTop);
			dataOutputStream.writeInt(game.cursorIndex);
			dataOutputStream.writeInt(game.nextCursorIndex);
			dataOutputStream.writeInt(game.swapTemp);
			dataOutputStream.writeInt(game.swapTemp2);
			dataOutputStream.writeInt(game.matchColor);
			dataOutputStream.writeInt(game.multiplier);
			dataOutputStream.writeInt(game.blinkTimer);
			dataOutputStream.writeInt(game.dropTimer);
			dataOutputStream.writeInt(game.dropDelay);
			dataOutputStream.writeInt(game.bonusTimer);
			dataOutputStream.writeInt(game.shiftPending);
			dataOutputStream.writeInt(game.boardX);
			dataOutputStream.writeInt(game.boardY);

			
			
			dataOutputStream.writeInt(game.originX);
			dataOutputStream.writeInt(game.originY);
			dataOutputStream.writeInt(game.scrollY);
			dataOutputStream.writeInt(game.cleared);
			dataOutputStream.writeInt(game.depthLevel);
			dataOutputStream.writeInt(game.startLevel);

			dataOutputStream.writeInt(game.gameMode);
			dataOutputStream.writeInt(game.playState);
			dataOutputStream.writeInt(game.timerRunning);
			dataOutputStream.writeInt(game.lastAux);
			dataOutputStream.writeInt(game.cursorMode);
			dataOutputStream.writeInt(game.speedLevel);
			dataOutputStream.writeInt(game.endFrames);
			
			dataOutputStream.writeInt(game.speedUpFrames);
			dataOutputStream.writeInt(game.scrollOffset);
			dataOutputStream.writeInt(game.spareCounter);
			dataOutputStream.writeInt(game.blockSize);
			dataOutputStream.writeInt(game.menuY);
			dataOutputStream.writeInt(game.columnIndex);
			dataOutputStream.writeInt(game.comboTimer);
			dataOutputStream.writeInt(game.bonusPoints);
			
			dataOutputStream.writeInt(game.bonusX);
			dataOutputStream.writeInt(game.bonusY);
			dataOutputStream.writeInt(game.spareFlag);
			dataOutputStream.writeInt(game.spareValue);
			dataOutputStream.writeInt(game.animFrame);
			dataOutputStream.writeInt(game.speedInterval);
			dataOutputStream.writeInt(game.soundOn);
			
			dataOutputStream.writeInt(game.chosenMode);

			for (int t = 0; t < 78; t++)
			{
				dataOutputStream.writeInt(game.cells[t].stageTicks);
				dataOutputStream.writeInt(game.cells[t].falling);
				dataOutputStream.writeInt(game.cells[t].xPos);
				dataOutputStream.writeInt(game.cells[t].yPos);
				dataOutputStream.writeInt(game.cells[t].color);
				dataOutputStream.writeInt(game.cells[t].stage);
				dataOutputStream.writeInt(game.cells[t].state);
			}

			
			dataOutputStream.writeInt(game.messageX);
			dataOutputStream.writeInt(game.messageY);
			dataOutputStream.writeInt(game.messageTimer);
			dataOutputStream.writeInt(game.particleIndex);

			for (int t = 0; t < 60; t++)
			{
				dataOutputStream.writeInt(game.particles[t].active);
				dataOutputStream.writeInt(game.particles[t].x);
				dataOutputStream.writeInt(game.particles[t].y);
				dataOutputStream.writeInt(game.particles[t].velX);
				dataOutputStream.writeInt(game.particles[t].velY);
				dataOutputStream.writeInt(game.particles[t].type);
			}

			
			dataOutputStream.writeInt(game.shakeTimer);
			
			dataOutputStream.writeInt(game.speedInterval);
		}
			
		catch (IOException e)
		{
			// When any step fails the method closes the store and returns early.
			closeStore(recordStore);
			return 2;
		}
		
		
		b = byteArrayOutputStream.toByteArray();
		
		
		try
		{
			// On a fresh store the next ID is 1, so addRecord creates record 1 and the ID moves to
			// 2; every later save overwrites record 1 in place.
			if (recordStore.getNextRecordID() == 2)
				recordStore.setRecord(1, b, 0, b.length);
			else
				recordStore.addRecord(b, 0, b.length);
		}
			
		catch (RecordStoreException e)
		{
			closeStore(recordStore);
			return 2;
		}
		
		
		try
		{
			recordStore.closeRecordStore();
		}
			
		catch (RecordStoreException e)
		{
			// A failed close reports 2 even though the record was already written.
			return 2;
		}
		

		return 0;
	}
	
	
	// Options are kept in record 1 of a separate record store.
	
	public final int saveOptions()
	{
		byte[] b;
		RecordStore recordStore;
		DataOutputStream dataOutputStream;
		ByteArrayOutputStream byteArrayOutputStream = null;

		
		try
		{
			// This layout is three ints: difficulty, soundOn and speedInterval. loadOptions()
			// must read them in the same order.
			recordStore = RecordStore.openRecordStore(this.storeName + "OPTIONS", true);
		}
			
		catch (RecordStoreException e)
		{
			return 2;
		}
		
		
		byteArrayOutputStream = new ByteArrayOutputStream();
		dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		
		
		try
		{
			// The options record is 3×4 = 12 bytes.
			dataOutputStream.writeInt(game.difficulty);
			
			dataOutputStream.writeInt(game.soundOn);
			
			dataOutputStream.writeInt(game.speedInterval);
		}
			
		catch (Exception e)
		{
			// This catch takes any Exception, wider than saveGame's IOException, and reports it as
			// 2.
			closeStore(recordStore);
			return 2;
		}
		
		
		b = byteArrayOutputStream.toByteArray();
		
		
		try
		{
			// Same record rule as saveGame: the first save adds record 1 and later saves overwrite
			// it.
			if (recordStore.getNextRecordID() == 2)
				recordStore.setRecord(1, b, 0, b.length);
			else
				recordStore.addRecord(b, 0, b.length);
		}
			
		catch (RecordStoreException e)
		{
			closeStore(recordStore);
			return 2;
		}
		
		
		try
		{
			recordStore.closeRecordStore();
		}
			
		catch (RecordStoreException e)
		{
			return 2;
		}
		

		return 0;
	}
	
	
	// Options are kept in record 1 of a separate record store.

	public final int loadOptions()
	{
		byte[] b;
		
		RecordStore recordStore;
		DataInputStream ds;
		ByteArrayInputStream byteArrayInputStream;
		
		
		try
		{
			// Uses the same "OPTIONS" name as saveOptions; a missing store is created, leaving
			// difficulty, soundOn and speedInterval at their current values.
			recordStore = RecordStore.openRecordStore(this.storeName + "OPTIONS", true);
		}
			
		catch (RecordStoreException e)
		{
			return 2;
		}
		
		
		try
		{
			if (recordStore.getNextRecordID() == 2) // doesn't really mean record 1 is there under normal operation
			{
				b = recordStore.getRecord(1);
				byteArrayInputStream = new ByteArrayInputStream(b);
				ds = new DataInputStream(byteArrayInputStream);
				
				
				try
				{
					// Order mirrors saveOptions: difficulty, then soundOn, then speedInterval.
					game.difficulty = ds.readInt();
					game.soundOn = ds.readInt();
					game.speedInterval = ds.readInt();
				}
				
				catch (IOException e)
				{}
				
			}
		}
			
		catch (RecordStoreException e)
		{
			closeStore(recordStore);
			return 2;
		}
		

		try
		{
			recordStore.closeRecordStore();
		}
			
		catch (RecordStoreException e)
		{
			// A failed close reports 2 even though the options were already applied.
			return 2;
		}
		

		// 0 means no store error; it does not tell the caller whether options were found.
		return 0;
	}

}
