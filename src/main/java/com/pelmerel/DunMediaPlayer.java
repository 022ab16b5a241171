/*
 * Wraps an Android MediaPlayer that plays one asset file on the music stream and tracks whether
 * prepare() must run before the next start(). The constructor attaches the asset as the data
 * source, play() prepares only when needed, and end() releases the player and drops the reference.
 */
package com.pelmerel;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.pelmerel.myEngine.Debug;
import com.pelmerel.myEngine.Engine;

import java.io.IOException;

public class DunMediaPlayer {
	private MediaPlayer _mediaPlayer = new MediaPlayer();
	/**
	 * Each of these flags triggers one prepare() in play(), so a pause() followed by play()
	 * resumes without preparing again.
	 */
	private boolean isfirstTime = true;
	private boolean isStop = false;
	
	public DunMediaPlayer(String filename, boolean continuous){
		if( continuous ){
			this.setContinuous(true);
		}
		// The try-with-resources block closes the descriptor once setDataSource has read its
		// offset and length; a missing asset is only logged, which leaves the player without a
		// source.
		try (AssetFileDescriptor afd = Engine.getActivity().getAssets().openFd(filename)) {
            this._mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd .getLength());
            this._mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (final IOException e) {
        	e.printStackTrace();
            Debug.w("cannot find sound file " + filename );
        }
	}
	
	/**
	 * The first call prepares the player; a call after stop() goes through prepare() again before
	 * start().
	 */
	public void play(){
		try{
			if( isfirstTime  ){
		        _mediaPlayer.prepare();
		        isfirstTime = false;
			}
	        if( isStop ){
		        _mediaPlayer.prepare();
		        isStop = false;
			}
		_mediaPlayer.start();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public boolean isContinuous(){
		return _mediaPlayer.isLooping();
	}
	
	public boolean isPlaying(){		
		// Returns false once end() has set the player to null.
		return (_mediaPlayer == null) ? false : _mediaPlayer.isPlaying();		
	}
	
	public void setContinuous(boolean continuous){
		_mediaPlayer.setLooping(continuous);
	}
	
	public void setVolume(float volume){
		_mediaPlayer.setVolume(volume, volume);
	}
	
	public void pause(){
		_mediaPlayer.pause();
	}
	
	public void restart(){
		// Seeks to the start without changing the play state, so a running player keeps playing
		// from the beginning.
		_mediaPlayer.seekTo(0);
	}
	
	public void stop(){
		isStop = true;
		_mediaPlayer.stop();
	}
	
	public MediaPlayer getMediaPlayer(){
		return _mediaPlayer;
	}
	
	public void end(){
		if (_mediaPlayer.isPlaying()) {
			_mediaPlayer.stop();
		}
		// After this point the wrapper is finished, and only isPlaying() tolerates the null
		// reference.
		_mediaPlayer.release();
		_mediaPlayer = null;
	}
}
