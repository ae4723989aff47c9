/*
 * Turns a sound stream into a Player: the bytes are copied to a temporary file, a new MediaPlayer
 * reads from that file's descriptor, and the file is deleted before returning.
 */
package a.a.c;

import android.media.MediaPlayer;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The Manager (javax.microedition.media.Manager).
 */
public class a_2
{
    /**
     * MediaPlayer plays files, so the sound is written to a temporary file first.
     * The player is UNREALIZED.
     */
    public static c createPlayer(InputStream in)
    {
        try
        {
            File file = File.createTempFile("player", ".snd");
            try
            {
                try (FileOutputStream out = new FileOutputStream(file))
                {
                    in.transferTo(out);
                }
                MediaPlayer player = new MediaPlayer();
                try (FileInputStream src = new FileInputStream(file))
                {
                    player.setDataSource(src.getFD());
                }
                return new c(player);
            }
            finally
            {
                // Runs on success and failure alike, so no temporary file is left.
                file.delete();
            }
        }
        catch (java.io.IOException e)
        {
            // Any IOException from the file, the copy or setDataSource becomes unchecked.
            throw new IllegalStateException(e);
        }
    }
}
