/*
 * Dialog for adding or editing a clip's text and choosing its tag from a spinner. newInstance
 * packs text, id and position into arguments; onCreateDialog restores either saved state or those
 * arguments, fills the editor and starts a background load of tags that fills the spinner when it
 * finishes. onStart replaces the OK and Cancel handlers so both go through submit, which hides the
 * keyboard, then after a short delay passes non-empty text and the chosen tag to
 * MainActivity.onClipEdited on OK and dismisses. onSaveInstanceState stores the live editor text
 * and hint so a recreated dialog resumes where the user was.
 */
package com.meldator.corp.copytools.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.meldator.corp.copytools.MainActivity;
import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.data.ClipDatabase;
import com.meldator.corp.copytools.data.ClipTag;
import com.meldator.corp.copytools.utils.DensityUtils;

import java.util.List;

public class EditorDialog extends DialogFragment {
    private long tagId;
    private CharSequence hint;
    private CharSequence text;
    private EditText editor;
    private Spinner tagChooser;
    private int position;

    /**
     * The clipId argument is stored under the "tag" key and read back into tagId; a value of 0
     * makes the dialog open empty with the given text as hint.
     */
    public static EditorDialog newInstance(String text, long clipId, int position) {
        EditorDialog frag = new EditorDialog();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putLong("tag", clipId);
        args.putCharSequence("text", text);
        frag.setArguments(args);
        return frag;
    }

    private void submit(final boolean commit) {
        final MainActivity activity = (MainActivity) getActivity();

        // When the keyboard was up, 220 ms passes before the result is delivered and the dialog is
        // dismissed, so the keyboard can close first.
        long delay = 0;
        View focus = getDialog().getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            manager.hideSoftInputFromWindow(focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            delay = 220;
        }

        final String input = editor.getText().toString();
        activity.getHandler().postDelayed(new Runnable() {
            public void run() {
                // Empty input is treated like Cancel: nothing is reported and the dialog just
                // closes.
                if (input != null && !"".equals(input) && commit) {
                    ClipTag tag = (ClipTag) tagChooser.getSelectedItem();
                    activity.onClipEdited(position, input, tag);
                }
                dismiss();
            }
        }, delay);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Saved state wins over the original arguments, so after recreation the user's edited text
        // is shown instead of the initial one.
        if (savedInstanceState == null)
            savedInstanceState = args;

        if (savedInstanceState != null) {
            text = savedInstanceState.getCharSequence("text");
            tagId = savedInstanceState.getLong("tag");
            hint = savedInstanceState.getCharSequence("hint");
            position = savedInstanceState.getInt("position");
        }

        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.clip_editor_dialog, null);

        tagChooser = (Spinner) view.findViewById(R.id.tag_chooser);
        final Context context = getActivity().getApplicationContext();

        (new AsyncTask<Object, Void, List<ClipTag>>() {
            @Override
            protected List<ClipTag> doInBackground(Object... params) {
                return loadTags(params);
            }

            @Override
            protected void onPostExecute(List<ClipTag> result) {
                onTagsLoaded(result);
            }

            protected List<ClipTag> loadTags(Object... params) {
                return ClipDatabase.getInstance(context).getTags();
            }

            protected void onTagsLoaded(List<ClipTag> tags) {
                // Spinner positions are offset by one from the tag list: with tag ids [4, 7] and
                // tagId 7 the spinner selects 2, and an unmatched tagId leaves position 0.
                int index = 0;
                for (int i = 0; i < tags.size(); ++i) {
                    if (tags.get(i).getId() == tagId) {
                        index = i + 1;
                        break;
                    }
                }

                tagChooser.setAdapter(new TagAdapter(context, tags));
                tagChooser.setSelection(index);
            }
        }).execute();

        editor = (EditText) view.findViewById(R.id.editor);

        // This runs on the main thread before onPostExecute, so the tag match above already sees
        // -1. The text moves into the hint and the editor starts empty; restored state saves tagId
        // as -1, so this branch does not run again and clear the user's text.
        if (tagId == 0) {
            tagId = -1;
            hint = text;
            text = "";
        }

        editor.setHint(hint);
        editor.setText(text);
        int padding = DensityUtils.dpToPx(getActivity(), 10);
        editor.setPadding(padding, padding, padding, padding);
        editor.setTextSize(14);
        editor.setSelection(text.length());

        // A negative position opens the dialog in add mode, any other value in edit mode.
        int title = (position >= 0) ? R.string.clipboard_edit_popup_title :
                                      R.string.clipboard_add_popup_title;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setTitle(title)
                .setCancelable(true)
                .setView(view)
                .setIcon(R.drawable.ic_menu_edit)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog = builder.create();
        // Asks for the soft keyboard to be shown as soon as the dialog opens.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null)
            outState = new Bundle();

        outState.putLong("tag", tagId);
        outState.putInt("position", position);
        // The editor is null before onCreateDialog has run, and then only tag and position are
        // saved.
        if (editor != null) {
            outState.putCharSequence("text", editor.getText());
            outState.putCharSequence("hint", editor.getHint());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The buttons exist only once the dialog is shown, which is why the handlers are attached
        // here and not in onCreateDialog.
        AlertDialog d = (AlertDialog) getDialog();

        Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(true);
            }
        });

        Button negativeButton = d.getButton(Dialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(false);
            }
        });
    }
}
