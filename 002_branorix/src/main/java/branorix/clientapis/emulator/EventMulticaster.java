/*
 * Delivers events asynchronously: post appends to a queue, and a single daemon thread removes them
 * in FIFO order and dispatches them by type to property or emulator listeners. The listener
 * vectors come from the creator; each delivery works on a clone of one of them. Exceptions thrown
 * by listeners are printed and do not stop delivery to the rest.
 */
package branorix.clientapis.emulator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;
import java.util.Vector;

/**
 * Has the job of notifying listeners of events.
 * The event is added to a queue and serviced on its own thread.
 */
class EventMulticaster
implements Runnable
{
  private Vector propertyListeners;
  private Vector emulatorListeners;
  private Vector queue;
  private Object startLock = new Object();
  private boolean stopped;

  /**
   * Constructor
   */
  public EventMulticaster
    (
    Vector propertyListeners,
    Vector emulatorListeners
    )
  {
    this.propertyListeners = propertyListeners;
    this.emulatorListeners = emulatorListeners;

    startThread();
  }

  private synchronized void startThread()
  {
    // The queue must exist before the thread starts, because run locks on it.
    queue = new Vector();
    synchronized (startLock)
    {
      Thread t = new Thread(this, "KixEventMulticaster");
      t.setDaemon(true);
      t.start();
      try
      {
        // The constructor blocks until run notifies. Because startLock is held while the thread
        // starts, that notify cannot happen before this wait begins.
        startLock.wait();
      }
      catch (InterruptedException ie)
      { }
    }
  }

  /**
   * Stops the servicing thread once the queue is empty.
   */
  protected synchronized void stop()
  {
    // Stopping does not discard pending events; run returns only once the queue is empty.
    stopped = true;
    synchronized (queue)
    {
      queue.notify();
    }
  }

  /**
   * Queue servicing loop, leaves this method only
   * when stopped and the queue is empty.
   */
  public void run()
  {
    synchronized (startLock)
    {
      startLock.notify();
    }

    while(true)
    {
      EventObject eo = null;
      synchronized(queue)
      {
        // There is a single wait per loop pass, and the checks below retest the state after any
        // wakeup.
        if(queue.size() == 0 && !stopped)
          try { queue.wait(); }
          catch (InterruptedException ie) { }
        if(queue.size() == 0 && stopped)
          return;
        if(queue.size() != 0)
        {
          // The element is removed from the head, giving first-in, first-out order.
          eo = (EventObject)queue.elementAt(0);
          queue.removeElementAt(0);
        }
      }
      // Dispatch runs outside the queue lock, so post is not blocked while listeners run.
      if(eo != null)
      	dispatch(eo);
    }
  }

  private void dispatch(EventObject eo)
  {
    if(eo instanceof PropertyChangeEvent)
      firePropertyChange((PropertyChangeEvent)eo);
    else if(eo instanceof EmulatorEvent)
      fireEmulatorEvent((EmulatorEvent)eo);
    else
    {
      // Unknown
      System.err.println("KixEventMulticaster.fire(): unknown event");
    }
  }

  private void firePropertyChange(PropertyChangeEvent pce)
  {
    Vector targets;
    // Iterating a copy means listeners added or removed during delivery do not affect this pass.
    synchronized(this) { targets = (Vector)propertyListeners.clone(); }
    int count = targets.size();
  	for(int i = 0; i < count; i++)
	  {
  	  PropertyChangeListener l = (PropertyChangeListener)targets.elementAt(i);
  	  try
  	  {
    	  l.propertyChange(pce);
    	}
    	catch(Exception ex)
    	{
    	  ex.printStackTrace();
    	}
  	}
  }

  private void fireEmulatorEvent(EmulatorEvent ee)
  {
    Vector targets;
    synchronized(this) { targets = (Vector)emulatorListeners.clone(); }
    for(int i = 0; i < targets.size(); i++)
    {
      EmulatorListener l = (EmulatorListener)targets.elementAt(i);
      // Only TYPE_UPDATE events reach listeners; other types are silently skipped.
      switch(ee.getType())
      {
        case EmulatorEvent.TYPE_UPDATE:
          try { l.handleEvent(ee); }
          catch(Exception ex)
          {
            ex.printStackTrace();
          }
          break;
      }
    }
  }

  /**
   * Add the event object to the event queue.  Processed
   * by the run method.
   */
  protected void post(EventObject event)
  {
    synchronized(queue)
    {
      queue.addElement(event);
      queue.notify();
    }
  }
}
