/*
 * Runs a pairing game screen with two columns of toggle buttons, one for words and one for their
 * translations, each bound to five layout ids. activate wires each column's checked and unchecked
 * callbacks to the presenter's select and unselect methods, and deactivate removes those same
 * listener instances. update turns parallel word and translation lists into display values and
 * pushes them into both columns. The presenter then steers the screen through checked, which hides
 * a matched pair, and through the calls that mark a column right, wrong or unchecked and that
 * enable or disable the buttons.
 */
package com.syladex.fc.game.learn.view;

import U2.b_2;

import android.graphics.Bitmap;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.game.learn.animation.AnimationObject;
import com.syladex.fc.game.learn.controls.PairItButtons;
import com.syladex.fc.game.learn.controls.listeners.ToggleButtonListener;
import com.syladex.fc.game.learn.controls.togglebutton.ChangeTextSizeToggleButton;
import com.syladex.fc.game.learn.presenter.PairItPresenter;
import com.syladex.fc.helpers.LanguageHelper;
import com.syladex.fc.preferences.PreferenceParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import z2.j_2;

public class PairItView extends LearnView{

   /**
    * Word and translation columns are built once in the constructor and kept for the view's whole
    * life; activate, deactivate and destroy only switch them on and off.
    */
   private final PairItButtons word_btns;
   private final PairItButtons translate_btns;
   /**
    * Listeners are kept in fields so that deactivate can remove exactly the instances activate
    * registered; they stay null until activate runs.
    */
   private ToggleButtonListener<IWord> wordsListener;
   private ToggleButtonListener<IWord> translateListener;

   public PairItView( int layoutID ) {
      super( layoutID );
      List<Integer> page_btnIds = Arrays.asList( new Integer[] {R.id.game_pairit_tableLayout_Word1, R.id.game_pairit_tableLayout_Word2, R.id.game_pairit_tableLayout_Word3,
                                                      R.id.game_pairit_tableLayout_Word4, R.id.game_pairit_tableLayout_Word5 } );
      this.word_btns = new PairItButtons( page_btnIds );

      List<Integer> translate_page_btnIds = Arrays.asList( new Integer[] {R.id.game_pairit_tableLayout_Translate1, R.id.game_pairit_tableLayout_Translate2,
                                                                    R.id.game_pairit_tableLayout_Translate3, R.id.game_pairit_tableLayout_Translate4,
                                                                    R.id.game_pairit_tableLayout_Translate5 } );
      this.translate_btns = new PairItButtons( translate_page_btnIds );
   }

   /**
    * Builds the display value for one word: its language, the word text coloured by gender when
    * colorized is true, a separate gender string when the check on getGenders() is false, and the
    * word and its parent record as attached objects for later callbacks.
    */
   private AnimationObject.Values createWordText( IWord iword, boolean colorized ) {
      final AnimationObject.Values wordText = new AnimationObject.Values();
      wordText.addLanguage( iword.getLanguage() );
      wordText.addText( AnimationObject.Field.WORD, LanguageHelper.colorizedWordWithGenderColor( getParentActivity(),
                                                                                 iword.getWord(),
                                                                                 iword.getGenders(),
                                                                                 LanguageHelper.excludeGenderFromShowing( iword.getLanguage() ),
                                                                                 colorized ) );
      // Without this check, no gender string is built, and the value carries only the word text.
      if ( !b_2.a.i0( iword.getGenders() ) ) {
         CharSequence genders = LanguageHelper.convertGendersIntoString( getParentActivity(),
                                                                         iword.getGenders(),
                                                                         iword.getLanguage(),
                                                                         LanguageHelper.excludeGenderFromShowing( iword.getLanguage() ),
                                                                         colorized );

         wordText.addText( AnimationObject.Field.GENDER, genders );
      }
      
      wordText.addObject( AnimationObject.Field.IWORD, iword );
      wordText.addObject( AnimationObject.Field.IRECORD, iword.getParent() );
      return wordText;
   }

   /**
    * Adds the bitmap of the record's first media item to values, if there is one; a null record or
    * null values leaves everything unchanged.
    */
   private void addImage( IRecord irecord, AnimationObject.Values values ) {
      if ( ( irecord != null ) && ( values != null ) ) {
         Bitmap image = null;
         ILxMedia medianod = irecord.getMedia();
         if ( ( medianod != null ) && ( medianod.getSize() > 0 ) ) {
            // The bitmap is read before recycle is called on the media node, so the image is taken
            // while the node is still live.
            image = medianod.getValue( 0 ).getBitmap();
         }
         // Recycling runs whenever the node exists, including when it holds no items.
         if ( medianod != null ) {
            medianod.recycle();
         }

         if ( image != null ) {
            values.addImage( image );
         }
      }
   }

