/*
 * Plays one looping .m4a file through a static MediaPlayer shared by all instances. The path is
 * built as url + soundName + ".m4a", so url must end with its own separator.
 */
package com.norlelor.plugin;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class MusicPlayerPlugin {
	
	/**
	 * The player is static, so each new instance releases and replaces it. The static pause and
	 * Resume act on the one created last.
	 */
	private static MediaPlayer mMediaPlayer = null;
	private static AudioManager mAudio = null;
	public String url;
	public String soundName;
	public float volume;
	
	public MusicPlayerPlugin() {
		
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = new MediaPlayer();
		volume = 1.0f;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	public void play(){
		
		stop();
		// reset returns the player to the idle state that setDataSource needs, while stop alone
		// leaves it stopped.
		mMediaPlayer.reset();
		mMediaPlayer.setLooping(true);
		mMediaPlayer.setVolume(volume, volume);
		final String soundPath = url + soundName +".m4a";
		try {
			mMediaPlayer.setDataSource(soundPath);
			// prepare blocks the calling thread until the file is ready; any failure is only
			// printed and leaves the player silent.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void delayedPlay() {
		
		play();
	}
	
	public void stop() {
		
		if(isPlaying()){
			mMediaPlayer.stop();
		}
	}
	
	public void setSoundName(String name){
		
		soundName = name;
	}
	
	public float getVolume(){
		
		return volume;
	}
	
	public void setVolume(float vol){
		
		volume = vol;
		// Changes the running player at once and is kept for the next play.
		mMediaPlayer.setVolume(vol, vol);
		
	}
	
	public boolean isPlaying() {
		
		return mMediaPlayer.isPlaying();
	}
	
	public static void pause(){
		if(mMediaPlayer != null)
		{
			mMediaPlayer.pause();
		}
	}
	
	public static void Resume(){
		if(mMediaPlayer != null)
		{
			mMediaPlayer.start();
		}
	}
}
