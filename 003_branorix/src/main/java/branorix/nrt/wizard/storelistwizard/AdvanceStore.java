package branorix.nrt.wizard.storelistwizard;

import branorix.nrt.codegen._Na222;
import branorix.nrt.codegen._Na68;
import branorix.nrt.navstore._Na165;
import branorix.nrt.navstore._Na183;
import branorix.nrt.navstore._Na24;

/**
 * This class uses an extension of the _Na24 class
 * to parse through the wizard's generated store to parse the list.
 */

public class AdvanceStore
  extends _Na24
  implements _Na183 {

  private _Na68 step;

  protected AdvanceStore(_Na165 store) {
    super(store);
  }

  public int _728(_Na222 flow) {
    flow._1280(step);
    super._728(flow);
    return 0;
  }

  public void _724(int delay) {
    step = new _Na68(delay);
    super._724(delay);
  }

  public String _729() {
    return "performWork();";
  }
}
