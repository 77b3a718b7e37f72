/*
 * Dialog fragment that inflates frag_flag_dialog, sizes its window to the popup_width and
 * popup_height dimensions over a transparent background, and wires two taps: the exit image
 * dismisses the dialog and the animated image shows a long toast. Every step that touches the
 * dialog or the activity runs inside its own try block, and any exception goes to DebugLogger with
 * the class name and a stack line number instead of crashing the screen.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import app.control.ExceptionLogger;

import androidx.fragment.app.DialogFragment;

import com.quavoza.cbgallery.R;

import common.logging.DebugLogger;

import pl.droidsonroids.gif.GifImageView;

public class FlagDialogFragment extends DialogFragment {
    public ImageView exitButton;
    public GifImageView flagGif;
    public ExceptionLogger logger;
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.frag_flag_dialog, container, false);
        exitButton = (ImageView) rootView.findViewById(R.id.exit);
        flagGif = (GifImageView) rootView.findViewById(R.id.flag_gif);
        // The logger is created before the first try so every catch block below can use it.
        logger = new ExceptionLogger(getActivity());

        try {
            // getDimensionPixelSize converts the dimension resources to whole pixels for the
            // current screen density.
            int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
            int height = getResources().getDimensionPixelSize(R.dimen.popup_height);
            // Install the decor now: installing it later (setContentView) resets a floating
            // window to wrap_content and would undo the size set below.
            getDialog().getWindow().getDecorView();
            // getDialog is null when the fragment is not shown as a dialog; the resulting
            // exception is reported and the window keeps its default size.
            getDialog().getWindow().setLayout(width, height);
            // Replacing the default window background means only the inflated layout is drawn.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            int ln = Thread.currentThread().getStackTrace()[2].getLineNumber();
            DebugLogger.report(ex, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(ln).append("::"), logger);
        }

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Dismissing the dialog removes this fragment; a failure is reported rather
                    // than thrown.
                    getDialog().dismiss();
                } catch (Exception ex) {
                    int ln = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    DebugLogger.report(ex, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(ln).append("::"), logger);
                }
            }
        });

        flagGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // getActivity supplies the toast's context and is null once the fragment is
                    // detached, which lands in the catch.
                    Toast.makeText(getActivity(), "\uD83D\uDC9D"+" Love from India "+"\uD83D\uDC9D", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    int ln = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    DebugLogger.report(ex, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(ln).append("::"), logger);
                }
            }
        });

        return rootView;
    }
}
