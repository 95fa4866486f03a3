/*
 * Builds the start screen: a play button that messages the host, a help dialog, switches for easy
 * mode and handedness, a list of peg-set images to choose from, and a banner ad. Settings are read
 * from and written straight to the host activity's GamePreferences, so the host must be a FreeG4.
 * Messages go through the FreeG4Messenger captured in onAttach and dropped in onDetach. The
 * peg-set list shows one row per set number and draws the chosen set with a separate layout, and
 * the ad view follows the fragment's resume and destroy callbacks.
 */
package rand.dev.freemindlogic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MainFragment extends Fragment
{
    private FreeG4Messenger mListener;
    /**
     * The chosen peg set number; it decides which layout the adapter uses for each row.
     */
    int m_pegset = 0;
    AdView mAdView = null;
    private FriendsAdapter m_adapter = null;

    public MainFragment()
    {
    }

    public static MainFragment newInstance()
    {
        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The cast works only when the hosting activity is a FreeG4; its gamePreferences supplies
        // the starting states of the switches and the list.
        final FreeG4 fragmentHost = (FreeG4) getActivity();

        View view = inflater.inflate(R.layout.main_layout, container, false);

        view.findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends PLAY_GAME to the host through the listener set in onAttach.
                mListener.OnFreeG4Message(FreeG4Messenger.PLAY_GAME);
            }
        });

        view.findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ShowHelp();
            }
        });

        SwitchCompat sw_gamemode = view.findViewById(R.id.sw_gamemode);
        // The switch is set before its listener is attached, so the starting state is not stored
        // again or announced with a toast.
        sw_gamemode.setChecked(fragmentHost.gamePreferences.KidMode());
        sw_gamemode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                FreeG4 host = (FreeG4) getActivity();
                // Commits the new easy-mode value to storage immediately.
                host.gamePreferences.SetKidMode(isChecked);
                String msg;
                if (isChecked)
                {
                    msg = "Easy mode selected";
                }
                else
                {
                    msg = "challenge mode";
                }
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

        SwitchCompat sw_handedness = view.findViewById(R.id.sw_handedness);
        // Checked means right-handed, so the stored lefty flag is always the inverse of the
        // switch.
        sw_handedness.setChecked(!fragmentHost.gamePreferences.IsLefty());
        sw_handedness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                FreeG4 host = (FreeG4) getActivity();
                host.gamePreferences.SetLefty(!isChecked);
                String msg;
                if (isChecked)
                {
                    msg = "Righty";
                }
                else
                {
                    msg = "Lefty";
                }
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

        // One entry per set number from 0 to MAXPEGSET; each entry equals its position, which
        // getView relies on.
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i <= GamePreferences.MAXPEGSET; i++)
        {
            list.add(i);
        }

        ListView lv_friends = view.findViewById(R.id.lv_friends);
        // In order to add header to an existing listview
        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.header_views, lv_friends, false);
        TextView textView = header.findViewById(R.id.header1);
        textView.setText("Choose pegs:");
        // The header takes list position 0, shifting every row's position by one. It is not
        // selectable, so tapping it chooses no peg set.
        lv_friends.addHeaderView(header, null, false);

        m_adapter = new FriendsAdapter(getContext(), list);
        lv_friends.setAdapter(m_adapter);
        m_pegset = fragmentHost.gamePreferences.PegSet();
        lv_friends.setSelection(m_pegset);

        lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // Because of the header, position counts the header row, but id comes from the
                // wrapped ArrayAdapter, whose item id is the row index within the list. Tapping
                // the first image gives position 1 and id 0, so id is the peg set number.
                m_pegset = (int) id;
                fragmentHost.gamePreferences.SetPegSet(m_pegset);
                // Redraws the rows so the newly chosen set picks up the selected layout through
                // getItemViewType.
                m_adapter.notifyDataSetChanged();
            }
        });

        mAdView = view.findViewById(R.id.adView);

        // Gather all the extra parameters into a Bundle.
        Bundle extras = new Bundle();
        extras.putBoolean("is_designed_for_families", true);
        // Build an AdRequest.
        AdRequest adRequest =
                new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .tagForChildDirectedTreatment(true)
                .build();

        // Loads the banner with the request built above, which is tagged for child-directed
        // treatment and carries the family extra for the AdMob adapter.
        mAdView.loadAd(adRequest);

        return view;
    }

    /**
     * Forwards resume to the ad view; mAdView is set in onCreateView, which runs before this
     * callback.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // resume working with ads
        mAdView.resume();
    }

    @Override
    public void onDestroy()
    {
        // Releases the ad view before the base class tears down the fragment.
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A host that does not implement FreeG4Messenger fails here, at attach time, rather than
        // later when a button is tapped.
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
        // Dropped so that the fragment keeps no reference to the activity after detach.
        mListener = null;
    }

    /**
     * Shows the help page bundled in the app assets in a dialog with a dismiss button.
     */
    public void ShowHelp()
    {
        final Dialog dlg = new Dialog(getContext());
        dlg.setContentView(R.layout.help_dlg_layout);
        dlg.setTitle("Free Mind Logic Help");

        WebView myWebView = dlg.findViewById(R.id.webview);
        myWebView.loadUrl("file:///android_asset/helpfile.html");

        // set up the dismiss button
        Button dismiss = dlg.findViewById(R.id.dismissdlg);
        dismiss.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dlg.dismiss();
            }
        });

        dlg.show();

        // The size is set after show, to 90 percent of the screen in each direction; on a 1080 by
        // 1920 display that is 972 by 1728 pixels.
        double nPercent = 0.90;
        int newwidth = (int) (nPercent * getResources().getDisplayMetrics().widthPixels);
        int newheight = (int) (nPercent * getResources().getDisplayMetrics().heightPixels);
        dlg.getWindow().setLayout(newwidth, newheight);
    }

    /**
     * Adapter over the set numbers that draws each row as the image named pegset plus the number.
     * It uses two view types so that recycled rows keep the right layout.
     */
    class FriendsAdapter extends ArrayAdapter<Integer>
    {
        private int VIEW_NORMAL = 0;
        private int VIEW_SELECTED = 1;

        FriendsAdapter(Context context, ArrayList<Integer> list)
        {
            super(context, 0, list);
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
        {
            final FreeG4 host = (FreeG4) getActivity();
            int setnum = getItem(position);
            if (setnum != position)
            {
                return null;
            }

            // A layout is chosen only when a row is inflated. A recycled view already has the
            // layout of its type, because getItemViewType separates selected rows from normal
            // ones.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getContext())
                        .inflate(m_pegset == position ? R.layout.friends_layout_selected : R.layout.friends_layout, null);
            }

            // For set 3 the name is pegset3, which is looked up as a drawable in the host's
            // package.
            String drawableName = String.format("pegset%d", position);
            AppCompatImageView pegsetImage = convertView.findViewById(R.id.image_pegset);
            int img = host.getResources().getIdentifier(drawableName, "drawable", host.getPackageName());
            pegsetImage.setImageResource(img);
            return convertView;
        }

        @Override
        public int getItemViewType(int position)
        {
            // This must agree with the layout choice in getView; the two types are counted by
            // getViewTypeCount.
            return m_pegset == position ? VIEW_SELECTED : VIEW_NORMAL;
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }
    }
}
