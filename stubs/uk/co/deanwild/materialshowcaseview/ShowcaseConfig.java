// Stand-in for MaterialShowcaseView's ShowcaseConfig: keeps the delay between the items of a sequence.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
  private long delay;

  /** Milliseconds between the dismissal of one item and the showing of the next. */
  public void setDelay(long delay) { this.delay = delay; }
  public long getDelay() { return delay; }
}
