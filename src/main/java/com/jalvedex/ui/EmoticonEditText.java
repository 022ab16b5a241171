/*
 * An EditText whose IME action is Send and which replaces typed text with the result of
 * ChatMessage.parseEmoticon, using a flag so its own replacement is not processed again.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public final class EmoticonEditText extends EditText
{
  private boolean ignoreNextChange = false;

  public EmoticonEditText(Context context)
  {
    super(context);
    setImeOptions(EditorInfo.IME_ACTION_SEND);
  }

  @Override
  protected final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
  {
    // setTextKeepState triggers this callback again; skip that nested call
    if (!this.ignoreNextChange)
    {
      this.ignoreNextChange = true;
      // setTextKeepState keeps the cursor and selection while swapping in the parsed text.
      setTextKeepState(ChatMessage.parseEmoticon(text.toString()));
      return;
    }
    this.ignoreNextChange = false;
  }
}
