package com.taltatia.mortar;

/**
 * Receives the whole edited text, with its selection and composing region, from SoftKeyboard.
 */
public interface TextInputListener
{
	/**
	 * The selection and composing values are character offsets into text.
	 */
	void onCommitText(String text, int selectStart, int selectEnd, int composeStart, int composeEnd);
}
