package branorix.clientapis.emulator;

import java.util.EventObject;

/**
 * Represents an event occurring in the emulator and is sent to listeners
 * implementing the EmulatorListener interface.
 * @see     branorix.clientapis.emulator.EmulatorListener
 */
public
class EmulatorEvent
extends EventObject
{
  /**
   * Only TYPE_UPDATE is delivered by the multicaster. Events of any other type are queued but
   * reach no listener. The constructor is package-private, so only this package creates events.
   */
  private int type;
  private boolean active;

  /**
   * EmulatorEvent constant TYPE_UPDATE.
   */
  public static final int TYPE_UPDATE = 1;

  /**
   * Constructor.
   * @param  	obj  	The object that sends the event.
   * @param 	type 	The event type.
   * @param 	active  the active flag carried by the event
   */
  EmulatorEvent
    ( 
    Object obj, 
    int type,
    boolean active
    )
  { super( obj );
    this.type = type;
    this.active = active;
  }

  /**
   * Return the emulator event type
   */
  public
  int
  getType( )
  { return type;
  }

  /**
   * Return the active flag carried by the event.
   */
  public
  boolean
  isActive
    ( )
  { return active;
  }
}
