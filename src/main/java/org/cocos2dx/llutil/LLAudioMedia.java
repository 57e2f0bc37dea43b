package org.cocos2dx.llutil;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Wraps one MediaPlayer with the sound path, volume and loop flag it should play with. It
 * registers itself as the OnPreparedListener, so prepareAsync ends in playback without the caller
 * starting it.
 */
public class LLAudioMedia implements MediaPlayer.OnPreparedListener {

    private Activity m_activity = null;

    public MediaPlayer m_player = null;
    public boolean isAvailable = true;
    public boolean hasStarted = false;
    public String       m_soundPath = "";
    public boolean      m_isBackground = false;
    public float        m_volume = 1.0f;
    public int          m_idx = -1;

    // ------------------------------------------------------------------------
    // --- debug ---
    private static final boolean debugClass = false;
    private static final boolean debugVolume = false;
    private static final String TAG = "cocos2dj::LLAudioMedia";
    // ------------------------------------------------------------------------
    // --- logistic ---
    public int  length = -1; // in milliseconds
    public long     askedLoadedTime = -1;

    /**
     * LLAudioMedia Constructor
     *
     * @param   soundPath path of the sound (from filesystem if starts by '/' else from assets path)
     * @param   volume sound volume
     * @param   isBackground true if the sound is in background
     * @param   idx index of the player
     *
     * Instantiate a sound plyaer and store all elements needed for the class
     **/
    public LLAudioMedia ( 
        Activity activity, 
        MediaPlayer player, 
        String soundPath, 
        float volume, 
        boolean isBackground,
        int     idx
    ) {
        // -- init member ---
        this.m_activity = activity;
        // The player may be null, and resetPlayerWithForce sets it to null after release. Every
        // method checks it before use.
        this.m_player = player;
        this.m_isBackground = isBackground;
        this.m_idx = idx;
        // -- update path and volume ---
        this.updateSound( soundPath, volume );
    }



    /**
     * updateSound
     * 
     * @param soundPath     path of the sound (from filesystem if starts by '/' else from assets path)
     * @param volume        sound volume
     * @return void
     * 
     * Update sound path and volume
     **/
    public void updateSound( String soundPath, float volume ){
        // This only stores the values. They are read in prepareAsync and onPrepared, so changing
        // them during playback has no effect until the next prepare.
        this.m_soundPath = soundPath;
        this.m_volume = volume;
    }




    @Override
    /**
     * onPrepared
     * 
     * @param player     the MediaPlayer that is ready for playback
     * @return void
     * 
     * Select the sound and play it
     **/
    public void onPrepared(MediaPlayer player) {
        // Any failure while starting releases the player through resetPlayerWithForce(true). After
        // that m_player is null and this object cannot play again until it is given a new player.
        try {
            if(player!=null) {
                // -- update looper if needed (background) ---
                if (this.m_isBackground) {
                    // Looping is only ever turned on here; non-background sounds are not touched.
                    player.setLooping(true);
                }

                // -- change and check volume ---
                player.setVolume(this.m_volume, this.m_volume);
                // -- start sound ---
                this.length = player.getDuration();
                // Starts from the beginning even if the player had been positioned elsewhere.
                player.seekTo( 0 );
                player.start();
                // Set only after start() returned without throwing. resetPlayerWithForce sets it
                // back to false.
                this.hasStarted = true;
            }
        } catch (Exception e) {
            this.resetPlayerWithForce( true);
        }
    }





    /**
     * prepareAsync
     * 
     * @param _act activity in context
     * @return void
     * 
     * Prepare it and if success, call OnPrepared on mediaplyer context
     **/
    public void prepareAsync ( Activity _act ) {

        // Time of the load request in epoch milliseconds. It stays -1 whenever the player is idle.
        this.askedLoadedTime = System.currentTimeMillis();

        // The object is marked busy before any check. It stays busy if the player is null or
        // loading fails; only resetPlayerWithForce with a non-null player sets it back to true.
        this.isAvailable = false;
        // -- no player available ---
        if(m_player == null ) return;

        // -- loading ---
        try {
            // -- verify if not playing 
            if (m_player.isPlaying()) {
                // setDataSource is only accepted in the Idle state, so a playing player must be
                // reset first.
                m_player.reset();
            }
                       
            // -- There are two kind of sound : 'assets' and others (from filesPath) --
            // todo 
            // 		-> filePath can contain 'file://' in its start, remove it before checking path!
            if (this.m_soundPath.startsWith("/")) {
                // Paths starting with '/' are read from the filesystem. The stream may be closed
                // once setDataSource returns, because the player keeps its own reference to the
                // descriptor.
                try ( FileInputStream fInpS = new FileInputStream( this.m_soundPath ) ) {
                    FileDescriptor fDesc = fInpS.getFD();
                    m_player.setDataSource(fDesc);
                }
            }
            else {
                // Any other path is relative to assets. The offset and length limit playback to
                // this asset's slice of the package file. openFd throws for compressed assets,
                // which ends up in the catch below.
                try ( AssetFileDescriptor aFDesc = _act.getAssets().openFd( this.m_soundPath ) ) {
                    m_player.setDataSource(aFDesc.getFileDescriptor(), aFDesc.getStartOffset(), aFDesc.getLength());
                }
            }
        } catch (Exception e) {
            // -- error handler on AssetFileDescriptor/FileInputStream ---
            return;
        }

        // -- setup onCompletionListeners
        m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // resetPlayer always releases, so one player serves a single playback.
                LLAudioMedia.this.resetPlayer();
            }
        });

        // -- setup error
        m_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true keeps OnCompletion from also firing, which would reset and
                // release the player a second time.
                LLAudioMedia.this.resetPlayerWithForce( true);
                return true; /* true if the method handled the error, false if it didn't. Returning false, or not having an OnErrorListener at all, will cause the OnCompletionListener to be called.*/
            }
        });

        // -- prepare async --
        try {
            if(m_player != null ) {
                // The listener is set before prepareAsync so the prepared callback cannot be
                // missed.
                m_player.setOnPreparedListener( this );
                m_player.prepareAsync();
            }
        } catch (Exception e) {
        }

    } // end of prepareAsync



    /**
     * resetPlayer
     * 
     * @return void
     * 
     * Reset and unload the player, set it as available
     **/
    public void resetPlayer () {
        this.resetPlayerWithForce( true );
    }



    /**
     * resetPlayerWithForce
     * 
     * @param forceLoader release the player after the reset
     * @return void
     * 
     * Reset and unload the player, set it as available
     **/
    public void resetPlayerWithForce ( boolean forceLoader ) {
        // -- reset player ---
        try {
            // With no player this returns before the flags are restored, so isAvailable keeps its
            // current value.
            if(m_player == null ) return;
            m_player.reset();
        } catch (Exception e) {
            // A player whose reset failed is in an unknown state, so it is always released.
            forceLoader = true;		// can fail.. be reseting
        }

        // -- no cache and pool is by os ---
        if(forceLoader) {
            try {
                // If release throws, m_player is not cleared.
                m_player.release();
                m_player = null;
            } catch (Exception e) {
            }
        }

        // -- restore values to default ---
        this.isAvailable = true;
        this.hasStarted = false;
        this.length = -1;
        this.askedLoadedTime = -1;

    } // end of resetPlayerWithForce

}
