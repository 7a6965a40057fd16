package net.talraren.tenderassist;

import org.junit.After;
import org.junit.Before;

import procurement.ProcurementSite;

/** Tests of the app's pages that read the procurement site: its stand-in runs for each test. */
public abstract class WithProcurementSite {
  ProcurementSite site;

  @Before
  public void startSite() throws Exception {
    site = ProcurementSite.start();
  }

  @After
  public void stopSite() {
    site.stop();
  }
}
