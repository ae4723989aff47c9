package a.a.d;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;
import com.solsatra.android.wrapper.Wrapper;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * The MIDlet base (javax.microedition.midlet.MIDlet) on Android. The Wrapper activity creates the
 * MIDlet and calls startApp() when it resumes and pauseApp() when it pauses.
 */
public abstract class a_2
{
    /** The application properties, the JAD attributes of a MIDlet, read from the class path. */
    private static final String PROPERTIES = "/midlet.properties";
    private static Properties properties;
    private static Toast toast;

    static
    {
        // MIDP's system property, read by the game for its first language ("pt_br" for Brazil).
        System.setProperty("microedition.locale", Locale.getDefault().toString());
    }

    public abstract void startApp();

    public abstract void pauseApp();

    /**
     * An application property; a key that the properties file lacks falls back to the system
     * properties, where the platform's own keys such as microedition.locale are.
     */
    public String getAppProperty(String key)
    {
        synchronized (a_2.class)
        {
            if (properties == null)
            {
                properties = new Properties();
                try (InputStream in = a_2.class.getResourceAsStream(PROPERTIES))
                {
                    properties.load(in);
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(PROPERTIES, e);
                }
            }
        }
        String value = properties.getProperty(key);
        return value != null ? value : System.getProperty(key);
    }

    public String getProperty(String key)
    {
        return getAppProperty(key);
    }

    /**
     * Hands a request to the host: "MIDlet://minimize" puts the app in the background,
     * "Show_Toast_text" and "Cancel_Toast" show and hide a toast, anything else is a URL to view.
     * Returns false: the MIDlet never has to exit first.
     */
    public boolean platformRequest(final String url)
    {
        final Activity activity = (Activity) Wrapper.getContext();
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (url.equals("MIDlet://minimize"))
                {
                    activity.moveTaskToBack(true);
                }
                else if (url.startsWith("Show_Toast_"))
                {
                    toast = Toast.makeText(activity, url.substring(11), Toast.LENGTH_LONG);
                    toast.show();
                }
                else if (url.equals("Cancel_Toast"))
                {
                    if (toast != null)
                    {
                        toast.cancel();
                    }
                }
                else
                {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        return false;
    }

    public void notifyDestroyed()
    {
        ((Activity) Wrapper.getContext()).finish();
    }
}
