/*
 * Asks the user for a page number to jump to, in a title-less, fullscreen, transparent dialog that
 * shows the current page and opens the keyboard on the number field. onCreate restores the page
 * from the arguments and, when the listener field is empty, adopts the host; onCreateView then
 * inflates and binds the layout. When the field's editor action fires, a parsed number goes to
 * OnGotoDialogListener and the dialog closes. Any dismissal also hides the keyboard.
 */
package com.cyneto.wallpapers.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyneto.wallpapers.R;

public class GoToDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {

    @BindView(R.id.tvCurrentNumber)
    TextView tvCurrentNumber;

    @BindView(R.id.edtGoto)
    EditText edtGoto;

    private static final String CURRENT_PAGE_KEY = "currentPage";

    private int currentPage;

    private OnGotoDialogListener onGotoDialogListener;

    public GoToDialogFragment() {
    }

    public static GoToDialogFragment newInstance(OnGotoDialogListener onGotoDialogListener, int currentPage) {
        GoToDialogFragment goToDialogFragment = new GoToDialogFragment();
        // currentPage only fills the message text. The listener receives the number typed by the
        // user. The page is kept in the arguments too, which the system hands back to a dialog it
        // recreates.
        Bundle arguments = new Bundle();
        arguments.putInt(CURRENT_PAGE_KEY, currentPage);
        goToDialogFragment.setArguments(arguments);
        goToDialogFragment.currentPage = currentPage;
        goToDialogFragment.onGotoDialogListener = onGotoDialogListener;
        return goToDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentPage = getArguments().getInt(CURRENT_PAGE_KEY);
        }
        // A dialog the system recreates has no listener of its own: it takes the fragment or
        // activity that shows it.
        if (onGotoDialogListener == null) {
            Object host = getParentFragment() != null ? getParentFragment() : getActivity();
            if (host instanceof OnGotoDialogListener) {
                onGotoDialogListener = (OnGotoDialogListener) host;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature must run before the window's content is set, which is why the window is
        // configured here before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        View rootView = inflater.inflate(R.layout.dialog_goto, container, false);

        ButterKnife.bind(this, rootView);

        // getString returns a format pattern, which is filled with currentPage as its only
        // argument.
        tvCurrentNumber.setText(String.format(getString(R.string.goto_dialog_message), currentPage));

        edtGoto.setOnEditorActionListener(this);
        edtGoto.requestFocus();

        // Together with requestFocus above, this asks the window to show the keyboard as soon as
        // the dialog appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // A null event means the call came from the soft keyboard's action button. With a key
        // event, only the key-down press is handled, so the matching key-up returns false without
        // acting.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean isValid = actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_UNSPECIFIED;

            if (isValid && edtGoto.getText() != null && !TextUtils.isEmpty(edtGoto.getText().toString())) {
                try {
                    // parseInt throws on text that is not a decimal int, such as "-" or
                    // "9999999999", which is beyond Integer.MAX_VALUE. The catch then skips the
                    // listener and falls through to a plain dismiss.
                    int pageToGo = Integer.parseInt(edtGoto.getText().toString());
                    if (onGotoDialogListener != null) {
                        onGotoDialogListener.onGoActionTapped(pageToGo);
                    }
                    hideKeyboard();
                    dismiss();
                    return true;
                } catch (Exception e) {
                }
            }
            // Reached when the action code is not accepted, the text is empty, or parsing failed:
            // the dialog closes without calling the listener.
            dismiss();
        }
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on each dismissal, including a tap outside the dialog, so the keyboard is hidden on
        // every closing path and not only after a valid number.
        hideKeyboard();
        super.onDismiss(dialog);
    }

    /**
     * Does nothing without an activity. Otherwise it hides the keyboard from the field's window
     * and sets the dialog window to keep it hidden, replacing the visible state set in
     * onCreateView.
     */
    private void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (edtGoto != null) {
                imm.hideSoftInputFromWindow(edtGoto.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    public interface OnGotoDialogListener {
        void onGoActionTapped(int pageToGo);
    }
}