   @Override
   public void activate() {
      super.activate();
      
      //------------------- word
      this.word_btns.activate( this.activity.getActivity(), this );
      // Checking a word button reports that word to the presenter as selected, and unchecking
      // reports it as unselected.
      this.wordsListener = new ToggleButtonListener<IWord>() {

         @Override
         public void onChecked( IWord iword ) {
           PairItView.this.presenter.wordSelected( iword );
            
         }

         @Override
         public void onUnChecked( IWord iword ) {
            PairItView.this.presenter.wordUnselect( iword );            
         }};
      // The listener is added after the column is activated against the current activity.
      this.word_btns.addCheckedListener( this.wordsListener );
      //------------------- word
      
      //------------------- translate
      this.translate_btns.activate( this.activity.getActivity(), this );
      // Same wiring as for words, but routed to the presenter's translation callbacks.
      this.translateListener = new ToggleButtonListener<IWord>() {
         
         @Override
         public void onChecked( IWord iword ) {
            PairItView.this.presenter.translateSelected( iword );
            }
         
         @Override
         public void onUnChecked( IWord iword ) {
            PairItView.this.presenter.translateUnselect( iword );            
         }};
      this.translate_btns.addCheckedListener( this.translateListener );
      //------------------- translate
   }
   

   @Override
   public void checked( IWord iword_word, IWord iword_translation ) {
      this.word_btns.setInvisible( iword_word );
      this.translate_btns.setInvisible( iword_translation );
   }
   

   @Override
   public void deactivate() {
      super.deactivate();
      // The null checks let deactivate run safely even if activate was never called.
      if ( this.wordsListener != null ) {
         this.word_btns.removeCheckedListener( this.wordsListener );
      }
      this.word_btns.deactivate();
      this.translate_btns.deactivate();
      
      if ( this.translateListener != null ) {
         this.translate_btns.removeCheckedListener( this.translateListener );
      }
   }
   
   
   @Override
   public void destroy(){
      // Both columns are deactivated before the base class tears down the view.
      this.word_btns.deactivate();
      this.translate_btns.deactivate();
      super.destroy();
   }

   public void disableButtons() {
      this.word_btns.disableButtons();
      this.translate_btns.disableButtons();
   }
   
   public void enableButtons() {
      this.word_btns.enableButtons();
      this.translate_btns.enableButtons();
   }

   @Override
   public String getTitle() {
      return mLocalizer.d( R.string.game_pairit_title );
   }

   @Override
   public void invalidate() {
      this.getPresenter().invalidate();
      this.word_btns.invalidate();
      this.translate_btns.invalidate();
   }

   public void makeTranslationsCorrect() {
      // Puts every translation button into the right-answer state; the methods below do the same
      // for the wrong state and for the word column.
      this.translate_btns.puntInRightState();
   }

   public void makeTranslationsNotCorrect() {
      this.translate_btns.putInWrongState();
   }

   public void makeWordsCorrect() {
      this.word_btns.puntInRightState();
   }

   public void makeWordsNotCorrect() {
      this.word_btns.putInWrongState();
   }

   @Override
   public void onSetFontModifier( j_2 font, int new_size ) {
      // FIRST resizes the translation buttons; any other value resizes the word buttons.
      if ( font == j_2.FIRST ) {
         for ( ChangeTextSizeToggleButton btn : this.translate_btns.getButtons() ) {
            btn.changeFontSize( new_size );
         }
      }
      else {
         for ( ChangeTextSizeToggleButton btn : this.word_btns.getButtons() ) {
            btn.changeFontSize( new_size );
         }
      }

   }
   
   public void uncheckTranslations() {
      this.translate_btns.uncheck();      
   }
   
   public void uncheckWords() {
      this.word_btns.uncheck();      
   }

   @Override
   public void update( List<IWord> words, List<IWord> translations ) {
      final boolean coloredInGenderColor = PreferenceParams.getInstance().getParamBoolean( PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR );
      // The number of pairs shown is capped by the word count and by both button counts; for
      // example, 7 words with 5 buttons per column gives 5 pairs. The translations list must hold
      // at least that many entries.
      final int size = Math.min( Math.min( words.size(), this.word_btns.getButtonCount() ), this.translate_btns.getButtonCount() );
      List<AnimationObject.Values> tmp_words = new ArrayList<AnimationObject.Values>();
      List<AnimationObject.Values> tmp_translations = new ArrayList<AnimationObject.Values>();
      for ( int i = 0; i < size; ++i ) {
         // Each word's parent is cast to IRecord so its media can be read for an image.
         IRecord word_record = (IRecord) words.get( i ).getParent();
         IRecord translate_record = (IRecord) translations.get( i ).getParent();

         AnimationObject.Values wordText = createWordText( words.get( i ), coloredInGenderColor );
         AnimationObject.Values translationText = createWordText( translations.get( i ), coloredInGenderColor );
         // The presenter decides per word whether an image is shown; the result can be null.
         Boolean b_word = ((PairItPresenter) this.getPresenter()).showImage( words.get( i ) );
         Boolean b_translate = ((PairItPresenter) this.getPresenter()).showImage( translations.get( i ) );

         // At most one image is added per pair. If the word's result is null or true, the image
         // comes from the word's record. If it is false, the image comes from the translation's
         // record when that word's result is true.
         if ( b_word != null ) {
            if ( b_word ) {
               addImage( word_record, wordText );
            }
            else {
               if ( b_translate ) {
                  addImage( translate_record, translationText );
               }
            }
         }
         else {
            addImage( word_record, wordText );
         }

         tmp_words.add( wordText );
         tmp_translations.add( translationText );
      }
      // Both columns are replaced in one step after all pairs are built, and then the buttons are
      // enabled for the new round.
      this.word_btns.update( tmp_words );
      this.translate_btns.update( tmp_translations );
      this.enableButtons();
   }

}
