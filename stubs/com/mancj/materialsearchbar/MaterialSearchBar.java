/*
 * Stand-in for the MaterialSearchBar library's search bar view, which no registry here serves.
 * It holds only what the app calls: an EditText whose text changes reach the watchers given to
 * addTextChangeListener and whose keyboard search action reaches OnSearchActionListener, setText,
 * and a tap on the text that reaches the bar's own click listener while the bar is clickable.
 */
package com.mancj.materialsearchbar;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

public class MaterialSearchBar extends FrameLayout {
    private final EditText searchEdit;
    private OnSearchActionListener onSearchActionListener;

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH || onSearchActionListener == null) {
                return false;
            }
            onSearchActionListener.onSearchConfirmed(searchEdit.getText());
            return true;
        });
        searchEdit.setOnClickListener(view -> {
            if (isClickable()) {
                performClick();
            }
        });
        addView(searchEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        onSearchActionListener = listener;
    }

    public void addTextChangeListener(TextWatcher watcher) {
        searchEdit.addTextChangedListener(watcher);
    }

    public void setText(String text) {
        searchEdit.setText(text);
    }

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        void onButtonClicked(int buttonCode);
    }
}
