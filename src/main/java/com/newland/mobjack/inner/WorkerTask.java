package com.newland.mobjack.inner;

/**
 * Runs the player's playback loop on its own thread.
 */
class WorkerTask implements Runnable {
	final AudioTonePlayer owner;
	WorkerTask(AudioTonePlayer player){
		this.owner = player;
	}
	
	@Override
	public void run() {
		owner.playAudio();
	}

}
