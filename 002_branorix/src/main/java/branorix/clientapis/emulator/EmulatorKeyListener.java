/*
 * Routes AWT keyboard events to the _Pt21 emulator. Each handler first skips events that are
 * already consumed or arrive while emulator._217() is false, then switches on emulator._301(). In
 * states 0 and 2, keys are consumed and mapped to emulator calls, and an IllegalStateException
 * from those calls is reported to the IllegalStateHandler rather than thrown out of the AWT
 * callback. In any other state, only keyTyped acts: it forwards the character to _292.
 */
package branorix.clientapis.emulator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EmulatorKeyListener
extends KeyAdapter
{
  /**
   * Receives every mapped key action, and is queried on each event through _217() and _301() to
   * decide whether to act and which mapping applies.
   */
  private _Pt21 emulator;
  /**
   * Notified only from the try blocks of states 0 and 2; the default branch of keyTyped has no
   * catch.
   */
  private IllegalStateHandler errorListener;

  public
  EmulatorKeyListener
    ( 
    _Pt21 emulator, 
    IllegalStateHandler errorListener
    )
  { this.emulator = emulator;
    this.errorListener = errorListener;
  }

  /**
   * Handle keyboard typed event
   */
  public
  void
  keyTyped
    ( 
    KeyEvent arg0
    )
  { /*
     * If event has been consumed or emulator not
     * active then return.
     */
    if ( arg0.isConsumed( ) )
    { return;
    }
    // The consumed check comes first, so an event another listener already handled never reaches
    // the emulator.
    if ( ! emulator._217( ) )
    { return;
    }
    // Consumed before the state switch, so typed events are swallowed in every state once the
    // guards pass.
    arg0.consume( );
    // States 0 and 2 share one path; every other value falls to the default branch.
    switch( emulator
            . _301( ) )
    { case 0  :
      case 2  :
        /* 
         * If not a control character handled by keyPressed
         * then handle it as a character.
         */
        try
        { switch ( arg0
                   . getKeyChar( ) )
          { case '\n' :
            case '\b' :
            // These characters are dropped here so the keyPressed binding is the only action; for
            // example, Ctrl+S typed arrives as char 19 and is ignored, while keyPressed handles
            // VK_S.
            case '\t' :
            case  17  :
            case  19  :
            case  18  :
            case  16  :
            case 127  :
            case  13  :
            case  27  :
            case  6   :
            case  5   :
            case 1    :
              // Breaking out leads to the return below without calling the emulator.
              break;
            default   :
              // Any character not in the list above is passed to _234.
              emulator
              . _234( arg0.getKeyChar( ) );
              return;
          }
        }
        catch ( IllegalStateException isex )
        { errorListener
          . onIllegalState( );
        }
        return;
      /*
       * In other states pass the character on,
       * mapping newline to carriage return.
       */
      default                :
        // The newline is mapped so that Enter is sent as '\r'; for example, a typed '\n' reaches
        // _292 as '\r'.
        char c = arg0.getKeyChar( );
        if ( c == '\n' )
        { c = '\r';
        }
        // This call has no try/catch, so an IllegalStateException propagates to the caller.
        emulator
        . _292( c );
        return;
    }
  }

  /**
   * Handle keyboard released event
   */
  public
  void
  keyReleased
    (   KeyEvent arg0
    )
  { /*
     * If event has been consumed or emulator not
     * active then return.
     */
    if ( arg0.isConsumed( ) )
    { return;
    }
    if ( ! emulator._217( ) )
    { return;
    }
    // Only states 0 and 2 consume the release; in other states it is left for other listeners.
    switch( emulator
            . _301( ) )
    { case 0 :
      case 2 :
        arg0.consume( );
        return;
      default   :
        return;
    }
  }

  /**
   * Handle keyboard pressed event
   */
  public
  void
  keyPressed
    ( 
    KeyEvent arg0
    )
  { /*
     * If event has been consumed or emulator not
     * active then return.
     */
    if ( arg0.isConsumed( ) )
    { return;
    }
    // Same guards as keyTyped, so both handlers agree on when the emulator is addressed.
    if ( ! emulator._217( ) )
    { return;
    }
    switch( emulator
            . _301( ) )
    { case 0 :
      case 2 :
        /*
         * Consume the event so no one else sees
         * it and try and process
         * it.
         */
        arg0.consume( );
        // One try covers every binding, so any emulator call that throws IllegalStateException
        // ends in onIllegalState.
        try
        { int kc = arg0
                   . getKeyCode( );
          // Each branch requires one exact modifier combination. Keys with two or more modifiers,
          // or unlisted keys, match nothing but are still swallowed, because the event was
          // consumed above.
          if (  ( ! arg0
                    . isControlDown( ) ) &&
                ( ! arg0
                    . isAltDown( ) ) &&
                ( ! arg0
                    . isShiftDown( ) )
             )
          { switch ( kc )
            { case KeyEvent.VK_ESCAPE    :
                emulator._151( );
                return;
              case KeyEvent.VK_TAB       :
                emulator._298( );
                return;
              case KeyEvent.VK_BACK_SPACE :
                emulator._231( );
                return;
              case KeyEvent.VK_DELETE    :
                emulator._180( );
                return;
              case KeyEvent.VK_F1        :
                // Plain F1 to F12 pass 1 to 12 to _220.
                emulator._220( 1 );
                return;
              case KeyEvent.VK_F2        :
                emulator._220( 2 );
                return;
              case KeyEvent.VK_F3        :
                emulator._220( 3 );
                return;
              case KeyEvent.VK_F4        :
                emulator._220( 4 );
                return;
              case KeyEvent.VK_F5        :
                emulator._220( 5 );
                return;
              case KeyEvent.VK_F6        :
                emulator._220( 6 );
                return;
              case KeyEvent.VK_F7        :
                emulator._220( 7 );
                return;
              case KeyEvent.VK_F8        :
                emulator._220( 8 );
                return;
              case KeyEvent.VK_F9        :
                emulator._220( 9 );
                return;
              case KeyEvent.VK_F10       :
                emulator._220( 10 );
                return;
              case KeyEvent.VK_F11       :
                emulator._220( 11 );
                return;
              case KeyEvent.VK_F12       :
                emulator._220( 12 );
                return;
              case KeyEvent.VK_ENTER     :
                emulator._238( );
                return;
              case KeyEvent.VK_INSERT    :
                // Insert toggles by reading _281() and passing its negation to _260.
                emulator
                . _260( ! emulator
                          . _281( )
                      );
                return;
              case KeyEvent.VK_HOME      :
                emulator._278( );
                return;
              case KeyEvent.VK_UP        :
                emulator._198( );
                return;
              case KeyEvent.VK_DOWN      :
                emulator._132( );
                return;
              case KeyEvent.VK_LEFT      :
                emulator._235( );
                return;
              case KeyEvent.VK_RIGHT     :
                emulator._157( );
                return;
            }
          }
          else if
          (  ( ! arg0
                 . isControlDown( ) ) &&
             ( ! arg0
                 . isAltDown( ) ) &&
             ( arg0
               . isShiftDown( ) )
          )
          { switch ( kc )
            { case KeyEvent.VK_TAB     :
                emulator._141( );
                return;
              // Shift+Backspace behaves exactly like plain Backspace.
              case KeyEvent.VK_BACK_SPACE   :
                emulator._231( );
                return;
              // Shifted function keys pass n+12; for example, Shift+F5 passes 17.
              case KeyEvent.VK_F1        :
                emulator._220( 13 );
                return;
              case KeyEvent.VK_F2        :
                emulator._220( 14 );
                return;
              case KeyEvent.VK_F3        :
                emulator._220( 15 );
                return;
              case KeyEvent.VK_F4        :
                emulator._220( 16 );
                return;
              case KeyEvent.VK_F5        :
                emulator._220( 17 );
                return;
              case KeyEvent.VK_F6        :
                emulator._220( 18 );
                return;
              case KeyEvent.VK_F7        :
                emulator._220( 19 );
                return;
              case KeyEvent.VK_F8        :
                emulator._220( 20 );
                return;
              case KeyEvent.VK_F9        :
                emulator._220( 21 );
                return;
              case KeyEvent.VK_F10       :
                emulator._220( 22 );
                return;
              case KeyEvent.VK_F11       :
                emulator._220( 23 );
                return;
              case KeyEvent.VK_F12       :
                emulator._220( 24 );
                return;
            }
          }
          else if
          ( ( arg0
              . isControlDown( ) ) &&
            ( ! arg0
                . isAltDown( ) ) &&
            ( ! arg0
                . isShiftDown( ) )
          )
          { switch ( kc )
            { case KeyEvent.VK_END       :
              case KeyEvent.VK_E       :
                // Ctrl+End and Ctrl+E both call _232.
                emulator._232( );
                return;
              case KeyEvent.VK_R       :
                emulator._160( );
                return;
              // Ctrl+H makes the same call as plain Home.
              case KeyEvent.VK_H             :
                emulator._278( );
                return;
              case KeyEvent.VK_I         :
                emulator
                . _260( ! emulator
                          . _281( )
                      );
                return;
              // Ctrl+minus passes 11 and Ctrl+= passes 12, continuing the Ctrl+1..9 → 1..9 and
              // Ctrl+0 → 10 sequence below. Both the VK constant and the raw code are accepted.
              case KeyEvent.VK_SUBTRACT  :
              case MINUS_KEY_CODE        :
                emulator
                . _220( 11 );
                return;
              case KeyEvent.VK_F         :
                emulator
                . _264( );
                return;
              case KeyEvent.VK_1         :
                emulator
                . _220( 1 );
                return;
              case KeyEvent.VK_2         :
                emulator
                . _220( 2 );
                return;
              case KeyEvent.VK_3         :             
                emulator
                . _220( 3 );
                return;
              case KeyEvent.VK_4         :
                emulator
                . _220( 4 );
                return;
              case KeyEvent.VK_5         :
                emulator
                . _220( 5 );
                return;
              case KeyEvent.VK_6         :
                emulator
                . _220( 6 );
                return;
              case KeyEvent.VK_7         :
                emulator
                . _220( 7 );
                return;
              case KeyEvent.VK_8         :
                emulator
                . _220( 8 );
                return;
              case KeyEvent.VK_9         :
                emulator
                . _220( 9 );
                return;
              case KeyEvent.VK_0         :
                emulator
                . _220( 10 );
                return;
              case KeyEvent.VK_A         :
                emulator
                . _129( );
                return;
              // Ctrl+S calls _176 only when _124() returns true; otherwise it does nothing.
              case KeyEvent.VK_S         :
                if
                ( 
                  emulator
                  . _124( )
                )
                { emulator
                  . _176( );
                }
                return;
              case KeyEvent.VK_EQUALS    :
              case EQUALS_KEY_CODE       :
                emulator._220( 12 );
                return;
              case KeyEvent.VK_ENTER     :
                emulator._147( );
                return;
              // Ctrl+F1 to F3 call _223 instead of _220, passing 1 to 3.
              case KeyEvent.VK_F1        :
                emulator._223( 1 );
                return;
              case KeyEvent.VK_F2        :
                emulator._223( 2 );
                return;
              case KeyEvent.VK_F3        :
                emulator._223( 3 );
                return;
            }
          }
          else
          if ( ( ! arg0
                   . isControlDown( ) ) &&
               ( arg0
                   . isAltDown( ) ) &&
               ( ! arg0
                   . isShiftDown( ) )
             )
          { switch ( kc )
            { case KeyEvent.VK_END   :
                emulator._202( );
                return;
            }
          }
        }
        catch ( IllegalStateException isex )
        { errorListener
          . onIllegalState( );
        }
        return;
      // In states other than 0 and 2, pressed keys are not consumed.
      default                      :
        return;
    }
  }

  /**
   * Raw key codes matched alongside VK_SUBTRACT and VK_EQUALS in the Ctrl mappings.
   */
  private static final int MINUS_KEY_CODE = 189;
  private static final int EQUALS_KEY_CODE = 187;
}
