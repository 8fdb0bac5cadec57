/*
 * Adapts Android's TextWatcher into a single callback that receives the field's full current text
 * after every edit. Only onTextChanged does any work; the before and after hooks are empty.
 */
package com.talratia.securebrowser.gui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Text Watcher for EditText to capture text changes
 */
public final class TextChangeWatcher implements TextWatcher {

    public interface TextChangeListener {

        /**
         * 
         * @param text
         *            - current text
         */
        void onTextUpdated(String text);
    }

    /**
     * Stored only; the callback takes its text from the changed CharSequence, not from this field.
     */
    private final EditText editText;
    private final TextChangeListener listener;

    public TextChangeWatcher(EditText editText, TextChangeListener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public final void afterTextChanged(Editable changedText) {

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Sends the whole text, not just the changed range, so the listener can judge emptiness
        // directly.
        listener.onTextUpdated(s.toString());
    }
}
