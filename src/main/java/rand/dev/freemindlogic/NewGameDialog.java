/*
 * Asks the player whether to start a new game or resume the current one. The new-game button has
 * the FreeG4 host start a fresh game and then closes the dialog; the resume button only closes it.
 * The host must implement FreeG4Messenger, captured in onAttach, and closing is then reported to
 * it through onDismiss.
 */
package rand.dev.freemindlogic;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class NewGameDialog extends DialogFragment
{

    private FreeG4Messenger mListener = null;

    public NewGameDialog()
    {
    }

    public static NewGameDialog newInstance()
    {
        return new NewGameDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.newgamedlg_layout, container);

        Button btnnewgame = view.findViewById(R.id.btnnewgame);
        btnnewgame.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FreeG4 host = (FreeG4) getActivity();
                // The new game is started before dismissing, so the GO_TO_GAME message sent from
                // onDismiss comes after it.
                host.StartNewGame();
                getDialog().dismiss();
            }
        });

        view.findViewById(R.id.btnresume).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Resuming leaves the game untouched; only the dismissal message reaches the host.
                getDialog().dismiss();
            }
        });

        getDialog().setTitle("Play Free Mind Logic");

        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A host without FreeG4Messenger fails at attach time instead of when the dialog closes.
        if (context instanceof FreeG4Messenger)
        {
            mListener = (FreeG4Messenger) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement FreeG4Messenger");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Every close, whether by either button or otherwise, sends GO_TO_GAME to the host before
        // the base dismissal runs; a close that comes after the host let go (as on rotation,
        // when the restored dialog shows again) sends none.
        if (mListener != null)
            mListener.OnFreeG4Message(FreeG4Messenger.GO_TO_GAME);
        super.onDismiss(dialog);
    }
}
