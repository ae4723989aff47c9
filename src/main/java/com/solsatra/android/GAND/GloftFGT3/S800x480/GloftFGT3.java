/*
 * Application entry point that builds one GameEngine on the first startApp, initializes it, and
 * resumes it on every start; pauseApp pauses it.
 */
package com.solsatra.android.GAND.GloftFGT3.S800x480;

public class GloftFGT3 extends a.a.d.a_2 {

	
	/**
	 * Static, so the engine outlives later startApp calls and is built only once.
	 */
	private static GameEngine engine = null;

    @Override
    public final void startApp()
    {
        if ( engine == null )
        {
            engine = new GameEngine(this, a.a.b.m.getDisplay( this ) );
            engine.initialize();
        }
                
        engine.resume();
    }
    
    @Override
    public final void pauseApp()
    {
       engine.pause();
    }
}
