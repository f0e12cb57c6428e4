/*
 * Stores a state code and a paused flag with no synchronization. onBufferUpdate maps a buffer
 * percentage onto codes 2 and 3, and reset is the only call that clears both fields.
 */
package jp.co.welrirel.xmdf.xmdfng.util.LocalProxy;

/**
 * Download state of a streamed movie: 0 none, 1 preparing, 2 buffering, 3 fully buffered.
 * Serving can be paused and resumed independently of the state.
 */
public class DownloadStateListener {

	private int state = 0;
	private boolean paused = false;

	public void reset() {
		this.state = 0;
		this.paused = false;
	}

	public void prepare() {
		this.state = 1;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return this.state;
	}

	public void onBufferUpdate(int percent) {
		// Any value of 100 or more counts as fully buffered: 99 gives 2, 100 gives 3, and a
		// negative percentage also gives 2.
		setState(percent >= 100 ? 3 : 2);
	}

	public void pause() {
		this.paused = true;
	}

	public void resume() {
		this.paused = false;
	}
}
