/*
 * Connects the game's text entry to Android's soft keyboard through an invisible View that poses
 * as a text editor inside the activity's view container. The static methods can be called from any
 * thread and post their work to the UI thread, where one lazily created TextEditorDummyView holds
 * the editor state. ShowKeyboard has to run first, because SetText and SetSelectedRegion do
 * nothing while no editor exists. When the input method binds, onCreateInputConnection hands it a
 * TextInputConnection. Every change to that connection's buffer is reported to the static
 * TextInputListener, and the Done action and the Back key are forwarded to NativeGameLib.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class SoftKeyboard 
{
	static final String TAG = "SoftKeyboard";
	
	private static IMortarGameView m_view = null;
	/**
	 * Chooses the input type the next time a connection is created: 1 gives a numeric password, 2
	 * gives email text, and any other value gives plain text with autocomplete.
	 */
	private static int m_keyboardType = 0;
	/**
	 * Created by the first ShowKeyboard and then reused; it is only read or changed on the UI
	 * thread.
	 */
	private static TextEditorDummyView m_textEditor = null;
	/**
	 * Receives every change to the editor buffer; TextInputConnection.SetText(text, false) clears
	 * it for a moment so its own changes are not reported.
	 */
	private static TextInputListener m_textInputListener = null;
	
	
	public static void setTextInputListener(TextInputListener textInputListener)
	{
		m_textInputListener = textInputListener;
	}

	
	public static void Prepare(IMortarGameView view)
	{
		m_view = view;
	}
	
	
	/**
	 * Does nothing until ShowKeyboard has created the editor; the buffer is replaced without
	 * telling the listener, and the input method is restarted.
	 */
	public static void SetText(final String text)
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
        { 
        	public void run() 
            { 
            	try
	            {
            		if(null == m_textEditor)
            		{
            			return;
            		}
            		m_textEditor.SetText(text);
	            }
	            catch( Exception e )
	            {
	            	Log.w("SoftKeyboard", "ShowKeyboard: Threw exception");
	            	Log.w("SoftKeyboard", String.valueOf(e.getMessage()) );
	            }
            }
        });
	}
	

	/**
	 * Places the hidden text editor over the given rectangle and shows the soft keyboard.
	 * 
	 * @param text
	 * @param keyboardType
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public static void ShowKeyboard( final String text, int keyboardType, final int left, final int top, final int right, final int bottom )
	{
		m_keyboardType = keyboardType;
		
		// The size comes from the rectangle. For example, left 10, top 20, right 110 and bottom 60
		// give a 100x40 view placed at margins (10, 20).
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( right - left, bottom - top, Gravity.TOP | Gravity.LEFT);
		params.leftMargin = left;
		params.topMargin = top;

		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
        { 
        	public void run() 
            { 
            	try
	            {
	            	if( m_textEditor == null )
	            	{
	            		m_textEditor = new TextEditorDummyView( MortarGameActivity.sActivity );
	            	}
	            	else
	            	{
	            		// A view can have only one parent, so the reused editor is detached before
	            		// it is added again with the new layout.
	            		MortarGameActivity.sActivity.mViewContainer.removeView( m_textEditor );
	            	}
	            	// Setting the text before adding the view puts m_defaultText in place before
	            	// the input method builds its connection, which uses that text as the buffer
	            	// and its length as the cursor.
	            	m_textEditor.SetText(text);
	            	MortarGameActivity.sActivity.mViewContainer.addView( m_textEditor, params );
	            	
	                m_textEditor.ShowSoftInput();

	            }
	            catch( Exception e )
	            {
	            	Log.w("SoftKeyboard", "ShowKeyboard: Threw exception");
	            	Log.w("SoftKeyboard", String.valueOf(e.getMessage()) );
	            }
            }
        });
	}
	

	public static void HideKeyboard()
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
        { 
        	public void run() 
            { 
            	try
	            {
            		if(m_textEditor != null)
            		{
            			m_textEditor.HideSoftInput();
            			// The editor is only detached, not discarded, so the next ShowKeyboard
            			// reuses it.
            			MortarGameActivity.sActivity.mViewContainer.removeView( m_textEditor );
            		}
            		
	            }
	            catch( Exception e )
	            {
	            	Log.w("SoftKeyboard", "HideKeyboard: Threw exception");
	            	Log.w("SoftKeyboard", String.valueOf(e.getMessage()) );
	            }
            }
        });
	}
	

	/**
	 * This can be called from any thread; like the other changes it is posted to the UI thread,
	 * which owns the editor's buffer. The field is copied to a local so the null check and the
	 * call act on the same instance.
	 */
	public static void SetSelectedRegion(final int start, final int end)
	{
		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
        { 
        	public void run() 
            { 
		        TextEditorDummyView textEditor = m_textEditor;
		        if (textEditor != null)
		        {
		        	textEditor.SetSelectedRegion(start, end);
		        }
            }
        });
    }
	
	
    /**
     * A plain View becomes a text editor by answering onCheckIsTextEditor with true and supplying
     * its own InputConnection; hardware keys edit the same buffer through a TextKeyListener.
     */
    static class TextEditorDummyView extends View
    {
        public void EnableSoftInput(boolean enable)
        {
            Log.i("SoftKeyboard", "Enabling soft input");
            setFocusable(enable);
            setFocusableInTouchMode(enable);
        }

        public void SetText(String text)
        {
        	// Kept so that a connection created later, after restartInput, starts with this text.
        	m_defaultText = text;
        	
        	TextInputConnection textInputConnection = m_inputConnection;
            if (textInputConnection != null)
            {
            	// Passing false stops the listener from hearing back the text it was just given.
            	textInputConnection.SetText(text, false);
            }

            // Makes the input method drop its state and call onCreateInputConnection again, which
            // builds a new buffer from m_defaultText.
            GetIMM().restartInput(this);
        }

        Editable getEditableText()
        {
        	TextInputConnection textInputConnection = m_inputConnection;
            // Null until the input method has asked for a connection at least once.
            return textInputConnection != null ? textInputConnection.getEditable() : null;
        }

        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
            Editable content = getEditableText();
            if(content != null)
            {
                // Hardware key edits go through replace on MyEditable, so they reach the listener
                // just as keyboard input does.
                return m_keyListener.onKeyDown(this, content, keyCode, event);
            }
            return false;
        }

        public boolean onKeyUp(int keyCode, KeyEvent event)
        {
            Editable content = getEditableText();
            if(content != null)
            {
                return m_keyListener.onKeyUp(this, content, keyCode, event);
            }
            return false;
        }

        /**
         * Tells the input method the selection and composing range after changes it did not make
         * itself. Each bound is -1 when there is none, and nothing is sent while this view is not
         * the active input target.
         */
        public void UpdateInputMethodManager()
        {
            InputMethodManager imm = GetIMM();
            Editable content = getEditableText();
            if(content != null && imm.isActive(this))
            {
                int selectStart = Selection.getSelectionStart(content);
                int selectEnd = Selection.getSelectionEnd(content);
                int composeStart = BaseInputConnection.getComposingSpanStart(content);
                int composeEnd = BaseInputConnection.getComposingSpanEnd(content);
                Log.i("SoftKeyboard", "updateSelection(" + selectStart + ", " + selectEnd + ", " + composeStart + ", " + composeEnd + ")");
                imm.updateSelection(this, selectStart, selectEnd, composeStart, composeEnd);
            }
        }

        InputMethodManager GetIMM()
        {	
            return (InputMethodManager)getContext().getSystemService( Context.INPUT_METHOD_SERVICE);
        }

        public void ShowSoftInput()
        {
            ShowSoftInput(InputMethodManager.SHOW_FORCED);
        }

        public void ShowSoftInput(int inputFlags)
        {
        	InputMethodManager inputMethodManager = GetIMM();
        	// viewClicked is not public API, so it is invoked reflectively
        	GeneralUtilities.CallClassMethodSimple(inputMethodManager, "viewClicked", View.class, this);
            setSelected(true);
            // Focus is taken before showSoftInput because the input method only shows input for
            // the focused view.
            requestFocus();
            inputMethodManager.showSoftInput(this, inputFlags);
        }

        public void HideSoftInput()
        {
            HideSoftInput(0);
        }

        public void HideSoftInput(int inputFlags)
        {
            // Hides by window token, so whatever input is shown for this window is closed, even if
            // another view holds it.
            GetIMM().hideSoftInputFromWindow( getWindowToken(), inputFlags);
        }

        public boolean IsSoftInputActive()
        {
            return GetIMM().isActive(this);
        }

        public boolean onTouchEvent(MotionEvent event)
        {
            // Returning false lets touches pass through to the game view beneath.
            return false;
        }

        public boolean dispatchKeyEventPreIme(KeyEvent event)
        {
            // Back is seen here before the input method consumes it, so the native side learns the
            // edit was cancelled, once per press, on release. The event still goes on to the
            // default handling.
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
            {
                NativeGameLib.keyboardProcessCancelled();
            }
            return super.dispatchKeyEventPreIme(event);
        }

        InputConnection GetLastInputConnection()
        {
            return m_inputConnection;
        }

        private class TextInputConnection extends BaseInputConnection
        {
            /**
             * SpannableStringBuilder routes insert, delete, append and clear through replace, so
             * overriding replace catches every edit to the text.
             */
            class MyEditable extends SpannableStringBuilder
            {
                public SpannableStringBuilder replace(int st, int en, CharSequence source, int start, int end)
                {
                    super.replace(st, en, source, start, end);
                    // For example, SetText(text, true) notifies twice: once with an empty buffer
                    // from clear, then with the full text from append.
                    TextChanged();
                    return this;
                }

                MyEditable()
                {
                }

                MyEditable(CharSequence source)
                {
                    super(source);
                }
            }

            public boolean performEditorAction(int actionCode)
            {
                // keyboardProcessDone is only called for the Done action, and only while hiding on
                // Done is on; the keyboard hides only if it returns true. The action still goes to
                // the default handling.
                if(m_hideSoftInputWhenDone && actionCode == EditorInfo.IME_ACTION_DONE && NativeGameLib.keyboardProcessDone())
                {
                    HideSoftInput();
                }
                return super.performEditorAction(actionCode);
            }

            int GetComposeStart()
            {
                return BaseInputConnection.getComposingSpanStart(m_stringBuilder);
            }

            int GetComposeEnd()
            {
                return BaseInputConnection.getComposingSpanEnd(m_stringBuilder);
            }

            int GetSelectStart()
            {
                return Selection.getSelectionStart(m_stringBuilder);
            }

            int GetSelectEnd()
            {
                return Selection.getSelectionEnd(m_stringBuilder);
            }

            void SetText(String text)
            {
                SetText(text, true);
            }

            void SetText(String text, boolean notifyListener)
            {
                // The listener is static and shared, so it is saved, cleared during clear and
                // append, and then put back.
                TextInputListener textInputListener = m_textInputListener;
                if(!notifyListener)
                {
                	m_textInputListener = null;
                }

                m_stringBuilder.clear();
                m_stringBuilder.append(text);
                
                if(!notifyListener)
                {
                	m_textInputListener = textInputListener;
                }
            }

            void TextChanged()
            {
                if(m_textInputListener != null)
                {
                    String seq = m_stringBuilder.toString();
                    // The listener gets the whole text plus the selection and composing bounds,
                    // with -1 for any that are absent.
                    m_textInputListener.onCommitText(seq, GetSelectStart(), GetSelectEnd(), GetComposeStart(), GetComposeEnd());
                }
            }

            public Editable getEditable()
            {
                return m_stringBuilder;
            }

            public boolean commitText(CharSequence text, int newCursorPosition)
            {
            	return super.commitText(text, newCursorPosition);
            }

            private MyEditable m_stringBuilder;


            public TextInputConnection()
            {
                // Passing true makes this a full editor, so BaseInputConnection applies edits to
                // the buffer returned by getEditable.
                super(TextEditorDummyView.this, true);
                m_stringBuilder = new MyEditable(m_defaultText);
            }
        }

        public boolean onCheckIsTextEditor()
        {
            return true;
        }

        /**
         * The system calls this when an input method binds to the view. The cursor goes at the end
         * of the default text, e.g. "abc" gives start and end 3.
         */
        public InputConnection onCreateInputConnection(EditorInfo outAttrs)
        {
            outAttrs.initialCapsMode = EditorInfo.TYPE_NULL;
            final int selSize = m_defaultText != null ? m_defaultText.length() : 0;
            outAttrs.initialSelStart = selSize;
            outAttrs.initialSelEnd = selSize;
            switch(m_keyboardType)
            {
	            case 1:
	            	outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
	            	break;	
	            	
	            case 2:
	            	outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
	            	break;
	            	
				default:
		            outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
					break;
            }
            // Shows a Done action key, with no fullscreen extract view and no accessory action.
            outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION;
            // Each call replaces the connection; the new buffer starts from m_defaultText, the
            // last text given to SetText, not from the earlier buffer.
            m_inputConnection = new TextInputConnection();
            // m_inputConnection must be assigned first, because SetSelectedRegion reaches the
            // buffer through it.
            SetSelectedRegion(selSize, selSize);
            return m_inputConnection;
        }

        /**
         * Composing spans are cleared so an unfinished composition cannot overlap the new
         * selection. Changing the selection only changes spans and does not call replace, so the
         * listener is not told; UpdateInputMethodManager informs the input method instead. An
         * index outside the buffer makes setSelection throw, and the exception is caught and
         * logged.
         */
        public void SetSelectedRegion(int start, int end)
        {
            try
            {
                Log.i("taltatia.Mortar", "Keyboard: SetSelectedRegion(" + start + ", " + end + ")");
                InputConnection inputConnection = GetLastInputConnection();
                if(inputConnection != null)
                {
                    Editable content = getEditableText();
                    if(content != null)
                    {
                        BaseInputConnection.removeComposingSpans(content);
                        Selection.setSelection(content, start, end);
                    }
                }
                UpdateInputMethodManager();
            }
            catch(Exception exception)
            {
                Log.i("taltatia.Mortar", "SetSelectedRegion: Threw exception");
                Log.i("taltatia.Mortar", String.valueOf(exception.getMessage()));
            }
        }

        private TextInputConnection m_inputConnection;
        /**
         * Set true in the constructor; it allows the Done action to hide the keyboard.
         */
        private boolean m_hideSoftInputWhenDone;
        private String m_defaultText;
        private KeyListener m_keyListener;

        public TextEditorDummyView(Context context)
        {
            super(context);
            m_hideSoftInputWhenDone = true;
            m_defaultText = "";
            // Capitalizes sentences and turns on auto-text for hardware key input.
            m_keyListener = new TextKeyListener(TextKeyListener.Capitalize.SENTENCES, true);
            // The view must be focusable, or requestFocus in ShowSoftInput fails and the keyboard
            // is not shown.
            EnableSoftInput(true);
        }
    }
    
}
