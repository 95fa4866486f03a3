package rand.dev.freemindlogic;

import android.content.ClipData;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.PopupMenu;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class GameFragment extends Fragment {
	final static String CURGUESS="currentguess";

	private int m_cursel = 0;     // guess peg position in focus
	static private long DOUBLECLICKTIME=400;
	private static float SHAKESENSITIVITY=15;		// shake sensitivity
	private int m_lastclicked_peg  = 0;
	private int m_lastclicked_guess  = 0;
	/**
	 * elapsedRealtime counts from boot, so -10000 keeps the first tap from ever passing as the
	 * second half of a double click.
	 */
	private long m_lastclicked_pegt  = -10000;
	private long m_lastclicked_guesst  = -10000;
	private int m_dragguesspos = -1;    // when manipulating the guess press area, this is the start
										// position, (i.e. drag from).
	private boolean m_dragfromguessarea = false;	// if we are dragging from a guess area
	// for drag/drop operations
	private float clickX;
	private float clickY;
	private boolean isMoving = false;
	GuessAdapter m_guessadapter;
	AdView mAdView;

	// Communication with the parent activity
	private FreeG4Messenger mListener = null;

	// Called when the user clicks on one of the stage area.
	private View.OnClickListener clickStage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// guesses
			int slot = GuessPegNum(v.getId());
			long curtime = SystemClock.elapsedRealtime();
			FreeG4 app = (FreeG4) getActivity();
			// Two taps on the same slot within DOUBLECLICKTIME empty that slot. Resetting to -1
			// makes a third quick tap start a new pair instead of clearing again.
			if (slot == m_lastclicked_guess) {
				if ((curtime - m_lastclicked_guesst) <= DOUBLECLICKTIME) {
					app.game.GetCurguess().SetPeg(slot, Guess4Game.INVALIDPEG);
					m_lastclicked_guess = -1;
				}
			} else {
				// take the first one
				m_lastclicked_guess = slot;
			}
			// Stored on every tap, so the 400 ms window is always measured from the immediately
			// preceding tap.
			m_lastclicked_guesst = curtime;		// Record the time as a last clicked
			// Change the focus to this guess location.
			int lastsel = m_cursel;
			m_cursel = slot;
			DrawGuessAt(lastsel);
			DrawGuessAt(m_cursel);
		}
	};

	// Pegs, and we clicked (or rather touched) one of the colored ones
	private View.OnClickListener clickFriend = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int peg = FriendsPegNum(v.getId());
			long curtime = SystemClock.elapsedRealtime();
			FreeG4 app = (FreeG4) getActivity();

			if (peg == m_lastclicked_peg) {
				// If we clicked on the same button, then see if we double
				// clicked, if we did, then place the peg in the current
				// guess area at the position of the current selection.
				if ((curtime - m_lastclicked_pegt) <= DOUBLECLICKTIME) {
					int lastsel = m_cursel;
					app.game.GetCurguess().SetPeg(m_cursel,peg);
					// Advance to the next position, so peg 0 -> 1 -> 2 -> 3 -> 0
					m_cursel = (m_cursel + (m_cursel >= 3 ? -3 : 1));
					DrawGuessAt(lastsel);       // de-hilight lastsel
					DrawGuessAt(m_cursel);      // hilight the one at m_cursel
					m_lastclicked_peg = -1;
				}
			} else {
				// take the first one
				m_lastclicked_peg = peg;
			}
			m_lastclicked_pegt = curtime;       // Record the time as a last clicked
		}
	};

	// Used when dragging a peg out of the guess area.
	private View.OnTouchListener dragFromStage = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			boolean retval = false;
			switch (e.getAction()) {
				// Returning true for ACTION_DOWN is needed to receive the following MOVE and UP
				// events. m_dragguesspos is reset so a plain tap never leaves a stale drag origin.
				case MotionEvent.ACTION_DOWN:
					clickX = e.getX();
					clickY = e.getY();
					isMoving = false;
					m_dragguesspos = -1;
					retval = true;
					break;
				case MotionEvent.ACTION_MOVE:
					float moveX = clickX - e.getX();
					float moveY = clickY - e.getY();
					if (moveX < 0) moveX = -moveX;
					if (moveY < 0) moveY = -moveY;
					// A move past 15 pixels on either axis turns the touch into a drag. Anything
					// smaller ends in ACTION_UP, where performClick hands over to the click
					// listener and its double-click timing.
					if (moveX > SHAKESENSITIVITY || moveY > SHAKESENSITIVITY) {
						ClipData data = ClipData.newPlainText("", "");
						m_dragguesspos = GuessPegNum(v.getId());
						FreeG4 app = (FreeG4) getActivity();
						// m_lastclicked_peg doubles as the peg being carried; the drop handler
						// writes this value into the target slot whichever area the drag began in.
						m_lastclicked_peg = app.game.GetCurguessAt(m_dragguesspos);
						m_dragfromguessarea = true;
						View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
						// The drop handler reads the fragment fields, not the drag's local state,
						// so the two calls differ only in which local-state object they pass.
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
							v.startDrag(data, shadowBuilder, v, 0);
						} else {
							v.startDragAndDrop(data, shadowBuilder, new Object(), 0);
						}
						isMoving = true;
					}
					retval=true;
					break;
				case MotionEvent.ACTION_UP:
					if (!isMoving) {
						v.performClick();
					}
					retval=true;
					break;
			}
			return retval;
		}
	};

	// Used when dragging a peg to the guess area
	private View.OnTouchListener dragFriend = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			boolean retval=false;

			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					clickX = e.getX();
					clickY = e.getY();
					isMoving = false;
					retval = true;
					break;
				case MotionEvent.ACTION_MOVE:
					float moveX = clickX - e.getX();
					float moveY = clickY - e.getY();
					if (moveX < 0) moveX = -moveX;
					if (moveY < 0) moveY = -moveY;
					if (moveX > SHAKESENSITIVITY || moveY > SHAKESENSITIVITY) {
						ClipData data = ClipData.newPlainText("", "");
						m_lastclicked_peg = FriendsPegNum(v.getId());
						m_dragfromguessarea = false;
						View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
							v.startDrag(data, shadowBuilder, v, 0);
						} else {
							v.startDragAndDrop(data, shadowBuilder, new Object(), 0);
						}
						isMoving = true;
					}
					retval=true;
					break;
				case MotionEvent.ACTION_UP:
					if (!isMoving) {
						v.performClick();
					}
					retval=true;
					break;
			}
			return retval;
		}
	};

	private View.OnDragListener dragListener = new View.OnDragListener() {
		@Override
		public boolean onDrag(View v, DragEvent ev) {
			FreeG4 app = (FreeG4) getActivity();
			AppCompatImageView slot = (AppCompatImageView) v;

			switch (ev.getAction()) {
				// Returning true here is what signs this slot up for the later drop, enter, exit
				// and ended events of the same drag.
				case DragEvent.ACTION_DRAG_STARTED:
					slot.setBackgroundResource(R.drawable.gbknd_dd);
					return true;
				case DragEvent.ACTION_DROP:
					int dragto = GuessPegNum(v.getId());
					// Swap: the target's old peg goes back to the drag origin before the dragged
					// peg lands. The flag is then cleared so ACTION_DRAG_ENDED leaves the origin
					// alone; dropping a slot on itself changes nothing.
					if (m_dragfromguessarea) {
						// Swap: the peg at the drop target moves to where the drag started.
						int temppeg = app.game.GetCurguess().PegAt(dragto);
						app.game.GetCurguess().SetPeg(m_dragguesspos,temppeg);
						DrawGuessAt(m_dragguesspos);
						m_dragfromguessarea = false;
					}
					app.game.GetCurguess().SetPeg(dragto,m_lastclicked_peg);
					// Focus follows the drop, so a later double tap on a friend peg fills the slot
					// after this one.
					DrawGuessAt(m_cursel = dragto);
					return true;
				case DragEvent.ACTION_DRAG_LOCATION:
					break;
				case DragEvent.ACTION_DRAG_ENTERED:
					slot.setBackgroundResource(R.drawable.gbknd_ddhl);
					return true;
				case DragEvent.ACTION_DRAG_EXITED:
					slot.setBackgroundResource(R.drawable.gbknd_dd);
					return true;
				case DragEvent.ACTION_DRAG_ENDED:
					// Reached only when a guess-area drag was not dropped on a guess slot, so the
					// peg is taken out of the guess. Every slot that accepted ACTION_DRAG_STARTED
					// gets this event, so the clearing repeats once per slot.
					if (m_dragfromguessarea) {
						app.game.GetCurguess().SetPeg(m_dragguesspos,Guess4Game.INVALIDPEG);
						DrawGuessAt(m_dragguesspos);
					}
					// Redraws all four slots, which also replaces the gbknd_dd drag tint set in
					// ACTION_DRAG_STARTED.
					DrawGuessArea();
					return true;
				default:
					break;
			}
			return false;
		}
	};

	// OnGuess is triggered by clicking on the guess button.
	private View.OnClickListener GuessButton = new View.OnClickListener() {
		@Override
		public void onClick(View button) {
			FreeG4 app = (FreeG4) getActivity();
			// The hint below reads place and color from this reference after MakeGuess has
			// returned.
			Guess4Game.Guess g=app.game.GetCurguess();		// Save this for later.
			// Only NOTWINNER and WINNER update the screen; INVALIDGUESS leaves list and guess area
			// as they are.
			switch( app.game.MakeGuess()) {
				case Guess4Game.NOTWINNER:
					m_guessadapter.notifyDataSetChanged();
					m_cursel=0;
					DrawGuessArea();
					String phrase=getHintText(g.place,g.color);
					final Toast toast = Toast.makeText(getContext(), phrase, Toast.LENGTH_SHORT);
					View guessList = getView().findViewById(R.id.lv_guesses);
					int left = guessList.getLeft();
					int top = guessList.getTop();
					// Puts the toast over the top-left corner of the guess list, using the list's
					// offsets within its parent.
					toast.setGravity(Gravity.TOP|Gravity.LEFT, left, top);
					toast.show();
					break;
				case Guess4Game.WINNER:
					m_guessadapter.notifyDataSetChanged();
					DrawGuessArea();
					DoWinnerAnimation();
					break;
			}
		}
	};

	// OnConfig is triggered when the user clicks the Cog, and it launches up a
	// menu panel.
	private View.OnClickListener ConfigureButton = new View.OnClickListener() {
		@Override
		public void onClick(View button) {
			final PopupMenu popmenu = new PopupMenu(getActivity(),button);
			popmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					int choice = item.getItemId();
					switch (choice) {
						case R.id.mgamereplay:
							Refresh(false);
							break;
						case R.id.mgamenew:
							Refresh(true);
							break;
						case R.id.mconfig:
							MenuConfigure();
					}
					return true;
				}
			});
			popmenu.inflate(R.menu.gamemenu);
			popmenu.show();
		}
	};

	/**
	 * The guess argument is not used; every call returns a fresh, empty fragment.
	 */
	public static GameFragment newInstance(Guess4Game.Guess g) {
		return new GameFragment();
	}

	public GameFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View	root;
		TextView tv;

		FreeG4 app=(FreeG4) getActivity();
		// We are going to change the layout around to accomodate left-handed people.
		root=inflater.inflate( app.gamePreferences.IsLefty() ?  R.layout.frag_game_left : R.layout.frag_game,container,false);
		View v;
		for (int x = 0;x <= 3; x++) {
			if ((v = root.findViewById( GuessPegId(x) )) != null) {
				v.setOnClickListener(clickStage);
				v.setOnDragListener(dragListener);
				v.setOnTouchListener(dragFromStage);
			}
		}
		for (int x = 0;x <= 5; x++) {
			if ((v = root.findViewById(FriendsPegId(x))) != null) {
				v.setOnClickListener(clickFriend);
				v.setOnTouchListener(dragFriend);
			}
		}
		View b = root.findViewById(R.id.btn_guess);
		b.setOnClickListener(GuessButton);
		b = root.findViewById(R.id.btn_configure);
		b.setOnClickListener(ConfigureButton);

		ListView lv = root.findViewById(R.id.lv_guesses);
		// The header takes one extra list row ahead of the adapter's rows; adapter positions in
		// GuessAdapter do not count it.
		ViewGroup headerView = (LinearLayout) inflater.inflate(R.layout.header_views, lv, false);
		tv = headerView.findViewById(R.id.header1);
		tv.setText("Your guess:");
		tv = headerView.findViewById(R.id.header2);
		tv.setVisibility(View.VISIBLE);
		tv.setText("Place");
		tv = headerView.findViewById(R.id.header3);
		tv.setVisibility(View.VISIBLE);
		tv.setText("Color");
		lv.addHeaderView(headerView);

		// OK, let's create a guessadapter view object.
		m_guessadapter = new GuessAdapter(getContext(),app.game.GuessArray());
		lv.setAdapter( m_guessadapter);

		// Mark the ad request as child directed
		mAdView = root.findViewById(R.id.adView);
		Bundle extras = new Bundle();
		// These ad extras and the child-directed tag go with every request this view makes.
		extras.putBoolean("is_designed_for_families", true);

		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.tagForChildDirectedTreatment(true)
				.build();
		mAdView.loadAd( adRequest );
		return root;
	}

	@Override
	/**
	 * onStart(), here's where we need to draw out all the peg areas, and the guess areas.
	 */
	public void onStart() {
		super.onStart();
		DrawPegArea();
		DrawGuessArea();
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdView.resume();
	}

	@Override
	public void onDestroy() {
		// The ad view is released before the fragment's own teardown.
		mAdView.destroy();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState( @NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Refresh is called when the user wants to completely replay the game, or they want a new game
	 * from the menu system.
	 * @param bNewGame	true for a new game, false to replay the current one
	 */
	private void Refresh( boolean bNewGame ) {
		FreeG4 app = (FreeG4) getActivity();
		if (bNewGame) {
			app.StartNewGame();
		} else {
			// Either way the selection and all visible areas are reset below, since the guesses on
			// show may no longer exist.
			app.game.ReplayGame();	// Restart the game
		}
		DrawPegArea();
		// Guess area too.
		m_cursel=0;				// set cursel back to 0.
		DrawGuessArea();
		// ListView to the right of us
		m_guessadapter.notifyDataSetChanged();
	}

	private void MenuConfigure() {
		// use the back button in this case, it will do the right thing.
		getActivity().onBackPressed();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Check that the activity is using us as a callback for our selected listener
		try {
			// Fails on attach to any activity that does not implement FreeG4Messenger.
			mListener = (FreeG4Messenger) context;
		} catch (ClassCastException cce) {
			throw new RuntimeException(context.toString()+" must implement FreeG4Messenger");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped so the fragment holds no activity reference once detached.
		mListener = null;
	}

	/**
	 * DrawPegArea draws the stage pegs to the friendly world.
	 */
	private void DrawPegArea() {
		FreeG4 app = (FreeG4) getActivity();
		for (int x=0; x<=5; x++) {
			// Drawable names follow peg<set>_<index>, e.g. peg set 2, index 5 gives "peg2_5".
			// getIdentifier returns 0 when no such resource exists.
			String strPegName = String.format("peg%d_%d",app.gamePreferences.PegSet(),x);
			int pegid = getResources().getIdentifier(strPegName, "drawable",app.getPackageName());
			String strViewName = String.format("peg%d",x);
			int viewid = getResources().getIdentifier(strViewName, "id", app.getPackageName());
			AppCompatImageView v = getView().findViewById(viewid);
			v.setImageResource(pegid);
		}
	}

	/**
	 * DrawGuessArea - Draws the guess area.  It calls DrawGuessAt for each possible guess position.
	 */
	private void DrawGuessArea() {
		for (int x=0; x<=3; x++) {
			DrawGuessAt(x);
		}
	}

	/**
	 * Draws a specific guess area.
	 * @param pegpos     - The position (0..3)
	 */
	private void DrawGuessAt( int pegpos ) {

		// Ignores positions outside the valid range, including the -1 GuessPegNum returns for
		// unknown ids.
		if (!Guess4Game.IsGuessIndexValid(pegpos)) {
			return;
		}
		FreeG4 app = (FreeG4) getActivity();
		String strViewName = String.format("guess%d",pegpos);
		int viewid = app.getResources().getIdentifier(strViewName, "id", app.getPackageName());
		ImageView v = getView().findViewById(viewid);
		int curpeg = app.game.GetCurguessAt(pegpos);
		// Slots without a valid peg are shown empty.
		if ( Guess4Game.IsPegValid( curpeg )) {			// If it has a peg in it, set it, otherwise null it out
			String drawname = String.format("peg%d_%d",app.gamePreferences.PegSet(),curpeg);
			int drawid = app.getResources().getIdentifier( drawname, "drawable", app.getPackageName());
			v.setImageResource(drawid);
		} else {
			v.setImageDrawable(null);
		}
		//  Highlight the selected position
		if (pegpos==m_cursel) {
			v.setBackground( mygetDrawable(R.drawable.gbknd_hl));
		} else {
			v.setBackground( mygetDrawable(R.drawable.gbknd));
		}
	}

	/**
	 * Figure out which version of getDrawable we need to use.  From API 22 on the
	 * two-argument form is used.
	 */
	private Drawable mygetDrawable(int i) {
		Drawable b;
		Resources r=getActivity().getResources();

		// Below API 22 the one-argument getDrawable is used; from API 22 on, the form taking a
		// theme, passed as null here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			b = r.getDrawable(i);
		} else {
			b=r.getDrawable(i,null);
		}
		return b;
	}

	/**
	 * gethinttext - translates the place and color hints into something a bit more
	 * teaching for the children.
	 * @param place     - number of correctly placed pegs
	 * @param color     - number of pegs that are correct, but not placed
	 * @return the phrase corresponding the above.
	 */

	public String getHintText( int place, int color ) {
		String s=new String();
		// The key packs both counts as place*10+color, e.g. 2 placed and 1 misplaced gives 21.
		// Every pair whose sum is at most four has a case; any other pair returns an empty string.
		switch ((place*10+color)) {
			case 0:
				s=String.format("Sorry, none of the game pieces you chose are in the solution.");
				break;
			case 10:
				s=String.format("You've got one of the pieces and it's in the correct place.");
				break;
			case 1:
				s=String.format("One of the pieces you chose is in the solution but not where you put it.  Can you guess which one?.");
				break;
			case 11:
			case 12:
			case 20:
			case 21:
				// Verb agreement: "1 is" but "0 are" and "2 are".
				s=String.format("You're getting close.  %d of your game pieces are in the solution: %d %s in the right place and %d %s not in the right place.  Keep solving!", place+color,place,place==1?("is"):("are"),color,color==1?"is":"are");
				break;
			case 30:
				s=String.format("You're almost there.  You got three out of four are the correct piece in the correct place.  Can you deduce which are correct?");
				 break;
			case 40:
				s=String.format("You got it!  Woo, hoo and yeah, yeah!");
				break;
			case 22:
			case 31:
			case 13:
			case 4:
				s=String.format("Well good job, you've got all the game pieces.  Now you've got to put them in the right order.  You got %d in the right place and %d need to be moved.",place,color);
				break;
			case 2:
			case 3:
				s=String.format("Nice going, %d game pieces you chose are in the solution, however, they are not in the correct place.",color);
				break;
		}
		return s;
	}

	public void DoWinnerAnimation() {

		final ImageView imageView = getView().findViewById(R.id.winnertrophy);
		imageView.setVisibility(View.VISIBLE);
		// The animation hides the trophy again when it ends; it is made visible first so the
		// fade-in can be seen.
		Animation fadeinoutanimation = AnimationUtils.loadAnimation(getContext(),R.anim.fadeinthenout);
		fadeinoutanimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				imageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		imageView.startAnimation(fadeinoutanimation);
		Toast.makeText(getContext(),"We have a Winner!!", Toast.LENGTH_LONG).show();
	}

	/**
	 * Friend peg index 0..5 to view id; any other index gives -1. FriendsPegNum is the inverse.
	 */
	static public int FriendsPegId(int pegno) {
		return (pegno == 0 ? R.id.peg0 :
				pegno == 1 ? R.id.peg1 :
						pegno == 2 ? R.id.peg2 :
								pegno == 3 ? R.id.peg3 :
										pegno == 4 ? R.id.peg4 :
												pegno == 5 ? R.id.peg5 : -1);
	}

	static public int FriendsPegNum(int id) {
		return (id == R.id.peg0 ? 0 :
				id == R.id.peg1 ? 1 :
						id == R.id.peg2 ? 2 :
								id == R.id.peg3 ? 3 :
										id == R.id.peg4 ? 4 :
												id == R.id.peg5 ? 5 : -1);
	}

	/**
	 * Guess slot 0..3 to view id; any other slot gives -1. GuessPegNum is the inverse and returns
	 * -1 for other ids, which the click and drag handlers then pass on as a slot.
	 */
	static public int GuessPegId(int pegno) {
		return (pegno == 0 ? R.id.guess0 :
				pegno == 1 ? R.id.guess1 :
						pegno == 2 ? R.id.guess2 :
								pegno == 3 ? R.id.guess3 : -1);
	}

	static public int GuessPegNum(int id) {
		return (id == R.id.guess0 ? 0 :
				id == R.id.guess1 ? 1 :
						id == R.id.guess2 ? 2 :
								id == R.id.guess3 ? 3 : -1);
	}

 	public class GuessesTag {
		TextView textView;
		AppCompatImageView tpeg0;
		AppCompatImageView tpeg1;
		AppCompatImageView tpeg2;
		AppCompatImageView tpeg3;
		AppCompatImageView tplace;
		AppCompatImageView tcolor;
	}

	class GuessAdapter extends ArrayAdapter<Guess4Game.Guess> {

		public GuessAdapter(Context context, ArrayList<Guess4Game.Guess> gl) {
			super(context,0, gl);
		}

		@NonNull
		@Override
		public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			final Guess4Game.Guess guess = getItem(position);
			GuessesTag viewtag;
			// Rows are recycled; the GuessesTag holder spares repeated findViewById calls on a
			// reused row.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.guesses_layout,parent,false);
				viewtag = new GuessesTag();
				viewtag.textView = convertView.findViewById(R.id.guess_num);
				viewtag.tpeg0 = convertView.findViewById(R.id.guess_peg0);
				viewtag.tpeg1 = convertView.findViewById(R.id.guess_peg1);
				viewtag.tpeg2 = convertView.findViewById(R.id.guess_peg2);
				viewtag.tpeg3 = convertView.findViewById(R.id.guess_peg3);
				viewtag.tplace = convertView.findViewById(R.id.guess_place);
				viewtag.tcolor = convertView.findViewById(R.id.guess_color);
				convertView.setTag(viewtag);
			} else {
				viewtag = (GuessesTag) convertView.getTag();
			}
			// Numbering counts down: with three guesses, row 0 reads "3. " and the last row "1. ".
			viewtag.textView.setText(String.format("%d. ", (getCount()-position )));
			FreeG4 app = (FreeG4) getActivity();
			int pegset = app.gamePreferences.PegSet();
			int pegid;

			int pegnum = guess.PegAt(0);
			String pegname = String.format("peg%d_%d", pegset, pegnum);
			pegid = app.getResources().getIdentifier(pegname, "drawable", app.getPackageName());
			viewtag.tpeg0.setImageResource(pegid);

			pegnum = guess.PegAt(1);
			pegname = String.format("peg%d_%d", pegset, pegnum);
			pegid = app.getResources().getIdentifier(pegname, "drawable", app.getPackageName());
			viewtag.tpeg1.setImageResource(pegid);

			pegnum = guess.PegAt(2);
			pegname = String.format("peg%d_%d", pegset, pegnum);
			pegid = app.getResources().getIdentifier(pegname, "drawable", app.getPackageName());
			viewtag.tpeg2.setImageResource(pegid);

			pegnum = guess.PegAt(3);
			pegname = String.format("peg%d_%d", pegset, pegnum);
			pegid = app.getResources().getIdentifier(pegname, "drawable", app.getPackageName());
			viewtag.tpeg3.setImageResource(pegid);

			// Now lets identify the place and color indicators which also have to be images, and have similar ranges.
			String strPlaceImageName = String.format("place%d", guess.place);
			int placeid = app.getResources().getIdentifier(strPlaceImageName, "drawable", app.getPackageName());
			viewtag.tplace.setImageResource(placeid);

			String strColorImageName = String.format("color%d",guess.color);
			int colorid = app.getResources().getIdentifier(strColorImageName, "drawable", app.getPackageName());
			viewtag.tcolor.setImageResource(colorid);

			// Clicking a past guess shows its hint again
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phrase=getHintText(guess.place,guess.color);
					Toast.makeText(getContext(),phrase,Toast.LENGTH_SHORT).show();
				}
			});
			return convertView;
		}
	}
}
