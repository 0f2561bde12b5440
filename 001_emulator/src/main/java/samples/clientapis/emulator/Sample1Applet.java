package samples.clientapis.emulator;

import java.applet.Applet;
import java.awt.Font;
import java.awt.Graphics;

import branorix.clientapis.emulator.KixEmulator;

public class Sample1Applet extends Applet
{

  private KixEmulator ke;

  public void init()
  {
    // See if we can get the host from the document base.  If not,
    // let the user know.
    String host = null;
    // 2001 is used when the Port parameter is missing or not a number; parseInt throws
    // NumberFormatException for null too.
    int port = 2001;

    ke = new KixEmulator();

    host = this.getDocumentBase().getHost();
    // An empty host is only reported; the emulator still receives it.
    if (host == null || host.length() == 0) {
      System.err.println("No valid host could be found");
    } // if

    try {
      port = Integer.parseInt(this.getParameter("Port"));
    }
    catch (NumberFormatException e) {
      port = 2001;
    } // try / catch

    ke.setTN3270Host(host);
    ke.setTN3270Port(port);
    ke.setModel(1);
    ke.setFont(new Font("Monospaced", Font.PLAIN, 12));

    this.add(ke);
    
  } // init

  public void update(Graphics g)
  {
    paint(g);
  } // update

  public void start()
  {
    // start and stop pair up, so leaving the page disconnects and returning reconnects.
    if(ke.isDisconnected())
    {
      ke.connect();
    } // if
  } // start

  public void stop()
  {
    if(ke.isConnected())
    {
      ke.disconnect();
    } // if
  } // stop

} // Sample1Applet
