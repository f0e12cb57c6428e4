package com.alvelio.doly.bookreader.controller;

import android.os.Handler;
import android.os.Looper;

import com.alvelio.doly.dataservice.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages timers for background processing.
 */
public class BackgroundProcessingTimer {

	private static final Logger.Java logger = Logger.createJavaLogger("BackgroundProcessingTimer");
	  
	  /** Listeners **/
	  private BackgroundProcessingTimerListener		listener;
	  
	  /** Timers **/
	  private Timer timeoutTimer = null;
	  private Timer noActionTimer = null;
	  /**
	   * Timer threads only post to the main looper, so listener callbacks and stopAllTimers run on
	   * the main thread.
	   */
	  private Handler mHandler = new Handler(Looper.getMainLooper());

	  /** Singleton **/
	  static BackgroundProcessingTimer instance;
	  
	  /**
	   * Get BackgroundProcessingTimer instance.
	   *
	   * @return instance of BackgroundProcessingTimer.
	   */
	  public static BackgroundProcessingTimer getInstance() {
	      if (instance == null) {
	        instance = new BackgroundProcessingTimer();
	      }
	      return instance;
	  }
	  
	  /**
	   * Start no-action timer.
	   */
	  private void startNoActionTimer() {
	    TimerTask timerTask = new TimerTask() {
	      @Override
	      public void run() {
	        mHandler.post(new Runnable() {
	          @Override
	          public void run() {
	        	  logger.debug("noActionTimer Task");
	        	  
	        	  /** notify that no action happened while on background **/
	        	  if (noActionTimer != null) {
	        		  // The null check skips a task that was already posted before stopAllTimers
	        		  // cleared this timer.
	        		  listener.onTimeElapsedWithNoAction();
	        	  }
	        	  
	        	  /** stop the timer **/
	        	  stopAllTimers();
	          }
	        });
	      }
	    };
	    noActionTimer = new Timer();
	    // Fires 1500 ms after start; the posted runnable stops all timers, so it never repeats.
	    noActionTimer.schedule(timerTask, 1500, 1500);
	    logger.debug("startNoActionTimer");
	  }

	  /**
	   * Start timeout timer.
	   */
	  private void startTimeoutTimer() {
	    TimerTask timerTask = new TimerTask() {
	      @Override
	      public void run() {
	        mHandler.post(new Runnable() {
	          @Override
	          public void run() {
	        	  logger.debug("timeoutTimer Task");
	        	  
	        	  /** notify timeout while doing action on background **/
	        	  if (timeoutTimer != null) {
	        		  listener.onTimeout();
	        	  }
	        	  
	        	  /** stop the timer **/
	        	  stopAllTimers();
	          }
	        });
	      }
	    };
	    timeoutTimer = new Timer();
	    // 30*1000 ms is 30 s. Whichever timer fires first stops the other as well.
	    timeoutTimer.schedule(timerTask, 30*1000, 30*1000);
	    logger.debug("startTimeoutTimer");
	  }
	  	  
	  /**
	   * Starts the noActionTimer if the timeout timer is running and the noActionTimer is not.
	   */
	  public void onActionCleared() {	    
	    // Runs only during a background action and does not restart a no-action timer that is
	    // already running.
	    if (timeoutTimer != null && noActionTimer == null) {
	      startNoActionTimer();
	    }
	  }

	  /**
	   * Start timeout timer and, if hasAction is true, also start the no-action timer.
	   *
	   * @param hasAction whether to also start the no-action timer
	   * @param listener timeout listener
	   */
	  public void onStateToDoingActionOnBackground(boolean hasAction, BackgroundProcessingTimerListener 
			  listener) {

	    /** reset the timer **/
	    stopAllTimers();

	    /** start timer **/
	    startTimeoutTimer();
	    
	    if (hasAction) {
	      startNoActionTimer();
	    }
	    
	    // Replaced on each call; a callback uses whichever listener is current when it runs.
	    this.listener = listener;
	  }

	  /**
	   * Stop All Timers.
	   */
	  public void stopAllTimers() {
	    if (timeoutTimer != null) {
	      timeoutTimer.cancel();
	      timeoutTimer = null;
	    }
	    if (noActionTimer != null) {
	      noActionTimer.cancel();
	      noActionTimer = null;
	    }
	    logger.debug("stopAllTimers");
	  }
	  
	  /** Timer Listeners
	   */
	  public interface BackgroundProcessingTimerListener {
	    void onTimeElapsedWithNoAction();
	    void onTimeout();
	  }
}
