/*
 * Keeps game audio paused whenever the app is paused or the screen is locked, and resumes it only
 * when neither holds. Each event sets a flag and calls UpdateState, which applies the combined
 * result through either the SoundManager path or the OpenSL path.
 */
package com.taltatia.mortar;

public class SoundStateManager {
  static private boolean m_isPaused = false;
  static private boolean m_screenLocked = false;
  static private boolean m_soundSystemPaused = false;
  
  static private boolean ShouldBePaused() {
    return m_isPaused || m_screenLocked;
    
  }
  
  static private void UpdateState() {
    boolean shouldPause = ShouldBePaused();
    // Only a change is acted on, so repeated events such as two pauses in a row never pause or
    // resume the audio twice.
    if( shouldPause != m_soundSystemPaused ) {
      m_soundSystemPaused = shouldPause;
      if( shouldPause ) {
        if (!GameManager.UsingOpenSL) {
          SoundManager.AutoPause();
        } else {
          NativeGameLib.pauseAudioSL();
        }
      } else {
        if (!GameManager.UsingOpenSL) {
          SoundManager.AutoResume();
        } else {
          NativeGameLib.resumeAudioSL();
        }
      }
    }
  }
  
  /**
   * A touch shows the user is back, so both flags are cleared together.
   */
  static public void onTouch() {
    m_isPaused = false;
    m_screenLocked = false;
    UpdateState();
  }
  
  static public void onPause() {
    m_isPaused = true;
    UpdateState();
  }
  
  static public void onResume() {
    m_isPaused = false;
    UpdateState();
  }
  
  static public void onRecieveScreenOff() {
    m_screenLocked = true;
    UpdateState();
  }
  
  static public void onRecieveUserPresent() {
    m_screenLocked = false;
    UpdateState();
  }
}
