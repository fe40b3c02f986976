import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// class SaveMenu: used to render the "Game Paused" menu. Also save/load the game state here.

public final class SaveMenu
{
	public boolean saveRequested;
	public String storeName;
	public MixEmGame game;
	
	public long lastTickTime;
	public int savingTicks;
	public int selection;


	// Attempts to determine if a previously saved game exists.
	public final boolean hasSaveData()
	{
		RecordStore recordStore;
		
		
		try
		{
			recordStore = RecordStore.openRecordStore(this.storeName, true);
		}
		
		catch (RecordStoreException e)
		{
			return false;
		}
		
		
		try
		{
			// Record IDs in a store start at 1 and are never reused, so a next ID of 2 means
			// exactly one record has ever been added. It does not prove that record 1 still
			// exists.
			if (recordStore.getNextRecordID() == 2) // doesn't really mean record 1 is there under normal operation
				return true;
		}
		
		catch (RecordStoreException e)
		{}
		
		
		return false;
	}

	
	/**
	 * The game store is named "mixem". Options live in a separate store named "mixemOPTIONS", so
	 * the two records never overwrite each other.
	 */
	public SaveMenu(MixEmGame mygame)
	{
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
		// A pending save that has not been drawn yet is dropped on reset. savingTicks is left
		// untouched, so a "Saving" display already in progress keeps counting down.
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
		// The save runs on the frame after Save was chosen, so the choice is returned to the
		// caller first. savingTicks then holds the "Saving" screen for about 7 × 500 ms ≈ 3.5 s.
		if (saveRequested)
		{
			saveGame();
			saveRequested = false;
			savingTicks = 7;
			lastTickTime = System.currentTimeMillis();
		}
	
		// background gfx
		
		game.gameSprites[0].draw(0, 0, g);
		game.drawBackground();
		game.gameSprites[1].draw(0, 198, g);
		game.drawOverlay();

		
		// blinkCounter steps by 32 each frame and wraps to 0 once it goes above 255, giving a
		// cycle of 0, 32, …, 224, 256→0.
		game.blinkCounter += 32;
		
		if (game.blinkCounter > 255)
			game.blinkCounter = 0;
		
		if (savingTicks == 0)
		{
			game.textStyle = 0;
			game.drawText(666, "GAME PAUSED", 50);
			
			game.drawSeparator();
	
			// The selected index is used as the text style for all three option lines.
			game.textStyle = selection;
			
			if (selection == 0)
				game.drawText(666, ">> Save Game Data <<", 100);
			else
				game.drawText(666, "Save Game Data", 100);
	
			if (selection == 1)
				game.drawText(666, ">> Return To Game <<", 115);
			else
				game.drawText(666, "Return To Game", 115);

			if (selection == 2)
				game.drawText(666, ">> Quit Game <<", 130);
			else
				game.drawText(666, "Quit Game", 130);
	
			// Each direction accepts two key codes, and selection accepts three. Up and down wrap
			// around through the three options 0 to 2.
			if (game.isKeyPressed(1) || game.isKeyPressed(50)) // up
			{
				selection--;
				
				if (selection < 0)
					selection = 2;
			}
			else if (game.isKeyPressed(6) || game.isKeyPressed(56)) // down
			{
				selection++;
		
				if (selection > 2)
					selection = 0;
			}
			else if (game.isKeyPressed(8) || game.isKeyPressed(53) || game.isKeyPressed(121)) // select fire
			{
				switch (selection)
				{
				// Choosing Save returns 0 at once. The actual save happens in the next drawMenu
				// call, through saveRequested.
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
			int savingTxtWidth1;
			
			game.drawText(666, "Saving Game Data", 100);
			savingTxtWidth1 = 0;
			game.drawText(666, "Please Wait", 115);
			game.fontImage.getWidth();
			
			// A tick is counted only after more than 500 ms has passed since the last one, so the
			// wait is based on time rather than frame rate. Input is ignored until savingTicks
			// reaches 0.
			if (System.currentTimeMillis() - lastTickTime > 500)
			{
				savingTicks--;
				lastTickTime = System.currentTimeMillis();
			}
		}

		
		// A selection outside 0 to 2 falls through here, so the menu keeps running.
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
			recordStore = RecordStore.openRecordStore(this.storeName, true);
		}
			
		catch (RecordStoreException e)
		{
			return 2;
		}
		
		
		try
		{
			// Only a store whose single record was ever added is read. With any other next ID the
			// method does nothing and still returns 0, so "no save" and "loaded" look the same to
			// the caller.
			if (recordStore.getNextRecordID() == 2) // doesn't really mean record 1 is there under normal operation
			{
				if (true)
				{
					b = recordStore.getRecord(1);
					byteArrayInputStream = new ByteArrayInputStream(b);
					ds = new DataInputStream(byteArrayInputStream);

					// A record that is too short throws an IOException partway through, which is
					// swallowed here. Fields read before that point keep their loaded values and
					// the rest keep their current values.
					try
					{
						// The read order, types and counts must mirror saveGame() exactly. Every
						// value is a 4-byte int except startTime, which is an 8-byte long.
						// Reordering, adding or removing one field shifts every later value.
						game.difficulty = ds.readInt();
						game.level = ds.readInt();
						game.startTime = ds.readLong();
						game.playTime = ds.readInt();
						game.stateValue4 = ds.readInt();
						game.stateValue5 = ds.readInt();
						game.stateValue6 = ds.readInt();
						game.stateValue7 = ds.readInt();
						game.stateValue8 = ds.readInt();
						game.stateValue9 = ds.readInt();
						game.stateValue10 = ds.readInt();
						game.stateValue11 = ds.readInt();
						game.stateValue12 = ds.readInt();
						game.stateValue13 = ds.readInt();
						game.stateValue14 = ds.readInt();
						game.stateValue15 = ds.readInt();
						game.stateValue16 = ds.readInt();
						game.stateValue17 = ds.readInt();
						game.stateValue18 = ds.readInt();
						game.stateValue19 = ds.readInt();
						game.stateValue20 = ds.readInt();
						game.stateValue21 = ds.readInt();
						game.stateValue22 = ds.readInt();
						game.stateValue23 = ds.readInt();
						game.progressState0 = ds.readInt();
						game.progressState1 = ds.readInt();
						game.progressState2 = ds.readInt();
						game.progressState3 = ds.readInt();
						game.progressState4 = ds.readInt();
						game.progressState5 = ds.readInt();
						game.progressState6 = ds.readInt();
						game.progressState7 = ds.readInt();
						game.progressState8 = ds.readInt();
						game.progressState9 = ds.readInt();
						game.progressState10 = ds.readInt();
						game.progressState11 = ds.readInt();
						game.progressState12 = ds.readInt();
						game.progressState13 = ds.readInt();
						game.progressState14 = ds.readInt();
						game.progressState15 = ds.readInt();
						game.progressState16 = ds.readInt();
						game.progressState17 = ds.readInt();
						game.progressState18 = ds.readInt();
						game.progressState19 = ds.readInt();
						game.progressState20 = ds.readInt();
						game.progressState21 = ds.readInt();
						game.progressState22 = ds.readInt();
						game.progressState23 = ds.readInt();
						game.progressState24 = ds.readInt();
						game.progressState25 = ds.readInt();
						game.progressState26 = ds.readInt();
						game.musicVolume = ds.readInt();
						
						game.drawFrameIndex = ds.readInt();
						// Both loops assume roomObjects holds at least 78 entries and specialItems
						// at least 60, all non-null. Those counts are baked into the byte layout,
						// so changing one on only one side breaks every existing save.
						for (int t = 0; t < 78; t++)
						{
							game.roomObjects[t].coordIndex = ds.readInt();
							game.roomObjects[t].originRoom = ds.readInt();
							game.roomObjects[t].size = ds.readInt();
							game.roomObjects[t].offsetX = ds.readInt();
							game.roomObjects[t].offsetY = ds.readInt();
							game.roomObjects[t].value = ds.readInt();
							game.roomObjects[t].initialFrame = ds.readInt();
						}
					
						game.mixEmCount = ds.readInt();
						game.mixEmQuota = ds.readInt();
						game.mixEmMax = ds.readInt();
						game.mixEmFrame = ds.readInt();
						
						for (int t = 0; t < 60; t++)
						{
							game.specialItems[t].itemType = ds.readInt();
							game.specialItems[t].itemX = ds.readInt();
							game.specialItems[t].itemY = ds.readInt();
							game.specialItems[t].itemState = ds.readInt();
							game.specialItems[t].itemFrame = ds.readInt();
							game.specialItems[t].itemValue = ds.readInt();
						}
							
						game.staminaModifier = ds.readInt();
						game.soundVolume = ds.readInt();
					}

					catch (IOException e)
					{}
					
				}
			}
		}
			
		catch (RecordStoreException e)
		{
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

	
	// Save game. Return a code (0 = no problem, 2 = any record store or IO error)

	public final int saveGame()
	{
		int recID;
		byte[] b;
		
		RecordStore recordStore;
		ByteArrayOutputStream byteArrayOutputStream = null;
		DataOutputStream dataOutputStream;

		
		try
		{
			// Opening with create set to true makes an empty store on first use instead of
			// failing.
			recordStore = RecordStore.openRecordStore(this.storeName, true);
		}
			
		catch (RecordStoreException e)
		{
			return 2;
		}
		
		
		byteArrayOutputStream = new ByteArrayOutputStream();
		dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		
		
		try
		{
			// field order must match loadGame()

			dataOutputStream.writeInt(game.difficulty);
			
			dataOutputStream.writeInt(game.level);

			// The record is 11 + 27 + 78×7 + 4 + 60×6 ints plus one long, which is 954 ints × 4 +
			// 8 = 3824 bytes.
			dataOutputStream.writeLong(game.startTime);
			
			dataOutputStream.writeInt(game.playTime);

			dataOutputStream.writeInt(game.stateValue4);
			dataOutputStream.writeInt(game.stateValue5);
			dataOutputStream.writeInt(game.stateValue6);
			dataOutputStream.writeInt(game.stateValue7);
			dataOutputStream.writeInt(game.stateValue8);
			dataOutputStream.writeInt(game.stateValue9);
			dataOutputStream.writeInt(game.stateValue10);
			dataOutputStream.writeInt(game.stateValue11);
			dataOutputStream.writeInt(game.stateValue12);
			dataOutputStream.writeInt(game.stateValue13);
			dataOutputStream.writeInt(game.stateValue14);
			dataOutputStream.writeInt(game.stateValue15);
			dataOutputStream.writeInt(game.stateValue16);
			dataOutputStream.writeInt(game.stateValue17);
			dataOutputStream.writeInt(game.stateValue18);
			dataOutputStream.writeInt(game.stateValue19);
			dataOutputStream.writeInt(game.stateValue20);
			dataOutputStream.writeInt(game.stateValue21);
			dataOutputStream.writeInt(game.stateValue22);
			dataOutputStream.writeInt(game.stateValue23);

			
			
			dataOutputStream.writeInt(game.progressState0);
			dataOutputStream.writeInt(game.progressState1);
			dataOutputStream.writeInt(game.progressState2);
			dataOutputStream.writeInt(game.progressState3);
			dataOutputStream.writeInt(game.progressState4);
			dataOutputStream.writeInt(game.progressState5);

			dataOutputStream.writeInt(game.progressState6);
			dataOutputStream.writeInt(game.progressState7);
			dataOutputStream.writeInt(game.progressState8);
			dataOutputStream.writeInt(game.progressState9);
			dataOutputStream.writeInt(game.progressState10);
			dataOutputStream.writeInt(game.progressState11);
			dataOutputStream.writeInt(game.progressState12);
			
			dataOutputStream.writeInt(game.progressState13);
			dataOutputStream.writeInt(game.progressState14);
			dataOutputStream.writeInt(game.progressState15);
			dataOutputStream.writeInt(game.progressState16);
			dataOutputStream.writeInt(game.progressState17);
			dataOutputStream.writeInt(game.progressState18);
			dataOutputStream.writeInt(game.progressState19);
			dataOutputStream.writeInt(game.progressState20);
			
			dataOutputStream.writeInt(game.progressState21);
			dataOutputStream.writeInt(game.progressState22);
			dataOutputStream.writeInt(game.progressState23);
			dataOutputStream.writeInt(game.progressState24);
			dataOutputStream.writeInt(game.progressState25);
			dataOutputStream.writeInt(game.progressState26);
			dataOutputStream.writeInt(game.musicVolume);
			
			dataOutputStream.writeInt(game.drawFrameIndex);

			for (int t = 0; t < 78; t++)
			{
				dataOutputStream.writeInt(game.roomObjects[t].coordIndex);
				dataOutputStream.writeInt(game.roomObjects[t].originRoom);
				dataOutputStream.writeInt(game.roomObjects[t].size);
				dataOutputStream.writeInt(game.roomObjects[t].offsetX);
				dataOutputStream.writeInt(game.roomObjects[t].offsetY);
				dataOutputStream.writeInt(game.roomObjects[t].value);
				dataOutputStream.writeInt(game.roomObjects[t].initialFrame);
			}

			
			dataOutputStream.writeInt(game.mixEmCount);
			dataOutputStream.writeInt(game.mixEmQuota);
			dataOutputStream.writeInt(game.mixEmMax);
			dataOutputStream.writeInt(game.mixEmFrame);

			for (int t = 0; t < 60; t++)
			{
				dataOutputStream.writeInt(game.specialItems[t].itemType);
				dataOutputStream.writeInt(game.specialItems[t].itemX);
				dataOutputStream.writeInt(game.specialItems[t].itemY);
				dataOutputStream.writeInt(game.specialItems[t].itemState);
				dataOutputStream.writeInt(game.specialItems[t].itemFrame);
				dataOutputStream.writeInt(game.specialItems[t].itemValue);
			}

			
			dataOutputStream.writeInt(game.staminaModifier);
			
			dataOutputStream.writeInt(game.soundVolume);
		}
			
		catch (IOException e)
		{
			// When any step fails the method returns early, and the opened store is left unclosed
			// on that path.
			return 2;
		}
		
		
		b = byteArrayOutputStream.toByteArray();
		
		
		try
		{
			// Rewriting record 1 when the next ID is 2 keeps one save slot instead of appending a
			// new record on each save. A fresh store has next ID 1, so the first save adds record
			// 1 and later saves find 2.
			recID = recordStore.getNextRecordID();
			
			if (recID == 2)
				recordStore.setRecord(1, b, 0, b.length);
			else
				recordStore.addRecord(b, 0, b.length);
		}
			
		catch (RecordStoreException e)
		{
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
	
	public final int saveOptions()
	{
		byte[] b;
		RecordStore recordStore;
		DataOutputStream dataOutputStream;
		ByteArrayOutputStream byteArrayOutputStream = null;

		
		try
		{
			// This layout is three ints: difficulty, musicVolume and soundVolume. loadOptions()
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
			dataOutputStream.writeInt(game.difficulty);
			
			dataOutputStream.writeInt(game.musicVolume);
			
			dataOutputStream.writeInt(game.soundVolume);
		}
			
		catch (Exception e)
		{
			return 2;
		}
		
		
		b = byteArrayOutputStream.toByteArray();
		
		
		try
		{
			if (recordStore.getNextRecordID() == 2)
				recordStore.setRecord(1, b, 0, b.length);
			else
				recordStore.addRecord(b, 0, b.length);
		}
			
		catch (RecordStoreException e)
		{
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
			recordStore = RecordStore.openRecordStore(this.storeName + "OPTIONS", true);
		}
			
		catch (RecordStoreException e)
		{
			return 2;
		}
		
		
		try
		{
			// As with game saves, options are read only when exactly one record was ever added.
			// Otherwise the current values are kept and 0 is returned.
			if (recordStore.getNextRecordID() == 2) // doesn't really mean record 1 is there under normal operation
			{
				if (true)
				{
					b = recordStore.getRecord(1);
					byteArrayInputStream = new ByteArrayInputStream(b);
					ds = new DataInputStream(byteArrayInputStream);
					
					
					// If the options record is shorter than 12 bytes, the fields read before the
					// failure are kept and the error is ignored.
					try
					{
						game.difficulty = ds.readInt();
						game.musicVolume = ds.readInt();
						game.soundVolume = ds.readInt();
					}
					
					catch (IOException e)
					{}
					
				}
			}
		}
			
		catch (RecordStoreException e)
		{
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

}
