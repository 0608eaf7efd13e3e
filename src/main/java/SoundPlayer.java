/*
 * Plays one WAV resource at a time from /sound/ through a single static MMAPI player. Each play
 * call builds a file name, stops and releases the current player, then loads a new one at the
 * shared volume and starts it once. soundId and soundArg hold the status of the playing sound and
 * go back to -1 when it is stopped.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class SoundPlayer {

    /**
     * Level given to VolumeControl.setLevel, which takes 0 to 100.
     */
    static int volume = 70;
    static Player currentPlayer=null, standbyPlayer=null;
    static Object lock = new Object();
    static int soundId = -1, soundArg = -1;
            
    public static void loadPlayer(String name, int status) {
        try {
            soundId = status;
            InputStream is = SoundPlayer.class.getResourceAsStream("/sound/"+name+".wav");
            currentPlayer = Manager.createPlayer(is, "audio/x-wav");
            // The player must be realized before prefetch, and prefetching acquires its resources
            // so that start has less delay.
            currentPlayer.realize();
            currentPlayer.prefetch();
            // Not every device offers a volume control, so the level is set only when one is
            // returned.
            VolumeControl vc = (VolumeControl) currentPlayer.getControl("VolumeControl");
            if(vc!=null) {
                vc.setLevel(volume);
            }
        } catch (Exception e) {
        }
    }
    
    public static void playSound(String name, int status) {
        // Stopping first frees the previous player before loadPlayer replaces currentPlayer.
        stopSound();
        soundArg = status;
        loadPlayer(name, status);
        playLoop(1);
    }
    
    public static void playDiscard(int index, int var) {
        // For example, index 3 and var 0 give the name 3_1, which loads /sound/3_1.wav; var is
        // also kept as the sound status.
        String name = index+"_"+(var+1);
        playSound(name, var);
    }
    
    public static void playEffect(int index, int var) {
        String name = index+"_"+(var+1);
        playSound(name, var);
    }
    
    public static void playKong(int index, int var) {
        String name = index+"_"+(var+1);
        playSound(name, var);
    }
    
    public static void playPung(int index, int var) {
        String name = index+"_"+(var+1);
        playSound(name, var);
    }
    
    public static void playChow(int index, int var) {
        String name = index+"_"+(var+1);
        playSound(name, var);
    }
    
    public static void playWin(int index, int var) {
        String name = index+"_"+(var+1);
        playSound(name, var);
    }

    public static void playTimeUp() {
        playSound("timeup", 40);
    }
    
    public static void playAction() {
        playSound("action", 41);
    }
    
    public static void playMessage() {
        playSound("message", 42);
    }

    public static void playSezi0() {
        playSound("sezi0", 43);
    }
    
    public static void playSezi1() {
        playSound("sezi1", Agent.MSG_SEZI1);
    }
    
    public static void playLoop(int loopCnt) {
        try {
            // A loop count of 1 plays the clip once.
            currentPlayer.setLoopCount(loopCnt);
            currentPlayer.start();
        } catch (Exception e) {
        }
    }

    public static void stopSound() {
        if(currentPlayer!=null) {
            // The status fields are cleared only when a player exists.
            soundId = -1;
            soundArg = -1;
            try {
                currentPlayer.stop();
                currentPlayer.deallocate();
                currentPlayer.close();
                currentPlayer = null;
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
    }
    
}
