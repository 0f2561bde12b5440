/*
 * Callback interface for seven event kinds; each method receives the event as a _Pt7 object.
 */
package branorix.clientapis.emulator.ke;

import java.util.EventListener;

public interface EmulatorListener
    extends EventListener
{
    void onEvent16(_Pt7 le);

    void onEvent14(_Pt7 le);

    void onEvent18(_Pt7 le);

    void onEvent15(_Pt7 le);

    void onEvent13(_Pt7 le);

    void onEvent12(_Pt7 le);

    void onEvent17(_Pt7 le);
}
