/*
 * Base for an effect that owns one slot in a Ribbon: init binds ribbon and slot once, and every
 * move pushes the position and half the set size into that slot. init must precede translate,
 * setPosition and setEnabled, which all use ribbon and index.
 */
package unnamed;

import Coral.Math.Float.crlV4;

public abstract class Effect {

  public Ribbon ribbon;
  private float size;
  public boolean enabled;
  private int index = -1;
  public crlV4 position = new crlV4();

  public final void translate(float dx, float dy, float dz){
    position.add(dx, dy, dz);
    ribbon.setPoint(index, position, size);
  }

  public final void setPosition(float x, float y, float z){
    position.set(x, y, z);
    ribbon.setPoint(index, position, size);
  }

  public final void setEnabled(boolean state){
    this.enabled = state;
    if(!enabled){
      ribbon.clear(index);
    }
    else {
      onActivate();
    }
  }

  public void onActivate(){}

  public final void init(Ribbon ribbon, int index){
    if(this.ribbon != null || this.index != -1)
      throw new RuntimeException("initParticle called more than once!");
    this.ribbon = ribbon;
    this.index = index;
  }

  public final void setSize(float size){
    // Stored halved, e.g. 8 becomes 4, and that half is what setPoint receives.
    this.size = size / 2f;
  }

  public abstract void update();

}
