/*
 * Plays background MIDI tracks numbered 1 to 7 and restarts the current one after a count of
 * seconds. The constructor creates and realizes all seven players. playTrack prefetches and starts
 * one, records it as current (except the countdown) and sets how many seconds may pass.
 * checkTimeout, polled repeatedly, counts seconds; once the limit is passed it stops every player
 * with stopTrack(99) and plays the current track again. All media errors are caught and dropped
 * without notice.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer
{
      public Player titlePlayer;
      public Player depthPlayer;
      public Player timePlayer;
      public Player gameOverPlayer;
      public Player levelClearPlayer;
      public Player endlessPlayer;
      public Player countdownPlayer;
      /**
       * Time in milliseconds of the last counted tick; resetTimer and each counted tick set it to
       * the current time.
       */
      long lastTickTime;
      /**
       * Seconds a track runs before checkTimeout restarts it; the restart comes only once
       * tickCount exceeds this value.
       */
      byte maxCount;
      int tickCount;
      /**
       * Track number last started by playTrack cases 1 to 6; it stays 0 until one of them runs,
       * and case 7 leaves it unchanged.
       */
      byte currentTrack;

      public MusicPlayer()
      {
            tickCount = 0;
            // A failure here skips the players after it, which stay null, and the exceptions later
            // calls then raise are swallowed by the catches in stopTrack and playTrack.
            try
            {
                  titlePlayer = Manager.createPlayer(getClass().getResourceAsStream("/MIDI/Title.mid"), "audio/midi");
                    titlePlayer.realize();
                    depthPlayer = Manager.createPlayer(getClass().getResourceAsStream("/MIDI/depth.mid"), "audio/midi");
                    depthPlayer.realize();
                    timePlayer = Manager.createPlayer(getClass().getResourceAsStream("/MIDI/time.mid"), "audio/midi");
                    timePlayer.realize();
                    endlessPlayer = Manager.createPlayer(getClass().getResourceAsStream("/MIDI/endless.mid"), "audio/midi");
                    endlessPlayer.realize();
                    gameOverPlayer = Manager.createPlayer(getClass().getResourceAsStream("/MIDI/gameover.mid"), "audio/midi");
                    gameOverPlayer.realize();
                    levelClearPlayer = Manager.createPlayer(getClass().getResourceAsStream("/MIDI/levelclear.mid"), "audio/midi");
                    levelClearPlayer.realize();
                    countdownPlayer = Manager.createPlayer(getClass().getResourceAsStream("/MIDI/321go.mid"), "audio/midi");
                    countdownPlayer.realize();
                    // Only the countdown player is prefetched here; playTrack case 7 starts it
                    // without a prefetch, and stopTrack never deallocates it.
                    countdownPlayer.prefetch();
                } catch (Exception e) {}
        }

      /**
       * Track numbers match playTrack. Deallocating drops a player back to the realized state,
       * which is why playTrack prefetches before each start. Track 99 stops all seven players in
       * one try block, so an error partway through skips the rest.
       */
      public final void stopTrack(int track)
      {
            try
            {
                  switch(track)
                  {
                        case 1:
                            titlePlayer.stop();
                            titlePlayer.deallocate();
                            break;

                        case 2:
                            depthPlayer.stop();
                            depthPlayer.deallocate();
                            break;

                        case 3:
                            timePlayer.stop();
                            timePlayer.deallocate();
                            break;

                        case 4:
                            endlessPlayer.stop();
                            endlessPlayer.deallocate();
                            break;

                        case 5:
                            gameOverPlayer.stop();
                            gameOverPlayer.deallocate();
                            break;

                        case 6:
                            levelClearPlayer.stop();
                            levelClearPlayer.deallocate();
                            break;

                        case 7:
                            countdownPlayer.stop();
                            break;

                        case 99:
                            titlePlayer.stop();
                            titlePlayer.deallocate();
                            depthPlayer.stop();
                            depthPlayer.deallocate();
                            timePlayer.stop();
                            timePlayer.deallocate();
                            endlessPlayer.stop();
                            endlessPlayer.deallocate();
                            gameOverPlayer.stop();
                            gameOverPlayer.deallocate();
                            levelClearPlayer.stop();
                            levelClearPlayer.deallocate();
                            countdownPlayer.stop();
                            break;

                        default:
                            break;
                  }
              } catch (Exception e) {}
      }

      /**
       * Each case prefetches, starts and resets the tick count, so checkTimeout measures the new
       * track from this call. For track 2, maxCount 24 means a restart after the 25th counted
       * second.
       */
      public final void playTrack(int track)
      {
            try
            {
                  switch(track)
                  {
                        case 1:
                            titlePlayer.prefetch();
                            titlePlayer.start();
                            currentTrack = 1;
                            maxCount = 30;
                            resetTimer();
                            break;

                        case 2:
                            depthPlayer.prefetch();
                            depthPlayer.start();
                            currentTrack = 2;
                            maxCount = 24;
                            resetTimer();
                            break;

                        case 3:
                            timePlayer.prefetch();
                            timePlayer.start();
                            currentTrack = 3;
                            maxCount = 28;
                            resetTimer();
                            break;

                        case 4:
                            endlessPlayer.prefetch();
                            endlessPlayer.start();
                            currentTrack = 4;
                            maxCount = 31;
                            resetTimer();
                            break;

                        case 5:
                            gameOverPlayer.prefetch();
                            gameOverPlayer.start();
                            currentTrack = 5;
                            maxCount = 99;
                            resetTimer();
                            break;

                        case 6:
                            levelClearPlayer.prefetch();
                            levelClearPlayer.start();
                            currentTrack = 6;
                            maxCount = 99;
                            resetTimer();
                            break;

                        case 7:
                            // The earlier currentTrack stays, so after 100 counted seconds
                            // checkTimeout restarts that track rather than the countdown.
                            countdownPlayer.start();
                            maxCount = 99;
                            resetTimer();
                            break;

                        default:
                            break;
                  }
              } catch (Exception e) {}
      }

      /**
       * Starts a new count by putting tickCount back to 0 and setting the reference time to now.
       */
      public final void resetTimer()
      {
            lastTickTime = System.currentTimeMillis();
            tickCount = 0;
        }

      /**
       * Must be called repeatedly. Each call advances at most one tick, however long it has been
       * since the last call. A screenState of 8 (the game screen), with the title track current,
       * stops the title from being restarted.
       */
      public final void checkTimeout(int screenState)
      {
            // A tick needs more than 1000 ms since the last one, and the reference moves to the
            // call time rather than forward by 1000. Ticks therefore never come faster than one
            // per 1001 ms, and time left over between calls is lost.
            if(System.currentTimeMillis() - lastTickTime > 1000L)
            {
                  tickCount++;
                    lastTickTime = System.currentTimeMillis();
                }
            // restart the current track once its length in seconds has passed
            if(tickCount > maxCount)
            {
                  if(screenState == 8 && currentTrack == 1)
                      return;
                    // Stopping every player first leaves only the current track sounding; for
                    // tracks 1 to 6, playTrack then resets the count, so the next restart waits a
                    // full period.
                    stopTrack(99);
                    playTrack(currentTrack);
                }
        }
}
