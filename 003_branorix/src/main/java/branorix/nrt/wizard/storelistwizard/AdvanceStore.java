package branorix.nrt.wizard.storelistwizard;

import branorix.nrt.codegen.CodeBuffer;
import branorix.nrt.codegen.CodeLines;
import branorix.nrt.navstore.NavStoreCodeGenerator;
import branorix.nrt.navstore.NavStoreEntryList;
import branorix.nrt.navstore.NavStoreListener;

/**
 * This class uses an extension of the NavStoreCodeGenerator class
 * to parse through the wizard's generated store to parse the list.
 */

public class AdvanceStore
  extends NavStoreCodeGenerator
  implements NavStoreListener {

  private CodeBuffer step;

  protected AdvanceStore(NavStoreEntryList store) {
    super(store);
  }

  /**
   * The step buffer goes into the flow ahead of the superclass output. The step field is assigned
   * only in setOffset, so setOffset must run before render.
   */
  public int render(CodeLines flow) {
    flow.addBuffer(step);
    super.render(flow);
    return 0;
  }

  /**
   * Every call replaces the step buffer, so the step and the superclass always share the same
   * delay.
   */
  public void setOffset(int delay) {
    step = new CodeBuffer(delay);
    super.setOffset(delay);
  }

  public String getName() {
    return "performWork();";
  }
}
