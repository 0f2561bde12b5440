/*
 * Queues events from any thread and delivers them in arrival order on one daemon thread to
 * snapshots of the two listener vectors it was given. The constructor blocks until that thread
 * signals it is running, so fireEvent can be called straight after construction. stop lets the
 * thread drain the queue before it exits. Property change events go to PropertyChangeListeners and
 * kind-1 Kix events go to KixEmulatorListeners. A listener's exception is printed and does not
 * stop delivery to the others.
 */
package branorix.clientapis.emulator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;
import java.util.Vector;

class KixEventMulticaster
	implements Runnable
{
	private Vector propertyListeners;
	private Vector kixListeners;
	private Vector queue;
	
	private Object  startLock=new Object();
	private boolean stopped;

	public KixEventMulticaster(Vector listenerCollection,
				Vector kixListenerCollection)
	{
		propertyListeners= listenerCollection;
		kixListeners= kixListenerCollection;
		startThread();
	}
	
	private synchronized void startThread()
	{
		queue= new Vector();
	
		// The new thread's notify needs startLock, which is held here until wait releases it, so
		// the signal cannot arrive before this thread waits.
		synchronized(startLock)
		{
			Thread thread= new Thread(this, "KixEventMulticaster");
			thread.setDaemon(true);
			thread.start();
		
			try
			{
				startLock.wait();
			}
			catch(InterruptedException e)
			{
			}	
		}
	}
	
	/**
	 * Ask the delivery thread to stop once the queue is empty.
	 */
 	protected synchronized void stop()
 	{
 		stopped = true;

		synchronized(queue)
		{
 			queue.notify();
		}
	}

	public void run()
	{
		synchronized(startLock)
		{
			startLock.notify();
		}
				    			
		while (true)
		{
			EventObject	event = null;

			synchronized(queue)
			{
				// An if, not a loop: after any wakeup the checks below decide, and an empty queue
				// just goes round the outer loop again.
				if (queue.size() == 0 && !stopped) 
				{
					try
					{
						queue.wait();
					}
					catch (InterruptedException e)
					{
					}
			    }

				// The thread exits only once the queue is empty, so events queued before stop are
				// still delivered.
				if (queue.size()==0  &&  stopped)
				{
		   			break;
				}

			    if (queue.size() != 0)
				{
					event = (EventObject)queue.elementAt(0);
					queue.removeElementAt(0);
			    }
			}

			if (event!=null) 
			   fire(event);
		}
	}

	/**
	 * Fire the actual event to the listeners.
	 */
	private void fire(EventObject event)
	{
		if (event instanceof PropertyChangeEvent)
		{
			firePropertyChange((PropertyChangeEvent)event);
		}
		else if (event instanceof KixEmulatorEvent)
		 {
			 fireKixEvent((KixEmulatorEvent)event);
	 	}
	 	else
	 	{
			System.err.println("KixEventMulticaster.fire(): unknown event");
	 	}
	}

    private void firePropertyChange(PropertyChangeEvent event)
    {
		Vector collection;
		int size;
		
    	synchronized(this)
    	{
			// The loop walks a cloned copy, so it sees a fixed list even if the shared vector
			// changes during delivery.
			collection= (Vector)propertyListeners.clone();
    	}

		size= collection.size();
			
		for (int i=0; i<size; i++)
		{
			PropertyChangeListener l;
			
			l=(PropertyChangeListener) collection.elementAt(i);
			
			try
			{
				l.propertyChange(event);
			}
			catch(Exception e)
			{
			   	e.printStackTrace();
			}
		}
    }
    
    private void fireKixEvent(KixEmulatorEvent event)
    {
		Vector collection;
		
    	synchronized(this)
    	{
			collection= (Vector)kixListeners.clone();
    	}

			for (int i=0; i<collection.size(); i++)
			{
				KixEmulatorListener l;

				l=(KixEmulatorListener) collection.elementAt(i);

				switch(event.getKind())
				{
					case KixEmulatorEvent.KIND_1:
					{
							
						try
						{
						l.hostChangedScreen(event);
						}
						catch(Exception e)
						{
	  						e.printStackTrace();
	  					}
					
						break;
				    }

					default:
				}
			}
	}

	/**
	 * Enqueue an event to be delivered. 
	 * 
	 * The delivery thread is woken up from its <code>wait()</code> state,
	 * clones the listener <code>Vector</code> and passes the event on.
	 */
	protected void fireEvent(EventObject event)
	{
	 	synchronized(queue)
	 	{
			queue.addElement(event);
			queue.notify();
		}
	}




}
