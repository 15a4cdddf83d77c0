/*
 * Manages a fixed group of toggle buttons for the pair-matching game, with the button ids supplied
 * by a subclass through getResources(). activate() finds the buttons and attaches the shared
 * change listener. update() binds one word per button in order and hides the spare buttons. A user
 * check goes through onWordCheckedChanged, which keeps a single button checked and notifies the
 * registered IPairItButtonsListener set. The updating flag and the blinker state stop programmatic
 * check changes from reaching listeners. deactivate() empties the button lists.
 */
package com.syladex.fc.game.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.game.controls.common.FieldVisualizationType;
import com.syladex.fc.game.controls.togglebutton.ChangeTextSizeToggleButton;
import com.syladex.fc.game.controls.togglebutton.HideAnimatedToggleButton;
import com.syladex.fc.game.controls.togglebutton.ToggleCustomButton;
import com.syladex.fc.game.view.GameView;
import com.syladex.fc.game.view.ViewBlinker;
import com.syladex.fc.statistic.sqlite.GameType;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class PairItButtons {

    private GameView mParentView;

    public interface IPairItButtonsListener {

        void onChecked( IWord word );

        void onUnchecked( IWord word );
    }

    /**
     * Caches twice the length of the toggle animation. The supplier is static, so every instance
     * shares one value, with -1 meaning not yet loaded.
     */
    static class AnimationSupplier {
        private volatile long duration = -1;
        long get( Context ctx ) {
            if ( duration == -1 ) {
                synchronized( AnimationSupplier.class ) {
                    // toggle button animation resource
                    duration = 2 * AnimationUtils.loadAnimation( ctx, 2130771992 ).getDuration();
                }
            }
            return duration;
        }
    }

	private final List<ChangeTextSizeToggleButton> btns 					= new ArrayList<ChangeTextSizeToggleButton>();
	private final Map<IWord, ChangeTextSizeToggleButton> btn_word 			= new HashMap<IWord, ChangeTextSizeToggleButton>();
	private final Set<IPairItButtonsListener> listeners 		= new HashSet<IPairItButtonsListener>();
    /**
     * One listener instance is shared by all buttons, so resetButtonsListener and
     * setButtonsListener can detach and reattach it as a group.
     */
    private final ToggleCustomButton.OnCheckedChangeListener changeListener = new ToggleCustomButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(ToggleCustomButton toggleCustomButton, boolean checked) {
            onWordCheckedChanged(toggleCustomButton, checked);
        }
    };
	private static AnimationSupplier supplier = new AnimationSupplier();

	private ViewBlinker blinker = new ViewBlinker();
	/**
	 * Set true while code changes check states, so the resulting callbacks return early in
	 * onWordCheckedChanged.
	 */
	private volatile boolean updating = false;

    private void clear() {
        blinker.reset();
        btns.clear();
        btn_word.clear();
    }

    /**
     * Looks up the word for a button by a linear search of btn_word. It returns null for buttons
     * left unbound by update(), such as hidden spares.
     */
    private IWord getWord4Button( ChangeTextSizeToggleButton btn ) {
	    for( Map.Entry<IWord, ChangeTextSizeToggleButton> entry : btn_word.entrySet() ) {
	        if ( entry.getValue().equals( btn )) {
                return entry.getKey();
            }
        }
        return null;
    }
    
    private void resetButtonsListener() {
    	for ( ChangeTextSizeToggleButton btn : btns ) {
    		if ( btn != null ) {
    			btn.setOnCheckedChangeListener( null );
    		}
    	}
    }
    
    /**
     * Runs on the button's message queue, so the text and image appear after update() returns. The
     * image comes from the first media item of the word's parent record. Otherwise it is set to
     * null, which replaces any earlier image. setEnabled only shows and enables the button and
     * never hides it.
     */
    private void setButtonValues( final ChangeTextSizeToggleButton btn, final IWord word, final boolean setEnabled) {
    	btn.post( new Runnable() {
			@Override
			public void run() {
                IRecord parent = (IRecord)word.getParent();
                Bitmap b = null;
                if ( parent != null ) {
                    ILxMedia media = parent.getMedia();
                    if ( media != null && media.getSize() > 0 ) {
                        b = media.getValue(0).getBitmap();
                    }
                }

				btn.setText( word.getWord() );
                btn.setImage( b );

				if ( setEnabled ) {
					btn.setVisibility( View.VISIBLE );
					btn.setEnabled( true );
				}
			}
		});    	
    }
    
    private void setButtonsListener() {
    	for ( ChangeTextSizeToggleButton btn : btns ) {
    		if ( btn != null ) {
    			btn.setOnCheckedChangeListener( changeListener );
    		}
    	}
    }
 	
 	protected abstract int[] 		getResources();

	/**
	 * Must run before update(), because update() only fills buttons already collected here. Any
	 * exception is logged and swallowed, so setup can stop partway.
	 */
	public void activate( final Activity context, final GameView view ) {

        mParentView = view;
        
     	try {
     	    clear();
            int dp = PreferenceParams.getInstance().getFontSizeModifier();
            int[] res = getResources();
     	    for ( int id : res ) {
     	        ChangeTextSizeToggleButton button = (ChangeTextSizeToggleButton)context.findViewById( id );
                btns.add(button);
     	        if ( button instanceof HideAnimatedToggleButton ) {
     	        	HideAnimatedToggleButton b = (HideAnimatedToggleButton)button;
     	        	b.setAnimation( 2130771992 );
     	        }
            }

            setButtonsListener();

            for ( ChangeTextSizeToggleButton btn : btns ) {
                btn.setEnabled( true );
                btn.setVisibility( View.VISIBLE );
                btn.setFieldVisualizationType(getFieldVisualization());
                // Records the button in the register with the value false, meaning not disabled.
                register.remove( btn );
                btn.changeFontSize(dp);
            }

     	} catch ( Exception e )  {
			   Log.e(getClass().getSimpleName(), "error setActivity " + e.getLocalizedMessage() );
		}
	}
	
	public void addCheckedListener( IPairItButtonsListener listener ) {
		synchronized ( listeners ) {
			listeners.add(listener);
		}
	}

	public void deactivate() {
        clear();
	}

	/**
	 * Only INVISIBLE buttons are left out, so a button that is GONE still counts as active.
	 */
	public List<View> getActiveButtons() {
		List<View> result = new ArrayList<View>();
		for ( ChangeTextSizeToggleButton btn : btns ) {
			if ( View.INVISIBLE != btn.getVisibility() ) result.add(btn);
		}
		return result;
	}
	  
	public long getAnimationDuration ( Context context ) {
		return supplier.get( context );
	}
	
	public List<ChangeTextSizeToggleButton> getButtons() {
        return  Collections.unmodifiableList( btns );
	}
	
	public IWord getChecked() {
	    // While the blinker reports blinked, no word is treated as checked. Otherwise the first
	    // checked, enabled button in HashMap iteration order decides.
	    if ( blinker.isBlinked() ) return null;
        for( Map.Entry<IWord, ChangeTextSizeToggleButton> entry : btn_word.entrySet() ) {
            if ( entry.getValue().isChecked() && entry.getValue().isEnabled()) {
                return entry.getKey();
            }
        }
        return null;
	}

    protected FieldVisualizationType getFieldVisualization() {
        FieldVisualizationType result = FieldVisualizationType.TEXT_IMAGE;
        // Uses TEXT_IMAGE unless the parent view has an entry for PAIR_IT.
        if (mParentView != null && mParentView.getFieldVisualization().containsKey(GameType.PAIR_IT)) {
            result = (FieldVisualizationType) mParentView.getFieldVisualization().get(GameType.PAIR_IT);
        }
        return result;
    }

    public void invalidate() {
        for ( ChangeTextSizeToggleButton btn : btns ) {
            btn.setFieldVisualizationType(getFieldVisualization());
            btn.reArrange();
        }
    }

    protected void onWordCheckedChanged( ToggleCustomButton compoundButton, boolean b ) {
        // Calling setChecked(false) on the other buttons re-enters this method. Because updating
        // is already true, those calls return at once, so listeners get onChecked for the new word
        // but no onUnchecked for the ones cleared.
        if ( updating || blinker.isBlinked() ) return;
        try {
            updating = true;
            IWord word = getWord4Button( (ChangeTextSizeToggleButton)compoundButton );
            if ( word != null ) {
                if ( b ) {
                    for( ChangeTextSizeToggleButton btn : btns )
                    {
                        if ( btn.equals( compoundButton )) continue;
                        btn.setChecked(false);
                    }

                    for ( IPairItButtonsListener listener : listeners ) {
                        listener.onChecked( word );
                    }
                } else {
                    for ( IPairItButtonsListener listener : listeners ) {
                        listener.onUnchecked( word );
                    }
                }
            }
        } finally {
            updating = false;
        }
    }

	public void removeCheckedListener( IPairItButtonsListener listener ) {
		synchronized ( listeners ) {
			listeners.remove( listener );
		}
	}
	
	/**
	 * A word with no bound button is ignored.
	 */
	public void setInvisible(IWord word) {
		ChangeTextSizeToggleButton button = btn_word.get(word);
        if (button != null) {
            GameView.setVisibilityView( button, View.INVISIBLE );
            blinker.reset();
            register.add( button );
        }
    }

	public void uncheck() {
		for( ChangeTextSizeToggleButton button : btns ) {
            if ( button.isChecked() && button.isEnabled() ) {
			    // Blinks each checked, enabled button before clearing it. The uncheck is not
			    // passed to listeners whenever blinker.isBlinked() is true.
			    blinker.blinkButton( button );
			    button.setChecked(false);
                button.setSelected(false);
            }
		}
	}

	/**
	 * The word at index i goes to button i. With 5 buttons and 3 words, buttons 3 and 4 are hidden
	 * and registered. Words beyond the button count are ignored. If a word appears twice, btn_word
	 * keeps only its last button.
	 */
	public void update( IWord[] words ) {
        btn_word.clear();
        register.clear();
		try {
			updating = true;
            // Listeners are detached and updating is set for the whole rebinding, so the
            // setChecked(false) calls below notify no one. The listeners are reattached at the
            // end.
            resetButtonsListener();
			for ( int i = 0; i < btns.size(); i++ ) {
				ChangeTextSizeToggleButton button = btns.get(i);
				if ( button != null ) {
					if ( i < words.length ) {
						setButtonValues( button, words[i], true );
						button.setChecked(false);
						btn_word.put( words[i],  button );
					} else {
						GameView.setVisibilityView( button, View.INVISIBLE );
                        register.add( button );
					}

                    if ( button instanceof HideAnimatedToggleButton ) {
                        ( (HideAnimatedToggleButton)button).setStateChangedListener( register );
                    }

				}
			}

            setButtonsListener();

		} finally {
            updating = false;
		}
    }

    private final DisabledButtonsRegister register = new DisabledButtonsRegister();

    /**
     * Tracks which buttons are disabled, with true meaning hidden. Every method stores values with
     * putIfAbsent, so the first value recorded for a button stays until clear().
     */
    private class DisabledButtonsRegister implements HideAnimatedToggleButton.IStateChangedListener {

        private final ConcurrentMap<ChangeTextSizeToggleButton, Boolean> disabledButtons = new ConcurrentHashMap<ChangeTextSizeToggleButton, Boolean>();

        public void add( final ChangeTextSizeToggleButton btn ) {
            disabledButtons.putIfAbsent( btn, true );
        }

        public void clear() {
            disabledButtons.clear();
        }

        @Override
        public void onStateChanged( final HideAnimatedToggleButton btn ) {
            if ( ( btn.getVisibility() & View.INVISIBLE ) != 0 ) disabledButtons.putIfAbsent( btn, true );
            else disabledButtons.putIfAbsent( btn, false );
        }

        public void remove( final ChangeTextSizeToggleButton btn ) {
            disabledButtons.putIfAbsent( btn, false );
        }
    }
}
